/*
 * Runs the resources from RESTApplication in an in-process Jersey test container. Before each test
 * the sample adapter is registered and the thread's service context holder is set to null. The
 * tests cover agent info, the list of application types with converted display names, and a
 * connection's whole life: create, list, read, a rejected duplicate and delete. They also check
 * that credentials live in the credential store and that the model lives in the metadata cache
 * until the connection is deleted.
 */
package oracle.cloud.connectivity.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Application;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import oracle.cloud.connectivity.ApplicationInstance;
import oracle.cloud.connectivity.ConnectivityServiceContextHolder;
import oracle.cloud.connectivity.SecurityPolicy;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.test.JerseyTest;
import org.junit.Before;
import org.junit.Test;

/**
 * The REST resources as RESTApplication publishes them, called over JSON and XML.
 */
public class RESTApplicationTest extends JerseyTest {

    @Override
    protected Application configure() {
        return ResourceConfig.forApplication(new RESTApplication());
    }

    @Before
    public void registerSampleAdapter() throws Exception {
        SampleAdapterSupport.registerSampleAdapter();
        ConnectivityServiceContextHolder.setContext(null);
    }

    /**
     * Sends a GET with the given Accept type and fails, naming the path, unless the status is 200;
     * returns the body as text.
     */
    private String get(String path, String mediaType) {
        Response response = target(path).request(mediaType).get();
        assertEquals(path, 200, response.getStatus());
        return response.readEntity(String.class);
    }

    @Test
    public void agentInfoAnswersJsonAndXml() {
        for (String mediaType : new String[] {MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML}) {
            String info = get("agent/1.0.0/AgentInfo", mediaType);
            assertTrue(info, info.contains("1.0.0") && info.contains("SUCCESS"));
        }
    }

    @Test
    public void applicationTypesAreListedWithConvertedNames() {
        String types = get("1.0.0/applicationTypes", MediaType.APPLICATION_JSON);
        assertTrue(types, types.contains("\"Sample Folder\""));
        assertTrue(get("1.0.0/applicationTypes/SampleFolder", MediaType.APPLICATION_XML).contains(">Sample Folder<"));
        // An unknown type gives 204 No Content, not 404.
        assertEquals(204, target("1.0.0/applicationTypes/nosuchtype").request().get().getStatus());
    }

    @Test
    public void connectionsAreCreatedReadAndDeleted() throws Exception {
        String folder = SampleAdapterSupport.newFolder("Orders.txt", "id").getPath();
        ApplicationInstance instance = SampleAdapterSupport.newInstance(SecurityPolicy.BASIC_AUTH,
            "folder", folder, "username", "joe", "password", "secret");
        String code = instance.getInstanceCode();
        Response created = target("1.0.0/applicationInstances").request(MediaType.APPLICATION_JSON)
            .post(Entity.json(instance));
        assertEquals(200, created.getStatus());

        String all = get("1.0.0/applicationInstances", MediaType.APPLICATION_JSON);
        // Takes the list text from this connection's code up to the next "instanceCode" key, which
        // is the part checked for credential references.
        String stored = all.substring(all.indexOf(code)).split("instanceCode")[0];
        // The list shows csfkey and csfMap but never the password.
        assertTrue(stored, stored.contains("csfkey") && stored.contains("csfMap") && !stored.contains("secret"));
        CredentialStoreService credentials = SampleAdapterSupport.newFactory().getCredentialStoreService();
        // Credentials are filed under the map "oracle.cloud.adapter" and the hashed connection
        // code as key.
        assertEquals("secret", credentials.getCredentials("oracle.cloud.adapter", ServiceUtils.hashKey(code),
            SecurityPolicy.BASIC_AUTH).getProperty("password"));
        CloudMetadataCacheService cache = SampleAdapterSupport.newFactory().getCloudMetadataCacheService();
        assertNotNull(cache.getCachedDataModel(code, true));
        // Reading a single connection by code brings the password back from the store.
        assertTrue(get("1.0.0/applicationInstances/" + code, MediaType.APPLICATION_XML).contains("secret"));

        Response duplicate = target("1.0.0/applicationInstances").request(MediaType.APPLICATION_XML)
            .post(Entity.xml(instance));
        // Posting the same code again is refused with 400, and the body carries a message.
        assertEquals(400, duplicate.getStatus());
        assertFalse(duplicate.readEntity(String.class).isEmpty());

        assertEquals(204, target("1.0.0/applicationInstances/" + code).request().delete().getStatus());
        assertEquals(204, target("1.0.0/applicationInstances/" + code).request().get().getStatus());
        // Deleting the connection also removes its credentials and its cached model.
        assertNull(credentials.getCredentials("oracle.cloud.adapter", ServiceUtils.hashKey(code), SecurityPolicy.BASIC_AUTH));
        assertNull(cache.getCachedDataModel(code, false));
    }
}
