/*
 * Sample adapter plug-in standing in for an installed adapter: its metadata browser, which loads
 * the folder's file names once (again on refresh).
 */
package sample.folderadapter;

import oracle.tip.tools.ide.adapters.cloud.api.connection.CloudConnection;
import oracle.tip.tools.ide.adapters.cloud.api.metadata.CloudMetadataBrowser;
import oracle.tip.tools.ide.adapters.cloud.api.model.CloudApplicationModel;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterException;

public class SampleFolderMetadataBrowser implements CloudMetadataBrowser {

    private CloudConnection connection;
    private CloudApplicationModel model;

    public SampleFolderMetadataBrowser(CloudConnection connection) {
        this.connection = connection;
    }

    @Override
    public void loadMetadata(boolean refresh) throws CloudApplicationAdapterException {
        if (model == null || refresh) {
            model = new SampleFolderDownloadHandler(connection).downloadMetadata();
        }
    }
}
