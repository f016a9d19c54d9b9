/*
 * Maps the agent definition DAO calls onto the shared file store. Each definition is one XML file
 * in the "agentDefinitions" folder, named after its id. Lock and audit methods come from the store
 * unchanged.
 */
package oracle.cloud.connectivity.persistence;

import java.util.List;

import oracle.cloud.connectivity.AgentDefinition;

/**
 * Agent definitions in the file store, one file per id.
 */
class FileStoreAgentDefinitionDAO extends FileStore<AgentDefinition> implements AgentDefinitionDAO {

    FileStoreAgentDefinitionDAO() {
        super(AgentDefinition.class, "agentDefinitions");
    }

    @Override
    public AgentDefinition getAgentDefinition(String id) throws PersistenceException {
        return read(id);
    }

    @Override
    public List<AgentDefinition> getAllAgentDefinitions() throws PersistenceException {
        // An always-true filter returns every readable definition in the order the folder listing
        // gives the files, which java.io.File does not define.
        return readAll(definition -> true);
    }

    @Override
    public String createAgentDefinition(AgentDefinition definition) throws PersistenceException {
        create(definition.getId(), definition);
        // The id returned is the caller's own; nothing is generated here.
        return definition.getId();
    }

    @Override
    public void removeAgentDefinition(String id) throws PersistenceException {
        delete(id);
    }

    @Override
    public void updateAgentDefinition(AgentDefinition definition) throws PersistenceException {
        update(definition.getId(), definition);
    }
}
