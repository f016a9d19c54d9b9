/*
 * Sample adapter plug-in standing in for an installed adapter: its factory, named in
 * META-INF/cloud-adapter.xml. The plug-in's metadata are the files of the local folder (or the
 * single file) named by the connection property "folder".
 */
package sample.folderadapter;

import java.util.Properties;

import oracle.tip.tools.ide.adapters.cloud.api.connection.CloudConnection;
import oracle.tip.tools.ide.adapters.cloud.api.metadata.CloudMetadataBrowser;
import oracle.tip.tools.ide.adapters.cloud.api.model.CacheDownloadHandler;
import oracle.tip.tools.ide.adapters.cloud.api.model.MetadataDownloadHandler;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.ActivationHandler;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginContext;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterFactory;

public class SampleFolderAdapterFactory implements CloudApplicationAdapterFactory {

    @Override
    public CloudConnection createConnection(Properties connectionProperties) {
        return new SampleFolderConnection(connectionProperties);
    }

    @Override
    public CloudMetadataBrowser createMetadataBrowser(CloudConnection connection) {
        return new SampleFolderMetadataBrowser(connection);
    }

    /**
     * Downloads go over the plug-in context's "adapterConnection".
     */
    @Override
    public CacheDownloadHandler getCacheDownloadHandler() {
        return new CacheDownloadHandler() {
            @Override
            public MetadataDownloadHandler getMetadataDownloadHandler(AdapterPluginContext context) {
                return new SampleFolderDownloadHandler((CloudConnection) context.getContextObject("adapterConnection"));
            }
        };
    }

    @Override
    public ActivationHandler getActivationHandler() {
        return new SampleFolderActivationHandler();
    }
}
