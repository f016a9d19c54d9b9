package oracle.cloud.connectivity.services;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.cloud.connectivity.ApplicationInstance;
import oracle.cloud.connectivity.ApplicationType;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.ConnectivityServiceContextHolder;
import oracle.cloud.connectivity.NVPair;
import oracle.cloud.connectivity.SecurityPolicyPropertyDefinitionsFactory;
import oracle.cloud.connectivity.persistence.PersistenceException;
import oracle.tip.tools.ide.adapters.cloud.api.connection.CloudConnection;
import oracle.tip.tools.ide.adapters.cloud.api.connection.PropertyDefinition;
import oracle.tip.tools.ide.adapters.cloud.api.connection.PropertyGroup;
import oracle.tip.tools.ide.adapters.cloud.api.model.CachedModel;
import oracle.tip.tools.ide.adapters.cloud.api.model.CloudApplicationModel;
import oracle.tip.tools.ide.adapters.cloud.api.model.MetadataDownloadHandler;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginContext;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginContextFactory;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterException;
import oracle.tip.tools.ide.adapters.cloud.api.service.AbstractAdapterPluginService;

/**
 * Service that tracks per-instance metadata downloads and serves cached models. All state is
 * static, so every instance of this class shares one cache, one set of download states and one
 * worker set.
 */
public class CloudMetadataCacheServiceImpl
	extends AbstractAdapterPluginService
        implements CloudMetadataCacheService {

	/**
	 * Keyed by instance code, like downloadStateMap and downloadStatusMap.
	 */
	private static volatile CloudMetadataCache metadataCache =
	  new CloudMetadataCache();

	/**
	 * An IN_PROGRESS entry here blocks new download requests for that key. It also drives the
	 * polling loop in getCachedDataModel.
	 */
	private static Map<String, DOWNLOAD_STATE> downloadStateMap =
	  new ConcurrentHashMap<String, DOWNLOAD_STATE>();

	/**
	 * Milliseconds, so the default wait is 300 seconds.
	 */
	private static final int DEFAULT_WAIT_TIMEOUT = 300000;

	private static Set<MetadataDownloadWorker> workerQueue =
	  new HashSet<MetadataDownloadWorker>();

	private static Map<String, MetadataDownloadStatus> downloadStatusMap =
	  new ConcurrentHashMap<String, MetadataDownloadStatus>();

	/**
	 * Connection property names removed by filterAdapterConnectionProperties before the readiness
	 * check. Plugin-specific required properties are counted only against what remains.
	 */
	private static final Set<String> sdkConnectionProperties =
	  new HashSet<String>();

	static {
		sdkConnectionProperties.add("useProxy");
		sdkConnectionProperties.add("httpsProxyHost");
		sdkConnectionProperties.add("httpsProxyPort");
		sdkConnectionProperties.add("proxyHost");
		sdkConnectionProperties.add("proxyPort");
		sdkConnectionProperties.add("onPremise");
		sdkConnectionProperties.add("securityPolicy");
	}

	public CloudMetadataCacheServiceImpl() {

	}

	/**
	 * Method to submit metadata download request.
	 * @param instance - the application instance whose metadata is downloaded
	 * @throws ConnectivityServiceException
	 */
	public void downloadMetadata(ApplicationInstance instance)
	  throws ConnectivityServiceException {
		// The context may be null. In that case the disable flag is not consulted and a null
		// context is passed on.
		ConnectivityServiceContext serviceContext =
		  ConnectivityServiceContextHolder.getContext();

		if (serviceContext != null) {
			String disableCache =
			  (String)serviceContext.getContextObject("disableMetadataCache");
			// parseBoolean ignores case, so "TRUE" also disables downloads. Any other non-null
			// value leaves them enabled.
			if (disableCache != null && Boolean.parseBoolean(disableCache)) {
				// Ignore metadata download request as per client's request.
				return;
			}
		}

		// An instance with no connection properties is ignored silently, with no error.
		List<NVPair> props = instance.getConnectionProperty();
		if (props != null && props.size() > 0) {
			try {
				// Only submit metadata requests if connection properties
				// have been set.
				downloadMetadata(instance, serviceContext, null, false);
			} catch (PersistenceException e) {
				throw new ConnectivityServiceException(e.getMessage(), e);
			}
		}
	}

	private Logger getLogger() {
		ConnectivityServiceContext serviceContext =
		  ConnectivityServiceContextHolder.getContext();
		Logger logger = null;
		if (serviceContext != null) {
			logger = serviceContext.getLogger();
		} else {
			// Fallback logger used when no service context is set on the holder.
			logger = Logger.getLogger("oracle.soa.adapter.cloud");
		}
		return logger;
	}

	private ApplicationType getApplicationType(String typeRef)
	  throws ConnectivityServiceException, PersistenceException {
		ConnectivityServiceContext serviceContext =
		  ConnectivityServiceContextHolder.getContext();
		// With no context, isReadyForDownload sees a null type and reports not ready.
		if (serviceContext == null) {
			return null;
		}

		ConnectivityServiceFactory factory =
			new ConnectivityServiceFactory(serviceContext);
		ApplicationTypesService applicationTypesService =
			factory.getApplicationTypesService();
		return applicationTypesService.findApplicationTypeByName(typeRef);
	}

	/**
	 * Main method to process the metadata download requests.
	 * @param instance
	 * @param serviceContext
	 * @param observer
	 * @param forceDownload
	 * @throws ConnectivityServiceException
	 * @throws PersistenceException
	 */
	private void downloadMetadata(ApplicationInstance instance,
	  ConnectivityServiceContext serviceContext, MetadataDownloadStateObserver observer,
	  boolean forceDownload) throws ConnectivityServiceException,
	  PersistenceException {
		Logger logger = getLogger();

		// Only IN_PROGRESS blocks a request. COMPLETE, DOWNLOAD_ERROR or no state lets a new
		// download start.
		DOWNLOAD_STATE downloadState = getMetadataDownloadState(instance);
		if (downloadState != null &&
		    downloadState ==
		    DOWNLOAD_STATE.IN_PROGRESS) {
			// Do not accept new requests if downloading metadata for this 
			// instance has already been initiated.
			return;
		}

		DiscoveryService discoveryService =
			getDiscoveryService(instance, serviceContext);
		// Plugins that do not handle caching are skipped without any state being recorded.
		if (discoveryService.handlesMetadataCaching()) {

			CachedModel cachedModel =
				metadataCache.getCachedModel(instance.getInstanceCode());

			CloudConnection connection =
			discoveryService.getConnection();

			// Returns quietly when required properties are missing, so callers get no signal
			// beyond an unchanged download state.
			if (isReadyForDownload(connection, instance)) {
				AdapterPluginContext pluginContext;
				try {

					pluginContext =
							AdapterPluginContextFactory.newInstance().createAdapterPluginContext(instance
																								  .getApplicationTypeRef(),
																								 instance
																								 .getInstanceCode(),
																								 null);

				} catch (CloudApplicationAdapterException e) {
					throw new ConnectivityServiceException(e.getMessage(), e);
				}

				// Makes the discovery service's connection available to the plugin's download
				// handler.
				pluginContext.setContextObject("adapterConnection",
											   connection);
				// Download metadata
				MetadataDownloadHandler cacheHandler =
					discoveryService.getCacheDownloadHandler().getMetadataDownloadHandler(pluginContext);

				if (cacheHandler == null) {
					logger.severe("Missing download handler for plugin " +
								  instance.getApplicationTypeRef());
					return;
				}

				boolean cacheDataInvalid = true;
				long lastModified = -1L;
				String cacheSignature = null;

				// A forced refresh keeps the defaults below: data marked invalid, lastModified -1
				// and a null signature. The worker therefore gets no basis for reusing cached
				// data.
				if (!forceDownload) {
					// Metadata cache refresh should download everything.
					// Use standard mechanisms otherwise.

					if (cachedModel != null) {
						// A cachedModelIsInvalid check that passes does not change lastModified.
						// The stored timestamp still goes to the worker.
						lastModified = cachedModel.getLastModified();
						cacheDataInvalid =
								cachedModelIsInvalid(cachedModel, cacheHandler.signatureKeys(),
													 connection.getConnectionProperties());
					}
					// Without signature keys the worker receives a null signature.
					if (cacheHandler.signatureKeys() != null) {
						cacheSignature =
								generateCacheSignature(cacheHandler.signatureKeys(),
													   connection.getConnectionProperties());
					}
				}

                MetadataDownloadWorker downloadWorker =
					new MetadataDownloadWorker(instance.getInstanceCode(), cacheHandler,
											   workerQueue,
											   metadataCache,
											   downloadStateMap,
											   cacheSignature,
                                               lastModified,
												cacheDataInvalid);
				downloadWorker.setObserver(observer);
				downloadWorker.setStatusMap(downloadStatusMap);

				// The worker joins the shared set before download starts, and it is handed that
				// same set.
				workerQueue.add(downloadWorker);
				MetadataDownloadManager downloadManager =
					MetadataDownloadManagerFactory.createMetadataDownloadManager(instance.getInstanceCode(),
																				 downloadWorker);
				downloadManager.download();
			}
		}
	}

	/**
	 * This method is used to determine if the cached model is valid.
	 * This method will check the signature property values for tokens
	 * that are present in the connection properties. If those 
	 * property values do not match the signature in the cached model
	 * the cached model will be considered invalid.
	 * @param cachedModel
	 * @param signatureKeys
	 * @param properties
	 * @return
	 * @throws ConnectivityServiceException
	 */
	private boolean cachedModelIsInvalid(CachedModel cachedModel,
		Set<String> signatureKeys, Properties properties) throws
		ConnectivityServiceException {
		// A null key set or missing model always counts as invalid, and nothing is changed.
		if (signatureKeys == null || cachedModel == null) {
			// No signature keys or no cached model, treat
			// the cached data as invalid.
			return true;
		}

		boolean isInvalid = true;

		String originalSig = cachedModel.getSignature();
		String newSig = generateCacheSignature(signatureKeys, properties);

		// On a missing or mismatched signature, the cached model object is given the new signature
		// but still reported invalid. A second check with the same properties then reports it
		// valid.
		if (originalSig == null) {
			// No signature stored with the cached model yet,
			// so update the signature.
			cachedModel.setSignature(newSig);
		} else if (originalSig.equals(newSig)) {
			// Cache signature matches
			isInvalid = false;
		} else {
			// Signature property values have changed
			// so cache signature needs to be updated.
			cachedModel.setSignature(newSig);
		}

		return isInvalid;
	}

	/**
	 * Generate cache signature using values from the prop keys that
	 * correspond to tokens listed in the signatureKeys parameter.
	 * @param signatureKeys
	 * @param properties
	 * @return
	 * @throws ConnectivityServiceException
	 */
	private String generateCacheSignature(Set<String> signatureKeys,
	  Properties properties) throws ConnectivityServiceException {
		// Property values are joined in the key set's iteration order, and keys with no value are
		// skipped. For keys {user, url} with values "a" and "b", the input is "ab" or "ba". A
		// missing key and an empty value therefore produce the same signature.
		StringBuffer sb = new StringBuffer();
		for (String sigToken : signatureKeys) {

			String prop = properties.getProperty(sigToken);

			if (prop != null) {

				sb.append(prop);
			}
		}
		return ServiceUtils.hashKey(sb.toString());
	}

	/**
	 * Check whether required connection properties have been set.
	 * Required credentials properties will be queried and checked against
	 * connection properties in the cloud connection object for availability
	 * @param connection
	 * @param instance
	 * @return true if connection is ready, and false if it is not.
	 * @throws ConnectivityServiceException
	 * @throws PersistenceException
	 */
	private boolean isReadyForDownload(CloudConnection connection,
								  ApplicationInstance instance) throws
	  ConnectivityServiceException, PersistenceException {
		Properties props = connection.getConnectionProperties();
		ApplicationType applicationType = getApplicationType(instance.getApplicationTypeRef());
		if (applicationType == null) {
			// Application type not found.
			return false;
		}
		if (instance.getSecurityPolicy() == null) {
			// No security policy available yet.
			return false;
		}
		// A property counts as required if it is marked required or belongs to the CREDENTIALS
		// group. This applies to both the application type's definitions and the security policy's
		// definitions.
		List<PropertyDefinition> connectionInfo =
			applicationType.getConnectionInfo();
		Set<String> requiredProperties = new HashSet<String>();

		// First get the list of required properties
		for (PropertyDefinition prop : connectionInfo) {
			if (prop.isRequired() ||
				prop.getPropertyGroup() == PropertyGroup.CREDENTIALS) {
				requiredProperties.add(prop.getPropertyName());
			}
		}
		
		// The policy's definitions are merged into the same set, so a name defined by both is
		// counted once.
		connectionInfo =
			SecurityPolicyPropertyDefinitionsFactory.getPropertyDefinitions(instance
																			.getSecurityPolicy());
		for (PropertyDefinition prop : connectionInfo) {
			if (prop.isRequired() ||
				prop.getPropertyGroup() == PropertyGroup.CREDENTIALS) {
				requiredProperties.add(prop.getPropertyName());
			}
		}

		// Now go thru the connection properties and see which ones are the
		// required properties and if they have been set
		int requiredPropertiesFound = 0;
		// Null or empty input comes back as null, which reaches the else branch and reports not
		// ready.
		props = filterAdapterConnectionProperties(props);
		boolean isReady = true;
		if (props != null && props.size() > 0) {
			for (Object key : props.keySet()) {
				// getProperty returns null for a non-String value. A single such entry, required
				// or not, makes the connection not ready.
				Object val = props.getProperty((String)key);
				if (val == null) {
					isReady = false;
					break;
				}

				if (requiredProperties.contains(key)) {
					requiredPropertiesFound++;
				}
			}

		} else {
			isReady = false;
		}
		// Ready only if every required name is present among the filtered properties. Properties
		// keys are unique, so the count cannot include duplicates.
		return isReady &&
			   requiredPropertiesFound == requiredProperties.size();
	}

    /**
     * Removes connection properties from a set of
     * properties passed to an adapter monitor.
     * These properties are: useProxy, httpsProxyHost, httpsProxyPort,
     * proxyHost, proxyPort, onPremise, securityPolicy.
     * This is so downstream code doesn't need to deal
     * with non-adapter specific properties.
     *
     * @param props
     * @return the filtered properties, or null if none were given
     */
	private Properties filterAdapterConnectionProperties(Properties props) {
		// Returns null rather than an empty set. Callers must handle null.
		if (props == null || props.size() == 0) {
			// No properties to filter
			return null;
		}
		Properties newProperties = new Properties();
		for (Object key : props.keySet()) {
			String propName = (String)key;
			if (sdkConnectionProperties.contains(propName)) {
				continue;
			}
			newProperties.setProperty(propName, props.getProperty(propName));
		}
		return newProperties;
	}

	/**
	 * Get connection properties from application instance.
	 * @param instance
	 * @return
	 */
	private Properties getConnectionProperties(ApplicationInstance instance) {
		Properties props = new Properties();
		List<NVPair> pairs = instance.getConnectionProperty();
		for (NVPair pair : pairs) {
			props.setProperty(pair.getName(), pair.getValue());
		}
		return props;
	}

	/**
	 * Get the DiscoveryService reference.
	 * @param instance
	 * @param serviceContext
	 * @return
	 * @throws ConnectivityServiceException
	 */
	private DiscoveryService getDiscoveryService(ApplicationInstance instance,
			        ConnectivityServiceContext serviceContext) throws ConnectivityServiceException {

	ConnectivityServiceFactory serviceFactory = new ConnectivityServiceFactory(serviceContext);

		return serviceFactory.getDiscoveryService(instance);
	}

	public DOWNLOAD_STATE getMetadataDownloadState(ApplicationInstance instance) throws ConnectivityServiceException {
		return downloadStateMap.get(instance.getInstanceCode());
	}

	/**
	 * Return cached model for the given key.
	 * If wait is set and a download is in progress, waits up to the
	 * default timeout for the download to complete.
	 * Returns null if no data exists in the cache.
	 * @param key
	 * @param wait
	 * @return
	 */
	@Deprecated
	public CloudApplicationModel getCachedModel(String key, boolean wait) {
		return getCachedModel(key, wait, DEFAULT_WAIT_TIMEOUT);
	}

	@Deprecated
	public CloudApplicationModel getCachedModel(String key, boolean wait,
												int waitTimeout) {
		CachedModel model = getCachedDataModel(key, wait, waitTimeout);
		return model != null ? model.getModel() : null;
	}

	/**
	 * Update the cached model associated with the given key.
	 * @param key
	 * @param signatureKeys
	 * @param props
	 * @param newModel
	 */
	public void updateCachedModel(String key, Set<String> signatureKeys, Properties props,
								  CloudApplicationModel newModel) {

		Logger logger = getLogger();

		try {
			if (logger.isLoggable(Level.INFO)) {
				logger.info("Updating cached model for key " + key);
			}

			String cacheSig = generateCacheSignature(signatureKeys, props);
			CachedModel cachedModel =
				new CachedModel(newModel, cacheSig);

			metadataCache.putCachedModel(key, cachedModel);

			if (logger.isLoggable(Level.INFO)) {
				logger.info("DONE updating cached model for key " + key);
			}

			// The state is set after the model is stored. A caller polling in getCachedDataModel
			// that sees COMPLETE then finds the new model in the cache.
			downloadStateMap.put(key, DOWNLOAD_STATE.COMPLETE);
		} catch (ConnectivityServiceException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING,
						   "Error thrown while updating model for key " + key,
						   e);
			}
			// DOWNLOAD_ERROR also ends any wait in getCachedDataModel. That wait then returns
			// whatever model the cache still holds.
			downloadStateMap.put(key, DOWNLOAD_STATE.DOWNLOAD_ERROR);
		}
	}

	/**
	 * Return CachedModel object.
	 * @param key
	 * @param wait
	 * @return
	 */
	public CachedModel getCachedDataModel(String key, boolean wait) {
		return getCachedDataModel(key, wait, DEFAULT_WAIT_TIMEOUT);
	}

	public CachedModel getCachedDataModel(String key, boolean wait,
											 int waitTimeout) {

		Logger logger = getLogger();

		// Without waiting, the cache is read directly and the download state is ignored.
		if (!wait) {
			logger.info("Getting cached model for key " +
					 key + ". NO WAIT.");

            CachedModel model = metadataCache.getCachedModel(key);
			if (model != null) {
				logger.info("Model found for key " + key);
				return model;
			} else {
				logger.info("No model found in cache");
				return null;
			}
		}

		// When waiting and no state is recorded, this returns null even if the cache holds a model
		// for the key.
		if (downloadStateMap.get(key) == null) {
			return null;
		}

		int waitedMillis = 0;
		DOWNLOAD_STATE state = downloadStateMap.get(key);
		logger.info("Waiting on download state COMPLETE for metadata cache " +
			key + ". Current DOWNLOAD_STATE = " + state);
		// Polls once a second until the state leaves IN_PROGRESS or the timeout elapses. With
		// 300000 ms this means at most 300 polls. The check comes after the sleep, so even a
		// timeout of 0 waits one second.
		while (state == DOWNLOAD_STATE.IN_PROGRESS) {
			logger.info("Download of metadata for " +  key + " is still in progress. Waiting ..... (max timeout = " +
					waitTimeout/1000 + " seconds)");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt ends the wait and stays set on the thread.
				logger.info("Cache wait thread sleep interrupted...");
				Thread.currentThread().interrupt();
				break;
			}
			waitedMillis += 1000;

			if (waitedMillis >= waitTimeout) {
				// Wait timeout reached
				break;
			}
			state = downloadStateMap.get(key);
		}
        // The cache is read whatever the final state is. After a timeout or error, an older model
        // may still be returned.
        CachedModel model = metadataCache.getCachedModel(key);
		if (model == null) {
			logger.info("Waited for at least " + waitTimeout/1000 + 
				        " seconds and no cached data was found. Cached data will not be used");
		}
        return model;
	}

	public String getId() {
		return "MetadataCacheService";
	}

	/**
	 * Remove cached entry and its download state.
	 * @param instance
	 * @return
	 */
	public boolean removeMetadata(String instance) throws ConnectivityServiceException {
		boolean removed = metadataCache.removeCachedModel(instance);
		// Clearing the state as well means a later waiting read returns null. It also means a new
		// download request is not blocked.
		downloadStateMap.remove(instance);
        return removed;
	}

	public void refreshMetadata(ApplicationInstance instance, MetadataDownloadStateObserver observer) throws
			ConnectivityServiceException {
		ConnectivityServiceContext serviceContext =
			ConnectivityServiceContextHolder.getContext();

		List<NVPair> props = instance.getConnectionProperty();
		if (props != null && props.size() > 0) {
			try {
				// Only submit metadata requests if connection properties
				// have been set.
				downloadMetadata(instance, serviceContext, observer, true);
			} catch (PersistenceException e) {
				throw new ConnectivityServiceException(e.getMessage(), e);
			}
		}
	}

	public boolean hasMetadataCachingSupport(ApplicationInstance instance) throws
			ConnectivityServiceException {
		ConnectivityServiceContext serviceContext =
			ConnectivityServiceContextHolder.getContext();
		boolean hasCachingSupport = false;
		if (serviceContext != null) {
			
			DiscoveryService discoveryService =
			getDiscoveryService(instance, serviceContext);
			hasCachingSupport = discoveryService.handlesMetadataCaching();
		}
		return hasCachingSupport;
	}

	public MetadataDownloadStatus getMetadataDownloadStatus(ApplicationInstance instance) throws
			ConnectivityServiceException {
		return downloadStatusMap.get(instance.getInstanceCode());
	}

	public void clearCache() throws ConnectivityServiceException {
		metadataCache.clearCache();
		// downloadStatusMap entries are not touched here.
		downloadStateMap.clear();
	}
}
