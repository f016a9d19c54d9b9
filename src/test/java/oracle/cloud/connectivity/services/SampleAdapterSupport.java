/*
 * Gives the plug-in tests their shared fixtures: a factory for user "tester" in English,
 * registration of the sample plug-in from its classpath descriptor, fresh folders of UTF-8 files
 * under target/, application instances with unique codes, and small WSDL and JCA documents built
 * from strings. The varargs helpers take name/value pairs, and jca() names a WSDL file that
 * newFolder() can write beside it.
 */
package oracle.cloud.connectivity.services;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import oracle.cloud.connectivity.ApplicationInstance;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.NVPair;
import oracle.cloud.connectivity.SecurityPolicy;

/**
 * Shared set-up of the plug-in tests: registers the sample plug-in (stubs/META-INF/cloud-adapter.xml)
 * and writes test files under target/.
 */
class SampleAdapterSupport {

    static ConnectivityServiceFactory newFactory() {
        return new ConnectivityServiceFactory(new ConnectivityServiceContext("tester", Locale.ENGLISH));
    }

    /**
     * Registers the sample plug-in through its own factory (registration turns NLS conversion off
     * on the context it runs in).
     */
    static void registerSampleAdapter() throws Exception {
        InputStream in = SampleAdapterSupport.class.getResourceAsStream("/META-INF/cloud-adapter.xml");
        try {
            newFactory().getAdapterRegistrationService().registerAdapter(AdapterRegistrationServiceImpl.loadConfig(in));
        } finally {
            in.close();
        }
    }

    /**
     * @return a new folder under target/ holding the given files (name, content, name, content...)
     */
    static File newFolder(String... files) throws IOException {
        // A random UUID per call gives each test its own folder, and the absolute path stays valid
        // as a connection property whatever the working directory.
        File folder = new File("target/h2-test-data/" + UUID.randomUUID()).getAbsoluteFile();
        folder.mkdirs();
        // Arguments come in name, content pairs; an odd count fails with
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < files.length; i += 2) {
            write(new File(folder, files[i]), files[i + 1]);
        }
        return folder;
    }

    static void write(File file, String content) throws IOException {
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static ApplicationInstance newInstance(SecurityPolicy policy, String... properties) {
        ApplicationInstance instance = new ApplicationInstance();
        // The UUID's 36 characters lose their four dashes, so a code is "CONN" plus 32 hex digits,
        // fresh for each call.
        instance.setInstanceCode("CONN" + UUID.randomUUID().toString().replace("-", ""));
        // Discovery needs this type to resolve to the registered sample plug-in; an unknown type
        // such as NOSUCHTYPE makes it fail.
        instance.setApplicationTypeRef("SampleFolder");
        instance.setSecurityPolicy(policy);
        instance.setConnectionProperty(new ArrayList<NVPair>());
        for (int i = 0; i < properties.length; i += 2) {
            instance.getConnectionProperty().add(new NVPair(properties[i], properties[i + 1]));
        }
        return instance;
    }

    static String wsdl(String name, String... operations) {
        // For example wsdl("Orders", "create") gives target namespace urn:test:Orders and one port
        // type "p" holding an empty create operation; names are appended unescaped, so they must
        // not contain quotes or angle brackets.
        StringBuilder wsdl = new StringBuilder("<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" name=\"")
            .append(name).append("\" targetNamespace=\"urn:test:").append(name).append("\"><wsdl:portType name=\"p\">");
        for (String operation : operations) {
            wsdl.append("<wsdl:operation name=\"").append(operation).append("\"/>");
        }
        return wsdl.append("</wsdl:portType></wsdl:definitions>").toString();
    }

    static String jca(String name, String... properties) {
        // The wsdlLocation is the name plus ".wsdl", so jca("Orders", "schemaFile", "orders.xsd")
        // points at the Orders.wsdl written beside it and adds one connection-factory property.
        StringBuilder jca = new StringBuilder("<adapter-config name=\"").append(name)
            .append("\" adapter=\"samplefolder\" wsdlLocation=\"").append(name).append(".wsdl\"><connection-factory>");
        for (int i = 0; i < properties.length; i += 2) {
            jca.append("<property name=\"").append(properties[i]).append("\" value=\"").append(properties[i + 1]).append("\"/>");
        }
        return jca.append("</connection-factory></adapter-config>").toString();
    }
}
