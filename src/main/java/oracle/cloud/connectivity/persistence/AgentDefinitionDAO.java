package oracle.cloud.connectivity.persistence;

import java.util.Date;
import java.util.List;

import oracle.cloud.connectivity.AgentDefinition;
import oracle.cloud.connectivity.AuditInfo;
import oracle.cloud.connectivity.LockInfo;

/**
 * Persistence of agent definitions, keyed by their given ids.
 */
public interface AgentDefinitionDAO {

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

    /**
     * @return who created and last updated the definition, or null
     */
    public AuditInfo getAuditInfo(String id) throws PersistenceException;

    /**
     * Locks the definition for the current context's name.
     */
    public void lock(String id) throws PersistenceException;

    public void unlock(String id) throws PersistenceException;

    public boolean isLocked(String id) throws PersistenceException;

    public String lockedBy(String id) throws PersistenceException;

    public Date getLockedDate(String id) throws PersistenceException;

    /**
     * @return the lock, or null when not locked
     */
    public LockInfo getLockInfo(String id) throws PersistenceException;

    /**
     * Removes every definition lock.
     */
    public void unlockAllInstances() throws PersistenceException;

    /**
     * Removes the definition locks held by the current context's name.
     */
    public void unlockAllSessions() throws PersistenceException;
}
