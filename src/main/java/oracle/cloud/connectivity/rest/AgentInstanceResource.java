/*
 * Registers an agent instance sent by POST as JSON or XML. It returns the same bean with a
 * registration status and, on failure, a message. The request reuses or creates a thread-bound
 * service context and gets the agent instance and agent definition services from a factory built
 * on it. It then checks that the named agent definition exists, requires an instance id,
 * upper-cases the definition and id, and asks the instance service to persist the instance. Each
 * checked failure sets status FAILURE and returns the bean early instead of throwing.
 */
package oracle.cloud.connectivity.rest;

import java.util.Locale;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriInfo;

import oracle.cloud.connectivity.AgentDefinition;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.ConnectivityServiceContextHolder;
import oracle.cloud.connectivity.persistence.PersistenceException;
import oracle.cloud.connectivity.services.AgentDefinitionService;
import oracle.cloud.connectivity.services.AgentInstanceService;
import oracle.cloud.connectivity.services.ConnectivityServiceException;
import oracle.cloud.connectivity.services.ConnectivityServiceFactory;

@Path("/agent/1.0.0/agentInstance")
public class AgentInstanceResource {

    @Context
    UriInfo uriInfo;
    /**
     * Created lazily on the first POST and shared by every instance of the class; the private
     * helpers log through it too, so they depend on createAgentInstance having set it first.
     */
    private static Logger logger;


    public AgentInstanceResource() {
    }


    @POST
    @Consumes({"application/json", "application/xml"})
    @Produces({"application/json", "application/xml"})
    public AgentInstanceResourceBean createAgentInstance(AgentInstanceResourceBean agentInstance) {

        if (logger == null) {
            logger = Logger.getLogger("oracle.soa.adapter.cloud");
        }


        // A context already bound to the current thread is reused. Only when none exists is a new
        // one built from the operation name and the default locale. Either way it is bound again
        // so that the factory and the services it creates see the same context.
        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
        if (serviceContext == null) {
            serviceContext = new ConnectivityServiceContext("AgentInstanceCreation", Locale.getDefault());
        }

        ConnectivityServiceContextHolder.setContext(serviceContext);

        ConnectivityServiceFactory factory = new ConnectivityServiceFactory(serviceContext);

        AgentInstanceService agentInstanceService = null;

        AgentDefinitionService agentDefinitionService = null;

        try {
            agentInstanceService = factory.getAgentInstanceService();
            agentDefinitionService = factory.getAgentDefinitionService();
        } catch (ConnectivityServiceException e) {
            logger.info("Error- Unable to create agent Instance :" + agentInstance.getName() + "  " + e.getMessage());
            agentInstance.setRegistrationStatus("FAILURE");
            agentInstance.setMessage(e.getMessage());
            return agentInstance;
        }

        // A lookup error is treated the same as a definition that is absent, so both give the "not
        // available" message.
        boolean agentDefFound = checkAgentDefinition(agentInstance, agentDefinitionService);
        if (!agentDefFound) {
                                            
            agentInstance.setRegistrationStatus("FAILURE");
            agentInstance.setMessage("Agent definition not available  "+agentInstance.getAgentDefinition());
            logger.info("Agent definition not available  " + agentInstance.getAgentDefinition());
            return agentInstance;

        }
        
        // Checked before the upper-casing below, which calls toUpperCase on the id.
        if (agentInstance.getId() == null) {
            agentInstance.setRegistrationStatus("FAILURE");
            agentInstance.setMessage("Agent instance id not available");
            logger.info("Agent instance id not available");
            return agentInstance;
        }

        // Both values are stored upper-cased, e.g. "abc-1" becomes "ABC-1", so the persisted
        // values do not depend on the case the client sent.
        agentInstance.setAgentDefinition(agentInstance.getAgentDefinition().toUpperCase());

        agentInstance.setId(agentInstance.getId().toUpperCase());

        String agentID = null;
        try {
            // A null return or either exception leaves agentID null. Exception messages are copied
            // into the bean, and the status below is decided from agentID alone.
            agentID = agentInstanceService.createAgentInstance(agentInstance);
        } catch (PersistenceException e) {
            logger.info("Error- Unable to register the agent instance :" + agentInstance.getName() + "   " + e.getMessage());
            agentInstance.setMessage(e.getMessage());
        } catch (ConnectivityServiceException e) {
            logger.info("Error- Unable to register the agent instance :" + agentInstance.getName() + "   " + e.getMessage());
            agentInstance.setMessage(e.getMessage());
        }

        if (agentID == null) {
            agentInstance.setRegistrationStatus("FAILURE");
        } else {
            agentInstance.setRegistrationStatus("SUCCESS");
        }

        return agentInstance;
    }


    /**
     * Builds a definition whose id, name and description all equal the requested definition name
     * and persists it. It returns false, after logging, when persistence throws.
     */
    private boolean createAgentDef(AgentInstanceResourceBean agentInstance, AgentDefinitionService agentDefinitionService) {

        AgentDefinition def = new AgentDefinition();
        def.setId(agentInstance.getAgentDefinition());
        def.setName(agentInstance.getAgentDefinition());
        def.setDescription(agentInstance.getAgentDefinition());

        try {
            agentDefinitionService.createAgentDefinition(def);
        } catch (PersistenceException e) {
            logger.info("Unble to create agent definition:" + def.getName() + "   " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Returns true only when the lookup returns a non-null definition, whose description and
     * status are then logged. A PersistenceException or a null result gives false.
     */
    private boolean checkAgentDefinition(AgentInstanceResourceBean agentInstance,
                                         AgentDefinitionService agentDefinitionService) {
        AgentDefinition agentDef = null;
        try {
            agentDef = agentDefinitionService.findAgentDefinitionById(agentInstance.getAgentDefinition());
        } catch (PersistenceException e) {
            logger.info("Error while checking the Agent Definition " + e.getMessage());
            return false;
        }

        if (agentDef == null) {

            return false;
        } else {
            logger.info(agentDef.getDescription() + "       " + agentDef.getStatus());
        }
        return true;
    }


}
