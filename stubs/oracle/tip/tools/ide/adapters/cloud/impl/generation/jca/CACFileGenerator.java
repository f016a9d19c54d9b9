/*
 * Stand-in for the adapter plug-in API (outside code): writes a reference's JCA file,
 *   <adapter-config name="cacName" adapter="application" wsdlLocation="generatedWSDLURI">
 *     <connection-factory><property name=".." value=".."/>...</connection-factory>
 *   </adapter-config>
 * named cacName + ".jca", into the strategy given as "cacOutputStrategy". The properties are those
 * of the "adapterConnection", or else the "connectionProperties" object, sorted by name.
 */
package oracle.tip.tools.ide.adapters.cloud.impl.generation.jca;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import oracle.tip.tools.ide.adapters.cloud.api.connection.CloudConnection;
import oracle.tip.tools.ide.adapters.cloud.api.generation.DefaultRuntimeGenerationContext;
import oracle.tip.tools.ide.adapters.cloud.api.generation.ResourceCreationStrategy;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterException;

public class CACFileGenerator {

    public void generate(DefaultRuntimeGenerationContext context) throws CloudApplicationAdapterException {
        ResourceCreationStrategy output = (ResourceCreationStrategy) context.getContextObject("cacOutputStrategy");
        if (output == null) {
            throw new CloudApplicationAdapterException("No output for the JCA file");
        }
        String cacName = (String) context.getContextObject("cacName");
        if (cacName == null) {
            cacName = context.getPluginContext().getReferenceName();
        }
        Object wsdlURI = context.getContextObject("generatedWSDLURI");

        Properties properties = null;
        CloudConnection connection = (CloudConnection) context.getContextObject("adapterConnection");
        if (connection != null) {
            properties = connection.getConnectionProperties();
        }
        if (properties == null) {
            properties = (Properties) context.getContextObject("connectionProperties");
        }

        StringBuilder jca = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        jca.append("<adapter-config name=\"").append(escape(cacName))
           .append("\" adapter=\"").append(escape(context.getPluginContext().getApplicationName()))
           .append("\" wsdlLocation=\"").append(escape(wsdlURI == null ? "" : wsdlURI.toString())).append("\">\n");
        jca.append("  <connection-factory>\n");
        if (properties != null) {
            for (Map.Entry<String, String> property : toMap(properties).entrySet()) {
                jca.append("    <property name=\"").append(escape(property.getKey()))
                   .append("\" value=\"").append(escape(property.getValue())).append("\"/>\n");
            }
        }
        jca.append("  </connection-factory>\n</adapter-config>\n");
        try {
            output.createResource(cacName + ".jca", jca.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new CloudApplicationAdapterException(e.getMessage(), e);
        }
    }

    private Map<String, String> toMap(Properties properties) {
        Map<String, String> map = new TreeMap<String, String>();
        for (String name : properties.stringPropertyNames()) {
            map.put(name, properties.getProperty(name));
        }
        return map;
    }

    private String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
