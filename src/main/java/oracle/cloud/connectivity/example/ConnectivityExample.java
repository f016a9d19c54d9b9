/*
 * Runs as a main program against one service factory built from a context named example. Each step
 * depends on the ones before it: the adapter is registered first, then the agent definition is
 * stored, then the connection is created, and the last steps read the connection back by its
 * instance code for metadata, WSDL regeneration and the ccapi: URL. It can be rerun because the
 * agent definition is created only when missing and any stored connection with the same code is
 * deleted first.
 */
package oracle.cloud.connectivity.example;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import oracle.cloud.connectivity.AgentDefinition;
import oracle.cloud.connectivity.ApplicationInstance;
import oracle.cloud.connectivity.Attachment;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.NVPair;
import oracle.cloud.connectivity.SecurityPolicy;
import oracle.cloud.connectivity.services.AdapterRegistrationServiceImpl;
import oracle.cloud.connectivity.services.AgentDefinitionService;
import oracle.cloud.connectivity.services.ApplicationInstancesService;
import oracle.cloud.connectivity.services.CloudMetadataCacheService;
import oracle.cloud.connectivity.services.ConnectivityServiceFactory;

/**
 * Uses the connectivity services as a Java library: registers the sample adapter plug-in,
 * creates an agent definition and a connection with an attachment, regenerates a WSDL for the
 * connection and reads the attachment back through a ccapi: URL. Its working files go to
 * target/example; its records go to the store folder the web service uses too.
 */
public class ConnectivityExample {

    /**
     * Fixed keys let a rerun find the records made before: the agent definition's id and name, and
     * the connection's instance code.
     */
    private static final String AGENT_DEFINITION = "EXAMPLE_AGENTS";
    private static final String INSTANCE_CODE = "EXAMPLEORDERS";

    public static void main(String[] args) throws Exception {
        ConnectivityServiceContext context = new ConnectivityServiceContext("example", Locale.getDefault());
        // download the metadata in this thread, so that it is there before the example goes on
        context.setContextObject(CloudMetadataCacheService.USE_BACKGROUND_DOWNLOADER, Boolean.FALSE);
        ConnectivityServiceFactory factory = new ConnectivityServiceFactory(context);

        // The plug-in descriptor is read from the classpath root, so the sample adapter's
        // resources must be on the classpath.
        InputStream descriptor = ConnectivityExample.class.getResourceAsStream("/META-INF/cloud-adapter.xml");
        try {
            // registerAdapter returns the id of the stored application type, which is printed; the
            // finally block closes the stream whether or not registration succeeds.
            String typeId = factory.getAdapterRegistrationService()
                .registerAdapter(AdapterRegistrationServiceImpl.loadConfig(descriptor));
            System.out.println("Registered the sample adapter as application type " + typeId);
        } finally {
            descriptor.close();
        }

        AgentDefinitionService agentDefinitions = factory.getAgentDefinitionService();
        // The definition is created only when no definition has this id, because creating an id
        // that is already stored raises PersistenceException.
        if (agentDefinitions.findAgentDefinitionById(AGENT_DEFINITION) == null) {
            AgentDefinition definition = new AgentDefinition();
            definition.setId(AGENT_DEFINITION);
            definition.setName(AGENT_DEFINITION);
            definition.setDescription("Agents of the example");
            agentDefinitions.createAgentDefinition(definition);
        }
        System.out.println("Agent definition " + AGENT_DEFINITION + " is stored");

        // The folder is made absolute because the metadata folder's path goes into a connection
        // property and into the JCA file.
        File workFolder = new File("target/example").getAbsoluteFile();
        File metadataFolder = new File(workFolder, "metadata");
        File flowFolder = new File(workFolder, "flow");
        metadataFolder.mkdirs();
        flowFolder.mkdirs();
        write(new File(metadataFolder, "Order.xsd"), "<schema name=\"Order\"/>");
        write(new File(metadataFolder, "Customer.xsd"), "<schema name=\"Customer\"/>");

        ApplicationInstancesService instances = factory.getApplicationInstanceService();
        // An existing connection with this code is deleted first, because creating a second one
        // with the same code raises PersistenceException.
        if (instances.findApplicationInstanceByInstanceCode(INSTANCE_CODE) != null) {
            instances.deleteApplicationInstanceByCode(INSTANCE_CODE);
        }
        ApplicationInstance connection = new ApplicationInstance();
        connection.setInstanceCode(INSTANCE_CODE);
        connection.setApplicationTypeRef("SampleFolder");
        connection.setSecurityPolicy(SecurityPolicy.BASIC_AUTH);
        // username and password are the two properties SecurityPolicyPropertyDefinitionsFactory
        // lists for BASIC_AUTH; they sit beside folder and schemaFile.
        List<NVPair> properties = new ArrayList<NVPair>();
        properties.add(new NVPair("folder", metadataFolder.getPath()));
        properties.add(new NVPair("schemaFile", "orders-schema.xsd"));
        properties.add(new NVPair("username", "example"));
        properties.add(new NVPair("password", "example-secret"));
        connection.setConnectionProperty(properties);
        // The schemaFile property holds this attachment's name, and attachmentPropertyName ties
        // the attachment to that property.
        Attachment attachment = new Attachment();
        attachment.setAttachmentName("orders-schema.xsd");
        attachment.setAttachmentPropertyName("schemaFile");
        // Content is stored base64-encoded, and getDecodedContent turns it back into this schema
        // text.
        attachment.setContent(Base64.getEncoder().encodeToString(
            "<schema name=\"Orders\"><element name=\"order\"/></schema>".getBytes(StandardCharsets.UTF_8)));
        connection.setAttachments(new HashSet<Attachment>(Collections.singleton(attachment)));
        instances.createApplicationInstance(connection);
        // Reads the id and the property list back from the same object that was passed to create.
        System.out.println("Created connection " + INSTANCE_CODE + " with id " + connection.getId()
            + "; stored properties: " + names(connection.getConnectionProperty()));

        CloudMetadataCacheService cache = factory.getCloudMetadataCacheService();
        // This relies on the metadata download having already run in this thread, as the context
        // set up above.
        System.out.println("Metadata download " + cache.getMetadataDownloadState(connection) + ", objects: "
            + cache.getCachedDataModel(INSTANCE_CODE, true).getModel().getObjectNames());

        File wsdl = new File(flowFolder, "ProcessOrders.wsdl");
        File jca = new File(flowFolder, "ProcessOrders.jca");
        write(wsdl, "<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" name=\"ProcessOrders\""
            + " targetNamespace=\"urn:example:orders\"><wsdl:portType name=\"OrdersPort\">"
            + "<wsdl:operation name=\"getOrder\"/><wsdl:operation name=\"listOrders\"/>"
            + "</wsdl:portType></wsdl:definitions>");
        // The JCA file's folder property points at the same metadata folder, and its wsdlLocation
        // names the WSDL file beside it.
        write(jca, "<adapter-config name=\"ProcessOrders\" adapter=\"samplefolder\" wsdlLocation=\"ProcessOrders.wsdl\">"
            + "<connection-factory><property name=\"folder\" value=\"" + metadataFolder.getPath() + "\"/>"
            + "</connection-factory></adapter-config>");
        // The connection is read back from the store by its code, so regeneration works on the
        // stored record rather than on the local object.
        ApplicationInstance stored = instances.findApplicationInstanceByInstanceCode(INSTANCE_CODE);
        factory.getWSDLRegenerationRegService().regenerateWSDL(stored, wsdl, jca);
        System.out.println("Regenerated " + wsdl + ":");
        System.out.println(new String(Files.readAllBytes(wsdl.toPath()), StandardCharsets.UTF_8));

        // The URL uses the instance code as its host and the attachment name as its path. new URL
        // throws MalformedURLException unless a handler for the ccapi protocol is registered.
        URL url = new URL("ccapi://" + INSTANCE_CODE + "/" + attachment.getAttachmentName());
        System.out.println("Read " + url + ": " + url.getContent());
    }

    private static List<String> names(List<NVPair> properties) {
        List<String> names = new ArrayList<String>();
        for (NVPair pair : properties) {
            names.add(pair.getName());
        }
        return names;
    }

    /**
     * Writes UTF-8 bytes, creating or replacing the file; the parent folder must already exist,
     * which the mkdirs calls above ensure.
     */
    private static void write(File file, String content) throws Exception {
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }
}
