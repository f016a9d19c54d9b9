package oracle.cloud.connectivity.services;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import oracle.cloud.connectivity.AdapterIconSet;
import oracle.cloud.connectivity.AppIcon;
import oracle.cloud.connectivity.AppIconSet;
import oracle.cloud.connectivity.AppIconType;
import oracle.cloud.connectivity.ApplicationType;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.ConnectivityServiceContextHolder;
import oracle.cloud.connectivity.IntegrationRole;
import oracle.cloud.connectivity.persistence.PersistenceException;
import oracle.jrf.PortabilityLayerException;
import oracle.jrf.ServerPlatformSupport;
import oracle.jrf.ServerPlatformSupportFactory;
import oracle.tip.tools.ide.adapters.cloud.api.model.InvocationStyle;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.AdapterPluginConfig;
import oracle.tip.tools.ide.adapters.cloud.api.plugin.CloudApplicationAdapterFactory;

/**
 * Default implementation of the AdapterRegistrationService interface.
 */
@SuppressWarnings("rawtypes")
public class AdapterRegistrationServiceImpl implements AdapterRegistrationService {  

	private static final String ADAPTER_PLUGIN_PATH = "cloudadapter";
	
    //Constants
    private static final String UI_PROVIDER_REGISTRY = "oracle.tip.tools.adapters.cloud.api.CloudAdapterProviderRegistry";
    private static final String UI_PROVIDER = "oracle.tip.tools.adapters.cloud.api.CloudAdapterUIProvider";
    private static final String UI_PROVIDER_REGISTRATION_METHOD = "registerProvider";
    private static final String DEFAULT_REVISION = "1.0_b";
    private static final String DEFAULT_ICON_FOLDER = "META-INF/icons";
    private static final String DEFAULT_ICON_FILE_SUFFIX = "png"; 
    private static final String LARGE_ICON_SUFFIX = "large"; 
    private static final String MEDIUM_ICON_SUFFIX = "medium"; 
    private static final String SMALL_ICON_SUFFIX = "small";  

    /**
     * Service used to register Application Type Definitions in the Connectivity Metadata Repository.
     */
    private ApplicationTypesService applicationTypesService;

    //Static variables used for holding reference to cloud adapter configurations and caches by plug-in ID
    private static Map<String, CloudApplicationAdapterFactory> registeredAdapters =
        new HashMap<String, CloudApplicationAdapterFactory>();
    /**
     * These caches are static, so all instances share them and reset() clears them for every
     * instance.
     */
    private static Map<String, CloudApplicationAdapterFactory> pluginIDToAdapterMap =
        new HashMap<String, CloudApplicationAdapterFactory>();
    private static Map<String, AdapterPluginConfig> pluginIDToConfigMap =
        new HashMap<String, AdapterPluginConfig>();

    private static boolean adaptersRegistered = false;

    private static JAXBContext context;
    /**
     * This logger is static, so each constructor reassigns it for all instances.
     */
    private static Logger logger;
    
    static {
        try {
            // One JAXBContext serves all calls. Each loadConfig creates its own Unmarshaller,
            // since an Unmarshaller is not thread-safe.
            context = JAXBContext.newInstance(AdapterPluginConfig.class);

        } catch (JAXBException e) {
            // On failure, context stays null, and both loadConfig methods use it.
            e.printStackTrace();
        }
    }  

    /**
     * Icons are looked up generically by plug-in ID. There are 12 icon IDs,
     * and each of these is available in 3 sizes and 3 colors.
     */
	private static final String icon_context_root = "ics-adapter-bootstrap";
	private static final String icon_images_root = "images";
	/**
	 * Entry i here selects row i of icon_images. The two arrays must keep the same order and
	 * length.
	 */
	private static final String icon_pids[] = { "default", "eloqua", "rightnow",
			"osc", "oms", "cpq", "hcm", "erp", "soap", "rest", "ftp", 
			"onpremise"};
	private static int MAX_ICONS = 9;
	/**
	 * Each row holds nine file names in the column order that loadIcons relies on: three sizes in
	 * the default color, then three white, then three gray.
	 */
	private String icon_images[][] = {
	// default icons
			{ "GenericCloud_32.png", "GenericCloud_46.png",
					"GenericCloud_92.png", "GenericCloud_w_32.png",
					"GenericCloud_w_46.png", "GenericCloud_w_92.png",
					"GenericCloud_g_32.png", "GenericCloud_g_46.png",
					"GenericCloud_g_92.png" },
			{ "marketing_32.png", "marketing_46.png", "marketing_92.png",
					"marketing_w_32.png", "marketing_w_46.png",
					"marketing_w_92.png", "marketing_g_32.png",
					"marketing_g_46.png", "marketing_g_92.png" },
			{ "cust-service-support_32.png", "cust-service-support_46.png",
					"cust-service-support_92.png", "cust-service-support_w_32.png",
					"cust-service-support_w_46.png",
					"cust-service-support_w_92.png", "cust-service-support_g_32.png",
					"cust-service-support_g_46.png",
					"cust-service-support_g_92.png" },
			{ "sales_32.png", "sales_46.png", "sales_92.png", "sales_w_32.png",
					"sales_w_46.png", "sales_w_92.png", "sales_g_32.png",
					"sales_g_46.png", "sales_g_92.png" },
			{ "messaging_32.png", "messaging_46.png", "messaging_92.png",
					"messaging_w_32.png", "messaging_w_46.png",
					"messaging_w_92.png", "messaging_g_32.png",
					"messaging_g_46.png", "messaging_g_92.png" },
			{ "cpq_32.png", "cpq_46.png", "cpq_92.png", "cpq_w_32.png",
					"cpq_w_46.png", "cpq_w_92.png", "cpq_g_32.png",
					"cpq_g_46.png", "cpq_g_92.png" },
			{ "hcm_32.png", "hcm_46.png", "hcm_92.png", "hcm_w_32.png",
					"hcm_w_46.png", "hcm_w_92.png", "hcm_g_32.png",
					"hcm_g_46.png", "hcm_g_92.png" },
			{ "erp_32.png", "erp_46.png", "erp_92.png", "erp_w_32.png",
					"erp_w_46.png", "erp_w_92.png", "erp_g_32.png",
					"erp_g_46.png", "erp_g_92.png" },
			{ "wssoap_32.png", "wssoap_46.png", "wssoap_92.png", "wssoap_w_32.png",
					"wssoap_w_46.png", "wssoap_w_92.png", "wssoap_g_32.png",
					"wssoap_g_46.png", "wssoap_g_92.png" },
			{ "rest_32.png", "rest_46.png", "rest_92.png", "rest_w_32.png",
					"rest_w_46.png", "rest_w_92.png", "rest_g_32.png",
					"rest_g_46.png", "rest_g_92.png" },
			{ "ftp_32.png", "ftp_46.png", "ftp_92.png", "ftp_w_32.png",
					"ftp_w_46.png", "ftp_w_92.png", "ftp_g_32.png",
					"ftp_g_46.png", "ftp_g_92.png" },
			{ "OnPremise_32.png", "OnPremise_46.png", "OnPremise_92.png", "OnPremise_w_32.png",
					"OnPremise_w_46.png", "OnPremise_w_92.png", "OnPremise_g_32.png",
					"OnPremise_g_46.png", "OnPremise_g_92.png" } };	


    public AdapterRegistrationServiceImpl() throws ConnectivityServiceException {

		/*
		 * Get or check we have a context. We also check to see if we have a
		 * logger.
		 */
		ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
		// Reuses the context already held and takes its logger.
		if (serviceContext != null) {
			logger = serviceContext.getLogger();
		} else {
			// No context yet; create and register one
			serviceContext = new ConnectivityServiceContext();
			// The new context is stored in the holder so that registerAdapter later sees the same
			// one.
			ConnectivityServiceContextHolder.setContext(serviceContext);
		}
		// This covers both a missing context and a context without a logger.
		if (logger == null) {
			logger = Logger.getLogger("oracle.soa.adapter.cloud");
		}

		initializeApplicationType(serviceContext);
	}

	/**
	 * Helper method used to initialize the ApplicationType service.
	 * 
	 * @param serviceContext
	 * @throws ConnectivityServiceException
	 */
	private void initializeApplicationType(ConnectivityServiceContext serviceContext)
			throws ConnectivityServiceException {
		ConnectivityServiceFactory factory = new ConnectivityServiceFactory(
				serviceContext);
		applicationTypesService = factory.getApplicationTypesService();
	}

	/*
     * Register (and update) the information associated with the adapter.
     * @param config - The {@link AdapterPluginConfig} associated with the
     *         current PluginConfiguration.
     */
    @Override
    public String registerAdapter(AdapterPluginConfig config)
	            throws ConnectivityServiceException {
	
	    try {
	
	        ConnectivityServiceContext serviceContext =
	            ConnectivityServiceContextHolder.getContext();
	        // The flag stays FALSE on the shared context after this method returns. Without a
	        // context, no flag is set.
	        if (serviceContext != null) {
	            /*
	             * turn off NLS tokenization.
	             */
	            serviceContext.setContextObject(ServiceConstants.CONVERT_NLS_TOKEN, Boolean.FALSE);
	        }
	
	        String applicationName = config.getAdapterName();
	        //applicationName is the pluginID of the Cloud Adapter plug-in. It is
	        //used as a key in the plug-in caches and to look up the ApplicationType
	        //and its icons.
	        
	        if (applicationName == null || applicationName.trim().length() == 0) {
	            throw new ConnectivityServiceException("Null or empty applicationName found!");
	        }
	        // All cache keys are lowercase, and the find methods lowercase their argument to
	        // match. "Eloqua" and "eloqua" are treated as the same plug-in.
	        applicationName = applicationName.toLowerCase();
	
	        //If we found the config for this plug-in ID and isOnPremise has
	        //not changed, there is nothing to do and we can just return.
	        AdapterPluginConfig cachedPlugin =  pluginIDToConfigMap.get(applicationName);
	        // A repeat registration is skipped only when the lowercased ID is cached and
	        // isOnPremise matches. If isOnPremise changed, the call falls through and updates the
	        // stored ApplicationType from the new config.
	        if (cachedPlugin != null && 
	        	cachedPlugin.isOnPremise() == config.isOnPremise()) {
	            logger.info("A cloud adapter plugin with plugin ID " + applicationName+ 
	            		" has already been registered. The duplicate adapter will not be registered.");               
	            
	            //Return the existing ApplicationType ID for this plug-in ID
	            ApplicationType type = applicationTypesService.findApplicationTypeByName(applicationName);
	            return type.getId();
	        }

	        logger.info("Attempting to register adapter for application " + applicationName);
	
	        //Figure out whether the application already exists in the config framework
	        //If we find an existing application type we will update the existing one 
	        //with this adapter's information.
	        ApplicationType type = applicationTypesService.findApplicationTypeByName(applicationName);
	        if (type == null) {
	            logger.info("No application " + applicationName + " found in config framework. Creating new entry.");
	        } else {
	            logger.info("Application already registered with name " + applicationName+" will be used with adapter");
	        }
	
	
			// The ApplicationType is persisted before the factory class is loaded and before the
			// config is cached at the end. If a later step throws, the stored type remains, and
			// the next call for this plug-in ID finds it and updates it instead of creating a new
			// one.
			String applicationID = null;
	
			if (type == null) {
	            logger.info("No existing ApplicationType found for "+ applicationName);
	            applicationID = registerNewAdapter(config);
				
	        } else {
	        	logger.info("ApplicationType found for "+ applicationName + " with ID "+type.getId());
	        	
				applicationID = type.getId();
				updateApplicationType(type, config);
	        }
	
	        //Look up the factory class defined in the plug-in definition in the config file
	        //and load the class so that we can store it for future use.
	        
			addAdapterFactory(applicationName, config);
	
			//Register the adapter plug-in's UI provider under the plug-in ID
			//to be able to access the plug-in's artifacts later.
			String uiProviderClass = config.getWebUIProviderClass();
			if (uiProviderClass != null) {
				logger.info("UIProviderClass "+ uiProviderClass + " found for adapter "+applicationName);
				registerUIProviderClass(uiProviderClass, applicationName);
			}
	
			//Cache the plug-in configuration

	        pluginIDToConfigMap.put(applicationName, config);	        

			return applicationID;
	    } catch (Exception e) {
	        // Every failure, including the empty-name check above, reaches the caller as a
	        // ConnectivityServiceException carrying the original message.
	        throw new ConnectivityServiceException(e.getMessage(), e);
	    }
	}

	/**
	 * Update the ApplicationType using the configuration information provided in
	 * the plug-in.
	 * @param type - Existing ApplicationType to be used for update
	 * @param config - AdapterPluginConfig used to update the ApplicationType
	 */
	private void updateApplicationType(ApplicationType type, AdapterPluginConfig config) throws PersistenceException {
	    type.setName(config.getAdapterName().toLowerCase());
	
	    //Other configurable fields may have changed and may be updated.
	    type.setConnectionInfo(config.getPropertyDefinitions());
	    type.setDefaultSecurityPolicy(config.getDefaultSecurityPolicy());
	    type.setSupportedMEPs(config.getSupportedMEPs());
	    setIntegrationRole(type, config.getSupportedMEPs());
	    type.setCallbackBaseURL(config.getCallbackBaseURL());
	    type.setVendor(config.getVendor());
	    type.setSupportedSecurityPolicies(config.getSupportedSecurityPolicy());
	    type.setDisplayName(config.getDisplayName());
	    type.setDescription(config.getDescription());
	    setRevision(type, config.getPluginVersion());
	    // Icons are resolved from type.getName(), so setName above must run first.
	    setAdapterIcons(type, config.getAdapterIcons());
	    type.setOnPremise(config.isOnPremise());
	    type.setSupportedEndpointsLocation(config.getSupportedEndpointsLocation());
	    type.setNxsdRequired(config.isNxsdRequired());
	    applicationTypesService.updateApplicationType(type);
	}

    /**
     * Instantiate a new AdapterRegistrationServiceImpl
     * 
     * @param applicationTypesService - Service used to register ApplicationTypes
     */
	@Deprecated
    public AdapterRegistrationServiceImpl(ApplicationTypesService applicationTypesService) {
        // This constructor neither reads nor creates a service context. It replaces the shared
        // static logger with one named after this class.
        logger = Logger.getLogger(AdapterRegistrationServiceImpl.class.getName());
        this.applicationTypesService = applicationTypesService;
    }

    /**
     * Scan the runtime looking for cloud adapter plugin deployments.
     * @return List<AdapterPluginConfig> - List of all adapter plugins available
     * in this run time
     */
    @Override
    public List<AdapterPluginConfig> scanAdapters() throws ConnectivityServiceException {

        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        logger.info("Attempting to register adapters with classloader " + loader.toString());

        List<AdapterPluginConfig> adapterConfigs = new ArrayList<AdapterPluginConfig>();
        // Any failure aborts the scan, and no partial list is returned.
        try {
            // Returns every META-INF/cloud-adapter.xml visible to the context class loader, one
            // URL per location that holds it.
            Enumeration<URL> urls = loader.getResources("META-INF/cloud-adapter.xml");
            while (urls.hasMoreElements()) {
                URL u = urls.nextElement();
                String artifactPath = u.toString();
                logger.info("Loading adapter configuration from "+u.toString()); 
                // The descriptor is parsed before the /tmp/ check, so a malformed one under a tmp
                // folder still aborts the whole scan.
                AdapterPluginConfig config = loadConfig(u);

                /*
                 * Descriptors found under a tmp folder are ignored.
                 */
                if (!artifactPath.contains("/tmp/")) {
                	adapterConfigs.add(config);
                }
            }
        } catch (Exception e) {
            throw new ConnectivityServiceException(e.getMessage(), e);
        }

        return adapterConfigs;
    }

    /**
     * Register adapters installed at compile time and preserve adapter
     * configurations in a Map used for lookup for each cloud adapter configured
     * in this runtime.
     * @throws ConnectivityServiceException - If there is a problem registering
     * adapters that is unrecoverable
     */
    @Override
    public void registerAdapters() throws ConnectivityServiceException {

        List<AdapterPluginConfig> adapterConfigs = scanAdapters();

        for (AdapterPluginConfig config : adapterConfigs) {
            try {
                registerAdapter(config);
            } catch (Exception e) {
                // A failing plug-in is logged and skipped so the others still register. The full
                // stack trace is logged only at FINER.
                logger.info("Error registering cloud adapter plugin: "+config.getAdapterName()+". Error: "+e.getMessage());
                if(logger.isLoggable(Level.FINER)) {
                    logger.log(Level.FINER, e.getMessage(), e);                    
                }
            }
        }

        // This flag is set even when some plug-ins failed. A failure in scanAdapters propagates
        // before this line and leaves the flag as it was.
        adaptersRegistered = true;
    }

    /**
     * Scan the common components home for cloud adapter plugins and pass the
     * detected configurations on for registration.
     * @throws ConnectivityServiceException - Thrown if there are problems reading
     * detected adapter plugins
     */
    private void registerAdapterPlugins() throws ConnectivityServiceException {
        try {

            ServerPlatformSupport platform = ServerPlatformSupportFactory.getInstance();
            String lookupPath = platform.getCommonComponentsHome();

            // With no common components home there is nothing to scan.
            if (lookupPath == null) {
                return;
            }

            if (!lookupPath.endsWith(File.separator)) {
                lookupPath = lookupPath + File.separator;
            }
            // With "/" as the separator, "/opt/common" and "/opt/common/" both become
            // "/opt/common/cloudadapter".
            lookupPath = lookupPath + ADAPTER_PLUGIN_PATH;

            logger.info("Looking for adapter plugins in " + lookupPath);
            Map<String, AdapterPluginConfig> pluginConfigs = findConfigsInPath(lookupPath);
            registerAdapterPlugins(lookupPath, pluginConfigs);

        } catch (PortabilityLayerException e) {
            // The exception is printed and not rethrown, so callers see a normal return.
            e.printStackTrace();
        }

    }

    /**
     * Registers the plugins found in the given path. Currently does nothing.
     * @param path - Path where adapters are installed in the runtime
     * @param pluginConfigs - Map of plugin file name to adapter configuration
     */
    private void registerAdapterPlugins(String path, Map<String, AdapterPluginConfig> pluginConfigs) {
    }

    /**
     * Scans path provided for adapter JAR files and reads their plugin configurations.
     * @param lookupPath - The filesystem path that is to be scanned for adapters
     * @return Map<String, AdapterPluginConfig> - Map of plugin file name to configuration
     * @throws ConnectivityServiceException - Thrown on Connectivity Service exceptions
     */
    private Map<String, AdapterPluginConfig> findConfigsInPath(String lookupPath) throws ConnectivityServiceException {
        Map<String, AdapterPluginConfig> pluginMap = new HashMap<String, AdapterPluginConfig>();
        File pluginDir = new File(lookupPath);
        // listFiles returns null when the path is missing or is not a directory, and the result is
        // then an empty map.
        File[] plugins = pluginDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Only regular files qualify. The suffix check ignores case, so "X.JAR" is
                // accepted.
                return pathname.isFile() && pathname.getName().toLowerCase().endsWith(".jar");
            }
        });
        if (plugins != null) {
            for (File plugin : plugins) {
                logger.info("Attempting to extract cloud-adapter.xml from " + plugin.getAbsolutePath());
                AdapterPluginConfig adapterPluginConfig = extractAdapterPluginConfig(plugin);
                // The value is null for a jar without a descriptor. One unreadable jar throws and
                // discards the whole map.
                pluginMap.put(plugin.getName(), adapterPluginConfig);
            }
        }

        return pluginMap;
    }

    /**
     * Extracts the AdapterPluginConfig element from the plugin descriptor provided.
     * @param plugin - the File object representing the jar file that is the plugin deployable
     * @return AdapterPluginConfig - null if the jar contains no cloud-adapter.xml.
     * @throws ConnectivityServiceException - Thrown if there is an issue retrieving
     * the single plugin configuration and it cannot be used as is.
     */
    private AdapterPluginConfig extractAdapterPluginConfig(File plugin) throws ConnectivityServiceException {

        ZipFile jarFile = null;
        try {
            jarFile = new ZipFile(plugin);
            ZipEntry zipEntry = jarFile.getEntry("META-INF/cloud-adapter.xml");
            if (zipEntry != null) {
                //If we found the configuration file
                logger.info("Found cloud-adapter.xml in " + plugin.getAbsolutePath());
                // The stream is consumed here, before the finally block closes the zip file.
                return loadConfig(jarFile.getInputStream(zipEntry));
            } else {
                logger.info("No cloud-adapter.xml found in " + plugin.getAbsolutePath() + ". It will be skipped.");
            }
        } catch (IOException e) {
            throw new ConnectivityServiceException("Error reading jar file " + plugin.getAbsolutePath(), e);
        } catch (JAXBException e) {
            throw new ConnectivityServiceException("Error reading jar file " + plugin.getAbsolutePath(), e);
        } finally {
            // This runs on every path, including the return above. A failure to close is only
            // logged.
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    logger.severe("Cannot close JAR file " + plugin.getAbsolutePath());
                }
            }
        }
        return null;
    }

    private void addAdapterFactory(String applicationName, AdapterPluginConfig config) throws ClassNotFoundException,
                                                                                              InstantiationException,
                                                                                              IllegalAccessException {
        String adapterFactory = config.getAdapterFactoryClassName();

        // Class.forName uses the defining loader of this class, not the context loader that
        // scanAdapters searched, so the factory class must be visible from here. newInstance needs
        // an accessible no-argument constructor.
        Class adapterFactoryClass = Class.forName(adapterFactory);
        CloudApplicationAdapterFactory factory =
            (CloudApplicationAdapterFactory)adapterFactoryClass.newInstance();

        // Both maps always receive the same entry. A later registration under the same ID replaces
        // the factory.
        registeredAdapters.put(applicationName, factory);
        pluginIDToAdapterMap.put(applicationName, factory);
    }

    public ApplicationType getApplicationType(AdapterPluginConfig config) {
        ApplicationType type = new ApplicationType();

        // A null config yields an ApplicationType with no fields set.
        if (config != null) {

            type.setName(config.getAdapterName().toLowerCase());
            type.setConnectionInfo(config.getPropertyDefinitions());
            type.setDefaultSecurityPolicy(config.getDefaultSecurityPolicy());
            // Only this path copies the custom security policy description. updateApplicationType
            // leaves the stored value unchanged.
            type.setCustomSecurityPolicyDescription(config.getCustomSecurityPolicyDescription());
            type.setSupportedMEPs(config.getSupportedMEPs());
            setIntegrationRole(type, config.getSupportedMEPs());
            type.setCallbackBaseURL(config.getCallbackBaseURL());
            type.setVendor(config.getVendor());
            type.setSupportedSecurityPolicies(config.getSupportedSecurityPolicy());
            type.setDisplayName(config.getDisplayName());
            type.setDescription(config.getDescription());
            setRevision(type, config.getPluginVersion());
            // As in updateApplicationType, the name set above is the plug-in ID that loadIcons
            // uses, so it must be set before this call.
            setAdapterIcons(type, config.getAdapterIcons());
			type.setOnPremise(config.isOnPremise());
			type.setNxsdRequired(config.isNxsdRequired());
			type.setSupportedEndpointsLocation(config.getSupportedEndpointsLocation());
        }
        return type;
    }

    /**
     * Register the plug in with the applicationTypesService.
     * @param config - General configuration information retrieved from the 
     * plug-in's adapter configuration
     * @return String applicationID - The ApplicationType's UUID
     * @throws PersistenceException
     */
    private String registerNewAdapter(AdapterPluginConfig config) throws PersistenceException {

    	logger.info("Registering new ApplicationType "+config.getAdapterName().toLowerCase());
    	
        ApplicationType type = getApplicationType(config);

        //Register the new ApplicationType
        String appID = applicationTypesService.createApplicationType(type);
        logger.info("New application created with UUID " + appID);
        
        return appID;
    }

    /**
     * Add an AppIconSet to the ApplicationType based on the configuration information
     * in the plug-in configuration
     * @param type - the ApplicationType to update
     * @param adapterIcons - AdapterIconSet from the plug-in configuration
     */
    private void setAdapterIcons(ApplicationType type, AdapterIconSet adapterIcons) {
        // loadIcons always returns a new set, so the type's icon set is always replaced.
        AppIconSet icons = loadIcons(type.getName(), adapterIcons);
        if (icons != null) {
            type.setIconSet(icons);
        }
    }

    /**
     * Create an AppIconSet for the plug-in ID.
     * @param adapterIcons - AdapterIconSet supplying the icon description
     * @return AppIconSet - The application icons to use for this ApplicationType.
     */
    private AppIconSet loadIcons(String pluginID, AdapterIconSet adapterIcons) {

        // Only the description is taken from the plug-in, and the file names come from
        // icon_images. A null icon set is accepted.
        String description = adapterIcons != null ? adapterIcons.getIconDescription() : null;

        AppIconSet iconSet = new AppIconSet();

		// Indexes 0 to 8 select a column of icon_images, so this order must follow each row. The
		// columns run 32, 46 and 92 pixel files in the default color, then the _w_ set, then the
		// _g_ set. Small, medium and large map to 32, 46 and 92.
		iconSet.setSmall(createAppIcon(pluginID, 0, description));
		iconSet.setMedium(createAppIcon(pluginID, 1, description));
		iconSet.setLarge(createAppIcon(pluginID, 2, description));

		iconSet.setSmallMutedWhite(createAppIcon(pluginID, 3, description));
		iconSet.setMediumMutedWhite(createAppIcon(pluginID, 4, description));
		iconSet.setLargeMutedWhite(createAppIcon(pluginID, 5, description));

		iconSet.setSmallMutedGray(createAppIcon(pluginID, 6, description));
		iconSet.setMediumMutedGray(createAppIcon(pluginID, 7, description));
		iconSet.setLargeMutedGray(createAppIcon(pluginID, 8, description));

        return iconSet;
    }


	private AppIcon createAppIcon(String pluginID, int size, String description) {
		AppIcon icon = new AppIcon();
        // Without a description, the plug-in ID is used.
        icon.setDescription(description != null ? description : pluginID);
        icon.setIconURL(getImageUrl(pluginID, size));
		icon.setIconType(AppIconType.PNG);
        return icon;
	}

	private String getImageUrl(String pid, int size){
		int i = 0;
		// Finds the row for pid while ignoring case. An unknown ID falls back to row 0 and the
		// "default" folder. The folder in the URL keeps pid as it was passed, not the icon_pids
		// spelling.
		for(i=0; i < icon_pids.length && ! icon_pids[i].equalsIgnoreCase(pid); i++);
		if(i >= icon_pids.length){
			i = 0;
			pid = icon_pids[0];
		}
		
		// A negative size, or one above MAX_ICONS, is replaced by 0, which is the small icon in
		// the default color.
		if(size < 0 || size > MAX_ICONS){
			size = 0;
		}
		
		// Examples: ("rest", 2) gives "/images/rest/rest_92.png", ("SOAP", 1) gives
		// "/images/SOAP/wssoap_46.png" and ("foo", 0) gives "/images/default/GenericCloud_32.png".
		return "/" + icon_images_root + "/" + pid + "/" + icon_images[i][size];
	}
	/**
     * Set the revision number of the ApplicationType in the Connectivity Metadata Repository.
     * If no revision number is set, the DEFAULT_REVISION is used.
     * @param type - ApplicationType to use for update of revision.
     * @param version - the value to which the Revision field will to be set
     */
    private void setRevision(ApplicationType type, String version) {
        // Only null falls back to DEFAULT_REVISION. An empty version string is kept as it is.
        String revision = version != null ? version : DEFAULT_REVISION;
        type.setRevision(revision);
    }

    /**
     * Determine the IntegrationRole of the adapter plugin and set the associated 
     * IntegrationRole in the ApplicationType.
     * @param type - the ApplicationType used for update
     * @param supportedMEPs - List of supported Message Exchange Patterns referenced
     */
    private void setIntegrationRole(ApplicationType type, List<InvocationStyle> supportedMEPs) {

        List<InvocationStyle> meps = supportedMEPs;

        // A null list counts as request-response only, which gives TARGET. An empty list leaves
        // role null, and null is what gets set on the type.
        if (meps == null) {
            meps = new ArrayList<InvocationStyle>();
            meps.add(InvocationStyle.REQUEST_RESPONSE);
        }

        IntegrationRole role = null;
        // REQUEST_RESPONSE, ASYNCHRONOUS and ONEWAY make the adapter a TARGET. CALLBACK,
        // NOTIFICATION and PUBSUB make it a SOURCE. Seeing both kinds gives SOURCE_AND_TARGET. For
        // example, [REQUEST_RESPONSE, CALLBACK] gives TARGET and then SOURCE_AND_TARGET.
        for (InvocationStyle mep : meps) {
            switch (mep) {
            case ASYNCHRONOUS:
                role = role == null || role.equals(IntegrationRole.TARGET) ? IntegrationRole.TARGET :
                        IntegrationRole.SOURCE_AND_TARGET;
                break;
            case REQUEST_RESPONSE:
                role = role == null || role.equals(IntegrationRole.TARGET) ? IntegrationRole.TARGET :
                        IntegrationRole.SOURCE_AND_TARGET;
                break;
            case ONEWAY:
                role = role == null || role.equals(IntegrationRole.TARGET) ? IntegrationRole.TARGET :
                        IntegrationRole.SOURCE_AND_TARGET;
                break;
            case CALLBACK:
                role = role == null || role.equals(IntegrationRole.SOURCE) ? IntegrationRole.SOURCE :
                        IntegrationRole.SOURCE_AND_TARGET;
                break;
            case NOTIFICATION:
                role = role == null || role.equals(IntegrationRole.SOURCE) ? IntegrationRole.SOURCE :
                        IntegrationRole.SOURCE_AND_TARGET;
                break;
            case PUBSUB:
                role = role == null || role.equals(IntegrationRole.SOURCE) ? IntegrationRole.SOURCE :
                        IntegrationRole.SOURCE_AND_TARGET;
                break;
            default:
                // Any other style sets TARGET outright, replacing a SOURCE found earlier.
                role = IntegrationRole.TARGET;
                break;

            }

            // Later styles cannot change SOURCE_AND_TARGET, so the loop stops here.
            if (role.equals(IntegrationRole.SOURCE_AND_TARGET)) {
                break;
            }
        }

        type.setIntegrationRole(role);
    }

    /**
     * @param u - URL of the cloud-adapter.xml (adapter plugin configuration file)
     * @return AdapterPluginConfig - Adapter plugin configuration from XML descriptor
     * @throws JAXBException - Thrown if there are problems binding the bean at the URL provided
     */
    public AdapterPluginConfig loadConfig(URL u) throws JAXBException {
        Unmarshaller unmarshaller = context.createUnmarshaller();
        return (AdapterPluginConfig)unmarshaller.unmarshal(u);
    }

    /**
     * @param is - InputStream used to get the cloud-adapter.xml file.
     * @return AdapterPluginConfig - Adapter plugin configuration from XML descriptor
     * @throws JAXBException - Thrown if there are problems binding the bean at the input stream provided
     */
    public static AdapterPluginConfig loadConfig(InputStream is) throws JAXBException {
        Unmarshaller unmarshaller = context.createUnmarshaller();
        return (AdapterPluginConfig)unmarshaller.unmarshal(is);
    }

    private void registerUIProviderClass(String providerClass, String providerName) {
        //Use reflection to avoid a dependency on the static UI
        //registry.
        try {
            logger.info("Attempting to register UI class "+providerClass+" with ApplicationType name "+providerName);
            Class uiProviderClass = Class.forName(UI_PROVIDER);
            Class providerToRegister = Class.forName(providerClass);

            Class providerRegistry = Class.forName(UI_PROVIDER_REGISTRY);
            Method registryInstanceMethod = providerRegistry.getMethod("get");
            Object registryInstance = registryInstanceMethod.invoke(null);

            // The parameter type passed here is the CloudAdapterUIProvider interface, because
            // getMethod needs the declared parameter types exactly. The registry instance comes
            // from its static get().
            Method registrationMethod =
                providerRegistry.getMethod(UI_PROVIDER_REGISTRATION_METHOD, String.class, uiProviderClass);
            // The provider class needs an accessible no-argument constructor.
            registrationMethod.invoke(registryInstance, providerName, providerToRegister.newInstance());
            
            logger.info("Completed registration of UI class "+providerClass+" with ApplicationType name "+providerName);
        } catch (Exception e) {
            logger.info("FAILED to register UI class "+providerClass+" with ApplicationType name "+providerName);
            // Failures are logged and swallowed, so a missing UI provider does not stop adapter
            // registration.
            e.printStackTrace();
        }
    }

    @Override
    @Deprecated
	public CloudApplicationAdapterFactory findAdapterFactoryByApplicationType(
			String applicationTypeID) throws ConnectivityServiceException {
		String typeName = null;
		try {
			ApplicationType applicationType = applicationTypesService.findApplicationTypeById(applicationTypeID);
			if(applicationType == null){
				throw new ConnectivityServiceException("No ApplicationType found with ID "+applicationTypeID);
			}			
			typeName = applicationType.getName();
			
		} catch (PersistenceException e) {
			throw new ConnectivityServiceException(e.getMessage(), e);
		}

		// Returns null when no factory was registered under the type's name.
		return registeredAdapters.get(typeName.toLowerCase());
	}

    @Override
    public boolean isAdaptersRegistered() {
        return adaptersRegistered;
    }

	@Override
    public List<CloudApplicationAdapterFactory> findAllAdapterFactories() throws ConnectivityServiceException {
        List<CloudApplicationAdapterFactory> factories =
            new ArrayList<CloudApplicationAdapterFactory>();
        // The factories are copied into a new list, so changes to it do not touch the cache.
        factories.addAll(registeredAdapters.values());

        return factories;
    }

    @Override
    public CloudApplicationAdapterFactory findAdapterFactoryByPluginID(String pluginID) throws ConnectivityServiceException {
        return pluginIDToAdapterMap.get(pluginID.toLowerCase());
    }

	@Override
	public List<String> getRegisteredPluginIDs() {
		// The IDs are copied into a new list, so changes to it do not touch the cache.
		List<String> pluginIDs = new ArrayList<String>();
		pluginIDs.addAll(pluginIDToAdapterMap.keySet());
		return pluginIDs;
	}

    @Override
    public AdapterPluginConfig findAdapterPluginConfig(String pluginID) throws ConnectivityServiceException {        
        return pluginIDToConfigMap.get(pluginID.toLowerCase());
    }
    
    /*
     * (non-Javadoc)
     * @see oracle.cloud.connectivity.services.AdapterRegistrationService#reset()
     */
    @Override
    public void reset() throws ConnectivityServiceException{
        // Stored ApplicationTypes are not deleted. The next registerAdapter for an ID finds its
        // type and updates it.
        pluginIDToConfigMap.clear();
        pluginIDToAdapterMap.clear();
        registeredAdapters.clear();
        
        adaptersRegistered = false;
    }

	@Override
	public CloudApplicationAdapterFactory findAdapterFactoryByApplicationName(
			String applicationName) throws ConnectivityServiceException {
		return registeredAdapters.get(applicationName.toLowerCase());
	}
}
