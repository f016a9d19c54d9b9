package oracle.cloud.connectivity.persistence;

import java.util.Date;

import oracle.cloud.connectivity.AuditInfo;
import oracle.cloud.connectivity.LockInfo;

/**
 * Audit data and locks of the records of one kind, by record key.
 */
public interface LockableDAO {

    /**
     * @return who created and last updated the record, or null
     */
    public AuditInfo getAuditInfo(String key) throws PersistenceException;

    /**
     * Locks the record for the current context's name.
     */
    public void lock(String key) throws PersistenceException;

    public void unlock(String key) throws PersistenceException;

    public boolean isLocked(String key) throws PersistenceException;

    public String lockedBy(String key) throws PersistenceException;

    public Date getLockedDate(String key) throws PersistenceException;

    /**
     * @return the lock, or null when not locked
     */
    public LockInfo getLockInfo(String key) throws PersistenceException;

    /**
     * Removes every lock of this kind of record.
     */
    public void unlockAllInstances() throws PersistenceException;

    /**
     * Removes the locks of this kind of record held by the current context's name.
     */
    public void unlockAllSessions() throws PersistenceException;
}
