package oracle.cloud.connectivity.persistence;

import java.util.List;

import oracle.cloud.connectivity.AgentDefinition;

/**
 * Persistence of agent definitions, keyed by their given ids.
 */
public interface AgentDefinitionDAO extends LockableDAO {

    /**
     * @return the definition with this id, or null
     */
    public AgentDefinition getAgentDefinition(String id) throws PersistenceException;

    public List<AgentDefinition> getAllAgentDefinitions() throws PersistenceException;

    /**
     * An id already stored raises PersistenceException.
     * @return the definition's id
     */
    public String createAgentDefinition(AgentDefinition definition) throws PersistenceException;

    /**
     * Removes the definition with this id; a missing one is no error.
     */
    public void removeAgentDefinition(String id) throws PersistenceException;

    public void updateAgentDefinition(AgentDefinition definition) throws PersistenceException;
}
