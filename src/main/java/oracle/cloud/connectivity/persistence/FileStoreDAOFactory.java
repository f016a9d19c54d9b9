package oracle.cloud.connectivity.persistence;

import java.io.File;

/**
 * The default persistence: XML files in the folder named by the system property
 * "cloud.connectivity.store" (default ${user.home}/.cloud-connectivity), read at every use.
 */
public class FileStoreDAOFactory extends CloudConnectivityDAOFactory {

    private static final ApplicationTypeDAO APPLICATION_TYPE_DAO = new FileStoreApplicationTypeDAO();

    private static final ApplicationInstanceDAO APPLICATION_INSTANCE_DAO = new FileStoreApplicationInstanceDAO();

    private static final AgentDefinitionDAO AGENT_DEFINITION_DAO = new FileStoreAgentDefinitionDAO();

    private static final AgentInstanceDAO AGENT_INSTANCE_DAO = new FileStoreAgentInstanceDAO();

    /**
     * @return the store folder, which also holds the credential store
     */
    public static File getStoreFolder() {
        return new File(System.getProperty("cloud.connectivity.store",
                                           System.getProperty("user.home") + File.separator + ".cloud-connectivity"));
    }

    @Override
    public ApplicationTypeDAO getApplicationTypeDAO() {
        return APPLICATION_TYPE_DAO;
    }

    @Override
    public ApplicationInstanceDAO getApplicationInstanceDAO() {
        return APPLICATION_INSTANCE_DAO;
    }

    @Override
    public AgentDefinitionDAO getAgentDefinitionDAO() {
        return AGENT_DEFINITION_DAO;
    }

    @Override
    public AgentInstanceDAO getAgentInstanceDAO() {
        return AGENT_INSTANCE_DAO;
    }
}
