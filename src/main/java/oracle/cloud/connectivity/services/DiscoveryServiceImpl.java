/*
 * Holds an adapter plug-in's factory and the one connection it created from an instance's
 * connection properties. The connection is made once in the constructor and shared, while each
 * metadata browser is made anew from it. The activation and caching questions ask the factory for
 * its handlers on every call instead of keeping them. The runtime generator takes its plug-in
 * context from the current thread's service context, so it depends on what that thread has
 * published.
 */
package oracle.cloud.connectivity.services;

import java.util.Properties;

import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.ConnectivityServiceContextHolder;
import oracle.tip.tools.ide.adapters.cloud.api.connection.CloudConnection;
import oracle.tip.tools.ide.adapters.cloud.api.generation.RuntimeMetadataGenerator;
import oracle.tip.tools.ide.adapters.cloud.api.metadata.CloudMetadataBrowser;
import oracle.tip.tools.ide.adapters.cloud.api.model.CacheDownloadHandler;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.ActivationHandler;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginContext;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterException;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterFactory;
import oracle.tip.tools.ide.adapters.cloud.impl.generation.DefaultRuntimeMetadataGenerator;

/**
 * Default implementation of the DiscoveryService interface: wraps a plug-in's factory and the
 * connection it creates from one instance's connection properties.
 */
public class DiscoveryServiceImpl implements DiscoveryService {

    private CloudApplicationAdapterFactory adapterFactory;
    private CloudConnection connection;

    public DiscoveryServiceImpl(CloudApplicationAdapterFactory adapterFactory, Properties connectionProperties) {
        this.adapterFactory = adapterFactory;
        // The connection is created here, once, so getConnection hands out this same object for
        // the life of the service.
        this.connection = adapterFactory.createConnection(connectionProperties);
    }

    @Override
    public CloudConnection getConnection() {
        return connection;
    }

    @Override
    public CloudMetadataBrowser getMetadataBrowser() {
        // Each call makes a new browser from the factory, all of them bound to the shared
        // connection.
        return adapterFactory.createMetadataBrowser(connection);
    }

    @Override
    public RuntimeMetadataGenerator getRuntimeMetadataGenerator() {
        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
        // With no service context, or no "adapterContext" object in it, the generator gets a null
        // plug-in context; an object of another type there throws ClassCastException.
        AdapterPluginContext pluginContext =
            serviceContext != null ? (AdapterPluginContext) serviceContext.getContextObject("adapterContext") : null;
        return new DefaultRuntimeMetadataGenerator(pluginContext, null, null);
    }

    @Override
    public boolean handlesActivation() {
        // True only when the factory returns a handler; handleActivation asks again and does
        // nothing when there is none, so calling it without checking is harmless.
        return adapterFactory.getActivationHandler() != null;
    }

    @Override
    public void handleActivation(AdapterPluginContext pluginContext) throws CloudApplicationAdapterException {
        ActivationHandler handler = adapterFactory.getActivationHandler();
        if (handler != null) {
            handler.handleActivation(pluginContext);
        }
    }

    @Override
    public boolean handlesMetadataCaching() {
        // Follows the same test as getCacheDownloadHandler, so true here means that method returns
        // a handler.
        return adapterFactory.getCacheDownloadHandler() != null;
    }

    @Override
    public CacheDownloadHandler getCacheDownloadHandler() {
        return adapterFactory.getCacheDownloadHandler();
    }
}
