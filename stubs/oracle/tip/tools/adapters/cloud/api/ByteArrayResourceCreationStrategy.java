/*
 * Stand-in for the adapter plug-in API (outside code): collects created resources in memory as
 * CloudAdapterArtifacts. Each artifact is filed under keyName + "_" + the artifact kind (just the
 * kind while no key name is set) and gets a URL that serves its bytes.
 */
package oracle.tip.tools.adapters.cloud.api;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;

import oracle.tip.tools.ide.adapters.cloud.api.generation.ResourceCreationStrategy;

public class ByteArrayResourceCreationStrategy implements ResourceCreationStrategy {

    private String artifactKey;
    private String keyName;
    private List<CloudAdapterArtifact> artifacts = new ArrayList<CloudAdapterArtifact>();

    public ByteArrayResourceCreationStrategy(String artifactKey) {
        this.artifactKey = artifactKey;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public List<CloudAdapterArtifact> getArtifacts() {
        return artifacts;
    }

    @Override
    public void createResource(String resourceName, byte[] content) throws IOException {
        final byte[] bytes = content.clone();
        URL url = new URL(null, "memory:" + artifactKey + "/" + resourceName, new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) {
                return new URLConnection(u) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public InputStream getInputStream() {
                        return new ByteArrayInputStream(bytes);
                    }
                };
            }
        });
        String key = keyName == null ? artifactKey : keyName + "_" + artifactKey;
        artifacts.add(new CloudAdapterArtifact(key, bytes, url));
    }
}
