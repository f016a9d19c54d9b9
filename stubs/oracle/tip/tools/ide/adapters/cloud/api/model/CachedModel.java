/*
 * Stand-in for the adapter plug-in API (outside code): a cached application model with the time
 * it was cached and the signature of the connection properties it was downloaded with.
 */
package oracle.tip.tools.ide.adapters.cloud.api.model;

public class CachedModel {

    private CloudApplicationModel model;
    private long lastModified;
    private String signature;

    public CachedModel() {
    }

    public CachedModel(CloudApplicationModel model, String signature) {
        this.model = model;
        this.signature = signature;
    }

    public CloudApplicationModel getModel() {
        return model;
    }

    public void setModel(CloudApplicationModel model) {
        this.model = model;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
