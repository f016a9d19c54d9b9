package oracle.cloud.connectivity.services;

import java.util.Date;
import java.util.List;

import oracle.cloud.connectivity.ApplicationInstance;
import oracle.cloud.connectivity.Attachment;
import oracle.cloud.connectivity.AuditInfo;
import oracle.cloud.connectivity.LockInfo;
import oracle.cloud.connectivity.SecurityPolicy;
import oracle.cloud.connectivity.persistence.PersistenceException;
import oracle.tip.tools.ide.adapters.cloud.api.connection.PropertyDefinition;

/**
 * Finds, creates, updates, deletes and locks application instances (connections); locks and
 * audit data are keyed by instance code, the deprecated variants take an id.
 */
public interface ApplicationInstancesService {

    /** @return the instance with this code, or null */
    public ApplicationInstance findApplicationInstanceByInstanceCode(String instanceCode)
        throws PersistenceException, ConnectivityServiceException;

    /** @return the instance with this id, or null */
    public ApplicationInstance findApplicationInstanceById(String id)
        throws PersistenceException, ConnectivityServiceException;

    public List<ApplicationInstance> findAllApplicationInstances()
        throws PersistenceException, ConnectivityServiceException;

    /** @return the instances of the application type with this (lower-case) name */
    public List<ApplicationInstance> findAllApplicationInstancesByAppId(String id)
        throws PersistenceException, ConnectivityServiceException;

    /** @return the id given to the new instance */
    public String createApplicationInstance(ApplicationInstance instance)
        throws PersistenceException, ConnectivityServiceException;

    /** @deprecated use deleteApplicationInstanceByCode */
    @Deprecated
    public void deleteApplicationInstance(String id) throws PersistenceException;

    public void updateApplicationInstance(ApplicationInstance instance)
        throws PersistenceException, ConnectivityServiceException;

    public List<ApplicationInstance> findApplicationInstancesByStatus(String status)
        throws PersistenceException, ConnectivityServiceException;

    /** @deprecated use getInstanceAuditInfo */
    @Deprecated
    public AuditInfo getAuditInfo(String instanceID) throws ConnectivityServiceException;

    /** @deprecated use lockInstance */
    @Deprecated
    public void lock(String id) throws ConnectivityServiceException;

    /** @deprecated use isInstanceLocked */
    @Deprecated
    public boolean isLocked(String id) throws ConnectivityServiceException;

    /** @deprecated use getInstanceLockedBy */
    @Deprecated
    public String lockedBy(String id) throws ConnectivityServiceException;

    /** @deprecated use unlockInstance */
    @Deprecated
    public void unlock(String id) throws ConnectivityServiceException;

    /** @deprecated use getInstanceLockedDate */
    @Deprecated
    public Date getLockedDate(String id) throws ConnectivityServiceException;

    /** Removes the locks held by the current context's name. */
    public void unlockAllSessions() throws PersistenceException, ConnectivityServiceException;

    public Date getInstanceLockedDate(String instanceCode) throws PersistenceException, ConnectivityServiceException;

    public boolean isInstanceLocked(String instanceCode) throws PersistenceException, ConnectivityServiceException;

    public void lockInstance(String instanceCode) throws PersistenceException, ConnectivityServiceException;

    public String getInstanceLockedBy(String instanceCode) throws PersistenceException, ConnectivityServiceException;

    public void unlockInstance(String instanceCode) throws PersistenceException, ConnectivityServiceException;

    public AuditInfo getInstanceAuditInfo(String instanceCode) throws ConnectivityServiceException;

    /** Deletes the instance with its credentials and downloaded metadata. */
    public void deleteApplicationInstanceByCode(String instanceCode) throws PersistenceException;

    /** Removes every instance lock. */
    public void unlockAllInstances() throws PersistenceException, ConnectivityServiceException;

    public boolean hasApplicationInstances() throws PersistenceException, ConnectivityServiceException;

    /** @return the lock, or null when not locked */
    public LockInfo getInstanceLockInfo(String instanceCode) throws PersistenceException, ConnectivityServiceException;

    public Attachment getCachedAttachment(String attachmentKey) throws ConnectivityServiceException;

    public void setCachedAttachment(String key, Attachment attachment);

    /** @return the property definitions of a security policy; CUSTOM gives the type's credential ones */
    public List<PropertyDefinition> getSecurityPolicyProperties(String applicationTypeName, SecurityPolicy securityPolicy)
        throws ConnectivityServiceException;
}
