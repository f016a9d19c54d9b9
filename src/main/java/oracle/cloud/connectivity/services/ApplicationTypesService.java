package oracle.cloud.connectivity.services;

import java.util.List;

import oracle.cloud.connectivity.ApplicationType;
import oracle.cloud.connectivity.persistence.PersistenceException;

/**
 * Finds, creates, updates and removes application types; names are kept lower-cased.
 */
public interface ApplicationTypesService {

    /** @return the type with this name (any case), or null */
    public ApplicationType findApplicationTypeByName(String typeName) throws PersistenceException;

    /** @return the type with this id, or null */
    public ApplicationType findApplicationTypeById(String id) throws PersistenceException;

    public List<ApplicationType> findAllApplicationTypes() throws PersistenceException;

    /** @return the id given to the new type */
    public String createApplicationType(ApplicationType type) throws PersistenceException;

    public void removeApplicationType(String id) throws PersistenceException;

    public void updateApplicationType(ApplicationType type) throws PersistenceException;
}
