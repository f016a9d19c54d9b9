/*
 * Maps the agent instance DAO onto the file store, one XML file per instance id in the
 * "agentInstances" folder. Lookups by definition read and unmarshal every file before filtering,
 * so their cost grows with the number of stored instances.
 */
package oracle.cloud.connectivity.persistence;

import java.util.List;
import java.util.Objects;

import oracle.cloud.connectivity.AgentInstance;

/**
 * Agent instances in the file store, one file per id.
 */
class FileStoreAgentInstanceDAO extends FileStore<AgentInstance> implements AgentInstanceDAO {

    FileStoreAgentInstanceDAO() {
        super(AgentInstance.class, "agentInstances");
    }

    @Override
    public AgentInstance getAgentInstanceById(String id) throws PersistenceException {
        return read(id);
    }

    @Override
    public List<AgentInstance> getInstancesByAgentDefinition(String agentDefinition) throws PersistenceException {
        // Objects.equals lets a null argument match instances that have no definition set, instead
        // of throwing.
        return readAll(instance -> Objects.equals(agentDefinition, instance.getAgentDefinition()));
    }

    @Override
    public String createAgentInstance(AgentInstance instance) throws PersistenceException {
        create(instance.getId(), instance);
        return instance.getId();
    }

    @Override
    public void deleteAgentInstance(String id) throws PersistenceException {
        delete(id);
    }

    @Override
    public void updateAgentInstance(AgentInstance instance) throws PersistenceException {
        update(instance.getId(), instance);
    }

    @Override
    public boolean hasAgentInstances() throws PersistenceException {
        // True as soon as the folder holds any .xml file, even one that could not be unmarshalled.
        return hasRecords();
    }
}
