package oracle.cloud.connectivity.persistence;

import java.util.List;

import oracle.cloud.connectivity.AgentInstance;

/**
 * Persistence of agent instances, keyed by their given ids.
 */
public interface AgentInstanceDAO extends LockableDAO {

    /**
     * @return the instance with this id, or null
     */
    public AgentInstance getAgentInstanceById(String id) throws PersistenceException;

    /**
     * @return the instances whose agent definition equals agentDefinition
     */
    public List<AgentInstance> getInstancesByAgentDefinition(String agentDefinition) throws PersistenceException;

    /**
     * An id already stored raises PersistenceException.
     * @return the instance's id
     */
    public String createAgentInstance(AgentInstance instance) throws PersistenceException;

    /**
     * Deletes the instance with this id; a missing one is no error.
     */
    public void deleteAgentInstance(String id) throws PersistenceException;

    public void updateAgentInstance(AgentInstance instance) throws PersistenceException;

    public boolean hasAgentInstances() throws PersistenceException;
}
