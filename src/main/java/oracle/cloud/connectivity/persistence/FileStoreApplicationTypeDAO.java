/*
 * Stores application types in the "applicationTypes" folder, keyed by name, each given a random
 * UUID id on creation. A lookup by name reads one file; a lookup by id scans them all.
 */
package oracle.cloud.connectivity.persistence;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import oracle.cloud.connectivity.ApplicationType;

/**
 * Application types in the file store, one file per name.
 */
class FileStoreApplicationTypeDAO extends FileStore<ApplicationType> implements ApplicationTypeDAO {

    FileStoreApplicationTypeDAO() {
        super(ApplicationType.class, "applicationTypes");
    }

    @Override
    public ApplicationType getApplicationTypeByName(String name) throws PersistenceException {
        return read(name);
    }

    @Override
    public ApplicationType getApplicationType(String id) throws PersistenceException {
        // Reads every type file and returns the first whose id matches in listing order, or null.
        return find(type -> Objects.equals(id, type.getId()));
    }

    @Override
    public List<ApplicationType> getAllApplicationTypes() throws PersistenceException {
        return readAll(type -> true);
    }

    @Override
    public String createApplicationType(ApplicationType type) throws PersistenceException {
        // The id is set before create so that the written record contains it; a duplicate name
        // still leaves the new id on the caller's object.
        type.setId(UUID.randomUUID().toString());
        create(type.getName(), type);
        return type.getId();
    }

    @Override
    public void removeApplicationTypeByName(String name) throws PersistenceException {
        delete(name);
    }

    @Override
    public void updateApplicationType(ApplicationType type) throws PersistenceException {
        update(type.getName(), type);
    }
}
