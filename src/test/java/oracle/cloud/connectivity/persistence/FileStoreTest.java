/*
 * Tests the rules of the file store through the DAO factory named by
 * CloudConnectivityDAOFactory.DEFAULT_FACTORY, acting on the current thread as user "alice" by
 * default. actAs swaps the thread's service context to show that locks belong to the name that
 * took them. Keys carry random UUIDs so runs sharing one store folder do not collide. One test
 * launches a second JVM running this class's main to read back a record and its lock from the same
 * store.
 */
package oracle.cloud.connectivity.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.UUID;

import oracle.cloud.connectivity.AgentDefinition;
import oracle.cloud.connectivity.ApplicationInstance;
import oracle.cloud.connectivity.ConnectivityServiceContextHolder;
import oracle.cloud.connectivity.ConnectivityServiceContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Rules of the file store: unique keys, locks per name, what an update keeps, other JVMs, bad files.
 */
public class FileStoreTest {

    private CloudConnectivityDAOFactory factory;

    @Before
    public void setUp() throws Exception {
        // The factory class is loaded by name and instantiated reflectively, so the tests use
        // whatever DEFAULT_FACTORY names.
        factory = (CloudConnectivityDAOFactory) Class.forName(CloudConnectivityDAOFactory.DEFAULT_FACTORY).newInstance();
        actAs("alice");
    }

    @After
    public void tearDown() {
        // Clearing the context keeps a test's user from leaking into the next test run on this
        // thread.
        ConnectivityServiceContextHolder.setContext(null);
    }

    private static void actAs(String name) {
        ConnectivityServiceContextHolder.setContext(new ConnectivityServiceContext(name, Locale.ENGLISH));
    }

    private static String unique(String prefix) {
        return prefix + UUID.randomUUID();
    }

    private static ApplicationInstance instance(String code) {
        ApplicationInstance instance = new ApplicationInstance();
        instance.setInstanceCode(code);
        return instance;
    }

    private static void assertReason(PersistenceException.REASON_CODE expected, PersistenceException e) {
        assertEquals(expected, e.getReasonCode());
    }

    @Test
    public void instanceCodesAreUnique() throws Exception {
        ApplicationInstanceDAO instances = factory.getApplicationInstanceDAO();
        String code = unique("code");
        instances.createApplicationInstance(instance(code));
        // A second create with the same instance code must fail with reason DUPLICATE.
        assertReason(PersistenceException.REASON_CODE.DUPLICATE,
                     assertThrows(PersistenceException.class, () -> instances.createApplicationInstance(instance(code))));
    }

    @Test
    public void unlockAllSessionsLeavesTheLocksOfOtherNames() throws Exception {
        ApplicationInstanceDAO dao = factory.getApplicationInstanceDAO();
        String theirs = unique("theirs");
        dao.createApplicationInstance(instance(theirs));
        // bob takes the lock, then alice's unlockAllSessions must leave it, so it only releases
        // locks of the current name.
        actAs("bob");
        dao.lock(theirs);
        actAs("alice");

        dao.unlockAllSessions();
        assertEquals("bob", dao.lockedBy(theirs));
    }

    @Test
    public void updateKeepsTheLockWhileAMissingRecordCannotBeUpdated() throws Exception {
        AgentDefinitionDAO dao = factory.getAgentDefinitionDAO();
        AgentDefinition definition = new AgentDefinition();
        definition.setId(unique("def"));
        dao.createAgentDefinition(definition);
        dao.lock(definition.getId());
        // An update made as bob neither takes nor clears alice's lock, and alice's lock does not
        // stop it.
        actAs("bob");
        dao.updateAgentDefinition(definition);
        assertEquals("alice", dao.lockedBy(definition.getId()));

        // Once the record is removed, an update fails with NOT_FOUND rather than creating the
        // record again.
        dao.removeAgentDefinition(definition.getId());
        assertReason(PersistenceException.REASON_CODE.NOT_FOUND,
                     assertThrows(PersistenceException.class, () -> dao.updateAgentDefinition(definition)));
    }

    @Test
    public void anotherJvmReadsWhatThisOneWrote() throws Exception {
        // The slash and trailing space check that such a code survives storage and is found again
        // by another JVM.
        String code = unique("conn/1 ");
        ApplicationInstance written = instance(code);
        written.setApplicationTypeRef("sometype");
        factory.getApplicationInstanceDAO().createApplicationInstance(written);
        factory.getApplicationInstanceDAO().lock(code);

        // The child gets this JVM's class path and store folder property, so it reads the same
        // files; its error output shows in this test's.
        Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                           "-cp", System.getProperty("java.class.path"),
                                           "-Dcloud.connectivity.store=" + System.getProperty("cloud.connectivity.store"),
                                           FileStoreTest.class.getName(), code)
            .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // All output is read before waitFor, so a full output pipe cannot hold the child up.
        String output = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, child.waitFor());
        // The line must read, for example, "<id> sometype alice": the id the written object holds
        // after create, its type, and the lock holder.
        assertEquals(written.getId() + " sometype alice", output);
    }

    /**
     * Run by anotherJvmReadsWhatThisOneWrote in a new JVM: prints id, type and lock holder of instance args[0].
     */
    public static void main(String[] args) throws Exception {
        // The child sets no service context and reads the lock holder from the store alone.
        ApplicationInstanceDAO dao = new FileStoreDAOFactory().getApplicationInstanceDAO();
        ApplicationInstance instance = dao.getApplicationInstanceByCode(args[0]);
        System.out.println(instance.getId() + " " + instance.getApplicationTypeRef() + " " + dao.lockedBy(args[0]));
    }

    @Test
    public void anUnreadableRecordRaisesPersistenceException() throws Exception {
        String id = unique("broken");
        // The bad record is written straight into the store's agentInstances folder as <id>.xml.
        File file = new File(FileStoreDAOFactory.getStoreFolder(), "agentInstances/" + id + ".xml");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "not xml".getBytes(StandardCharsets.UTF_8));
        try {
            // Content that is not XML must surface as reason UNKOWN.
            assertReason(PersistenceException.REASON_CODE.UNKOWN,
                         assertThrows(PersistenceException.class, () -> factory.getAgentInstanceDAO().getAgentInstanceById(id)));
        } finally {
            // The bad file is removed even when the assertion fails, so later runs do not trip
            // over it.
            file.delete();
        }
    }
}
