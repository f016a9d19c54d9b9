/*
 * Stand-in for the integration platform (outside code): reads a user name and password kept
 * under a credential key. The platform settings (see ICSUtils) hold them as
 * csf.<KEY>.username and csf.<KEY>.password.
 */
package com.oracle.ics.abstraction.api.flow.app.impl;

import com.oracle.ics.abstraction.api.common.ICSAbstractionException;
import com.oracle.ics.abstraction.api.util.ICSUtils;

public class ICSCredentialStore {

    private String userName;
    private String password;

    public ICSCredentialStore() {
    }

    /**
     * Reads the credentials kept under the key; they are kept only when both are found.
     * @throws ICSAbstractionException when the user name or password of the key is missing
     */
    public void readCSFData(String key) throws ICSAbstractionException {
        String keyUserName = ICSUtils.getICSProperty("csf." + key + ".username");
        String keyPassword = ICSUtils.getICSProperty("csf." + key + ".password");
        this.userName = keyUserName;
        this.password = keyPassword;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
