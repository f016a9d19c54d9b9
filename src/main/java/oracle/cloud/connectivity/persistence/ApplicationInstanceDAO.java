package oracle.cloud.connectivity.persistence;

import java.util.List;

import oracle.cloud.connectivity.ApplicationInstance;

/**
 * Persistence of application instances; instance codes are unique and are the keys of locks and
 * audit data.
 */
public interface ApplicationInstanceDAO extends LockableDAO {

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
}
