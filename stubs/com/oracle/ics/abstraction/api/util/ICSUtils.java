/*
 * Stand-in for the integration platform (outside code): reads the platform settings. They come
 * from the file named by the system property "ics.settings.file", or else from the resource
 * ics-settings.properties shipped in stubs/, read again on every call.
 */
package com.oracle.ics.abstraction.api.util;

import com.oracle.ics.abstraction.api.common.ICSAbstractionException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ICSUtils {

    /**
     * System property naming a settings file to read instead of the shipped one.
     */
    public static final String SETTINGS_FILE_PROPERTY = "ics.settings.file";

    private static final String SETTINGS_RESOURCE = "/ics-settings.properties";

    private static final String OMS_URL_PROPERTY = "oracle.ics.oms.url";

    /**
     * @return the URL of the messaging server (OMS)
     * @throws ICSAbstractionException when the settings lack it or cannot be read
     */
    public static String readOmsUrl() throws ICSAbstractionException {
        return getICSProperty(OMS_URL_PROPERTY);
    }

    /**
     * @return the value of the named setting
     * @throws ICSAbstractionException when the setting is missing or empty, or the settings cannot
     *         be read
     */
    public static String getICSProperty(String name) throws ICSAbstractionException {
        String settingsFile = System.getProperty(SETTINGS_FILE_PROPERTY);
        String source = (settingsFile != null) ? settingsFile : SETTINGS_RESOURCE;
        Properties settings = new Properties();
        try (InputStream in = (settingsFile != null) ? new FileInputStream(settingsFile)
                                                     : ICSUtils.class.getResourceAsStream(SETTINGS_RESOURCE)) {
            if (in == null) {
                throw new ICSAbstractionException("Settings not found: " + source);
            }
            settings.load(in);
        } catch (IOException e) {
            throw new ICSAbstractionException("Unable to read settings " + source + ": " + e.getMessage(), e);
        }

        String value = settings.getProperty(name);
        if (value == null || value.isEmpty()) {
            throw new ICSAbstractionException("Setting " + name + " is not configured in " + source);
        }
        return value;
    }
}
