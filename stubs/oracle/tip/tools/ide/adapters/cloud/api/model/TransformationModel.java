/*
 * Stand-in for the adapter plug-in API (outside code): what a reference's WSDL offers: its name,
 * target namespace and operations.
 */
package oracle.tip.tools.ide.adapters.cloud.api.model;

import java.util.List;

public class TransformationModel {

    private String name;
    private String targetNamespace;
    private List<String> operationNames;

    public TransformationModel(String name, String targetNamespace, List<String> operationNames) {
        this.name = name;
        this.targetNamespace = targetNamespace;
        this.operationNames = operationNames;
    }

    public String getName() {
        return name;
    }

    public String getTargetNamespace() {
        return targetNamespace;
    }

    public List<String> getOperationNames() {
        return operationNames;
    }
}
