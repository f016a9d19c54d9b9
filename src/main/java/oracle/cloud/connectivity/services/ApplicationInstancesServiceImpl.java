/*
 * Wraps an application instance (connection) DAO with credential-store handling, metadata caching
 * and attachment cleanup. On create and update, it tries to download metadata and logs any
 * failure. It then moves CREDENTIALS-group values out of the connection properties into a
 * credential store, leaving csfkey and csfMap reference entries. It prunes attachments and
 * lowercases the type reference before persisting. Lookups by code or id copy the stored
 * credentials back into the connection properties, and deletion by code removes stored credentials
 * and cached metadata around the DAO delete. The constructor decides once whether the credential
 * store is used at all. The chosen store depends on whether the adapter plugin reports managed
 * security.
 */
package oracle.cloud.connectivity.services;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.cloud.adapter.api.util.AgentUtil;
import oracle.cloud.connectivity.ApplicationInstance;
import oracle.cloud.connectivity.ApplicationType;
import oracle.cloud.connectivity.Attachment;
import oracle.cloud.connectivity.AuditInfo;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.ConnectivityServiceContextHolder;
import oracle.cloud.connectivity.LockInfo;
import oracle.cloud.connectivity.NVPair;
import oracle.cloud.connectivity.SecurityPolicy;
import oracle.cloud.connectivity.SecurityPolicyPropertyDefinitionsFactory;
import oracle.cloud.connectivity.persistence.ApplicationInstanceDAO;
import oracle.cloud.connectivity.persistence.CloudConnectivityDAOFactory;
import oracle.cloud.connectivity.persistence.PersistenceException;
import oracle.cloud.connectivity.services.util.NLSUtil;
import oracle.tip.tools.adapters.cloud.api.CloudAdapterException;
import oracle.tip.tools.ide.adapters.cloud.api.connection.PropertyDefinition;
import oracle.tip.tools.ide.adapters.cloud.api.connection.PropertyGroup;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginConfig;

public class ApplicationInstancesServiceImpl 
	implements ApplicationInstancesService {

  /**
   * Store name used whenever the adapter plugin config is missing or does not report managed
   * security.
   */
  private static final String DEFAULT_STORE = "oracle.cloud.adapter";
  /**
   * Store name returned by getStoreToUse when the adapter plugin config reports managed security.
   */
  private static final String OWSM_STORE = "oracle.wsm.security";
    
  /**
   * Static, so one cache is shared by every service object. The WeakHashMap drops an entry once
   * its key string is no longer strongly reachable elsewhere. The synchronized wrapper guards each
   * single get and put.
   */
  private static Map<String, Attachment> attachmentCache =
      Collections.synchronizedMap(new WeakHashMap<String, Attachment>());
  
  /**
   * Set by every constructor, either from the passed factory or from the factory class that
   * initDAO loads by name.
   */
  private ApplicationInstanceDAO dao;
  
  /**
   * Gates every credential-store step in the find, create, update and delete paths. The String and
   * no-arg constructors create credentialStoreService only when this ends up true.
   */
  private boolean useCSF = true;
  
  private CredentialStoreService credentialStoreService;
  
  /**
   * This constructor does not read the disableCSF setting, so useCSF keeps its initial value and
   * the credential store is used.
   */
  public ApplicationInstancesServiceImpl(CloudConnectivityDAOFactory factory) {
    dao = factory.getApplicationInstanceDAO();
    this.credentialStoreService = new CredentialStoreServiceImpl();
  }
  
  /**
   * The DAO factory is loaded by class name before the credential-store decision, so a bad class
   * name fails construction first.
   */
  public ApplicationInstancesServiceImpl(String persistenceFactoryClass) 
      throws ConnectivityServiceException {
    this.initDAO(persistenceFactoryClass);
    //Check if credential store related operations need to be performed
    ConnectivityServiceContext serviceContext = 
        ConnectivityServiceContextHolder.getContext();
    if (serviceContext != null) {
      // A value in the service context takes precedence over the system property. For example,
      // with no context value and -DdisableCSF=true, csfDisabled is true and useCSF becomes false.
      // Any property text other than "true" (ignoring case) parses to false and keeps CSF on.
      Boolean csfDisabled = 
          (Boolean)serviceContext.getContextObject("disableCSF");
      if (csfDisabled == null) {
        String csfDisabledStr = System.getProperty("disableCSF");
        if (csfDisabledStr != null) {
          csfDisabled = Boolean.parseBoolean(csfDisabledStr);
        }
      }
      // When neither the context nor the system property gives a value, the credential store stays
      // enabled.
      this.useCSF = csfDisabled != null ? !csfDisabled : true;
    } else {
      this.useCSF = false; //Do not use CSF if no ConnectivityServiceContext is specified
    }
    
    if (this.useCSF) {
      this.credentialStoreService = new CredentialStoreServiceImpl();
    }
  }
  
  /**
   * Takes the persistence factory class from the current service context and falls back to
   * DEFAULT_FACTORY when there is none.
   */
  public ApplicationInstancesServiceImpl() 
      throws ConnectivityServiceException {
    
    ConnectivityServiceContext serviceContext = 
        ConnectivityServiceContextHolder.getContext();
    String persistenceFactory = null;
    if (serviceContext != null) {
      persistenceFactory = serviceContext.getPersistenceFactory();
    }
    //Check if credential store related operations need to be performed
    if (serviceContext != null) {
      Boolean csfDisabled = 
          (Boolean)serviceContext.getContextObject("disableCSF");
      if (csfDisabled == null) {
        String csfDisabledStr = System.getProperty("disableCSF");
        if (csfDisabledStr != null) {
          csfDisabled = Boolean.parseBoolean(csfDisabledStr);
        }
      }
      this.useCSF = csfDisabled != null ? !csfDisabled : true;
    } else {
      this.useCSF = false; //Do not use CSF if no ConnectivityServiceContext is specified
    }
    
    if (this.useCSF) {
      // Here the credential store service comes from a factory built on the current context, while
      // the other constructors instantiate CredentialStoreServiceImpl directly.
      ConnectivityServiceFactory serviceFactory = 
        new ConnectivityServiceFactory(serviceContext);
      this.credentialStoreService = serviceFactory.getCredentialStoreService();
    }
    
    if (persistenceFactory == null) {
      persistenceFactory = CloudConnectivityDAOFactory.DEFAULT_FACTORY; 
    }
    // Runs after the CSF decision, so a failing factory class throws even though the credential
    // store service was already created.
    this.initDAO(persistenceFactory);  
  }
  
  /**
   * Reflection needs a public no-arg constructor. Any failure, such as an unknown class, an
   * instantiation error or a class that is not a CloudConnectivityDAOFactory, is rethrown with the
   * original exception as cause.
   */
  private void initDAO(String persistenceFactory) 
      throws ConnectivityServiceException {
   
    try {
      Class daoFactoryClass = 
          Class.forName(persistenceFactory);
      CloudConnectivityDAOFactory factory = 
        (CloudConnectivityDAOFactory)daoFactoryClass.newInstance();
      this.dao = factory.getApplicationInstanceDAO();
    } catch (Exception e) {
      throw new ConnectivityServiceException(e.getMessage(), e);
    }    
  }
  
  /**
   * Callers reach this only when useCSF is true, so credentialStoreService is set. It edits the
   * instance's connection property list in place: credential values are removed and csfkey and
   * csfMap entries are added, so the DAO later persists only the reference.
   */
  private void saveCredentialsInCredentialStore(ApplicationInstance instance)
      throws PersistenceException, ConnectivityServiceException {
    ConnectivityServiceContext serviceContext =
        ConnectivityServiceContextHolder.getContext();
    // Falls back to a class-named logger because this can run without a service context.
    Logger logger = serviceContext != null ? serviceContext.getLogger()
        : Logger.getLogger(this.getClass().getName());

    SecurityPolicy policy = instance.getSecurityPolicy();
    // Without a policy nothing is stored and the connection properties stay untouched.
    if (policy == null) {
      return;
    }
    logger.info("Saving credentials for instance "
        + instance.getInstanceCode() + " in the Credential Store");
    List<NVPair> properties = instance.getConnectionProperty();
    // The credential names come from the policy's own definitions, or, for CUSTOM, from the
    // application type's CREDENTIALS-group definitions.
    List<PropertyDefinition> propertyDefinitions = getSecurityPolicyProperties(
        instance.getApplicationTypeRef(), policy);
    Properties credentials =
        this.getCredentialProperties(propertyDefinitions, properties);
    if (credentials.size() > 0) {
      // Reuses the key already recorded on the instance, so an update overwrites the same store
      // entry. Only an instance with no csfkey entry gets a fresh key from its instance code.
      String currentCSFKey = this.getCSFKey(properties);
      logger.info("Current CSF key is " + currentCSFKey);
      if (currentCSFKey == null) {
        currentCSFKey = this.generateCSFKey(instance.getInstanceCode());
        logger.info("No current CSF key. Newly generated CSF key is "
            + currentCSFKey);
      }
      String storeToUse = getStoreToUse(instance);
      this.credentialStoreService.setCredentials(storeToUse, currentCSFKey,
          credentials, policy);
      logger.info("Successfully stored credentials in store. CSF map => "
          + storeToUse + "\n CSF key => " + currentCSFKey
          + "\n security policy => " + policy);
      // instance was created in the agent
      if (instance.getAgentDefinition() != null) {
        // The agent call happens before the credential values are stripped from the instance. Any
        // exception here aborts the save with a ConnectivityServiceException, after the store has
        // already been written.
        try {
          Object cpiSaasAgentObj =
              AgentUtil.createSaasAgent(instance.getAgentDefinition());
          Properties connectionProperties =
              this.getAllConnectionProperties(properties);
          // The agent receives every non-null connection property, including the credential
          // values, plus the store name and key under "map" and "csfkey".
          connectionProperties.put("map", storeToUse);
          connectionProperties.put("csfkey", currentCSFKey);
          // Looked up with getDeclaredMethod on the agent object's runtime class, so the method
          // must be declared by that class itself, not only inherited.
          Method method =
              cpiSaasAgentObj.getClass().getDeclaredMethod(
                  "createConnectionInfraOnAgent", Properties.class);
          Object response = method.invoke(cpiSaasAgentObj, connectionProperties);

          logger.info("Response --- " + response);
        } catch (Exception e) {
          logger.info("Error encountered while saving csf credential store --- "
              + e.getLocalizedMessage());
          throw new ConnectivityServiceException(e.getLocalizedMessage(), e);
        }
      }
      // Any old csfkey and csfMap entries are removed before new ones are appended, so the list
      // ends with the current key and store name.
      this.removeCredentialsFromInstance(credentials, properties);
      properties.remove(new NVPair("csfkey"));
      properties.remove(new NVPair("csfMap"));
      NVPair csfKeyPair = new NVPair("csfkey", currentCSFKey);
      properties.add(csfKeyPair);
      NVPair csfMapPair = new NVPair("csfMap", storeToUse);
      properties.add(csfMapPair);
    } else {
      // Reached when no credential values were supplied. Only for policy NONE are the stored
      // credentials deleted and the csfkey and csfMap entries removed from the instance properties.
      if (policy == SecurityPolicy.NONE) {
        // A NONE policy deletes only when an earlier save left a csfkey entry. Without one there
        // is nothing to delete.
        String currentCSFKey = this.getCSFKey(properties);
        if (currentCSFKey != null) {
          logger.info("Deleting credentials for CSF key " + currentCSFKey +
          " since the security policy is being updated to NONE.");
          this.credentialStoreService.deleteCredentials(getStoreToUse(instance), currentCSFKey);
          properties.remove(new NVPair("csfkey"));
          properties.remove(new NVPair("csfMap"));
        }
      }
    }    
  }
  
  /**
   * Removes the entry for each credential name, whether or not its value was stored.
   */
  private void removeCredentialsFromInstance(
      Properties credentials, List<NVPair> properties) {
    for (Object cred : credentials.keySet()) {
      //Always remove
      NVPair pair = new NVPair((String)cred);
      properties.remove(pair);             
    }
  }
  
  /**
   * Read side of saveCredentialsInCredentialStore. It guarantees the instance has a non-null
   * property list, then for any policy other than null or NONE reads the credentials stored under
   * the key derived from the instance code and merges them in.
   */
  private void fetchCredentialsFromCredentialStore(
      ApplicationInstance instance) 
          throws PersistenceException, ConnectivityServiceException {
    List<NVPair> connectionProperties = instance.getConnectionProperty();
    if (connectionProperties == null) {
      connectionProperties = new ArrayList<NVPair>();
      instance.setConnectionProperty(connectionProperties);
    }
    SecurityPolicy policy = instance.getSecurityPolicy();
    if (policy != null && !policy.equals(SecurityPolicy.NONE)) {
      String key = this.generateCSFKey(instance.getInstanceCode());
      Properties properties = 
          this.credentialStoreService.getCredentials(
              this.getStoreToUse(instance), key, policy);
      if (properties != null) {
        List<PropertyDefinition> pds;
        // CUSTOM credentials are described by the application type's connection info. Other
        // policies use fixed definitions from the factory.
        if (policy != SecurityPolicy.CUSTOM) {
          pds = SecurityPolicyPropertyDefinitionsFactory.
            getPropertyDefinitions(policy);
        } else {
          pds = this.getApplicationTypeProperties(instance);
        }

        // Names are collected in definition order, so re-added pairs land at the end of the list
        // in that order. For example, definitions username then password leave the list ending
        // with username, password.
        List<String> credentialOrder = new ArrayList<String>();
        for (PropertyDefinition def : pds) {
          if (def.getPropertyGroup() == PropertyGroup.CREDENTIALS) {
            credentialOrder.add(def.getPropertyName());
          }
        }
        for (String k : credentialOrder) {
          String v = properties.getProperty(k);
          // A name missing from the store is skipped, and any value already in the instance is
          // kept.
          if (v != null) {
            NVPair pair = new NVPair(k, v);
            // The old pair for the name is removed first so the stored value replaces it rather
            // than sitting beside it.
            if (connectionProperties.contains(pair)) {
              connectionProperties.remove(pair);
            }
            connectionProperties.add(pair);
          }
        }
      }
    }
  }
  
  /**
   * Reads the instance to learn its policy and store. Any exception, including one from a missing
   * instance, is only logged, and only when a context exists. The caller's DAO delete therefore
   * still runs.
   */
  private void deleteCredentialsFromCredentialStore(
      String instanceCode) throws ConnectivityServiceException {
    String key = this.generateCSFKey(instanceCode);
    try {
      ApplicationInstance instance = 
          this.dao.getApplicationInstanceByCode(instanceCode);
      if (!instance.getSecurityPolicy().equals(SecurityPolicy.NONE)) {
        this.credentialStoreService.deleteCredentials(
            this.getStoreToUse(instance), key);    
      }
    } catch (Exception e) {
      ConnectivityServiceContext sc = 
          ConnectivityServiceContextHolder.getContext();
      if (sc != null) {
        sc.getLogger().info(
            "Failed to delete credentials from CSF store for code "  + 
                instanceCode);
        sc.getLogger().info(e.getMessage());
      }
    }
  }
  
  /**
   * The fetch and delete paths derive the key this way from the instance code instead of reading
   * the csfkey entry.
   */
  private String generateCSFKey(String instanceCode) throws ConnectivityServiceException {
    return ServiceUtils.hashKey(instanceCode);
  }
  
  /**
   * Returns the value of the first pair named csfkey, or null when the list has none.
   */
  private String getCSFKey(
      List<NVPair> properties) {
      
    for (NVPair pair : properties) {
      String name = pair.getName();
      if (name.equals("csfkey")) {
        return pair.getStringValue();
      }    
    }
    return null;
  }
  
  /**
   * Collects the values of CREDENTIALS-group properties by name. A null credential value
   * discards them all, so the result is then empty.
   */
  private Properties getCredentialProperties(
      List<PropertyDefinition> propertyDefinitions, List<NVPair> properties) {
    
    Properties credentials = new Properties();
    // Nested scan: every CREDENTIALS definition is matched against every connection pair by name.
    for (PropertyDefinition def : propertyDefinitions) {
      if (def.getPropertyGroup() == PropertyGroup.CREDENTIALS) {
        for (NVPair pair : properties) {
          if (pair.getName().equals(def.getPropertyName())) {
            String value = pair.getStringValue();
            if (value == null) {
              // a null credential value discards the credentials collected so far
              return new Properties();
            }
            // When a name appears twice, the later pair's value overwrites the earlier one.
            credentials.setProperty(pair.getName(), value);   
          }
        }
      }
    }
    return credentials;
  }
  
  /**
   * Builds the agent's property set from getValue. Pairs with a null value are left out, and for
   * duplicate names the last pair wins.
   */
  private Properties getAllConnectionProperties(List<NVPair> properties) {
    Properties connectionProperties = new Properties();
    for (NVPair pair : properties) {
      String value = pair.getValue();
      if (value != null) {
        connectionProperties.setProperty(pair.getName(), value);  
      }
    }
    return connectionProperties;
  }
  
  /**
   * Returns all of the type's connection definitions. The caller keeps only the CREDENTIALS group.
   */
  private List<PropertyDefinition> getApplicationTypeProperties(
      ApplicationInstance instance) throws 
          PersistenceException, ConnectivityServiceException {
    ApplicationType at = 
      this.findApplicationTypeByName(instance.getApplicationTypeRef());
    return at.getConnectionInfo();
  }
  
  /**
   * Builds a new service factory from the current thread's context on every call.
   */
  private ApplicationType findApplicationTypeByName(String name) 
    throws PersistenceException, ConnectivityServiceException {
    ConnectivityServiceContext serviceContext = 
        ConnectivityServiceContextHolder.getContext();
    ConnectivityServiceFactory serviceFactory = 
        new ConnectivityServiceFactory(serviceContext);
    ApplicationTypesService typeService = 
        serviceFactory.getApplicationTypesService();
    return typeService.findApplicationTypeByName(name);
  }
  
  /**
   * Credentials are merged in only when CSF is enabled and the DAO found a record. Otherwise the
   * result is returned as stored, possibly null.
   */
  @Override
  public ApplicationInstance findApplicationInstanceByInstanceCode(String instanceCode)
    throws PersistenceException, ConnectivityServiceException {
      
    ApplicationInstance instance =
      this.dao.getApplicationInstanceByCode(instanceCode);
    if (this.useCSF && instance != null) {
      this.fetchCredentialsFromCredentialStore(instance);
    }
    return instance;
  }
  
  @Override
  public ApplicationInstance findApplicationInstanceById(String id) 
      throws PersistenceException, ConnectivityServiceException {
    ApplicationInstance instance = 
      this.dao.getApplicationInstanceById(id);
    if (this.useCSF && instance != null) {
      this.fetchCredentialsFromCredentialStore(instance);
    }
    return instance;
  }
  
  /**
   * Bulk lookups skip the credential merge, so the returned instances carry only the stored csfkey
   * and csfMap references.
   */
  @Override
  public List<ApplicationInstance> findAllApplicationInstances() 
      throws PersistenceException, ConnectivityServiceException {
    return this.dao.getAllApplicationInstances();
  }
  
  @Override
  public List<ApplicationInstance> findAllApplicationInstancesByAppId(String id)
      throws PersistenceException, ConnectivityServiceException{
    return this.dao.getInstancesByApplicationType(id);
  }
  
  /**
   * Order: metadata download (failures logged only), then credential save, then context restore,
   * attachment pruning, type reference lowercasing and finally the DAO insert. The store is
   * written before the insert, so a failing insert leaves stored credentials behind.
   */
  @Override
  public String createApplicationInstance(ApplicationInstance instance) 
      throws PersistenceException, ConnectivityServiceException {
    ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
    try {
      this.downloadMetadata(instance);

    } catch (Exception e) {
      Logger serviceLogger = serviceContext.getLogger();
      serviceLogger.warning("Failed to download metadata" +
              " for connection " + instance.getInstanceCode());
      serviceLogger.log(Level.WARNING, e.getMessage(), e);
    }
    if (this.useCSF) {
      // A null policy still reaches saveCredentialsInCredentialStore, which returns early without
      // change.
      if (!SecurityPolicy.NONE.equals(instance.getSecurityPolicy())) {
        this.saveCredentialsInCredentialStore(instance);
      }
    }
    // Puts back the context captured at the start, so the holder is the same one for the rest of
    // the method no matter what the earlier calls left there.
    ConnectivityServiceContextHolder.setContext(serviceContext);
    this.updateAttachments(instance);
    String refName = instance.getApplicationTypeRef();
    // Lowercasing happens after getStoreToUse and the credential lookups have already used the
    // original case.
    if (refName != null) {
      instance.setApplicationTypeRef(refName.toLowerCase());
    }
    return this.dao.createApplicationInstance(instance);
  }

  /**
   * Without a service context nothing is downloaded, so create and update still proceed.
   */
  private void downloadMetadata(ApplicationInstance instance) 
    throws ConnectivityServiceException {
    
    ConnectivityServiceContext serviceContext = 
        ConnectivityServiceContextHolder.getContext();
    if (serviceContext == null) {
      return;
    }
    ConnectivityServiceFactory serviceFactory =
        new ConnectivityServiceFactory(serviceContext);

    CloudMetadataCacheService cacheService =
        serviceFactory.getCloudMetadataCacheService();

    cacheService.downloadMetadata(instance);
  }

  /**
   * Like downloadMetadata, this is a no-op without a service context.
   */
  private void deleteDownloadedMetadata(String instanceCode) throws ConnectivityServiceException, PersistenceException {
    ConnectivityServiceContext serviceContext =
            ConnectivityServiceContextHolder.getContext();
    if (serviceContext == null) {
      return;
    }
    ConnectivityServiceFactory serviceFactory =
            new ConnectivityServiceFactory(serviceContext);

    CloudMetadataCacheService cacheService =
            serviceFactory.getCloudMetadataCacheService();

    cacheService.removeMetadata(instanceCode);
  }


  /**
   * Removes only the DAO record. Stored credentials and cached metadata are left as they are,
   * unlike deleteApplicationInstanceByCode.
   */
  @Override
  @Deprecated
  public void deleteApplicationInstance(String id) 
      throws PersistenceException {
    this.dao.deleteApplicationInstance(id);
  }
  
  /**
   * Unlike create, this calls the credential save for every policy. Switching an instance to NONE
   * therefore reaches the branch that deletes its stored credentials and reference entries.
   */
  @Override
  public void updateApplicationInstance(ApplicationInstance instance) 
      throws PersistenceException, ConnectivityServiceException {
    ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
    try {
      this.downloadMetadata(instance);
    } catch (Exception e) {
      Logger serviceLogger = serviceContext.getLogger();
      serviceLogger.warning("Failed to download metadata" +
              " for connection " + instance.getInstanceCode());
      serviceLogger.log(Level.WARNING, e.getMessage(), e);
    }
    if (this.useCSF) {
      this.saveCredentialsInCredentialStore(instance);
    }
    this.updateAttachments(instance);
    ConnectivityServiceContextHolder.setContext(serviceContext);
    // The application type reference is stored in lower case, as on create.
    String typeRef = instance.getApplicationTypeRef();
    if (typeRef != null) {
      instance.setApplicationTypeRef(typeRef.toLowerCase());
    }
    this.dao.updateApplicationInstance(instance);
  }
  
  /**
   * Keeps an attachment only when its named property either has a null value, which is then filled
   * with the attachment name, or a value equal to the attachment name. For example, property
   * cert=a with an attachment named b drops the attachment, and a missing cert property drops it
   * too. With a null property list nothing is removed.
   */
  private void updateAttachments(ApplicationInstance instance) {
    if (!instance.hasAttachments()) {
      return;
    }
    List<NVPair> props = instance.getConnectionProperty();
    // collected first and removed after the loop, so the set is not modified while iterating
    List<Attachment> forRemoval = new ArrayList<Attachment>();
    if (props != null) {
      Set<Attachment> attachments = instance.getAttachments();
      for (Attachment attachment : attachments) {
        NVPair pair = this.findProperty(
            attachment.getAttachmentPropertyName(), props);
        if (pair == null) {
          forRemoval.add(attachment);
        } else {
          if (pair.getValue() != null &&
              !pair.getValue().equals(attachment.getAttachmentName())) {
            forRemoval.add(attachment);
          } else {
            if (pair.getValue() == null) {
              pair.setValue(attachment.getAttachmentName());
            }
          }
        }
      }
    }
    for (Attachment toRemove : forRemoval) {
      instance.getAttachments().remove(toRemove);
    }
  }
  
  /**
   * Returns the first pair with the given name, or null, so a duplicate name later in the list is
   * never looked at.
   */
  private NVPair findProperty(String propertyName, List<NVPair> properties) {
    for (NVPair pair : properties) {
      if (pair.getName().equals(propertyName)) {
        return pair;
      }
    }
    return null;
  }
  
  @Override
  public List<ApplicationInstance> findApplicationInstancesByStatus(String status) 
      throws PersistenceException, ConnectivityServiceException {
    return this.dao.getInstancesByStatus(status);
  }
  
  /**
   * The deprecated id-based methods resolve the id through findApplicationInstanceById and then
   * call the code-based method. An unknown id yields null, false or no action.
   */
  @Override
  @Deprecated
  public AuditInfo getAuditInfo(String instanceID) throws 
    ConnectivityServiceException {
    AuditInfo info = null;
    try {
      ApplicationInstance instance = this.findApplicationInstanceById(instanceID);
      if (instance != null) {
        info = this.getInstanceAuditInfo(instance.getInstanceCode());
      }
      return info;
    } catch (PersistenceException e) {
      throw new ConnectivityServiceException(e.getMessage(), e);
    }
  }
  
  @Override
  @Deprecated
  public void lock(String id) throws ConnectivityServiceException {
    try {
      ApplicationInstance instance = this.findApplicationInstanceById(id);
      if (instance != null) {
        this.lockInstance(instance.getInstanceCode());
      }
    } catch (PersistenceException e) {
      throw new ConnectivityServiceException(e.getMessage(), e);
    }
  }
  
  @Override
  @Deprecated
  public boolean isLocked(String id) throws ConnectivityServiceException {
    try {
      ApplicationInstance instance = this.findApplicationInstanceById(id);
      // Short-circuits, so the lock state is queried only for an existing instance.
      return instance != null && this.isInstanceLocked(instance.getInstanceCode());
    } catch (PersistenceException e) {
      throw new ConnectivityServiceException(e.getMessage(), e);
    }
  }

  @Override
  @Deprecated
  public String lockedBy(String id) throws ConnectivityServiceException {
    String lockedBy = null;
    try {
      ApplicationInstance instance = this.findApplicationInstanceById(id);
      if (instance != null) {
        lockedBy = this.getInstanceLockedBy(instance.getInstanceCode());
      }
      return lockedBy;
    } catch (PersistenceException e) {
      throw new ConnectivityServiceException(e.getMessage(), e);
    }
  }
  @Override
  @Deprecated
  public void unlock(String id) throws ConnectivityServiceException {
    try {
      ApplicationInstance instance = this.findApplicationInstanceById(id);
      if (instance != null) {
        this.unlockInstance(instance.getInstanceCode());
      }
    } catch (PersistenceException e) {
      throw new ConnectivityServiceException(e.getMessage(), e);
    }
  }

  @Override
  @Deprecated
  public Date getLockedDate(String id) throws ConnectivityServiceException {
    Date lockedDate = null;
    try {
      ApplicationInstance instance = this.findApplicationInstanceById(id);
      if (instance != null) {
        lockedDate = this.getInstanceLockedDate(instance.getInstanceCode());
      }
      return lockedDate;
    } catch (PersistenceException e) {
      throw new ConnectivityServiceException(e.getMessage(), e);
    }
  }
  
  @Override
  public void unlockAllSessions() 
      throws PersistenceException, ConnectivityServiceException {
    this.dao.unlockAllSessions();
  }
  
  @Override
  public Date getInstanceLockedDate(String instanceCode) 
      throws PersistenceException, ConnectivityServiceException {
    return this.dao.getLockedDate(instanceCode);
  }
  
  @Override
  public boolean isInstanceLocked(String instanceCode) 
      throws PersistenceException, ConnectivityServiceException {
    return this.dao.isLocked(instanceCode);
  }
  
  @Override
  public void lockInstance(String instanceCode) 
      throws PersistenceException, ConnectivityServiceException {
    this.dao.lock(instanceCode);
  }
  
  @Override
  public String getInstanceLockedBy(String instanceCode) 
      throws PersistenceException, ConnectivityServiceException {
    return this.dao.lockedBy(instanceCode);
  }
  
  @Override
  public void unlockInstance(String instanceCode) 
      throws PersistenceException, ConnectivityServiceException {
    this.dao.unlock(instanceCode);
  }
    
  @Override
  public AuditInfo getInstanceAuditInfo(String instanceCode) 
    throws ConnectivityServiceException {
    try {
      return this.dao.getAuditInfo(instanceCode);
    } catch (PersistenceException e) {
      throw new ConnectivityServiceException(e.getMessage(), e);
    }
  }
  
  /**
   * Credentials are deleted before the DAO record because that step reads the record for its
   * policy and adapter. Failures in credential or metadata cleanup are logged. A DAO failure
   * propagates and skips the metadata removal.
   */
  @Override
  public void deleteApplicationInstanceByCode(String instanceCode) 
      throws PersistenceException {
    try {
      if (this.useCSF) {
        this.deleteCredentialsFromCredentialStore(instanceCode);   
      }
    } catch (ConnectivityServiceException e) {
      ConnectivityServiceContext sc = 
          ConnectivityServiceContextHolder.getContext();
      Logger logger = sc.getLogger();
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
    this.dao.deleteApplicationByInstanceCode(instanceCode);
    try {
      this.deleteDownloadedMetadata(instanceCode);
    }
    catch(Exception e) {
      ConnectivityServiceContext sc =
              ConnectivityServiceContextHolder.getContext();
      Logger logger = sc.getLogger();
      logger.log(Level.SEVERE, e.getMessage(), e);
    }


  }
  
  @Override
  public void unlockAllInstances() 
      throws PersistenceException, ConnectivityServiceException {
    this.dao.unlockAllInstances();
  }
  
  @Override
  public boolean hasApplicationInstances() 
    throws PersistenceException, ConnectivityServiceException {
    return this.dao.hasApplicationInstances();
  }
  
  @Override
  public LockInfo getInstanceLockInfo(String instanceCode) 
    throws PersistenceException, ConnectivityServiceException {
    return this.dao.getLockInfo(instanceCode);
  }
  
  /**
   * Returns null when the key was never cached or its entry has been collected.
   */
  @Override
  public Attachment getCachedAttachment(String attachmentKey) 
      throws ConnectivityServiceException {
    return attachmentCache.get(attachmentKey);
  }
  
  @Override
  public void setCachedAttachment(String key, Attachment attachment) {
    ApplicationInstancesServiceImpl.attachmentCache.put(key, attachment);
  }
  
  /**
   * Non-CUSTOM policies return the factory's definitions after NLS tokens are converted on that
   * list. CUSTOM returns only the CREDENTIALS-group definitions of the named application type. A
   * persistence failure is wrapped with both the policy and the connector name in the message.
   */
  @Override
  public List<PropertyDefinition> getSecurityPolicyProperties(
      String applicationTypeName, SecurityPolicy securityPolicy) 
          throws ConnectivityServiceException {

    if (securityPolicy != SecurityPolicy.CUSTOM) {
      List<PropertyDefinition> propDefs = 
          SecurityPolicyPropertyDefinitionsFactory.
            getPropertyDefinitions(securityPolicy);
      NLSUtil.convertNLSTokens(propDefs);
      return propDefs;
    } else {
      try {
        ApplicationType at = 
          this.findApplicationTypeByName(applicationTypeName);
          List<PropertyDefinition> defs = at.getConnectionInfo();
          
        //Only return credential properties
        List<PropertyDefinition> credentialDefs = 
            new ArrayList<PropertyDefinition>();
        for (PropertyDefinition def : defs) {
          if (def.getPropertyGroup() == PropertyGroup.CREDENTIALS) {
            credentialDefs.add(def);
          }
        }
        return credentialDefs; 
      } catch (PersistenceException e) {
        throw new ConnectivityServiceException("Error getting properties for security policy " +
          securityPolicy + " and connector name " + applicationTypeName, e);
      }
    }    
  }
  
  /**
   * Chooses the store from the adapter plugin config for the instance's type reference. A
   * ConnectivityServiceException is rethrown as CloudAdapterException, which the signature shows
   * needs no throws clause.
   */
  private String getStoreToUse(ApplicationInstance instance) {
    
    ConnectivityServiceContext serviceContext = 
        ConnectivityServiceContextHolder.getContext();
    ConnectivityServiceFactory serviceFactory = 
      new ConnectivityServiceFactory(serviceContext);
    try {
      AdapterRegistrationService adapterRegistrationService = 
          serviceFactory.getAdapterRegistrationService();
      
      AdapterPluginConfig adapterConfig = 
          adapterRegistrationService.findAdapterPluginConfig(instance.getApplicationTypeRef());
      if (adapterConfig != null && adapterConfig.isManagedSecurity()) {
        return OWSM_STORE;
      }
    } catch (ConnectivityServiceException e) {
      throw new CloudAdapterException(e.getMessage(), e);
    }
    return DEFAULT_STORE;
  }
}
