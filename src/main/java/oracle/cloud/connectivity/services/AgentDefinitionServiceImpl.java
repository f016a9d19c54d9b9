/*
 * Serves agent definitions and their instance locks by handing calls to an AgentDefinitionDAO.
 * Each constructor gets that DAO from a factory in one of three ways: a factory passed in, a
 * factory class named by string, or the factory named by the current service context, with the
 * default factory as fallback. Reads, updates, lock queries and audit lookups go straight to the
 * DAO. Creating or removing a definition also creates or deletes the agent artifacts kept under
 * the upper-cased id, in an order that lets a failure in the second step undo the first. Failures
 * from the artifact utility surface as a PersistenceException with the unknown reason code.
 */
package oracle.cloud.connectivity.services;

import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import oracle.cloud.connectivity.AgentDefinition;
import oracle.cloud.connectivity.AuditInfo;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.ConnectivityServiceContextHolder;
import oracle.cloud.connectivity.LockInfo;
import oracle.cloud.connectivity.persistence.AgentDefinitionDAO;
import oracle.cloud.connectivity.persistence.CloudConnectivityDAOFactory;
import oracle.cloud.connectivity.persistence.PersistenceException;
import oracle.cloud.connectivity.services.util.AgentUtil;

public class AgentDefinitionServiceImpl implements AgentDefinitionService {

    /**
     * Every constructor sets this before any service method can run, and all methods below use it
     * without a null check.
     */
    private AgentDefinitionDAO agentDao;

    /*
     * logging related
     */
    private static Logger logger;

    /**
     * Takes the DAO from the given factory without reflection; the context is read only to choose
     * the logger.
     */
    public AgentDefinitionServiceImpl(CloudConnectivityDAOFactory daoFactory) {

        this.agentDao = daoFactory.getAgentDefinitionDAO();

        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
        initLogger(serviceContext);
    }

    public AgentDefinitionServiceImpl(String factoryClass) throws ConnectivityServiceException {

        initDAO(factoryClass);

        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
        initLogger(serviceContext);
    }

    public AgentDefinitionServiceImpl() throws ConnectivityServiceException {

        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
        // A missing context and a context that names no factory both fall back to
        // CloudConnectivityDAOFactory.DEFAULT_FACTORY.
        String persistenceFactory = (serviceContext != null) ? serviceContext.getPersistenceFactory() : null;
        if (persistenceFactory == null) {
            persistenceFactory = CloudConnectivityDAOFactory.DEFAULT_FACTORY;
        }

        initDAO(persistenceFactory);

        initLogger(serviceContext);

    }

    private void initDAO(String factoryClass) throws ConnectivityServiceException {

        try {
            // The named class is loaded and built through its no-argument constructor and must be
            // a CloudConnectivityDAOFactory; an unknown name, a failed instantiation and a failed
            // cast all end in the catch below.
            Class daoFactoryClass = Class.forName(factoryClass);
            CloudConnectivityDAOFactory factory = (CloudConnectivityDAOFactory) daoFactoryClass.newInstance();
            this.agentDao = factory.getAgentDefinitionDAO();
        } catch (Exception e) {
            // Every failure, runtime ones included, is rethrown as ConnectivityServiceException
            // with the cause attached, so construction either yields a DAO or fails.
            throw new ConnectivityServiceException(e.getMessage(), e);
        }
    }

    private void initLogger(ConnectivityServiceContext serviceContext) {
        // The logger field is static and shared by all instances, so a construction with a context
        // replaces it for every instance. If the context's logger is null, or there is no context
        // and the field is still unset, the class-named logger is used.
        if (serviceContext != null) {
            logger = serviceContext.getLogger();
        }
        if (logger == null) {
            logger = Logger.getLogger(AgentDefinitionServiceImpl.class.getName());
        }
    }

    @Override
    public AgentDefinition findAgentDefinitionById(String id) throws PersistenceException {
        return this.agentDao.getAgentDefinition(id);
    }

    @Override
    public List<AgentDefinition> findAllAgentDefinition() throws PersistenceException {
        return this.agentDao.getAllAgentDefinitions();
    }

    @Override
    public String createAgentDefinition(AgentDefinition def) throws PersistenceException {
        // Artifacts are created before the definition is stored, so if artifact creation fails no
        // definition is written; if storing fails, other than for an id already stored, the
        // artifacts are deleted again. A null id throws NullPointerException before either step.
        try {
            // agent artifacts are keyed by the upper-cased definition id
            AgentUtil.createOmcsAgentArtifacts(null, null, def.getId().toUpperCase());

            try {
                return this.agentDao.createAgentDefinition(def);
            } catch (PersistenceException e) {
                // A duplicate id means a stored definition already uses the same upper-cased
                // artifact key, so those artifacts are kept; any other failure deletes the
                // artifacts just created. If that deletion throws, the outer catch wraps its
                // ConnectivityServiceException and this PersistenceException is not rethrown.
                if (e.getReasonCode() != PersistenceException.REASON_CODE.DUPLICATE) {
                    AgentUtil.deleteOmcsAgentArtifacts(null, null, def.getId().toUpperCase());
                }
                throw e;
            }

        } catch (ConnectivityServiceException e) {
            // Every artifact failure gets reason code UNKOWN, with a null first argument, the same
            // as in the remove path.
            throw new PersistenceException(null,
                                           PersistenceException.REASON_CODE.UNKOWN,
                                           e.getMessage(),
                                           e);
        }
    }

    @Override
    public void removeAgentDefinition(String id) throws PersistenceException {
        try {
            // Artifacts go first; if deleting them fails, the definition row is left in place, and
            // if removing the row fails, the artifacts are created again.
            AgentUtil.deleteOmcsAgentArtifacts(null, null, id.toUpperCase());

            try {
                this.agentDao.removeAgentDefinition(id);
            } catch (PersistenceException e) {
                // If recreating the artifacts throws, the outer catch throws the wrapped
                // ConnectivityServiceException instead of the DAO's PersistenceException.
                AgentUtil.createOmcsAgentArtifacts(null, null, id.toUpperCase());
                throw e;
            }
        } catch (ConnectivityServiceException e) {
            throw new PersistenceException(null,
                                           PersistenceException.REASON_CODE.UNKOWN,
                                           e.getMessage(),
                                           e);
        }

    }

    @Override
    public void updateAgentDefinition(AgentDefinition def) throws PersistenceException {
        this.agentDao.updateAgentDefinition(def);
    }

    @Override
    @Deprecated
    public AuditInfo getAuditInfo(String id) throws ConnectivityServiceException {
        // Returns null for any id; audit data is read through getInstanceAuditInfo.
        return null;
    }

    @Override
    public AuditInfo getInstanceAuditInfo(String instanceCode) throws  ConnectivityServiceException {
        try {
            // A PersistenceException from the DAO is wrapped as ConnectivityServiceException, the
            // reverse of the wrapping done in create and remove.
            return agentDao.getAuditInfo(instanceCode);
        } catch (PersistenceException e) {
            throw new ConnectivityServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void unlockAllSessions() throws PersistenceException, ConnectivityServiceException {
        // This call and the lock methods below pass their argument straight to the DAO, do no
        // artifact handling, and let its exceptions through unchanged.
        this.agentDao.unlockAllSessions();
    }

    @Override
    public Date getInstanceLockedDate(String id) throws PersistenceException, ConnectivityServiceException {

        return agentDao.getLockedDate(id);
    }

    @Override
    public boolean isInstanceLocked(String id) throws PersistenceException, ConnectivityServiceException {

        return agentDao.isLocked(id);
    }

    @Override
    public void lockInstance(String id) throws PersistenceException, ConnectivityServiceException {
        agentDao.lock(id);
    }

    @Override
    public String getInstanceLockedBy(String id) throws PersistenceException, ConnectivityServiceException {
        return agentDao.lockedBy(id);
    }

    @Override
    public void unlockInstance(String id) throws PersistenceException, ConnectivityServiceException {
        agentDao.unlock(id);
    }

    @Override
    public void unlockAllInstances() throws PersistenceException, ConnectivityServiceException {
        agentDao.unlockAllInstances();
    }

    @Override
    public LockInfo getInstanceLockInfo(String id) throws PersistenceException, ConnectivityServiceException {

        return agentDao.getLockInfo(id);
    }
}
