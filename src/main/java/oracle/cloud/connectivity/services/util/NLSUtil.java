/*
 * Replaces ${nls...} placeholder tokens in application type and connection property metadata with
 * text from locale-specific resource bundles. The locale comes from the thread's
 * ConnectivityServiceContext or the JVM default. Property lists are resolved against the shared
 * base bundle only. Application types get their own base bundle instance whose parent is the
 * bundle named in the plugin's AdapterPluginConfig, cached per lower-cased type name and locale in
 * a shared concurrent map. isConversionRequired reports whether the context asks for conversion;
 * the conversion methods here do not consult it themselves.
 */
package oracle.cloud.connectivity.services.util;

import java.util.List;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.cloud.adapter.CloudAdapterResourceBundle;
import oracle.cloud.connectivity.ApplicationType;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.ConnectivityServiceContextHolder;
import oracle.cloud.connectivity.services.AdapterRegistrationService;
import oracle.cloud.connectivity.services.ConnectivityServiceException;
import oracle.cloud.connectivity.services.ConnectivityServiceFactory;
import oracle.cloud.connectivity.services.ServiceConstants;
import oracle.tip.tools.ide.adapters.cloud.api.connection.PropertyDefinition;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginConfig;

public class NLSUtil {
    /**
     * The cache key is the lower-cased application type name with the locale string appended, so
     * Salesforce in en_US is stored as salesforceen_US. Entries are never removed.
     */
    private static Map<String, ListResourceBundle> resourceBundleMap = new ConcurrentHashMap<>();

    public static boolean isConversionRequired() {
        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
        // With no context there is no conversion at all. A context without the CONVERT_NLS_TOKEN
        // flag defaults to converting, and an explicit flag decides.
        if(serviceContext == null){
            return false;
        }

        Logger logger = getLogger(serviceContext);
        Boolean conversionRequired =
            (Boolean)serviceContext.getContextObject(ServiceConstants.CONVERT_NLS_TOKEN);
        if (logger.isLoggable(Level.FINE))
            logger.info("Conversion Required Flag     :   " +
                        conversionRequired);

        if (conversionRequired != null) {
            return conversionRequired;
        }
        return true;


    }

    private static String getNLSToken(String stringValue,
                                      ListResourceBundle bundle) {
        Logger logger = getLogger(ConnectivityServiceContextHolder.getContext());

        // Only values starting with ${nls are tokens; null and plain text come back unchanged.
        if (stringValue != null && stringValue.startsWith("${nls")) {
            // The key starts after the five characters ${nls plus one separator character and ends
            // before the last closing brace, so ${nls.APP_NAME} yields APP_NAME. A token without a
            // closing brace makes substring throw StringIndexOutOfBoundsException.
            String property =
                stringValue.substring(6, stringValue.lastIndexOf("}"));
            String propertyValue = null;
            try {
                propertyValue = bundle.getString(property);
            } catch (MissingResourceException e) {
                if (logger.isLoggable(Level.WARNING))
                    logger.warning("Not able to find the property in the bundle  :" +
                                   property);
            }

            // A key missing from the bundle and its parents leaves the raw token in place, so the
            // caller sees the placeholder rather than null.
            propertyValue = (propertyValue != null) ? propertyValue : stringValue;
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE,
                           "Value for the Token : " + stringValue + "     is : " +
                           propertyValue);

            return propertyValue;
        }
        return stringValue;
    }

    public static void convertNLSTokens(List<PropertyDefinition> definitions) {
        Locale locale = getLocale(ConnectivityServiceContextHolder.getContext());
        // This variant uses the shared base bundle with no plugin parent, so plugin-specific keys
        // stay unresolved here. Only display names and descriptions are converted.
        CloudAdapterResourceBundle bundle =
            (CloudAdapterResourceBundle)ResourceBundle.getBundle("oracle.cloud.adapter.CloudAdapterResourceBundle",
                                                                 locale);

        for (PropertyDefinition propertyDefinition : definitions) {
            propertyDefinition.setDisplayName(getNLSToken(propertyDefinition.getDisplayName(),
                                                          bundle));
            propertyDefinition.setPropertyDescription(getNLSToken(propertyDefinition.getPropertyDescription(),
                                                                  bundle));
        }
    }


    public static void convertNLSTokens(ApplicationType appType) {

        Logger logger = getLogger(ConnectivityServiceContextHolder.getContext());

        CloudAdapterResourceBundle resourceBundle;

        Locale locale = getLocale(ConnectivityServiceContextHolder.getContext());
        // Because the locale is part of the name, the same type used in two locales is cached as
        // two separate entries.
        String bundleName = appType.getName().toLowerCase() + locale.toString();

        if (logger.isLoggable(Level.FINE))
            logger.info("Looking for the resource bundle   : " + bundleName +
                        " defined in plugin " + appType.getName());

        // Plugin configuration is read once per name and locale after a successful lookup. Later
        // calls reuse the cached bundle.
        ListResourceBundle bundle = resourceBundleMap.get(bundleName);
        if (bundle == null) {
            // A new instance of the bundle class that getBundle finds, since getBundle shares one
            // instance and each application type sets its own plugin parent on its bundle.
            try {
                resourceBundle =
                    (CloudAdapterResourceBundle)ResourceBundle.getBundle("oracle.cloud.adapter.CloudAdapterResourceBundle",
                                                                         locale).getClass().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A reflection failure is rethrown as a MissingResourceException that names the
                // base bundle class.
                throw new MissingResourceException(e.getMessage(), "oracle.cloud.adapter.CloudAdapterResourceBundle", "");
            }

            String strAdapterResourceBundle = null;
            boolean lookupFailed = false;
            try {
                ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
                ConnectivityServiceFactory factory =
                    new ConnectivityServiceFactory(serviceContext);
                AdapterRegistrationService service =
                    factory.getAdapterRegistrationService();
                logger.info("Reading resource bundle name from application config for the connector " +
                            appType.getName());

                // A missing registration service or plugin config leaves no plugin bundle but is
                // not a lookup failure, so the base-only bundle is still cached.
                if (service != null) {
                    AdapterPluginConfig appConfig =
                        service.findAdapterPluginConfig(appType.getName().toLowerCase());
                    if (appConfig != null) {
                        strAdapterResourceBundle =
                                appConfig.getResourceBundle();

                    }
                }
            } catch (ConnectivityServiceException e) {
                // A failed plugin lookup is logged, and the base bundle alone is used but not cached,
                // so this name and locale are retried.
                lookupFailed = true;
                if (logger.isLoggable(Level.WARNING))
                    logger.warning("Not able to get the Adapter resource bundle for the connector :  " +
                                   appType.getName() + "   Error Message  :" + e.getMessage());

            }
            if (logger.isLoggable(Level.FINE))
                logger.info(appType.getName() + "  Adapter Resource Bundle " +
                            strAdapterResourceBundle);
            if (strAdapterResourceBundle != null) {
                ResourceBundle adapterResourceBundle =
                    ResourceBundle.getBundle(strAdapterResourceBundle, locale);
                // With this parent chain, getString checks the base bundle first and falls back to
                // the plugin bundle, so a key present in both resolves to the base text. If the
                // named plugin bundle cannot be found, getBundle throws MissingResourceException
                // out of this method and nothing is cached.
                resourceBundle.setParent(adapterResourceBundle);
            }

            if (!lookupFailed) {
                resourceBundleMap.put(bundleName, resourceBundle);
            }
            bundle = resourceBundle;
        }

        // Application-level text is converted first, then each connection property's display name
        // and description; a null connection info list is skipped.
        appType.setDisplayName(getNLSToken(appType.getDisplayName(), bundle));
        appType.setDescription(getNLSToken(appType.getDescription(), bundle));
        appType.setCustomSecurityPolicyDescription(getNLSToken(appType.getCustomSecurityPolicyDescription(),
                                                               bundle));

        List<PropertyDefinition> definitions = appType.getConnectionInfo();
        if (definitions != null) {
            for (PropertyDefinition propertyDefinition : definitions) {
                propertyDefinition.setDisplayName(getNLSToken(propertyDefinition.getDisplayName(),
                                                              bundle));
                propertyDefinition.setPropertyDescription(getNLSToken(propertyDefinition.getPropertyDescription(),
                                                                      bundle));

            }
        }
    }


    private static Locale getLocale(ConnectivityServiceContext serviceContext) {

        // The context's current locale wins; with no context or no locale, the JVM default is
        // used. Each call logs the chosen locale at INFO.
        Locale browserLocale = (serviceContext != null && serviceContext.getCurrentLocale()!= null) ? serviceContext.getCurrentLocale() : Locale.getDefault();
        Logger logger = getLogger(serviceContext);
        logger.info("Locale Object   :" + browserLocale.getCountry() + "_" +
                    browserLocale.getDisplayName());
        return browserLocale;
    }

    /**
     * Get logger
     *
     * @param serviceContext connectivity service context
     * @return logger
     */
    private static Logger getLogger(ConnectivityServiceContext serviceContext) {
        Logger logger = null;

        // The context's logger is used when present; otherwise a logger named after this class is
        // used.
        if (serviceContext != null) {
            logger = serviceContext.getLogger();
        }

        if (logger == null) {
            logger = Logger.getLogger(NLSUtil.class.getName());
        }

        return logger;
    }


}
