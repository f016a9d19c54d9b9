/*
 * Stand-in for the adapter plug-in API (outside code): generates a reference's WSDL 1.1 document
 * and, unless the plug-in context says "skipJCAGeneration", its JCA file (through
 * CACFileGenerator). The WSDL has one operation per operation of the transformation model, each
 * with a request and a response message, and a port whose address names the adapter. With a
 * miscellaneous output, the message schema is written there and imported; without one it is
 * inlined. The WSDL is named after "integrationWSDLName", else the model, else
 * "cacName". Model and connection come from the setters, else from the plug-in context
 * ("transformationModel", "adapterConnection").
 */
package oracle.tip.tools.ide.adapters.cloud.impl.generation;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import oracle.tip.tools.ide.adapters.cloud.api.connection.CloudConnection;
import oracle.tip.tools.ide.adapters.cloud.api.generation.DefaultRuntimeGenerationContext;
import oracle.tip.tools.ide.adapters.cloud.api.generation.ResourceCreationStrategy;
import oracle.tip.tools.ide.adapters.cloud.api.generation.RuntimeMetadataGenerator;
import oracle.tip.tools.ide.adapters.cloud.api.model.TransformationModel;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginContext;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterException;
import oracle.tip.tools.ide.adapters.cloud.impl.generation.jca.CACFileGenerator;

public class DefaultRuntimeMetadataGenerator implements RuntimeMetadataGenerator {

    private AdapterPluginContext context;
    private ResourceCreationStrategy wsdlOutput;
    private ResourceCreationStrategy jcaOutput;
    private ResourceCreationStrategy miscOutput;
    private TransformationModel model;
    private CloudConnection connection;

    public DefaultRuntimeMetadataGenerator(AdapterPluginContext context, ResourceCreationStrategy wsdlOutput,
                                           ResourceCreationStrategy jcaOutput) {
        this.context = context;
        this.wsdlOutput = wsdlOutput;
        this.jcaOutput = jcaOutput;
    }

    @Override
    public void setWSDLResourceOutput(ResourceCreationStrategy wsdlOutput) {
        this.wsdlOutput = wsdlOutput;
    }

    @Override
    public void setJCAResourceOutput(ResourceCreationStrategy jcaOutput) {
        this.jcaOutput = jcaOutput;
    }

    @Override
    public void setMiscellaneousOutput(ResourceCreationStrategy miscOutput) {
        this.miscOutput = miscOutput;
    }

    @Override
    public void setTransformationModel(TransformationModel model) {
        this.model = model;
    }

    @Override
    public void setConnection(CloudConnection connection) {
        this.connection = connection;
    }

    @Override
    public void generate() throws CloudApplicationAdapterException {
        TransformationModel model =
            this.model != null ? this.model : (TransformationModel) context.getContextObject("transformationModel");
        CloudConnection connection =
            this.connection != null ? this.connection : (CloudConnection) context.getContextObject("adapterConnection");
        if (model == null) {
            throw new CloudApplicationAdapterException("No transformation model to generate the WSDL from");
        }
        if (wsdlOutput == null) {
            throw new CloudApplicationAdapterException("No output for the WSDL");
        }
        String wsdlName = (String) context.getContextObject("integrationWSDLName");
        if (wsdlName == null) {
            wsdlName = model.getName() != null ? model.getName() : (String) context.getContextObject("cacName");
        }
        String namespace = model.getTargetNamespace() != null ? model.getTargetNamespace()
            : "urn:" + context.getApplicationName() + ":" + wsdlName;
        try {
            if (miscOutput != null) {
                miscOutput.createResource(wsdlName + ".xsd", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + createSchema(model, namespace, "") + "\n").getBytes(StandardCharsets.UTF_8));
            }
            wsdlOutput.createResource(wsdlName + ".wsdl",
                                      createWSDL(wsdlName, namespace, model).getBytes(StandardCharsets.UTF_8));
            if (jcaOutput != null && !Boolean.parseBoolean(String.valueOf(context.getContextObject("skipJCAGeneration")))) {
                DefaultRuntimeGenerationContext generationContext = new DefaultRuntimeGenerationContext(context);
                generationContext.setContextObject("generatedWSDLURI", wsdlName + ".wsdl");
                generationContext.setContextObject("cacOutputStrategy", jcaOutput);
                generationContext.setContextObject("adapterConnection", connection);
                new CACFileGenerator().generate(generationContext);
            }
        } catch (IOException e) {
            throw new CloudApplicationAdapterException(e.getMessage(), e);
        }
    }

    private String createWSDL(String wsdlName, String namespace, TransformationModel model) {
        StringBuilder wsdl = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        wsdl.append("<wsdl:definitions name=\"").append(escape(wsdlName)).append("\" targetNamespace=\"")
            .append(escape(namespace)).append("\" xmlns:tns=\"").append(escape(namespace))
            .append("\" xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:jca=\"urn:cloud-adapter:jca\">\n");
        wsdl.append("  <wsdl:types>\n");
        if (miscOutput != null) {
            wsdl.append("    <xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><xsd:import namespace=\"")
                .append(escape(namespace)).append("\" schemaLocation=\"").append(escape(wsdlName))
                .append(".xsd\"/></xsd:schema>\n");
        } else {
            wsdl.append(createSchema(model, namespace, "    ")).append("\n");
        }
        wsdl.append("  </wsdl:types>\n");
        for (String operation : model.getOperationNames()) {
            for (String direction : new String[] { "Request", "Response" }) {
                wsdl.append("  <wsdl:message name=\"").append(escape(operation + direction))
                    .append("\"><wsdl:part name=\"body\" element=\"tns:").append(escape(operation + direction))
                    .append("\"/></wsdl:message>\n");
            }
        }
        wsdl.append("  <wsdl:portType name=\"").append(escape(wsdlName)).append("_ptt\">\n");
        for (String operation : model.getOperationNames()) {
            wsdl.append("    <wsdl:operation name=\"").append(escape(operation)).append("\"><wsdl:input message=\"tns:")
                .append(escape(operation)).append("Request\"/><wsdl:output message=\"tns:").append(escape(operation))
                .append("Response\"/></wsdl:operation>\n");
        }
        wsdl.append("  </wsdl:portType>\n");
        wsdl.append("  <wsdl:binding name=\"").append(escape(wsdlName)).append("_binding\" type=\"tns:")
            .append(escape(wsdlName)).append("_ptt\">\n");
        for (String operation : model.getOperationNames()) {
            wsdl.append("    <wsdl:operation name=\"").append(escape(operation)).append("\"/>\n");
        }
        wsdl.append("  </wsdl:binding>\n");
        wsdl.append("  <wsdl:service name=\"").append(escape(wsdlName)).append("_service\">\n");
        wsdl.append("    <wsdl:port name=\"").append(escape(wsdlName)).append("_pt\" binding=\"tns:")
            .append(escape(wsdlName)).append("_binding\">\n");
        wsdl.append("      <jca:address adapter=\"").append(escape(context.getApplicationName())).append("\"/>\n");
        wsdl.append("    </wsdl:port>\n  </wsdl:service>\n</wsdl:definitions>\n");
        return wsdl.toString();
    }

    private String createSchema(TransformationModel model, String namespace, String indent) {
        StringBuilder schema = new StringBuilder(indent);
        schema.append("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"")
              .append(escape(namespace)).append("\">");
        for (String operation : model.getOperationNames()) {
            for (String direction : new String[] { "Request", "Response" }) {
                schema.append("\n").append(indent).append("  <xsd:element name=\"").append(escape(operation + direction))
                      .append("\" type=\"xsd:string\"/>");
            }
        }
        return schema.append("\n").append(indent).append("</xsd:schema>").toString();
    }

    private String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
