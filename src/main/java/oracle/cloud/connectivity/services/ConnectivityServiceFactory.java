package oracle.cloud.connectivity.services;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import oracle.cloud.connectivity.ApplicationInstance;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.ConnectivityServiceContextHolder;

/**
 * Factory class for generating a connectivity service.
 * It is responsible for creating a service proxy for invoking the 
 * corresponding service implementation.
 * 
 */
public class ConnectivityServiceFactory {
    private ConnectivityServiceContext context;
    /**
     * Proxies are cached per factory instance, keyed by interface name, and discovery proxies also by
     * instance code. A new factory creates new service instances.
     */
    private Map<String, Object> proxyMap = new HashMap<String, Object>();

    public ConnectivityServiceFactory(ConnectivityServiceContext context) {
        this.context = context;
    }
    
    /**
     * Creates a service proxy for the given Connectivity Service 
     */
    @SuppressWarnings("unchecked") // for implClass 
    private <T> T getServiceProxy(Class<T> intf, Class implClass) throws ConnectivityServiceException {       
        // The context is set on the holder before any service is created, so constructors run with
        // this factory's context.
        ConnectivityServiceContextHolder.setContext(context);        
        T service = (T) proxyMap.get(intf.getName());
        if(service == null) {
                try {
                    service = createProxy(intf, implClass);
                } catch (Exception e) {
                    throw new ConnectivityServiceException(e.getMessage(), e);
                }
            proxyMap.put(intf.getName(), service);            
        }
        return service;
    }
    
    public WSDLRegenerationService getWSDLRegenerationRegService() throws ConnectivityServiceException {
        return getServiceProxy(WSDLRegenerationService.class, WSDLRegenerationServiceImpl.class);
    }
    
    public AdapterRegistrationService getAdapterRegistrationService() throws ConnectivityServiceException{
        return getServiceProxy(AdapterRegistrationService.class, AdapterRegistrationServiceImpl.class);
    }  
    
    public ApplicationTypesService getApplicationTypesService() throws ConnectivityServiceException{
        return getServiceProxy(ApplicationTypesService.class, ApplicationTypesServiceImpl.class);
    }
    
    public ApplicationInstancesService getApplicationInstanceService() throws ConnectivityServiceException{
        return getServiceProxy(ApplicationInstancesService.class, ApplicationInstancesServiceImpl.class);
    }
    
    public AgentDefinitionService getAgentDefinitionService() throws ConnectivityServiceException{
        return getServiceProxy(AgentDefinitionService.class, AgentDefinitionServiceImpl.class);
    }
    
    public AgentInstanceService getAgentInstanceService() throws ConnectivityServiceException{
        return getServiceProxy(AgentInstanceService.class, AgentInstanceServiceImpl.class);
    }
    
    public CredentialStoreService getCredentialStoreService() throws ConnectivityServiceException{
        return getServiceProxy(CredentialStoreService.class, CredentialStoreServiceImpl.class );
    }

    /**
     * Gets discovery service based on the specified application instance code.
     * 
     * @param applicationInstanceID - the application instance code.
     */
    @SuppressWarnings("unchecked") // for tmpService    
    @Deprecated    
    public DiscoveryService getDiscoveryService(String applicationInstanceID) throws ConnectivityServiceException {

        // The discovery proxy is cached per instance ID.
        ConnectivityServiceContextHolder.setContext(context);        
        DiscoveryService service = (DiscoveryService) proxyMap.get(DiscoveryService.class.getName() + "/" + applicationInstanceID);
        
        if(service == null) {
            DiscoveryService tmpService = DiscoveryServiceFactory.getDiscoveryService(applicationInstanceID);
            try {
                service = createProxy(DiscoveryService.class, tmpService);
            } catch (Exception e) {
                throw new ConnectivityServiceException(e.getMessage(), e);                
            }
            proxyMap.put(DiscoveryService.class.getName() + "/" + applicationInstanceID, service);            
        }
        return service;
    }    
    
    /**
     * Gets discovery service based on the specified application instance.
     * 
     * @param instance - the application instance
     */
    @SuppressWarnings("unchecked") // for tmpService
    public DiscoveryService getDiscoveryService(ApplicationInstance instance) throws ConnectivityServiceException {

        // Unlike the deprecated variant, a new discovery proxy is always built. It replaces the
        // entry cached for the instance's code, so the String variant afterwards returns the proxy
        // for the last instance with that code passed here.
        ConnectivityServiceContextHolder.setContext(context);        
        DiscoveryService service = null;
            DiscoveryService tmpService =
                DiscoveryServiceFactory.getDiscoveryService(instance);
            try {
                service = createProxy(DiscoveryService.class, tmpService);
            } catch (Exception e) {
                throw new ConnectivityServiceException(e.getMessage(), e);                
            }
            proxyMap.put(DiscoveryService.class.getName() + "/" + instance.getInstanceCode(), service);            
        return service;
    }    
    
    public ActivationService getActivationService() throws ConnectivityServiceException {
        return getServiceProxy(ActivationService.class, ActivationServiceImpl.class );
    }

    public CloudMetadataCacheService getCloudMetadataCacheService() throws ConnectivityServiceException {
        return getServiceProxy(CloudMetadataCacheService.class, CloudMetadataCacheServiceImpl.class);
    }
    
    /**
     * Creates a proxy of this class to perform the following before 
     * invoking the corresponsing method of the service:     
     * 1. Setting the context
     */
    @SuppressWarnings("unchecked")    
    private <T> T createProxy(Class<T> proxyClass, Class instanceClass) throws Exception {        
        // The implementation class needs an accessible no-arg constructor. Failures are wrapped in
        // ConnectivityServiceException by the callers.
        T proxyObject = (T) instanceClass.newInstance();
        return createProxy(proxyClass, proxyObject);
    }
    
    /**
     * Creates a proxy of this class to perform the following before 
     * invoking the corresponsing method of the service:     
     * 1. Setting the context
     */
    @SuppressWarnings("unchecked")    
    private <T> T createProxy(Class<T> proxyClass, Object proxyObject) throws Exception {        
        ConnectivityServiceInvocationHandler handler = new ConnectivityServiceInvocationHandler(proxyObject);
        // The proxy implements only the given interface. Calls are possible only through that
        // interface, not through the implementation class.
        return (T) Proxy.newProxyInstance(proxyClass.getClassLoader(), new Class[] {proxyClass}, handler);
    }    
    
    private class ConnectivityServiceInvocationHandler <T> implements InvocationHandler {
        private T target;

        public ConnectivityServiceInvocationHandler(T target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // Every call re-applies this factory's context on the holder before delegating. A
                // service called later, from any thread, therefore sees the context of the factory
                // that made it.
                ConnectivityServiceContextHolder.setContext(context);
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                // The reflective wrapper is unwrapped, so callers receive the service's own
                // exception, such as ConnectivityServiceException.
                throw e.getCause();
            }
        }
    }    

}
