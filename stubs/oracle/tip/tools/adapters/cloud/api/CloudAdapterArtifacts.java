/*
 * Stand-in for the adapter plug-in API (outside code): the artifacts of one reference, listed by
 * artifact kind ("WSDL", "JCA", "MISC").
 */
package oracle.tip.tools.adapters.cloud.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudAdapterArtifacts {

    private String referenceName;
    private Map<String, List<CloudAdapterArtifact>> generatedArtifacts =
        new HashMap<String, List<CloudAdapterArtifact>>();

    public CloudAdapterArtifacts(String referenceName) {
        this.referenceName = referenceName;
    }

    public String getReferenceName() {
        return referenceName;
    }

    public Map<String, List<CloudAdapterArtifact>> getGeneratedArtifacts() {
        return generatedArtifacts;
    }
}
