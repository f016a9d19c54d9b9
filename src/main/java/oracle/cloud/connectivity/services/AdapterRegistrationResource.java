/*
 * Registers the adapter plugins each time the resource is constructed and reports any registration
 * error on GET as HTML. A failure is stored rather than thrown, so construction succeeds and each
 * GET then fails with an internal server error. Without an error the response body is empty.
 */
package oracle.cloud.connectivity.services;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/registry/1.0.0/adapterRegistry")
public class AdapterRegistrationResource {

	@Context 
	UriInfo uriInfo;

	private AdapterRegistrationService registrationService;
	private ApplicationTypesService typesService;
	private ConnectivityServiceException registrationError;

	public AdapterRegistrationResource() {
		try {
			this.typesService = new ApplicationTypesServiceImpl();
			this.registrationService = new AdapterRegistrationServiceImpl(this.typesService);
			registrationService.registerAdapters();
		} catch (ConnectivityServiceException e) {
			e.printStackTrace();
			this.registrationError = e;
		}
		
	}
	
    @GET
    @Produces("text/html")
    public String getRegisteredAdaptersHTML(){
    	if (registrationError != null) {
    		throw ApplicationInstanceResource.error(Response.Status.INTERNAL_SERVER_ERROR, registrationError);
    	}
    	String html = "";
    	return html;
    }
    

}
