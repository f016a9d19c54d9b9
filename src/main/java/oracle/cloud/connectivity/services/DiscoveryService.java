package oracle.cloud.connectivity.services;

import oracle.tip.tools.ide.adapters.cloud.api.connection.CloudConnection;
import oracle.tip.tools.ide.adapters.cloud.api.generation.RuntimeMetadataGenerator;
import oracle.tip.tools.ide.adapters.cloud.api.metadata.CloudMetadataBrowser;
import oracle.tip.tools.ide.adapters.cloud.api.model.CacheDownloadHandler;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginContext;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterException;

/**
 * An adapter plug-in at work for one connection (application instance): its connection, metadata
 * browser, runtime artifact generator, activation handling and metadata caching.
 */
public interface DiscoveryService {

    /**
     * @return the plug-in's connection, holding the instance's connection properties; the same
     *         object on every call
     */
    CloudConnection getConnection();

    CloudMetadataBrowser getMetadataBrowser();

    /**
     * @return a generator working in the plug-in context published as "adapterContext" on the
     *         current service context
     */
    RuntimeMetadataGenerator getRuntimeMetadataGenerator();

    boolean handlesActivation();

    void handleActivation(AdapterPluginContext pluginContext) throws CloudApplicationAdapterException;

    boolean handlesMetadataCaching();

    /**
     * @return the plug-in's handler of metadata caching, or null when it does not cache metadata
     */
    CacheDownloadHandler getCacheDownloadHandler();
}
