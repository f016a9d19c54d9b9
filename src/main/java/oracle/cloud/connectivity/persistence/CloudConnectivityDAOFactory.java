package oracle.cloud.connectivity.persistence;

/**
 * Gives the DAOs of one persistence implementation; the services load a subclass by name with
 * its public no-argument constructor.
 */
public abstract class CloudConnectivityDAOFactory {

    /**
     * The factory used when the service context names none: the XML file store.
     */
    public static final String DEFAULT_FACTORY = "oracle.cloud.connectivity.persistence.FileStoreDAOFactory";

    public abstract ApplicationTypeDAO getApplicationTypeDAO();

    public abstract ApplicationInstanceDAO getApplicationInstanceDAO();

    public abstract AgentDefinitionDAO getAgentDefinitionDAO();

    public abstract AgentInstanceDAO getAgentInstanceDAO();
}
