/*
 * Stand-in for the adapter plug-in API (outside code): one generated or input artifact held in
 * memory, with the key it is filed under, its bytes and the URL it can be read from.
 */
package oracle.tip.tools.adapters.cloud.api;

import java.net.URL;

public class CloudAdapterArtifact {

    private String keyName;
    private byte[] bytes;
    private URL url;

    public CloudAdapterArtifact(String keyName, byte[] bytes, URL url) {
        this.keyName = keyName;
        this.bytes = bytes;
        this.url = url;
    }

    public String getKeyName() {
        return keyName;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public URL getUrl() {
        return url;
    }
}
