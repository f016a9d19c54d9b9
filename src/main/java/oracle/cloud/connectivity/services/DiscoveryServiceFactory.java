package oracle.cloud.connectivity.services;

import java.util.Properties;

import oracle.cloud.connectivity.ApplicationInstance;
import oracle.cloud.connectivity.ConnectivityServiceContextHolder;
import oracle.cloud.connectivity.NVPair;
import oracle.cloud.connectivity.persistence.PersistenceException;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterFactory;

/**
 * Builds the DiscoveryService of a connection from the adapter plug-in registered for its
 * application type, in the service context of the current thread.
 */
public class DiscoveryServiceFactory {

    /**
     * @param applicationInstanceCode the code of a stored application instance
     * @throws ConnectivityServiceException when no instance has this code, or see
     *         {@link #getDiscoveryService(ApplicationInstance)}
     */
    public static DiscoveryService getDiscoveryService(String applicationInstanceCode) throws ConnectivityServiceException {
        ConnectivityServiceFactory factory = new ConnectivityServiceFactory(ConnectivityServiceContextHolder.getContext());
        ApplicationInstance instance;
        try {
            instance = factory.getApplicationInstanceService().findApplicationInstanceByInstanceCode(applicationInstanceCode);
        } catch (PersistenceException e) {
            throw new ConnectivityServiceException(e.getMessage(), e);
        }
        if (instance == null) {
            throw new ConnectivityServiceException("No application instance found with code " + applicationInstanceCode);
        }
        return getDiscoveryService(instance);
    }

    /**
     * The connection gets the instance's connection properties; those without a value are left
     * out.
     * @throws ConnectivityServiceException when no adapter plug-in is registered for the
     *         instance's application type
     */
    public static DiscoveryService getDiscoveryService(ApplicationInstance instance) throws ConnectivityServiceException {
        ConnectivityServiceFactory factory = new ConnectivityServiceFactory(ConnectivityServiceContextHolder.getContext());
        String typeName = instance.getApplicationTypeRef();
        CloudApplicationAdapterFactory adapterFactory = typeName == null ? null
            : factory.getAdapterRegistrationService().findAdapterFactoryByApplicationName(typeName);
        if (adapterFactory == null) {
            throw new ConnectivityServiceException("No adapter plug-in registered for application type " + typeName);
        }

        Properties connectionProperties = new Properties();
        if (instance.getConnectionProperty() != null) {
            for (NVPair pair : instance.getConnectionProperty()) {
                if (pair.getValue() != null) {
                    connectionProperties.setProperty(pair.getName(), pair.getValue());
                }
            }
        }
        return new DiscoveryServiceImpl(adapterFactory, connectionProperties);
    }
}
