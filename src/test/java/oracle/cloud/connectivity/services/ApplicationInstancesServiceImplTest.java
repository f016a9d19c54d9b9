/*
 * Tests how the application-instance service stores connections and their credentials. Under
 * BASIC_AUTH the username and password are expected to leave the stored properties for the
 * credential store, leaving csfkey and csfMap references behind, and to return when the connection
 * is read. A null credential value means no credential-store reference is kept, a null policy
 * keeps properties as given, and switching to NONE deletes the stored credentials. Every
 * connection gets a random code, so the tests don't share stored records.
 */
package oracle.cloud.connectivity.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import oracle.cloud.connectivity.ApplicationInstance;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.NVPair;
import oracle.cloud.connectivity.SecurityPolicy;
import oracle.cloud.connectivity.persistence.FileStoreDAOFactory;

import org.junit.Before;
import org.junit.Test;

public class ApplicationInstancesServiceImplTest {

    private ApplicationInstancesService service;

    @Before
    public void setUp() throws Exception {
        ConnectivityServiceContext context = new ConnectivityServiceContext("tester", Locale.ENGLISH);
        context.setContextObject("disableMetadataCache", "true");
        service = new ConnectivityServiceFactory(context).getApplicationInstanceService();
    }

    /**
     * Builds an unsaved connection of type MixedCaseType with the given policy, which may be null.
     * Its code is "CONN" plus 32 hex digits: the random UUID's 36 characters minus its four
     * dashes.
     */
    private static ApplicationInstance newInstance(SecurityPolicy policy, NVPair... properties) {
        ApplicationInstance instance = new ApplicationInstance();
        instance.setInstanceCode("CONN" + UUID.randomUUID().toString().replace("-", ""));
        instance.setApplicationTypeRef("MixedCaseType");
        instance.setSecurityPolicy(policy);
        List<NVPair> list = new ArrayList<NVPair>();
        for (NVPair pair : properties) {
            list.add(pair);
        }
        instance.setConnectionProperty(list);
        return instance;
    }

    @Test
    public void nullCredentialValueDiscardsAllCredentialsWhateverTheirOrder() throws Exception {
        // The null username comes before the password, so a credential found later in the list
        // must still cause all of them to be dropped.
        ApplicationInstance instance = newInstance(SecurityPolicy.BASIC_AUTH,
            new NVPair("username", null), new NVPair("password", "secret"));
        service.createApplicationInstance(instance);

        List<NVPair> stored = service.findApplicationInstanceByInstanceCode(instance.getInstanceCode())
            .getConnectionProperty();
        // The one-argument NVPair works as a lookup key by name; the next line reads the value
        // "secret" through such a key, so equality ignores the value.
        assertFalse(stored.contains(new NVPair("csfkey")));
        assertEquals("secret", stored.get(stored.indexOf(new NVPair("password"))).getValue());
    }

    @Test
    public void updateStoresTheTypeReferenceInLowerCaseSoLookupsByTypeFindIt() throws Exception {
        ApplicationInstance instance = newInstance(SecurityPolicy.NONE, new NVPair("folder", "a"));
        service.createApplicationInstance(instance);
        // The same mixed-case reference is set again, so the update itself must lower-case it.
        instance.setApplicationTypeRef("MixedCaseType");
        service.updateApplicationInstance(instance);

        assertEquals("mixedcasetype",
            service.findApplicationInstanceByInstanceCode(instance.getInstanceCode()).getApplicationTypeRef());
        boolean found = false;
        // Lookup by type uses the lower-case ID; the flag turns true if any result has this
        // connection's code.
        for (ApplicationInstance byType : service.findAllApplicationInstancesByAppId("mixedcasetype")) {
            found |= byType.getInstanceCode().equals(instance.getInstanceCode());
        }
        assertTrue(found);
    }

    @Test
    public void updatingAReadBackConnectionKeepsEachPropertyOnce() throws Exception {
        ApplicationInstance instance = newInstance(SecurityPolicy.BASIC_AUTH,
            new NVPair("folder", "a"), new NVPair("username", "scott"), new NVPair("password", "tiger"));
        service.createApplicationInstance(instance);
        ApplicationInstance readBack = service.findApplicationInstanceByInstanceCode(instance.getInstanceCode());
        // The read-back copy already holds csfkey, csfMap and the restored credentials; changing
        // folder from "a" to "b" must not make any of them appear twice.
        readBack.getConnectionProperty().set(readBack.getConnectionProperty().indexOf(new NVPair("folder")),
            new NVPair("folder", "b"));
        service.updateApplicationInstance(readBack);

        List<String> names = new ArrayList<String>();
        for (NVPair pair : service.findApplicationInstanceByInstanceCode(instance.getInstanceCode())
            .getConnectionProperty()) {
            names.add(pair.getName());
        }
        // A set as large as the list means no property name repeats.
        assertEquals(names.toString(), new HashSet<String>(names).size(), names.size());
        assertTrue(names.toString(), names.containsAll(List.of("folder", "csfkey", "csfMap", "username", "password")));
    }

    /**
     * Returns the value of the first property with that name; a missing name gives index -1, and
     * get then throws IndexOutOfBoundsException.
     */
    private static String value(List<NVPair> properties, String name) {
        return properties.get(properties.indexOf(new NVPair(name))).getValue();
    }

    @Test
    public void switchingToPolicyNoneDeletesTheStoredCredentials() throws Exception {
        ApplicationInstance instance = newInstance(SecurityPolicy.BASIC_AUTH,
            new NVPair("folder", "a"), new NVPair("username", "scott"), new NVPair("password", "tiger"));
        service.createApplicationInstance(instance);
        ApplicationInstance readBack = service.findApplicationInstanceByInstanceCode(instance.getInstanceCode());
        // csfMap and csfkey, as stored on the connection, address its entry in the credential
        // store.
        String map = value(readBack.getConnectionProperty(), "csfMap");
        String key = value(readBack.getConnectionProperty(), "csfkey");
        // A separate store instance must see the same entry, so the credentials are looked up in
        // the store and not inside this service.
        CredentialStoreService store = new CredentialStoreServiceImpl();
        assertNotNull(store.getCredentials(map, key, SecurityPolicy.BASIC_AUTH));

        readBack.setSecurityPolicy(SecurityPolicy.NONE);
        service.updateApplicationInstance(readBack);

        assertNull(store.getCredentials(map, key, SecurityPolicy.BASIC_AUTH));
    }

    @Test
    public void connectionWithoutSecurityPolicyKeepsItsPropertiesAsGiven() throws Exception {
        // With no policy the username stays a plain property, and no csfkey is added.
        ApplicationInstance instance = newInstance(null, new NVPair("folder", "a"), new NVPair("username", "scott"));
        service.createApplicationInstance(instance);

        List<NVPair> stored = service.findApplicationInstanceByInstanceCode(instance.getInstanceCode())
            .getConnectionProperty();
        assertEquals("scott", value(stored, "username"));
        assertFalse(stored.contains(new NVPair("csfkey")));
    }

    @Test
    public void serviceOnADAOFactoryKeepsCredentialsInTheCredentialStore() throws Exception {
        // Built straight on a FileStoreDAOFactory instead of through ConnectivityServiceFactory,
        // and expected to handle credentials the same way.
        ApplicationInstancesService onFactory = new ApplicationInstancesServiceImpl(new FileStoreDAOFactory());
        ApplicationInstance instance = newInstance(SecurityPolicy.BASIC_AUTH,
            new NVPair("folder", "a"), new NVPair("username", "scott"), new NVPair("password", "tiger"));
        onFactory.createApplicationInstance(instance);

        // Creating the connection removes the password from the caller's own instance, while
        // reading it back restores the password.
        assertFalse(instance.getConnectionProperty().contains(new NVPair("password")));
        assertEquals("tiger", value(onFactory.findApplicationInstanceByInstanceCode(instance.getInstanceCode())
            .getConnectionProperty(), "password"));
    }
}
