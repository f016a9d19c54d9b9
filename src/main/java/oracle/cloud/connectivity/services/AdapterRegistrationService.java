package oracle.cloud.connectivity.services;

import java.util.List;

import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginConfig;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterFactory;

public interface AdapterRegistrationService {
	
	/***
	 * Scans and returns the available adapter layer plugins 
	 * @return {@link List} of {@link AdapterPluginConfig}
	 * @throws ConnectivityServiceException - The service related exceptions <br> 
	 *  
	 */
   public List<AdapterPluginConfig> scanAdapters() throws ConnectivityServiceException;
   
   /***
	 * Registers the available adapter layer plugins into the connectivity registry
	 * @throws ConnectivityServiceException - The service related exceptions
	 * 
	 */
   public void registerAdapters() throws ConnectivityServiceException;
   
   /**
    * Returns a list of all {@link CloudApplicationAdapterFactory} that are currently registered
    * with the Adapter Registry
    * @return List of {@link CloudApplicationAdapterFactory} objects
    */
   public List<CloudApplicationAdapterFactory> findAllAdapterFactories() throws ConnectivityServiceException;
   
   /**
    * Find an Adapter plugin factory from the registry based on the application type name.
    * @param appType Application Type name
    * @return {@link CloudApplicationAdapterFactory}
    */
   @Deprecated
   public CloudApplicationAdapterFactory findAdapterFactoryByApplicationType(String appType)
			throws ConnectivityServiceException;

   /**
    * Find By Adapter plugin factory from registry based on just Application name
    */
   public CloudApplicationAdapterFactory findAdapterFactoryByApplicationName(String applicationName)
           throws ConnectivityServiceException;
   
   public CloudApplicationAdapterFactory findAdapterFactoryByPluginID(String pluginId)
           throws ConnectivityServiceException;
   
   public List<String> getRegisteredPluginIDs();
   
   public AdapterPluginConfig findAdapterPluginConfig(String pluginId)
           throws ConnectivityServiceException;
   
   /**
    * @return true if adapters have been registered yet.
    */
   public boolean isAdaptersRegistered();
   
   public void reset() throws ConnectivityServiceException;
   
   /**
    * Register a single adapter plugin with the runtime
    */
   public String registerAdapter(final AdapterPluginConfig pluginConfig) throws ConnectivityServiceException;
}
