package oracle.cloud.connectivity;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * The context a caller runs the connectivity services in: its name (recorded as the user in
 * audit and lock data), its locale, its logger, the persistence factory class to use (null for
 * the default one) and named context objects that tune the services.
 */
public class ConnectivityServiceContext {

    private String name;
    private Locale currentLocale;
    private Logger logger = Logger.getLogger("oracle.soa.adapter.cloud");
    private String persistenceFactory;
    private Map<String, Object> contextObjects = new ConcurrentHashMap<String, Object>();

    public ConnectivityServiceContext() {
        this(System.getProperty("user.name"), Locale.getDefault());
    }

    public ConnectivityServiceContext(String name, Locale currentLocale) {
        this.name = name;
        this.currentLocale = currentLocale;
    }

    public String getName() {
        return name;
    }

    public Locale getCurrentLocale() {
        return currentLocale;
    }

    public Logger getLogger() {
        return logger;
    }

    public String getPersistenceFactory() {
        return persistenceFactory;
    }

    public void setPersistenceFactory(String persistenceFactory) {
        this.persistenceFactory = persistenceFactory;
    }

    public Object getContextObject(String key) {
        return contextObjects.get(key);
    }

    /**
     * A null value removes the object.
     */
    public void setContextObject(String key, Object value) {
        if (value == null) {
            contextObjects.remove(key);
        } else {
            contextObjects.put(key, value);
        }
    }
}
