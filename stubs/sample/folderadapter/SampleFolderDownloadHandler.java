/*
 * Sample adapter plug-in standing in for an installed adapter: its metadata download handler. The
 * model lists the names of the files of the connection's "folder" (or the name of the file it
 * names); the cache signature is the folder; a refresh is due when the folder or one of its files
 * changed after the model was cached.
 */
package sample.folderadapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import oracle.tip.tools.ide.adapters.cloud.api.connection.CloudConnection;
import oracle.tip.tools.ide.adapters.cloud.api.model.CloudApplicationModel;
import oracle.tip.tools.ide.adapters.cloud.api.model.MetadataDownloadHandler;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterException;

public class SampleFolderDownloadHandler implements MetadataDownloadHandler {

    private CloudConnection connection;

    public SampleFolderDownloadHandler(CloudConnection connection) {
        this.connection = connection;
    }

    @Override
    public Set<String> signatureKeys() {
        return Collections.singleton("folder");
    }

    @Override
    public CloudApplicationModel downloadMetadata() throws CloudApplicationAdapterException {
        File folder = getFolder();
        if (!folder.exists()) {
            throw new CloudApplicationAdapterException("Metadata folder " + folder.getPath() + " does not exist");
        }
        List<String> names = new ArrayList<String>();
        for (File file : getFiles(folder)) {
            names.add(file.getName());
        }
        Collections.sort(names);
        return new CloudApplicationModel(names);
    }

    @Override
    public boolean requiresRefresh(long lastModified) {
        File folder = getFolder();
        if (folder.lastModified() > lastModified) {
            return true;
        }
        for (File file : getFiles(folder)) {
            if (file.lastModified() > lastModified) {
                return true;
            }
        }
        return false;
    }

    private File getFolder() {
        String folder = connection.getConnectionProperties().getProperty("folder");
        if (folder == null) {
            throw new IllegalStateException("The connection names no metadata folder");
        }
        return new File(folder);
    }

    private List<File> getFiles(File folder) {
        List<File> files = new ArrayList<File>();
        if (folder.isFile()) {
            files.add(folder);
        } else if (folder.isDirectory()) {
            for (File file : folder.listFiles()) {
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        return files;
    }
}
