package oracle.cloud.connectivity.persistence;

import java.util.Date;
import java.util.List;

import oracle.cloud.connectivity.ApplicationInstance;
import oracle.cloud.connectivity.AuditInfo;
import oracle.cloud.connectivity.LockInfo;

/**
 * Persistence of application instances; instance codes are unique and are the keys of locks and
 * audit data.
 */
public interface ApplicationInstanceDAO {

    /**
     * @return the instance with this code, or null
     */
    public ApplicationInstance getApplicationInstanceByCode(String instanceCode) throws PersistenceException;

    /**
     * @return the instance with this id, or null
     */
    public ApplicationInstance getApplicationInstanceById(String id) throws PersistenceException;

    public List<ApplicationInstance> getAllApplicationInstances() throws PersistenceException;

    /**
     * @return the instances whose application type reference equals typeRef
     */
    public List<ApplicationInstance> getInstancesByApplicationType(String typeRef) throws PersistenceException;

    /**
     * @return the instances with this status
     */
    public List<ApplicationInstance> getInstancesByStatus(String status) throws PersistenceException;

    /**
     * Gives the instance a new id; an instance code already stored raises PersistenceException.
     * @return the new id
     */
    public String createApplicationInstance(ApplicationInstance instance) throws PersistenceException;

    /**
     * Replaces the stored instance with the same instance code.
     */
    public void updateApplicationInstance(ApplicationInstance instance) throws PersistenceException;

    /**
     * Deletes the instance with this id; a missing one is no error.
     */
    public void deleteApplicationInstance(String id) throws PersistenceException;

    /**
     * Deletes the instance with this code; a missing one is no error.
     */
    public void deleteApplicationByInstanceCode(String instanceCode) throws PersistenceException;

    public boolean hasApplicationInstances() throws PersistenceException;

    /**
     * @return who created and last updated the instance, or null
     */
    public AuditInfo getAuditInfo(String instanceCode) throws PersistenceException;

    /**
     * Locks the instance for the current context's name.
     */
    public void lock(String instanceCode) throws PersistenceException;

    public void unlock(String instanceCode) throws PersistenceException;

    public boolean isLocked(String instanceCode) throws PersistenceException;

    public String lockedBy(String instanceCode) throws PersistenceException;

    public Date getLockedDate(String instanceCode) throws PersistenceException;

    /**
     * @return the lock, or null when not locked
     */
    public LockInfo getLockInfo(String instanceCode) throws PersistenceException;

    /**
     * Removes every instance lock.
     */
    public void unlockAllInstances() throws PersistenceException;

    /**
     * Removes the instance locks held by the current context's name.
     */
    public void unlockAllSessions() throws PersistenceException;
}
