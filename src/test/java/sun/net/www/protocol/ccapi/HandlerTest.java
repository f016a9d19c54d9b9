package sun.net.www.protocol.ccapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import oracle.cloud.connectivity.ApplicationInstance;
import oracle.cloud.connectivity.Attachment;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.NVPair;
import oracle.cloud.connectivity.SecurityPolicy;
import oracle.cloud.connectivity.services.ConnectivityServiceFactory;

import org.junit.Test;

public class HandlerTest {

    @Test
    public void ccapiUrlReadsTheDecodedAttachmentAndFailsForUnknownOnes() throws Exception {
        ConnectivityServiceContext context = new ConnectivityServiceContext("tester", Locale.ENGLISH);
        context.setContextObject("disableMetadataCache", "true");
        // nanoTime gives each run its own code, so an instance stored by an earlier run is not
        // read.
        String code = "URL" + System.nanoTime();

        Attachment attachment = new Attachment();
        attachment.setAttachmentName("orders.xsd");
        attachment.setAttachmentPropertyName("schemaFile");
        // Stored Base64-encoded; the URL must return the decoded text "<schema/>".
        attachment.setContent(Base64.getEncoder().encodeToString("<schema/>".getBytes(StandardCharsets.UTF_8)));
        ApplicationInstance instance = new ApplicationInstance();
        instance.setInstanceCode(code);
        instance.setApplicationTypeRef("SampleFolder");
        instance.setSecurityPolicy(SecurityPolicy.NONE);
        instance.setConnectionProperty(new ArrayList<NVPair>(Collections.singletonList(new NVPair("schemaFile", null))));
        instance.setAttachments(new HashSet<Attachment>(Collections.singleton(attachment)));
        new ConnectivityServiceFactory(context).getApplicationInstanceService().createApplicationInstance(instance);

        assertEquals("<schema/>", new URL("ccapi://" + code + "/orders.xsd").getContent());
        // The first URL names a known instance but no such attachment, the second an instance code
        // that was never stored.
        for (String unknown : new String[] {"ccapi://" + code + "/other.xsd", "ccapi://NOSUCH" + code + "/orders.xsd"}) {
            try {
                new URL(unknown).getContent();
                fail(unknown);
            } catch (IOException expected) {
            }
        }
    }
}
