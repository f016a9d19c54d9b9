/*
 * Integration tests of the agent endpoints against the messaging service at the OMS URL.
 * Definition tests check the five queues, named by the id plus each QUEUE_SUFFIXES entry, by
 * trying to create or delete them and relying on the exception that says a queue exists or is
 * gone. Registration tests call AgentInstanceResource directly and inspect both the answer bean
 * and the stored instance. OMS tests write throwaway settings files and point
 * ICSUtils.SETTINGS_FILE_PROPERTY at them, while the before and after methods save and restore
 * that property around each test.
 */
package oracle.cloud.connectivity.rest;

import com.oracle.ics.abstraction.api.util.ICSUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import oracle.cloud.connectivity.AgentDefinition;
import oracle.cloud.connectivity.AgentInstance;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.services.AgentDefinitionService;
import oracle.cloud.connectivity.services.ConnectivityServiceFactory;
import oracle.cloud.messaging.client.MessagingService;
import oracle.cloud.messaging.client.MessagingServiceCredentials;
import oracle.cloud.messaging.client.MessagingServiceFactory;
import oracle.cloud.messaging.client.MessagingServiceNamespace;
import oracle.cloud.messaging.common.DestinationExistsException;
import oracle.cloud.messaging.common.DestinationNotFoundException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The agent endpoints: agent definitions with their messaging queues, agent instance
 * registration and the OMS information an agent connects with.
 */
public class AgentEndpointsTest {

    /**
     * Each agent definition owns one queue per suffix, for example AGENT_X1 gives
     * AGENT_X1_CPI_COMMAND_CHANNEL.
     */
    private static final String[] QUEUE_SUFFIXES = {
        "_CPI_SAAS_COMMAND_CHANNEL", "_CPI_COMMAND_CHANNEL", "_CPI_ACTIVATION_CHANNEL",
        "_CPI_RUNTIME_CHANNEL", "_CPI_RUNTIME_REQ_RES_CHANNEL"
    };

    /**
     * Null when the property was not set before the test.
     */
    private String savedSettingsFile;

    @Before
    public void saveSettingsFile() {
        savedSettingsFile = System.getProperty(ICSUtils.SETTINGS_FILE_PROPERTY);
    }

    @After
    public void restoreSettingsFile() {
        // clearProperty is needed because System.setProperty throws on a null value.
        if (savedSettingsFile == null) {
            System.clearProperty(ICSUtils.SETTINGS_FILE_PROPERTY);
        } else {
            System.setProperty(ICSUtils.SETTINGS_FILE_PROPERTY, savedSettingsFile);
        }
    }

    @Test
    public void createAgentDefinitionCreatesQueuesOfUpperCasedIdAndStoresIt() throws Exception {
        // The lower-case prefix gives a mixed-case id such as "agent_3F2A9C01B7D4", whose queues
        // must be upper-cased while the record keeps the id as given.
        String id = uniqueId("agent_");
        definitions().createAgentDefinition(definition(id));

        assertQueuesExist(id.toUpperCase());
        assertNotNull(definitions().findAgentDefinitionById(id));
    }

    @Test
    public void createAgentDefinitionKeepsQueuesThatAlreadyExist() throws Exception {
        String id = uniqueId("AGENT_");
        // One queue already exists, so creating the definition must not fail on it.
        messaging().createQueue(id + "_CPI_COMMAND_CHANNEL");

        definitions().createAgentDefinition(definition(id));

        // The id is already upper case, so the queue names begin with it unchanged.
        assertQueuesExist(id);
        assertNotNull(definitions().findAgentDefinitionById(id));
    }

    @Test
    public void removeAgentDefinitionDeletesQueuesAndRecord() throws Exception {
        String id = uniqueId("AGENT_");
        definitions().createAgentDefinition(definition(id));

        definitions().removeAgentDefinition(id);

        MessagingService messaging = messaging();
        for (String suffix : QUEUE_SUFFIXES) {
            // Deleting must throw DestinationNotFoundException; a delete that succeeds means
            // removeAgentDefinition left that queue behind.
            try {
                messaging.deleteQueue(id + suffix);
                fail("Queue left behind: " + id + suffix);
            } catch (DestinationNotFoundException e) {
                // deleted by removeAgentDefinition
            }
        }
        assertNull(definitions().findAgentDefinitionById(id));
    }

    @Test
    public void createAgentInstanceRegistersUnderExistingDefinition() throws Exception {
        String definitionId = uniqueId("AGENT_");
        definitions().createAgentDefinition(definition(definitionId));
        String instanceId = uniqueId("instance_");

        // The resource is called as a plain object, without a JAX-RS container.
        AgentInstanceResourceBean answer = new AgentInstanceResource().createAgentInstance(bean(instanceId, definitionId));

        assertEquals("SUCCESS", answer.getRegistrationStatus());
        // The answer carries the id upper-cased, for example "instance_ABC" becomes
        // "INSTANCE_ABC", and the instance is stored under that form.
        assertEquals(instanceId.toUpperCase(), answer.getId());
        AgentInstance stored = factory().getAgentInstanceService().findAgentInstanceById(instanceId.toUpperCase());
        // The stored instance refers to the definition by the id exactly as given.
        assertEquals(definitionId, stored.getAgentDefinition());
    }

    @Test
    public void createAgentInstanceFailsForUnknownOrMissingDefinition() throws Exception {
        String instanceId = uniqueId("INSTANCE_");

        // The MISSING_ definition is never created, so registration must fail.
        AgentInstanceResourceBean answer =
            new AgentInstanceResource().createAgentInstance(bean(instanceId, uniqueId("MISSING_")));

        assertEquals("FAILURE", answer.getRegistrationStatus());
        assertTrue(answer.getMessage().startsWith("Agent definition not available"));
        // A failed registration stores nothing.
        assertNull(factory().getAgentInstanceService().findAgentInstanceById(instanceId));

        AgentInstanceResourceBean noDefinition = new AgentInstanceResource().createAgentInstance(bean(instanceId, null));
        assertEquals("FAILURE", noDefinition.getRegistrationStatus());
        // A null definition still yields the same failure, and the message is compared exactly,
        // two spaces and "null" included.
        assertEquals("Agent definition not available  null", noDefinition.getMessage());
    }

    @Test
    public void omsInfoGivesUrlAndAgentCredentials() throws Exception {
        // Credentials are set under both the OMS key and INTEGRATIONSERVICE_AGENT_APPID, to see
        // which one wins.
        useSettings("oracle.ics.oms.url=http://localhost:8080/oms-test", "oracle.ics.internal.oms.csf.key=OMS_KEY",
                    "csf.OMS_KEY.username=oms", "csf.OMS_KEY.password=omsSecret",
                    "csf.INTEGRATIONSERVICE_AGENT_APPID.username=agent",
                    "csf.INTEGRATIONSERVICE_AGENT_APPID.password=agentSecret");

        OMSInfoResourceBean info = new OMSInfoResource().getOMSURLAndCredentials();

        assertEquals("SUCCESS", info.getRetrievalStatus());
        assertEquals("http://localhost:8080/oms-test", info.getOMSUrl());
        // With both present, the INTEGRATIONSERVICE_AGENT_APPID credentials are returned, not the
        // OMS_KEY ones.
        assertEquals("agent", info.getUserName());
        assertEquals("agentSecret", info.getPassword());
    }

    @Test
    public void omsInfoFallsBackToOmsCredentialKey() throws Exception {
        useSettings("oracle.ics.oms.url=http://localhost:8080/oms-test", "oracle.ics.internal.oms.csf.key=OMS_KEY",
                    "csf.OMS_KEY.username=oms", "csf.OMS_KEY.password=omsSecret");

        OMSInfoResourceBean info = new OMSInfoResource().getOMSURLAndCredentials();

        assertEquals("SUCCESS", info.getRetrievalStatus());
        // Without agent app-id entries, the pair under the key named by
        // oracle.ics.internal.oms.csf.key is used.
        assertEquals("oms", info.getUserName());
        assertEquals("omsSecret", info.getPassword());
    }

    @Test
    public void omsInfoFailsWithoutUrlOrCredentials() throws Exception {
        // No URL line gives the URL failure, even though credentials are present.
        useSettings("oracle.ics.internal.oms.csf.key=OMS_KEY", "csf.OMS_KEY.username=oms",
                    "csf.OMS_KEY.password=omsSecret");
        OMSInfoResourceBean noUrl = new OMSInfoResource().getOMSURLAndCredentials();
        assertEquals("FAILURE", noUrl.getRetrievalStatus());
        assertTrue(noUrl.getMessage().startsWith("Unable to get OMS url"));

        // A URL with a key but no csf username or password lines gives the credentials failure.
        useSettings("oracle.ics.oms.url=http://localhost:8080/oms-test", "oracle.ics.internal.oms.csf.key=OMS_KEY");
        OMSInfoResourceBean noCredentials = new OMSInfoResource().getOMSURLAndCredentials();
        assertEquals("FAILURE", noCredentials.getRetrievalStatus());
        assertTrue(noCredentials.getMessage().startsWith("Unable to get OMS Credentials"));
    }

    private static ConnectivityServiceFactory factory() {
        // Each call builds a new factory acting as "tester" in English.
        return new ConnectivityServiceFactory(new ConnectivityServiceContext("tester", Locale.ENGLISH));
    }

    private static AgentDefinitionService definitions() throws Exception {
        return factory().getAgentDefinitionService();
    }

    private static String uniqueId(String prefix) {
        // The UUID loses its dashes and keeps twelve hex characters upper-cased, for example
        // "AGENT_" + "3F2A9C01B7D4"; the prefix keeps its own case.
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
    }

    private static AgentDefinition definition(String id) {
        AgentDefinition definition = new AgentDefinition();
        definition.setId(id);
        definition.setName(id);
        return definition;
    }

    private static AgentInstanceResourceBean bean(String id, String agentDefinition) {
        AgentInstanceResourceBean bean = new AgentInstanceResourceBean();
        bean.setId(id);
        bean.setName(id);
        bean.setAgentDefinition(agentDefinition);
        return bean;
    }

    /**
     * Opens the messaging namespace of the OMS URL the agent definition service uses.
     */
    private static MessagingService messaging() throws Exception {
        return MessagingServiceFactory.getInstance().getMessagingService(
            new MessagingServiceNamespace(ICSUtils.readOmsUrl()), new MessagingServiceCredentials("tester", "tester"));
    }

    private static void assertQueuesExist(String upperCasedId) throws Exception {
        MessagingService messaging = messaging();
        for (String suffix : QUEUE_SUFFIXES) {
            try {
                // A successful create means the queue was missing, and the probe itself has now
                // made it.
                messaging.createQueue(upperCasedId + suffix);
                fail("Queue missing: " + upperCasedId + suffix);
            } catch (DestinationExistsException e) {
                // created by createAgentDefinition
            }
        }
    }

    private static void useSettings(String... lines) throws Exception {
        // A new file name on each call, so earlier settings files never leak into a later read.
        File file = new File("target", "ics-settings-" + UUID.randomUUID() + ".properties");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.asList(lines));
        // The property is changed only after the file is fully written, so a reader never sees a
        // partial file; the after method restores it.
        System.setProperty(ICSUtils.SETTINGS_FILE_PROPERTY, file.getPath());
    }
}
