/*
 * Stand-in for the adapter plug-in API (outside code): rebuilds a reference's transformation model
 * from its WSDL 1.1 document (name, target namespace and the operations of its first port type)
 * and reads the connection properties of its JCA file (the property elements of its
 * connection-factory) into the plug-in context's "connectionProperties" (into the Properties
 * object already there, else into a new one).
 */
package oracle.tip.tools.ide.adapters.cloud.impl.metadata.model;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import oracle.tip.tools.ide.adapters.cloud.api.model.TransformationModel;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginContext;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterException;

public class TransformationModelBuilder {

    private static final String WSDL_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/";

    private AdapterPluginContext context;

    public TransformationModelBuilder(AdapterPluginContext context) {
        this.context = context;
    }

    public TransformationModel rebuild(AdapterPluginContext context, URL wsdlURL, URL jcaURL)
        throws CloudApplicationAdapterException, IOException {
        AdapterPluginContext pluginContext = context != null ? context : this.context;

        Element definitions = parse(wsdlURL).getDocumentElement();
        List<String> operationNames = new ArrayList<String>();
        NodeList portTypes = definitions.getElementsByTagNameNS(WSDL_NAMESPACE, "portType");
        if (portTypes.getLength() > 0) {
            NodeList operations = ((Element) portTypes.item(0)).getElementsByTagNameNS(WSDL_NAMESPACE, "operation");
            for (int i = 0; i < operations.getLength(); i++) {
                operationNames.add(((Element) operations.item(i)).getAttribute("name"));
            }
        }
        String name = definitions.getAttribute("name");
        String targetNamespace = definitions.getAttribute("targetNamespace");

        Properties connectionProperties = (Properties) pluginContext.getContextObject("connectionProperties");
        if (connectionProperties == null) {
            connectionProperties = new Properties();
        }
        NodeList factories = parse(jcaURL).getDocumentElement().getElementsByTagName("connection-factory");
        if (factories.getLength() > 0) {
            NodeList properties = ((Element) factories.item(0)).getElementsByTagName("property");
            for (int i = 0; i < properties.getLength(); i++) {
                Element property = (Element) properties.item(i);
                connectionProperties.setProperty(property.getAttribute("name"), property.getAttribute("value"));
            }
        }
        pluginContext.setContextObject("connectionProperties", connectionProperties);

        return new TransformationModel(name.length() > 0 ? name : null,
                                       targetNamespace.length() > 0 ? targetNamespace : null, operationNames);
    }

    private Document parse(URL url) throws CloudApplicationAdapterException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        InputStream in = url.openStream();
        try {
            return factory.newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            throw new CloudApplicationAdapterException("Cannot read " + url + ": " + e.getMessage(), e);
        } finally {
            in.close();
        }
    }
}
