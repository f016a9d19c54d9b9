package oracle.cloud.connectivity.services;

import java.util.Date;
import java.util.List;

import oracle.cloud.connectivity.AgentDefinition;
import oracle.cloud.connectivity.AuditInfo;
import oracle.cloud.connectivity.LockInfo;
import oracle.cloud.connectivity.persistence.PersistenceException;

/**
 * Finds, creates, updates, removes and locks agent definitions.
 */
public interface AgentDefinitionService {

    /** @return the definition with this id, or null */
    public AgentDefinition findAgentDefinitionById(String id) throws PersistenceException;

    public List<AgentDefinition> findAllAgentDefinition() throws PersistenceException;

    /** Creates the definition together with its agent artifacts; returns its id. */
    public String createAgentDefinition(AgentDefinition def) throws PersistenceException;

    /** Removes the definition together with its agent artifacts. */
    public void removeAgentDefinition(String id) throws PersistenceException;

    public void updateAgentDefinition(AgentDefinition def) throws PersistenceException;

    /** @deprecated use getInstanceAuditInfo */
    @Deprecated
    public AuditInfo getAuditInfo(String id) throws ConnectivityServiceException;

    public AuditInfo getInstanceAuditInfo(String instanceCode) throws ConnectivityServiceException;

    /** Removes the locks held by the current context's name. */
    public void unlockAllSessions() throws PersistenceException, ConnectivityServiceException;

    public Date getInstanceLockedDate(String id) throws PersistenceException, ConnectivityServiceException;

    public boolean isInstanceLocked(String id) throws PersistenceException, ConnectivityServiceException;

    public void lockInstance(String id) throws PersistenceException, ConnectivityServiceException;

    public String getInstanceLockedBy(String id) throws PersistenceException, ConnectivityServiceException;

    public void unlockInstance(String id) throws PersistenceException, ConnectivityServiceException;

    /** Removes every definition lock. */
    public void unlockAllInstances() throws PersistenceException, ConnectivityServiceException;

    /** @return the lock, or null when not locked */
    public LockInfo getInstanceLockInfo(String id) throws PersistenceException, ConnectivityServiceException;
}
