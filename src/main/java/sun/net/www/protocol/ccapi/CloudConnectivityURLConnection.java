/*
 * Serves ccapi URLs by returning the decoded content of an attachment that belongs to an
 * application instance. getInputStream reads the instance code from the URL host and the
 * attachment id from the path. getAttachmentContents first tries a cache lookup, then searches the
 * instance's attachments by name. getContent reads that stream back into a String. connect does
 * nothing, so no call order is required.
 */
package sun.net.www.protocol.ccapi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Set;

import oracle.cloud.connectivity.ApplicationInstance;
import oracle.cloud.connectivity.Attachment;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.ConnectivityServiceContextHolder;
import oracle.cloud.connectivity.persistence.PersistenceException;
import oracle.cloud.connectivity.services.ApplicationInstancesService;
import oracle.cloud.connectivity.services.ConnectivityServiceException;
import oracle.cloud.connectivity.services.ConnectivityServiceFactory;

/**
 * Cloud Connectivity URL Connection.
 * This connection supports retrieving the contents of an attachment of an
 * application instance. To get the content of an attachment the URL form ccapi://&lt;
 * instance code&gt;/&lt;attachment id&gt; must be used.
 */
public class CloudConnectivityURLConnection extends URLConnection {

    protected CloudConnectivityURLConnection(URL url) {
        super(url);
    }

    /**
     * Intentionally empty: each getInputStream call does the full lookup itself, so callers need
     * not call connect first.
     */
    @Override
    public void connect() throws IOException {
    }

    /**
     * Retrieves the contents of an attachment.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        URL url = getURL();
        String urlPath = url.getPath();

        if (urlPath.startsWith("/")) {
            urlPath = urlPath.substring(1);
        }

        String instanceCode = url.getHost();
        String attachmentId = urlPath;

        try {
            String attachmentContents = getAttachmentContents(instanceCode, attachmentId);
            // String.getBytes uses the platform default charset, which matches the decoding that
            // getContent applies.
            return new ByteArrayInputStream(attachmentContents.getBytes());
        } catch (ConnectivityServiceException ex) {
            // The service and persistence exceptions are wrapped because getInputStream may only
            // throw IOException.
            throw new IOException(ex);
        } catch (PersistenceException ex) {
            throw new IOException(ex);
        }
    }

    private String getAttachmentContents(String instanceCode, String attachmentId)
            throws ConnectivityServiceException, PersistenceException {
        ConnectivityServiceContext serviceContext = getServiceContext();

        ConnectivityServiceFactory factory = new ConnectivityServiceFactory(serviceContext);

        ApplicationInstancesService service = factory.getApplicationInstanceService();

        // The cache key joins code and id with an underscore, e.g. instance "ABC" and id "doc1"
        // give "ABC_doc1".
        String key = instanceCode + "_" + attachmentId;

        Attachment att = service.getCachedAttachment(key);

        // On a cache miss, an unknown instance or an unmatched name each raise
        // ConnectivityServiceException; the attachment found is not put into the cache here.
        if (att == null) {

            ApplicationInstance instance = service.findApplicationInstanceByInstanceCode(instanceCode);

            if (instance == null) {
                throw new ConnectivityServiceException(
                        "No ApplicationInstance " + instanceCode + " found. Attachment " + attachmentId + " cannot be resolved");
            }

            att = getAttachment(attachmentId, instance);

            if (att == null) {
                throw new ConnectivityServiceException("No attachment with ID " + attachmentId + " found in instance " + instanceCode);
            }
        }

        return att.getDecodedContent();

    }

    private Attachment getAttachment(String attachmentId, ApplicationInstance instance) {
        Set<Attachment> attachments = instance.getAttachments();

        for (Attachment att : attachments) {
            // The match is exact and case-sensitive on the attachment name; the first match in the
            // set's iteration order is returned.
            if (att.getAttachmentName().equals(attachmentId)) {
                return att;
            }
        }

        return null;
    }

    /**
     * Gets the current service context or returns a new one
     */
    private ConnectivityServiceContext getServiceContext() {
        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();

        // With no context bound in the holder, a new default context is used for this lookup.
        if (serviceContext == null) {
            serviceContext = new ConnectivityServiceContext();
        }
        
        return serviceContext;
    }

    /**
     * Retrieves the content of the attachment. This basically obtains the
     * contents of the InputStream.
     */
    @Override
    public Object getContent() throws IOException {
        InputStream is = getInputStream();

        // collect all bytes first so multi-byte characters are not split between chunks
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        while (true) {
            byte[] buff = new byte[1024];

            // Reads until read returns -1; a zero-length read just appends nothing and loops
            // again.
            int read = is.read(buff);

            if (read < 0) {
                break;
            }

            bytes.write(buff, 0, read);

        }

        return new String(bytes.toByteArray());
    }
}
