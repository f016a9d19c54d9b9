/*
 * Registers the JAX-RS resources for the REST API. getClasses lists resource classes for the
 * runtime to instantiate itself, while getSingletons supplies ready-made instances. Both return
 * new HashSets, so the order in which entries are added has no effect.
 */
package oracle.cloud.connectivity.services;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

import oracle.cloud.connectivity.rest.AgentInfoResource;
import oracle.cloud.connectivity.rest.AgentInstanceResource;
import oracle.cloud.connectivity.rest.OMSInfoResource;

/**
 * Application to host the rest APIs
 *
 */
public class RESTApplication extends Application {

	/**
	 * Adding resources to the app
	 */
	@Override
	public Set<Class<?>> getClasses() {
		Set<Class<?>> classes = new HashSet<Class<?>>();
		classes.add(ApplicationTypeResource.class);
		classes.add(ApplicationInstanceResource.class);
		classes.add(AgentInstanceResource.class);
		classes.add(AgentInfoResource.class);
		classes.add(OMSInfoResource.class);
		return classes;
	}
	
	public Set<Object> getSingletons() {
        // Each call builds new instances. AdapterRegistrationResource is registered only here, as
        // an instance, and is not listed in getClasses.
        Set<Object> singletons = new HashSet<Object>();
        singletons.add(new AdapterRegistrationResource());   
        singletons.add(new AgentInstanceResource()); 
        singletons.add(new AgentInfoResource());
        singletons.add(new OMSInfoResource());
        
        return singletons;
 }
	
}
