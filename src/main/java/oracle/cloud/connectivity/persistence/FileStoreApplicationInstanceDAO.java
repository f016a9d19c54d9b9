/*
 * Stores application instances in the "applicationInstances" folder, keyed by instance code, while
 * each instance also carries a random UUID id set on creation. A lookup by code opens one file.
 * Lookups by id, type or status scan every file, so deleting by id costs a full scan before the
 * single delete.
 */
package oracle.cloud.connectivity.persistence;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import oracle.cloud.connectivity.ApplicationInstance;

/**
 * Application instances in the file store, one file per instance code.
 */
class FileStoreApplicationInstanceDAO extends FileStore<ApplicationInstance> implements ApplicationInstanceDAO {

    FileStoreApplicationInstanceDAO() {
        super(ApplicationInstance.class, "applicationInstances");
    }

    @Override
    public ApplicationInstance getApplicationInstanceByCode(String instanceCode) throws PersistenceException {
        return read(instanceCode);
    }

    @Override
    public ApplicationInstance getApplicationInstanceById(String id) throws PersistenceException {
        // The id is not in the file name, so every record is read and the first match in listing
        // order wins; no match gives null.
        return find(instance -> Objects.equals(id, instance.getId()));
    }

    @Override
    public List<ApplicationInstance> getAllApplicationInstances() throws PersistenceException {
        return readAll(instance -> true);
    }

    @Override
    public List<ApplicationInstance> getInstancesByApplicationType(String typeRef) throws PersistenceException {
        return readAll(instance -> Objects.equals(typeRef, instance.getApplicationTypeRef()));
    }

    @Override
    public List<ApplicationInstance> getInstancesByStatus(String status) throws PersistenceException {
        return readAll(instance -> Objects.equals(status, instance.getStatus()));
    }

    @Override
    public String createApplicationInstance(ApplicationInstance instance) throws PersistenceException {
        // Any id the caller set is overwritten first, so the stored record holds the new UUID; a
        // DUPLICATE failure still leaves that id on the caller's object.
        instance.setId(UUID.randomUUID().toString());
        create(instance.getInstanceCode(), instance);
        return instance.getId();
    }

    @Override
    public void updateApplicationInstance(ApplicationInstance instance) throws PersistenceException {
        // The instance code picks the file to replace; a code with no stored record raises
        // NOT_FOUND.
        update(instance.getInstanceCode(), instance);
    }

    @Override
    public void deleteApplicationInstance(String id) throws PersistenceException {
        ApplicationInstance instance = getApplicationInstanceById(id);
        // An unknown id deletes nothing and raises no error.
        if (instance != null) {
            delete(instance.getInstanceCode());
        }
    }

    @Override
    public void deleteApplicationByInstanceCode(String instanceCode) throws PersistenceException {
        delete(instanceCode);
    }

    @Override
    public boolean hasApplicationInstances() throws PersistenceException {
        return hasRecords();
    }
}
