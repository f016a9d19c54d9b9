/*
 * Serves agent instances and their locks by passing each call to an AgentInstanceDAO. The DAO
 * comes from a factory that is passed in, named by class, or named by the current service context,
 * with the default factory as fallback. Lookups, create, update, delete, lock and session calls
 * return the DAO's result and let its exceptions through. Audit lookups instead wrap persistence
 * failures. Monitoring metrics are built locally from fixed values and do not consult the DAO.
 */
package oracle.cloud.connectivity.services;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.cloud.connectivity.AgentInstance;
import oracle.cloud.connectivity.AuditInfo;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.ConnectivityServiceContextHolder;
import oracle.cloud.connectivity.LockInfo;
import oracle.cloud.connectivity.persistence.AgentInstanceDAO;
import oracle.cloud.connectivity.persistence.CloudConnectivityDAOFactory;
import oracle.cloud.connectivity.persistence.PersistenceException;

public class AgentInstanceServiceImpl implements AgentInstanceService {

    /**
     * Every constructor assigns this once, and every DAO-backed method uses it without a null
     * check.
     */
    private AgentInstanceDAO dao;

    public AgentInstanceServiceImpl(CloudConnectivityDAOFactory factory) {
        this.dao = factory.getAgentInstanceDAO();
    }

    public AgentInstanceServiceImpl(String persistenceFactoryClass) throws ConnectivityServiceException {
        initDAO(persistenceFactoryClass);
    }

    public AgentInstanceServiceImpl() throws ConnectivityServiceException {

        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
        // A null context and a null factory name both lead to DEFAULT_FACTORY.
        String persistenceFactory = (serviceContext != null) ? serviceContext.getPersistenceFactory() : null;
        if (persistenceFactory == null) {
            persistenceFactory = CloudConnectivityDAOFactory.DEFAULT_FACTORY;
        }

        initDAO(persistenceFactory);
    }

    private void initDAO(String persistenceFactory) throws ConnectivityServiceException {

        try {
            // The class needs a no-argument constructor and must be a CloudConnectivityDAOFactory;
            // any failure, including a bad cast, is wrapped below with its cause.
            Class daoFactoryClass = Class.forName(persistenceFactory);
            CloudConnectivityDAOFactory factory = (CloudConnectivityDAOFactory) daoFactoryClass.newInstance();
            this.dao = factory.getAgentInstanceDAO();
        } catch (Exception e) {
            throw new ConnectivityServiceException(e.getMessage(), e);
        }
    }

    @Override
    public AgentInstance findAgentInstanceById(String id) throws PersistenceException, ConnectivityServiceException {

        return this.dao.getAgentInstanceById(id);
    }

    @Override
    public List<AgentInstance> findAllAgentInstanceByAgentDefinitionId(String id) throws PersistenceException, ConnectivityServiceException {

        return this.dao.getInstancesByAgentDefinition(id);
    }

    @Override
    public String createAgentInstance(AgentInstance instance) throws PersistenceException,  ConnectivityServiceException {

        // No validation happens here; the instance goes to the DAO as given, and the DAO's
        // returned string is passed back unchanged.
        return this.dao.createAgentInstance(instance);
    }

    @Override
    public void deleteAgentInstance(String id) throws PersistenceException, ConnectivityServiceException {

        this.dao.deleteAgentInstance(id);
    }

    @Override
    public void updateAgentInstance(AgentInstance instance) throws PersistenceException, ConnectivityServiceException {

        this.dao.updateAgentInstance(instance);
    }

    @Override
    public void unlockAllSessions() throws PersistenceException, ConnectivityServiceException {
        this.dao.unlockAllSessions();
    }

    @Override
    public Date getInstanceLockedDate(String id) throws PersistenceException, ConnectivityServiceException {

        return dao.getLockedDate(id);
    }

    @Override
    public boolean isInstanceLocked(String id) throws PersistenceException, ConnectivityServiceException {

        return dao.isLocked(id);
    }

    @Override
    public void lockInstance(String id) throws PersistenceException, ConnectivityServiceException {
        dao.lock(id);
    }

    @Override
    public String getInstanceLockedBy(String id) throws PersistenceException, ConnectivityServiceException {
        return dao.lockedBy(id);
    }

    @Override
    public void unlockInstance(String id) throws PersistenceException, ConnectivityServiceException {
        dao.unlock(id);
    }

    @Override
    public void unlockAllInstances() throws PersistenceException, ConnectivityServiceException {
        dao.unlockAllInstances();
    }

    @Override
    public boolean hasAgentInstances() throws PersistenceException, ConnectivityServiceException {
        return dao.hasAgentInstances();
    }

    @Override
    public LockInfo getInstanceLockInfo(String id) throws PersistenceException, ConnectivityServiceException {

        return dao.getLockInfo(id);
    }

    @Override
    @Deprecated
    public AuditInfo getAuditInfo(String id) throws ConnectivityServiceException {
        // Returns null for any id; getInstanceAuditInfo is the DAO-backed lookup.
        return null;
    }

    @Override
    public AuditInfo getInstanceAuditInfo(String id) throws ConnectivityServiceException {
        try {
            // A PersistenceException is converted to ConnectivityServiceException, so this method
            // throws only the one checked exception it declares.
            return dao.getAuditInfo(id);
        } catch (PersistenceException e) {
            throw new ConnectivityServiceException(e.getMessage(), e);
        }
    }

    @Override
    public Map<String, String> getMonitoringMetrics(String agentInstanceId) throws ConnectivityServiceException {
        // returns fixed metric values for the given agent instance
        try {

        Map<String, String> map = new HashMap<String, String>();
        // A new map is built on every call, so a caller can change it without affecting later
        // results; only agentInstanceId varies with the input, and it may be null.
        map.put("agentInstanceId", agentInstanceId);
        map.put("agentGroupId", "TEST_AGENT_GROUP");
        // HashMap keeps null values, so the errorMessage key is present with a null value and
        // containsKey reports true for it.
        map.put("errorMessage", null);
        map.put("availableSpace", "1024");
        map.put("healthStatus", "ACTIVE");
        return map;
        } catch (Exception e) {
            throw new ConnectivityServiceException(e.getMessage(), e);
        }

    }
}
