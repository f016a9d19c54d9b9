/*
 * Drives each persistence service of the factory through its life cycle: create, find by every
 * key, update, read audit data, lock and unlock, then delete, checking after each step what the
 * store returns. Every test builds names from UUIDs so its lookups only match its own records, and
 * all calls run as user "tester", the name the audit and lock checks expect. Further tests cover
 * the credential store, a persistence factory class that cannot be loaded, and the answers given
 * for an instance that does not exist.
 */
package oracle.cloud.connectivity.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Collectors;

import oracle.cloud.connectivity.AgentDefinition;
import oracle.cloud.connectivity.AgentInstance;
import oracle.cloud.connectivity.ApplicationInstance;
import oracle.cloud.connectivity.ApplicationType;
import oracle.cloud.connectivity.AuditInfo;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.NVPair;
import oracle.cloud.connectivity.SecurityPolicy;
import oracle.cloud.connectivity.persistence.PersistenceException;

import org.junit.Before;
import org.junit.Test;

/**
 * Records and credentials kept through the services of ConnectivityServiceFactory.
 */
public class ServicePersistenceTest {

    private ConnectivityServiceFactory factory;

    /**
     * This runs before each test, so no test reuses a factory another test used.
     */
    @Before
    public void setUp() {
        ConnectivityServiceContext context = new ConnectivityServiceContext("tester", Locale.ENGLISH);
        context.setContextObject("disableMetadataCache", "true");
        factory = new ConnectivityServiceFactory(context);
    }

    /**
     * A UUID suffix keeps two tests or two runs from sharing a name, status or type, which the
     * exact list comparisons below depend on.
     */
    private static String unique(String prefix) {
        return prefix + UUID.randomUUID();
    }

    /**
     * Comparing ids rather than instances makes the list checks independent of how
     * ApplicationInstance defines equality.
     */
    private static List<String> instanceIds(List<ApplicationInstance> instances) {
        return instances.stream().map(ApplicationInstance::getId).collect(Collectors.toList());
    }

    @Test
    public void applicationTypesAreCreatedFoundUpdatedAndRemoved() throws Exception {
        ApplicationTypesService service = factory.getApplicationTypesService();
        ApplicationType type = new ApplicationType();
        String name = unique("Type");
        type.setName(name);
        // The store generates the id; the lookup by name must return the same one.
        String id = service.createApplicationType(type);

        ApplicationType found = service.findApplicationTypeByName(name);
        assertEquals(id, found.getId());
        found.setDescription("changed");
        service.updateApplicationType(found);
        assertEquals("changed", service.findApplicationTypeById(id).getDescription());
        assertTrue(service.findAllApplicationTypes().stream().anyMatch(all -> id.equals(all.getId())));

        // The name is passed lowercased, so the test expects removal to match type names without
        // regard to case.
        service.removeApplicationType(name.toLowerCase());
        assertNull(service.findApplicationTypeById(id));
    }

    @Test
    public void applicationInstancesAreCreatedFoundUpdatedLockedAndDeleted() throws Exception {
        ApplicationInstancesService service = factory.getApplicationInstanceService();
        ApplicationInstance instance = new ApplicationInstance();
        String code = unique("Conn");
        String type = unique("type");
        String status = unique("status");
        instance.setInstanceCode(code);
        instance.setApplicationTypeRef(type);
        instance.setStatus(status);
        instance.setSecurityPolicy(SecurityPolicy.NONE);
        instance.setConnectionProperty(new ArrayList<NVPair>(List.of(new NVPair("folder", "a"))));
        String id = service.createApplicationInstance(instance);

        assertEquals(code, service.findApplicationInstanceById(id).getInstanceCode());
        assertEquals("a", service.findApplicationInstanceByInstanceCode(code).getConnectionProperty().get(0).getValue());
        // An exact one-element list holds only because the type and status values are unique to
        // this test.
        assertEquals(List.of(id), instanceIds(service.findAllApplicationInstancesByAppId(type)));
        assertEquals(List.of(id), instanceIds(service.findApplicationInstancesByStatus(status)));
        assertTrue(instanceIds(service.findAllApplicationInstances()).contains(id));
        assertTrue(service.hasApplicationInstances());

        instance.setStatus(unique("status"));
        // After the update the old status matches nothing, so an update replaces the stored record
        // rather than adding one.
        service.updateApplicationInstance(instance);
        assertTrue(service.findApplicationInstancesByStatus(status).isEmpty());
        // Both the created and the updated audit entries carry the context user.
        AuditInfo audit = service.getInstanceAuditInfo(code);
        assertEquals("tester", audit.getCreatedBy());
        assertEquals("tester", audit.getUpdatedBy());
        assertNotNull(audit.getUpdatedDate());

        service.lockInstance(code);
        assertTrue(service.isInstanceLocked(code));
        assertEquals("tester", service.getInstanceLockedBy(code));
        assertNotNull(service.getInstanceLockedDate(code));
        // The lock date from the direct accessor and from the lock info must agree.
        assertEquals(service.getInstanceLockedDate(code), service.getInstanceLockInfo(code).getLockedDate());
        service.unlockInstance(code);
        // Once unlocked, an instance has no lock info at all, not an empty record.
        assertNull(service.getInstanceLockInfo(code));

        service.deleteApplicationInstanceByCode(code);
        assertNull(service.findApplicationInstanceByInstanceCode(code));
    }

    @Test
    public void agentDefinitionsAreCreatedFoundUpdatedLockedAndRemoved() throws Exception {
        AgentDefinitionService service = factory.getAgentDefinitionService();
        AgentDefinition definition = new AgentDefinition();
        String id = unique("DEF");
        definition.setId(id);
        // Unlike application types, an agent definition keeps the id the caller set, and create
        // returns it.
        assertEquals(id, service.createAgentDefinition(definition));

        definition.setStatus("RUNNING");
        service.updateAgentDefinition(definition);
        assertEquals("RUNNING", service.findAgentDefinitionById(id).getStatus());
        assertTrue(service.findAllAgentDefinition().stream().anyMatch(all -> id.equals(all.getId())));
        assertEquals("tester", service.getInstanceAuditInfo(id).getUpdatedBy());

        service.lockInstance(id);
        assertEquals("tester", service.getInstanceLockInfo(id).getLockedBy());
        // unlockAllSessions must clear this definition's lock too.
        service.unlockAllSessions();
        assertFalse(service.isInstanceLocked(id));

        service.removeAgentDefinition(id);
        assertNull(service.findAgentDefinitionById(id));
    }

    @Test
    public void agentInstancesAreCreatedFoundByDefinitionUpdatedLockedAndDeleted() throws Exception {
        AgentInstanceService service = factory.getAgentInstanceService();
        AgentInstance agent = new AgentInstance();
        String definition = unique("DEF");
        agent.setId(unique("AGENT"));
        agent.setAgentDefinition(definition);
        String id = service.createAgentInstance(agent);

        // Since the definition id is unique, the first agent found for it is this one.
        assertEquals(id, service.findAllAgentInstanceByAgentDefinitionId(definition).get(0).getId());
        agent.setName("renamed");
        service.updateAgentInstance(agent);
        assertEquals("renamed", service.findAgentInstanceById(id).getName());
        assertEquals("tester", service.getInstanceAuditInfo(id).getUpdatedBy());
        assertTrue(service.hasAgentInstances());

        service.lockInstance(id);
        assertEquals("tester", service.getInstanceLockedBy(id));
        // unlockAllInstances must release the lock taken just above.
        service.unlockAllInstances();
        assertFalse(service.isInstanceLocked(id));

        service.deleteAgentInstance(id);
        assertNull(service.findAgentInstanceById(id));
    }

    @Test
    public void credentialsComeBackAndAreGoneAfterDelete() throws Exception {
        CredentialStoreService store = factory.getCredentialStoreService();
        String map = unique("map");
        Properties credentials = new Properties();
        credentials.setProperty("username", "scott");
        credentials.setProperty("password", "tiger");
        store.setCredentials(map, "key", credentials, SecurityPolicy.BASIC_AUTH);

        // Properties equality compares every key and value, so both user name and password must
        // come back unchanged.
        assertEquals(credentials, store.getCredentials(map, "key", SecurityPolicy.BASIC_AUTH));
        store.deleteCredentials(map, "key");
        // After deletion the lookup answers null, not an empty Properties.
        assertNull(store.getCredentials(map, "key", SecurityPolicy.BASIC_AUTH));
    }

    @Test
    public void aMissingPersistenceFactoryClassFailsServiceCreation() {
        ConnectivityServiceContext context = new ConnectivityServiceContext("tester", Locale.ENGLISH);
        context.setPersistenceFactory("oracle.cloud.connectivity.persistence.NoSuchFactory");
        // Building the factory succeeds; the bad class name only shows when a service is
        // requested.
        ConnectivityServiceFactory broken = new ConnectivityServiceFactory(context);

        // Each of the four service getters must wrap the load failure in
        // ConnectivityServiceException.
        assertThrows(ConnectivityServiceException.class, broken::getApplicationTypesService);
        assertThrows(ConnectivityServiceException.class, broken::getApplicationInstanceService);
        assertThrows(ConnectivityServiceException.class, broken::getAgentDefinitionService);
        assertThrows(ConnectivityServiceException.class, broken::getAgentInstanceService);
    }

    @Test
    public void aMissingInstanceIsNullAndDeletingItIsNoErrorButLockingItIs() throws Exception {
        ApplicationInstancesService service = factory.getApplicationInstanceService();
        String code = unique("missing");

        // Lookups by code or id, audit info and lock state all answer quietly for an unknown code,
        // and deleting it raises nothing.
        assertNull(service.findApplicationInstanceByInstanceCode(code));
        assertNull(service.findApplicationInstanceById(code));
        assertNull(service.getInstanceAuditInfo(code));
        assertFalse(service.isInstanceLocked(code));
        service.deleteApplicationInstanceByCode(code);
        // Locking is the one call here that needs the instance to exist, and it fails with
        // PersistenceException.
        assertThrows(PersistenceException.class, () -> service.lockInstance(code));
    }
}
