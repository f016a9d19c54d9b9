/*
 * Stores and reads application types through an ApplicationTypeDAO, taken from a factory chosen
 * the same three ways as in the other services: passed in, named by class, or named by the service
 * context with a default. Names are lower-cased before name lookups, creates and updates, so
 * stored names match whatever case the caller used. Results read back get NLS token conversion
 * whenever NLSUtil reports it is needed. Before a create or update, the connection properties
 * required by the type's security policy are merged into its connection info, which changes the
 * caller's object.
 */
package oracle.cloud.connectivity.services;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.cloud.connectivity.ApplicationType;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.ConnectivityServiceContextHolder;
import oracle.cloud.connectivity.SecurityPolicy;
import oracle.cloud.connectivity.SecurityPolicyPropertyDefinitionsFactory;
import oracle.cloud.connectivity.persistence.ApplicationTypeDAO;
import oracle.cloud.connectivity.persistence.CloudConnectivityDAOFactory;
import oracle.cloud.connectivity.persistence.PersistenceException;
import oracle.cloud.connectivity.services.util.NLSUtil;
import oracle.tip.tools.ide.adapters.cloud.api.connection.PropertyDefinition;

public class ApplicationTypesServiceImpl implements ApplicationTypesService {

    /**
     * Each constructor sets this, and the methods use it without a null check.
     */
    private ApplicationTypeDAO dao;

    /*
     * logging related
     */
    private static Logger logger;

    public ApplicationTypesServiceImpl(CloudConnectivityDAOFactory daoFactory) {

        this.dao = daoFactory.getApplicationTypeDAO();

        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
        initLogger(serviceContext);
    }

    public ApplicationTypesServiceImpl(String factoryClass) throws ConnectivityServiceException {

        initDAO(factoryClass);

        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
        initLogger(serviceContext);
    }

    public ApplicationTypesServiceImpl() throws ConnectivityServiceException {

        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
        // Falls back to DEFAULT_FACTORY when there is no context or the context names no factory.
        String persistenceFactory = (serviceContext != null) ? serviceContext.getPersistenceFactory() : null;
        if (persistenceFactory == null) {
            persistenceFactory = CloudConnectivityDAOFactory.DEFAULT_FACTORY;
        }

        initDAO(persistenceFactory);

        initLogger(serviceContext);

    }

    private void initDAO(String factoryClass) throws ConnectivityServiceException {

        try {
            // Uses the same reflective load as the other services; every failure surfaces as
            // ConnectivityServiceException.
            Class daoFactoryClass = Class.forName(factoryClass);
            CloudConnectivityDAOFactory factory = (CloudConnectivityDAOFactory) daoFactoryClass.newInstance();
            this.dao = factory.getApplicationTypeDAO();
        } catch (Exception e) {
            throw new ConnectivityServiceException(e.getMessage(), e);
        }
    }

    private void initLogger(ConnectivityServiceContext serviceContext) {
        if (serviceContext != null) {
            // The logger field is static and shared, so a later construction with a context
            // replaces it for all instances.
            logger = serviceContext.getLogger();
        }
        if (logger == null) {
            logger = Logger.getLogger(ApplicationTypesServiceImpl.class.getName());
        }
    }

    @Override
    public ApplicationType findApplicationTypeByName(String typeName) throws PersistenceException {

        // Lower-casing matches the form written by createApplicationType and
        // updateApplicationType; a null name throws NullPointerException here.
        ApplicationType appType = this.dao.getApplicationTypeByName(typeName.toLowerCase());
        // Conversion is applied to the object the DAO returned and is skipped when nothing was
        // found.
        if (appType != null && NLSUtil.isConversionRequired()) {
            NLSUtil.convertNLSTokens(appType);
        }
        return appType;
    }

    @Override
    public ApplicationType findApplicationTypeById(String id) throws PersistenceException {
        ApplicationType appType = this.dao.getApplicationType(id);
        if (appType != null && NLSUtil.isConversionRequired()) {
            NLSUtil.convertNLSTokens(appType);
        }
        return appType;
    }

    @Override
    public List<ApplicationType> findAllApplicationTypes() throws PersistenceException {
        List<ApplicationType> appTypes = this.dao.getAllApplicationTypes();
        // A null list is returned as is; otherwise each element is converted.
        if(appTypes != null && NLSUtil.isConversionRequired()) {
            for(ApplicationType applicationType : appTypes) {
                NLSUtil.convertNLSTokens(applicationType);
            }
        }
        return appTypes;
    }

    @Override
    public String createApplicationType(ApplicationType type) throws PersistenceException {
        String applicationName = type.getName();
        // The caller's object is renamed in place, so after this call type.getName() returns the
        // lower-cased name.
        type.setName(applicationName.toLowerCase());

        this.processDefaultSecurityPolicy(type);

        return this.dao.createApplicationType(type);
    }

    /**
     * Default SecurityPolicy property
     * @param type
     */
    private void processDefaultSecurityPolicy(ApplicationType type){
        // The chosen policy is used only to look up property definitions and is not written back
        // as the type's default. For example, with no default and supported policies [P1, P2], P1
        // is used; with no default and a null or empty list, BASIC_AUTH is used.
        SecurityPolicy policy = type.getDefaultSecurityPolicy();
        if ( policy == null ){
            // Set to the 1st supported security policy. If there is no such security policy, then set policy to basic-auth.
            List<SecurityPolicy> policies = type.getSupportedSecurityPolicies();
            if ( policies != null && policies.size() > 0 ){
                policy = policies.get(0);
            }

            if ( policy == null ){
                policy = SecurityPolicy.BASIC_AUTH;
            }
        }

        List<PropertyDefinition> definitions = SecurityPolicyPropertyDefinitionsFactory.getPropertyDefinitions(policy);
        if ( definitions != null )
        {
            List<PropertyDefinition> connectionInfo = type.getConnectionInfo();
            // A missing list is replaced by a new one attached to the type, but only when the
            // policy yields definitions; a null result from the factory leaves connectionInfo
            // untouched.
            if ( connectionInfo == null ){
                connectionInfo = new ArrayList<PropertyDefinition>();
                type.setConnectionInfo(connectionInfo);
            }

            for(PropertyDefinition pd : definitions ){
                // contains relies on PropertyDefinition.equals, so running the merge again on each
                // update adds nothing already present; existing entries keep their order and new
                // ones are appended.
                if ( !connectionInfo.contains(pd) ){
                    connectionInfo.add(pd);
                }
            }
        }
    }

    @Override
    public void removeApplicationType(String id) throws PersistenceException {
        // The argument goes to the DAO's remove-by-name call as given, without the lower-casing
        // applied in the find, create and update paths.
        this.dao.removeApplicationTypeByName(id);

    }

    @Override
    public void updateApplicationType(ApplicationType type) throws PersistenceException {
        String applicationTypeName = type.getName();
        // Applies the same name normalisation and policy merge as create, so an updated type
        // carries the same name form and required properties.
        type.setName(applicationTypeName.toLowerCase());

        this.processDefaultSecurityPolicy(type);

        this.dao.updateApplicationType(type);
    }
}
