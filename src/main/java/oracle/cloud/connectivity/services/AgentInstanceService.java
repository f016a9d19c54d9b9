/*
 * Declares the agent instance operations: lookups, create, update and delete, per-instance locks
 * and audit data, and a metrics query. The lock methods declare both PersistenceException and
 * ConnectivityServiceException. The audit and metrics methods declare only
 * ConnectivityServiceException, so callers of those need not handle persistence errors.
 */
package oracle.cloud.connectivity.services;

import java.util.Date;
import java.util.List;
import java.util.Map;

import oracle.cloud.connectivity.AgentInstance;
import oracle.cloud.connectivity.AuditInfo;
import oracle.cloud.connectivity.LockInfo;
import oracle.cloud.connectivity.persistence.PersistenceException;

/**
 * Finds, creates, updates, deletes and locks agent instances.
 */
public interface AgentInstanceService {

    /** @return the instance with this id, or null */
    public AgentInstance findAgentInstanceById(String id) throws PersistenceException, ConnectivityServiceException;

    /**
     * The argument is matched against an agent definition, not against instance ids.
     */
    public List<AgentInstance> findAllAgentInstanceByAgentDefinitionId(String id) throws PersistenceException, ConnectivityServiceException;

    /** @return the instance's id */
    public String createAgentInstance(AgentInstance instance) throws PersistenceException,  ConnectivityServiceException;

    public void deleteAgentInstance(String id) throws PersistenceException, ConnectivityServiceException;

    public void updateAgentInstance(AgentInstance instance) throws PersistenceException, ConnectivityServiceException;

    /** Removes the locks held by the current context's name. */
    public void unlockAllSessions() throws PersistenceException, ConnectivityServiceException;

    /**
     * Gives the time the lock on this instance was taken; see getInstanceLockInfo for the whole
     * lock.
     */
    public Date getInstanceLockedDate(String id) throws PersistenceException, ConnectivityServiceException;

    public boolean isInstanceLocked(String id) throws PersistenceException, ConnectivityServiceException;

    /**
     * Sets a lock on the single instance with this id; unlockInstance removes it again.
     */
    public void lockInstance(String id) throws PersistenceException, ConnectivityServiceException;

    public String getInstanceLockedBy(String id) throws PersistenceException, ConnectivityServiceException;

    /**
     * Removes the lock of one instance, unlike the two bulk unlock methods, which cover every
     * instance.
     */
    public void unlockInstance(String id) throws PersistenceException, ConnectivityServiceException;

    /** Removes every agent instance lock. */
    public void unlockAllInstances() throws PersistenceException, ConnectivityServiceException;

    /**
     * Answers whether any agent instance exists, without returning them.
     */
    public boolean hasAgentInstances() throws PersistenceException, ConnectivityServiceException;

    /** @return the lock, or null when not locked */
    public LockInfo getInstanceLockInfo(String id) throws PersistenceException, ConnectivityServiceException;

    /** @deprecated use getInstanceAuditInfo */
    @Deprecated
    public AuditInfo getAuditInfo(String id) throws ConnectivityServiceException;

    /**
     * Same lookup as the deprecated getAuditInfo, by instance id.
     */
    public AuditInfo getInstanceAuditInfo(String id) throws ConnectivityServiceException;

    /**
     * Returns the metrics of one agent instance as name to value text pairs.
     */
    public Map<String, String> getMonitoringMetrics(String agentInstanceId) throws ConnectivityServiceException;
}
