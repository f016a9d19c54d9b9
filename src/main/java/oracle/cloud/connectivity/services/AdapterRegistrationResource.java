package oracle.cloud.connectivity.services;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriInfo;

@Path("/registry/1.0.0/adapterRegistry")
public class AdapterRegistrationResource {

	@Context 
	UriInfo uriInfo;

	private AdapterRegistrationService registrationService;
	private ApplicationTypesService typesService;

	public AdapterRegistrationResource() {
		try {
			this.typesService = new ApplicationTypesServiceImpl();
			this.registrationService = new AdapterRegistrationServiceImpl(this.typesService);
			registrationService.registerAdapters();
		} catch (ConnectivityServiceException e) {
			throw new IllegalStateException(e);
		}
		
	}
	
    @GET
    @Produces("text/html")
    public String getRegisteredAdaptersHTML(){
    	String html = "";
    	return html;
    }
    

}
