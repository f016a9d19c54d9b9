package oracle.cloud.connectivity.persistence;

import java.util.List;

import oracle.cloud.connectivity.ApplicationType;

/**
 * Persistence of application types; names are unique.
 */
public interface ApplicationTypeDAO {

    /**
     * @return the type with exactly this name, or null
     */
    public ApplicationType getApplicationTypeByName(String name) throws PersistenceException;

    /**
     * @return the type with this id, or null
     */
    public ApplicationType getApplicationType(String id) throws PersistenceException;

    public List<ApplicationType> getAllApplicationTypes() throws PersistenceException;

    /**
     * Gives the type a new id; a name already stored raises PersistenceException.
     * @return the new id
     */
    public String createApplicationType(ApplicationType type) throws PersistenceException;

    /**
     * Removes the type with this name; a missing one is no error.
     */
    public void removeApplicationTypeByName(String name) throws PersistenceException;

    /**
     * Replaces the stored type with the same name.
     */
    public void updateApplicationType(ApplicationType type) throws PersistenceException;
}
