/*
 * Stand-in for the adapter plug-in API (outside code): creates resources as files in one folder.
 */
package oracle.tip.tools.ide.adapters.cloud.impl.generation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import oracle.tip.tools.ide.adapters.cloud.api.generation.ResourceCreationStrategy;

public class FileResourceCreationStrategy implements ResourceCreationStrategy {

    private File folder;

    public FileResourceCreationStrategy(File folder) {
        this.folder = folder;
    }

    /**
     * Writes the content to the named file in the folder, creating the folder when missing.
     */
    @Override
    public void createResource(String resourceName, byte[] content) throws IOException {
        folder.mkdirs();
        Files.write(new File(folder, resourceName).toPath(), content);
    }
}
