/*
 * Stand-in for the adapter plug-in API (outside code): the entry point of an adapter plug-in,
 * named in its cloud-adapter.xml and created with its no-argument constructor.
 */
package oracle.tip.tools.ide.adapters.cloud.api.plugin;

import java.util.Properties;

import oracle.tip.tools.ide.adapters.cloud.api.connection.CloudConnection;
import oracle.tip.tools.ide.adapters.cloud.api.metadata.CloudMetadataBrowser;
import oracle.tip.tools.ide.adapters.cloud.api.model.CacheDownloadHandler;

public interface CloudApplicationAdapterFactory {

    CloudConnection createConnection(Properties connectionProperties);

    CloudMetadataBrowser createMetadataBrowser(CloudConnection connection);

    /**
     * @return the handler of metadata caching, or null when the plug-in does not cache metadata
     */
    CacheDownloadHandler getCacheDownloadHandler();

    /**
     * @return the activation handler, or null when the plug-in does nothing at activation
     */
    ActivationHandler getActivationHandler();
}
