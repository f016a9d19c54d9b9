/*
 * Stand-in for the adapter plug-in API (outside code): the metadata of an application, as the
 * names of the objects it offers.
 */
package oracle.tip.tools.ide.adapters.cloud.api.model;

import java.util.List;

public class CloudApplicationModel {

    private List<String> objectNames;

    public CloudApplicationModel(List<String> objectNames) {
        this.objectNames = objectNames;
    }

    public List<String> getObjectNames() {
        return objectNames;
    }
}
