package oracle.cloud.connectivity.persistence;

import java.util.Date;
import java.util.List;

import oracle.cloud.connectivity.AgentInstance;
import oracle.cloud.connectivity.AuditInfo;
import oracle.cloud.connectivity.LockInfo;

/**
 * Persistence of agent instances, keyed by their given ids.
 */
public interface AgentInstanceDAO {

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

    /**
     * @return who created and last updated the instance, or null
     */
    public AuditInfo getAuditInfo(String id) throws PersistenceException;

    /**
     * Locks the instance for the current context's name.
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
     * Removes every agent instance lock.
     */
    public void unlockAllInstances() throws PersistenceException;

    /**
     * Removes the agent instance locks held by the current context's name.
     */
    public void unlockAllSessions() throws PersistenceException;
}
