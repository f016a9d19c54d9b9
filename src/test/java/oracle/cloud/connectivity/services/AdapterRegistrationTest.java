/*
 * Exercises adapter registration: scanning cloud-adapter.xml descriptors through the context class
 * loader, registering each plug-in, finding its factory by application name, plug-in ID or type
 * ID, and storing its application type. It also checks that ${nls.…} tokens in a stored type are
 * converted through that plug-in's own resource bundle when a fresh factory reads them, and that a
 * type without a bundle keeps its raw tokens. The scan test serves descriptors through a stub
 * loader and restores the original loader in a finally block, so later tests see the real
 * classpath.
 */
package oracle.cloud.connectivity.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

import oracle.cloud.connectivity.ApplicationType;
import oracle.cloud.connectivity.IntegrationRole;
import oracle.tip.tools.ide.adapters.cloud.api.connection.PropertyDefinition;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterFactory;

import org.junit.Test;

import sample.folderadapter.SampleFolderAdapterFactory;

public class AdapterRegistrationTest {

    /**
     * A relative file URL (so not under /tmp/ wherever the checkout lies) of a new descriptor.
     */
    private static URL descriptorURL(String folder, byte[] bytes) throws IOException {
        File descriptor = new File(SampleAdapterSupport.newFolder(), folder + "/META-INF/cloud-adapter.xml");
        descriptor.getParentFile().mkdirs();
        Files.write(descriptor.toPath(), bytes);
        // Relativizes the descriptor against the working directory's URI. For example, with
        // working directory /w/ and descriptor /w/out/x/plugins/META-INF/cloud-adapter.xml this
        // yields file:out/x/plugins/META-INF/cloud-adapter.xml. When the descriptor is not under
        // the working directory, URI.relativize returns its absolute path unchanged.
        String path = new File("").getAbsoluteFile().toURI().relativize(descriptor.toURI()).getPath();
        return new URL("file:" + path);
    }

    /**
     * Searches the type's connection properties for an exact name match and returns null when none
     * matches; most callers dereference the result at once.
     */
    private static PropertyDefinition definition(ApplicationType type, String name) {
        for (PropertyDefinition definition : type.getConnectionInfo()) {
            if (definition.getPropertyName().equals(name)) {
                return definition;
            }
        }
        return null;
    }

    @Test
    public void registerAdaptersRegistersScannedPluginsSkippingTmpAndFailingOnes() throws Exception {
        // The packaged sample descriptor is copied twice, under plugins and under tmp, so that the
        // scan meets the same plug-in in both places.
        byte[] sample = SampleAdapterSupport.class.getResourceAsStream("/META-INF/cloud-adapter.xml").readAllBytes();
        // Names a factory class that cannot be loaded, so its registration must fail without
        // stopping the other plug-ins.
        byte[] broken = ("<cloudAdapter><adapterName>BrokenAdapter</adapterName>"
            + "<adapterFactoryClassName>no.such.Factory</adapterFactoryClassName></cloudAdapter>").getBytes(StandardCharsets.UTF_8);
        final URL[] urls = { descriptorURL("plugins", sample), descriptorURL("tmp", sample),
            descriptorURL("plugins", broken) };
        ClassLoader original = Thread.currentThread().getContextClassLoader();
        // Answers only the descriptor name with the three URLs and nothing for other names; class
        // loading still goes to the original loader as parent.
        Thread.currentThread().setContextClassLoader(new ClassLoader(original) {
            @Override
            public Enumeration<URL> getResources(String name) {
                return Collections.enumeration("META-INF/cloud-adapter.xml".equals(name)
                    ? Arrays.asList(urls) : Collections.<URL>emptyList());
            }
        });
        try {
            ConnectivityServiceFactory factory = SampleAdapterSupport.newFactory();
            AdapterRegistrationService registry = factory.getAdapterRegistrationService();
            registry.reset();
            // Of the three URLs the scan must return two: the tmp copy is skipped, and the broken
            // descriptor is still scanned.
            assertEquals(2, registry.scanAdapters().size());

            registry.registerAdapters();

            assertTrue(registry.isAdaptersRegistered());
            CloudApplicationAdapterFactory adapter = registry.findAdapterFactoryByApplicationName("SampleFolder");
            assertTrue(adapter instanceof SampleFolderAdapterFactory);
            // The plug-in ID is the upper-case "SAMPLEFOLDER", while the application name is
            // "SampleFolder"; both must give back the same factory object.
            assertSame(adapter, registry.findAdapterFactoryByPluginID("SAMPLEFOLDER"));
            // The type is found by the lower-case name "samplefolder", and its ID must map back to
            // the same factory.
            String typeId = factory.getApplicationTypesService().findApplicationTypeByName("samplefolder").getId();
            assertSame(adapter, registry.findAdapterFactoryByApplicationType(typeId));
            // The broken plug-in failed at registration, so no factory is found under its name.
            assertNull(registry.findAdapterFactoryByApplicationName("BrokenAdapter"));
        } finally {
            Thread.currentThread().setContextClassLoader(original);
        }
    }

    @Test
    public void registerAdapterStoresTheApplicationTypeOnce() throws Exception {
        ConnectivityServiceFactory factory = SampleAdapterSupport.newFactory();
        AdapterRegistrationService registry = factory.getAdapterRegistrationService();
        registry.reset();
        InputStream in = getClass().getResourceAsStream("/META-INF/cloud-adapter.xml");
        // loadConfig parses the descriptor stream; registerAdapter returns the ID of the stored
        // application type.
        String id = registry.registerAdapter(AdapterRegistrationServiceImpl.loadConfig(in));
        in.close();

        ApplicationType type = factory.getApplicationTypesService().findApplicationTypeById(id);
        assertEquals("samplefolder", type.getName());
        assertEquals("2.1", type.getRevision());
        assertEquals(IntegrationRole.SOURCE_AND_TARGET, type.getIntegrationRole());
        // Icons the descriptor does not override are expected to come from the default
        // GenericCloud set.
        assertEquals("/images/default/GenericCloud_92.png", type.getIconSet().getLarge().getIconURL());
        assertEquals("Sample folder adapter", type.getIconSet().getSmallMutedGray().getDescription());
        assertTrue(definition(type, "folder").isRequired());
        assertTrue(definition(type, "username") != null && definition(type, "password") != null);
        // a repeated registration keeps the stored type
        assertEquals(id, registry.registerAdapter(registry.findAdapterPluginConfig("SampleFolder")));
        try {
            // A descriptor with no elements must be rejected with a ConnectivityServiceException
            // whose message names applicationName.
            registry.registerAdapter(AdapterRegistrationServiceImpl.loadConfig(
                new ByteArrayInputStream("<cloudAdapter/>".getBytes(StandardCharsets.UTF_8))));
            fail("a plug-in without a name was registered");
        } catch (ConnectivityServiceException e) {
            assertTrue(e.getMessage().contains("applicationName"));
        }
    }

    @Test
    public void readingTheTypeConvertsNLSTokensThroughThePluginBundle() throws Exception {
        SampleAdapterSupport.registerSampleAdapter();
        ConnectivityServiceFactory factory = SampleAdapterSupport.newFactory();
        // registration turns the conversion off on its own context
        factory.getAdapterRegistrationService().registerAdapter(
            factory.getAdapterRegistrationService().findAdapterPluginConfig("samplefolder"));
        ApplicationType raw = factory.getApplicationTypesService().findApplicationTypeByName("SampleFolder");
        // The factory that registered the type reads back the raw token, not converted text.
        assertEquals("${nls.SAMPLE_FOLDER_NAME}", raw.getDisplayName());

        // A fresh factory, whose context was not used for registration, converts tokens through
        // the plug-in bundle.
        ApplicationType type = SampleAdapterSupport.newFactory().getApplicationTypesService()
            .findApplicationTypeByName("SampleFolder");

        assertEquals("Sample Folder", type.getDisplayName());
        assertEquals("Reads metadata from the files of a local folder", type.getDescription());
        assertEquals("Folder", definition(type, "folder").getDisplayName());
        // The username label comes from the shared CloudAdapterResourceBundle, not from the
        // plug-in's bundle.
        assertEquals(ResourceBundle.getBundle("oracle.cloud.adapter.CloudAdapterResourceBundle").getString("USERNAME"),
                     definition(type, "username").getDisplayName());
        assertFalse(definition(type, "password").getPropertyDescription().startsWith("${"));
    }

    /** The bundle of another plug-in, with its own text for a key of the sample plug-in. */
    public static class OtherFolderBundle extends ListResourceBundle {
        @Override
        protected Object[][] getContents() {
            // Reuses one key of the sample bundle with different text, to show that a bundle does
            // not leak to other types.
            return new Object[][] { { "SAMPLE_FOLDER_NAME", "Other Folder" } };
        }
    }

    /**
     * Registers a copy of the sample descriptor under another name, with its resourceBundle
     * element swapped for the given text; passing "" drops the element. String.replace changes
     * every element whose whole text is "SampleFolder".
     */
    private static void registerSampleAs(String name, String resourceBundleElement) throws Exception {
        String config = new String(SampleAdapterSupport.class.getResourceAsStream("/META-INF/cloud-adapter.xml")
            .readAllBytes(), StandardCharsets.UTF_8).replace(">SampleFolder<", ">" + name + "<")
            .replace("<resourceBundle>sample.folderadapter.SampleFolderResourceBundle</resourceBundle>", resourceBundleElement);
        SampleAdapterSupport.newFactory().getAdapterRegistrationService().registerAdapter(
            AdapterRegistrationServiceImpl.loadConfig(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void aTypeWithoutPluginBundleIsNotGivenTheBundleOfAnotherType() throws Exception {
        // Without a bundle, the token must stay as "${nls.SAMPLE_FOLDER_NAME}".
        registerSampleAs("PlainFolder", "");
        ApplicationTypesService types = SampleAdapterSupport.newFactory().getApplicationTypesService();
        assertEquals("${nls.SAMPLE_FOLDER_NAME}", types.findApplicationTypeByName("PlainFolder").getDisplayName());

        registerSampleAs("OtherFolder", "<resourceBundle>" + OtherFolderBundle.class.getName() + "</resourceBundle>");
        assertEquals("Other Folder", types.findApplicationTypeByName("OtherFolder").getDisplayName());
        // The same types service reads PlainFolder again after OtherFolder's bundle is registered,
        // and it must still show the raw token.
        assertEquals("${nls.SAMPLE_FOLDER_NAME}", types.findApplicationTypeByName("PlainFolder").getDisplayName());
    }
}
