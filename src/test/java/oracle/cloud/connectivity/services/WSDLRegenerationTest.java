/*
 * Checks WSDL regeneration by the sample plug-in and the lookup of discovery services. Before each
 * test the plug-in is registered and a fresh folder gets Orders.wsdl with operations create and
 * query plus Orders.jca naming schema file orders.xsd; the instance's "folder" property points at
 * that folder. Regeneration is tried on files in place, on a JCA file lacking an extension, with a
 * separate folder for extra files, and on in-memory artifacts, and each run must add request
 * messages to the operations.
 */
package oracle.cloud.connectivity.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.cloud.connectivity.ApplicationInstance;
import oracle.cloud.connectivity.NVPair;
import oracle.cloud.connectivity.SecurityPolicy;
import oracle.tip.tools.adapters.cloud.api.CloudAdapterArtifact;
import oracle.tip.tools.adapters.cloud.api.CloudAdapterArtifacts;

import org.junit.Before;
import org.junit.Test;

public class WSDLRegenerationTest {

    private ConnectivityServiceFactory factory;
    private File folder;
    private File wsdl;
    private File jca;
    private ApplicationInstance instance;

    @Before
    public void setUp() throws Exception {
        // Registration runs in every setup, before the test's own factory is made, so the plug-in
        // is known whichever test runs first.
        SampleAdapterSupport.registerSampleAdapter();
        factory = SampleAdapterSupport.newFactory();
        folder = SampleAdapterSupport.newFolder("Orders.wsdl", SampleAdapterSupport.wsdl("Orders", "create", "query"),
            "Orders.jca", SampleAdapterSupport.jca("Orders", "schemaFile", "orders.xsd"));
        wsdl = new File(folder, "Orders.wsdl");
        jca = new File(folder, "Orders.jca");
        instance = SampleAdapterSupport.newInstance(SecurityPolicy.NONE, "folder", folder.getPath());
    }

    /**
     * The regenerated WSDL keeps the input's operations.
     */
    private void assertRegenerated(String wsdl) {
        // The whole document is the failure message; the input WSDL had an empty create operation,
        // so finding an input message tns:createRequest shows it was rewritten.
        assertTrue(wsdl, wsdl.contains("<wsdl:operation name=\"create\"><wsdl:input message=\"tns:createRequest\"/>"));
        assertTrue(wsdl, wsdl.contains("<wsdl:operation name=\"query\">"));
    }

    @Test
    public void regeneratesTheWSDLFileInPlaceFromWSDLAndJCAFiles() throws Exception {
        String jcaBefore = SampleAdapterSupport.read(jca);
        factory.getWSDLRegenerationRegService().regenerateWSDL(instance, wsdl, jca);

        String regenerated = SampleAdapterSupport.read(wsdl);
        assertRegenerated(regenerated);
        // Without a separate folder the schema goes inside the WSDL: the response element appears
        // there, the JCA file stays as it was, and no Orders.xsd is written.
        assertTrue(regenerated.contains("<xsd:element name=\"queryResponse\""));
        assertEquals(jcaBefore, SampleAdapterSupport.read(jca));
        assertFalse(new File(folder, "Orders.xsd").exists());
    }

    @Test
    public void regeneratesFromAJCAFileWithoutExtensionInADottedFolder() throws Exception {
        // A dot in the folder name and no extension on the JCA file must not keep regeneration
        // from succeeding.
        File dottedFolder = new File(folder, "flow.v1");
        dottedFolder.mkdirs();
        File jcaWithoutExtension = new File(dottedFolder, "Orders");
        SampleAdapterSupport.write(jcaWithoutExtension, SampleAdapterSupport.read(jca));

        factory.getWSDLRegenerationRegService().regenerateWSDL(instance, wsdl, jcaWithoutExtension);

        assertRegenerated(SampleAdapterSupport.read(wsdl));
    }

    @Test
    public void regenerationWithAMiscFolderWritesTheSchemaThere() throws Exception {
        File misc = SampleAdapterSupport.newFolder();
        // Given an empty folder for extra files, the schema is written there as Orders.xsd and the
        // WSDL imports it by that relative name.
        factory.getWSDLRegenerationRegService().regenerateWSDL(instance, wsdl, jca, misc);

        assertRegenerated(SampleAdapterSupport.read(wsdl));
        assertTrue(SampleAdapterSupport.read(wsdl).contains("schemaLocation=\"Orders.xsd\""));
        assertTrue(SampleAdapterSupport.read(new File(misc, "Orders.xsd")).contains("<xsd:element name=\"createRequest\""));
    }

    @Test
    public void regeneratesInMemoryArtifacts() throws Exception {
        String wsdlBefore = SampleAdapterSupport.read(wsdl);
        CloudAdapterArtifacts artifacts = new CloudAdapterArtifacts("Orders");
        artifacts.getGeneratedArtifacts().put("WSDL", Collections.singletonList(
            new CloudAdapterArtifact("REQUEST_WSDL", wsdlBefore.getBytes(StandardCharsets.UTF_8), wsdl.toURI().toURL())));
        // The JCA artifact carries only its URL, with no bytes, so its content has to come from
        // the file at that URL.
        artifacts.getGeneratedArtifacts().put("JCA", Collections.singletonList(
            new CloudAdapterArtifact("REQUEST_JCA", null, jca.toURI().toURL())));
        // A modifiable list, since regeneration adds a REQUEST_MISC artifact to it.
        artifacts.getGeneratedArtifacts().put("MISC", new ArrayList<CloudAdapterArtifact>());

        factory.getWSDLRegenerationRegService().regenerateWSDL(instance, artifacts);

        List<CloudAdapterArtifact> generated = artifacts.getGeneratedArtifacts().get("WSDL");
        assertEquals(1, generated.size());
        assertEquals("REQUEST_WSDL", generated.get(0).getKeyName());
        String regenerated = new String(generated.get(0).getBytes(), StandardCharsets.UTF_8);
        assertRegenerated(regenerated);
        assertEquals("REQUEST_MISC", artifacts.getGeneratedArtifacts().get("MISC").get(0).getKeyName());
        // In-memory regeneration changes only the artifact bytes; the WSDL file on disk keeps its
        // old text.
        assertEquals(wsdlBefore, SampleAdapterSupport.read(wsdl));
    }

    @Test
    public void discoveryServiceNeedsARegisteredPluginAndAKnownInstance() throws Exception {
        ApplicationInstance unknownType = SampleAdapterSupport.newInstance(SecurityPolicy.NONE, "folder", "x");
        unknownType.setApplicationTypeRef("NOSUCHTYPE");
        try {
            factory.getDiscoveryService(unknownType);
            fail("a discovery service without a plug-in");
        } catch (ConnectivityServiceException e) {
            // The error message must name the type that has no plug-in.
            assertTrue(e.getMessage().contains("NOSUCHTYPE"));
        }
        try {
            // Looking up by instance code fails when no stored instance has that code, and the
            // message names the code.
            SampleAdapterSupport.newFactory().getDiscoveryService("NOSUCHINSTANCE");
            fail("a discovery service without an instance");
        } catch (ConnectivityServiceException e) {
            assertTrue(e.getMessage().contains("NOSUCHINSTANCE"));
        }
        // A property whose value is null; java.util.Properties cannot hold null values, so the
        // discovery connection must leave it out.
        instance.getConnectionProperty().add(new NVPair("schemaFile", null));
        factory.getApplicationInstanceService().createApplicationInstance(instance);
        // A different factory finds the stored instance by its code and returns its folder
        // property.
        assertEquals(folder.getPath(), SampleAdapterSupport.newFactory().getDiscoveryService(instance.getInstanceCode())
            .getConnection().getConnectionProperties().getProperty("folder"));
        assertFalse(factory.getDiscoveryService(instance).getConnection().getConnectionProperties().containsKey("schemaFile"));
    }

    @Test
    public void deprecatedDiscoveryLookupAnswersForTheInstanceCodeAsked() throws Exception {
        File otherFolder = SampleAdapterSupport.newFolder();
        ApplicationInstance other = SampleAdapterSupport.newInstance(SecurityPolicy.NONE, "folder", otherFolder.getPath());
        factory.getApplicationInstanceService().createApplicationInstance(instance);
        factory.getApplicationInstanceService().createApplicationInstance(other);

        // Called only for its effect: each later lookup by code must answer for the code asked,
        // not for whichever instance the previous call, by code or by instance object, used.
        factory.getDiscoveryService(instance.getInstanceCode());
        assertEquals(otherFolder.getPath(), factory.getDiscoveryService(other.getInstanceCode())
            .getConnection().getConnectionProperties().getProperty("folder"));
        factory.getDiscoveryService(other);
        assertEquals(folder.getPath(), factory.getDiscoveryService(instance.getInstanceCode())
            .getConnection().getConnectionProperties().getProperty("folder"));
    }
}
