/*
 * Checks that activating a connection writes its stored schema attachment into the WSDL's folder
 * and rewrites the JCA file so that the attachment's property points at the written file by URI.
 * Each test registers the sample adapter and creates a connection whose schemaFile attachment
 * holds "<schema/>" in Base64. It then writes a JCA file, calls processActivation with the
 * connection code, the WSDL and the JCA file, and reads the results back from disk. The WSDL must
 * stay unchanged unless the JCA file sets regenerateWSDL to true.
 */
package oracle.cloud.connectivity.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;

import oracle.cloud.connectivity.ApplicationInstance;
import oracle.cloud.connectivity.Attachment;
import oracle.cloud.connectivity.SecurityPolicy;

import org.junit.Before;
import org.junit.Test;

public class ActivationServiceTest {

    private ConnectivityServiceFactory factory;
    /**
     * Holds Orders.wsdl and is the connection's folder property; written attachments are expected
     * here.
     */
    private File folder;
    private File wsdl;
    private File jca;
    private String code;

    @Before
    public void setUp() throws Exception {
        SampleAdapterSupport.registerSampleAdapter();
        factory = SampleAdapterSupport.newFactory();
        folder = SampleAdapterSupport.newFolder("Orders.wsdl", SampleAdapterSupport.wsdl("Orders", "create"));
        wsdl = new File(folder, "Orders.wsdl");
        // The JCA file sits in a separate new folder, so the tests show that attachments follow
        // the WSDL's folder, not the JCA file's.
        jca = new File(SampleAdapterSupport.newFolder(), "Orders.jca");
        // Must run after folder is set, because createConnection passes folder.getPath() as the
        // connection's folder property.
        code = createConnection("orders.xsd");
    }

    /**
     * Stores a connection whose schemaFile property names the attachment and returns the instance
     * code that processActivation takes. The attachment name and the property name must match for
     * the JCA rewrite to find it.
     */
    private String createConnection(String attachmentName) throws Exception {
        ApplicationInstance instance = SampleAdapterSupport.newInstance(SecurityPolicy.NONE, "folder", folder.getPath(),
                                                                        "schemaFile", attachmentName);
        Attachment attachment = new Attachment();
        attachment.setAttachmentName(attachmentName);
        attachment.setAttachmentPropertyName("schemaFile");
        // Content is kept as Base64 text; activation must decode it, because the file on disk is
        // expected to read "<schema/>".
        attachment.setContent(Base64.getEncoder().encodeToString("<schema/>".getBytes(StandardCharsets.UTF_8)));
        instance.setAttachments(new HashSet<Attachment>(Collections.singleton(attachment)));
        factory.getApplicationInstanceService().createApplicationInstance(instance);
        return instance.getInstanceCode();
    }

    @Test
    public void activationWritesTheAttachmentAndPointsTheJCAFileAtIt() throws Exception {
        // The JCA file gives schemaFile as the bare name and folder as "f"; only schemaFile should
        // change, and folder must keep "f".
        SampleAdapterSupport.write(jca, SampleAdapterSupport.jca("Orders", "folder", "f", "schemaFile", "orders.xsd"));
        String wsdlBefore = SampleAdapterSupport.read(wsdl);

        factory.getActivationService().processActivation(code, wsdl, jca);

        File attachment = new File(folder, "orders.xsd");
        assertEquals("<schema/>", SampleAdapterSupport.read(attachment));
        String rewritten = SampleAdapterSupport.read(jca);
        // The expected value is the file: URI of the attachment's absolute path, not the name from
        // the JCA file.
        assertTrue(rewritten, rewritten.contains("name=\"schemaFile\" value=\"" + attachment.toURI() + "\""));
        assertTrue(rewritten, rewritten.contains("name=\"folder\" value=\"f\""));
        assertTrue(rewritten, rewritten.contains("wsdlLocation=\"" + wsdl.toURI() + "\""));
        // Without regenerateWSDL the WSDL must be byte-for-byte what it was before activation.
        assertEquals(wsdlBefore, SampleAdapterSupport.read(wsdl));
    }

    @Test
    public void activationRegeneratesTheWSDLWhenThePluginAsks() throws Exception {
        // The extra regenerateWSDL=true property asks the plug-in to write the WSDL again, which
        // must then hold the "create" operation.
        SampleAdapterSupport.write(jca, SampleAdapterSupport.jca("Orders", "schemaFile", "orders.xsd", "regenerateWSDL", "true"));

        factory.getActivationService().processActivation(code, wsdl, jca);

        String attachmentURI = new File(folder, "orders.xsd").toURI().toString();
        String regenerated = SampleAdapterSupport.read(wsdl);
        assertTrue(regenerated, regenerated.contains("<wsdl:operation name=\"create\">"));
        assertTrue(SampleAdapterSupport.read(jca).contains("name=\"schemaFile\" value=\"" + attachmentURI + "\""));
    }

    @Test
    public void activationWritesAFolderNamedAttachmentIntoTheWSDLFolderAndTakesAJCAFileWithoutExtension() throws Exception {
        // The attachment name carries a folder, "xsd/"; it is still expected at folder/orders.xsd,
        // directly beside the WSDL.
        code = createConnection("xsd/orders.xsd");
        // The dot in "flow.v1" must not be taken for a file extension when the JCA file has none.
        File dottedFolder = new File(SampleAdapterSupport.newFolder(), "flow.v1");
        dottedFolder.mkdirs();
        jca = new File(dottedFolder, "Orders");
        SampleAdapterSupport.write(jca, SampleAdapterSupport.jca("Orders", "schemaFile", "xsd/orders.xsd"));

        factory.getActivationService().processActivation(code, wsdl, jca);

        File attachment = new File(folder, "orders.xsd");
        assertEquals("<schema/>", SampleAdapterSupport.read(attachment));
        // The rewritten JCA is read from Orders.jca, so activation is expected to write to the
        // given name with ".jca" appended.
        String rewritten = SampleAdapterSupport.read(new File(dottedFolder, "Orders.jca"));
        assertTrue(rewritten, rewritten.contains("name=\"schemaFile\" value=\"" + attachment.toURI() + "\""));
    }
}
