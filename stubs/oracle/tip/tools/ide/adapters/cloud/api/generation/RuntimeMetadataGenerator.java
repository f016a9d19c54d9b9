/*
 * Stand-in for the adapter plug-in API (outside code): generates the runtime artifacts (WSDL, JCA
 * file, miscellaneous files) of a reference.
 */
package oracle.tip.tools.ide.adapters.cloud.api.generation;

import oracle.tip.tools.ide.adapters.cloud.api.connection.CloudConnection;
import oracle.tip.tools.ide.adapters.cloud.api.model.TransformationModel;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterException;

public interface RuntimeMetadataGenerator {

    void setWSDLResourceOutput(ResourceCreationStrategy wsdlOutput);

    void setJCAResourceOutput(ResourceCreationStrategy jcaOutput);

    void setMiscellaneousOutput(ResourceCreationStrategy miscOutput);

    void setTransformationModel(TransformationModel model);

    void setConnection(CloudConnection connection);

    void generate() throws CloudApplicationAdapterException;
}
