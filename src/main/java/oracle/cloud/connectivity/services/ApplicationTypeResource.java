/*
 * Serves the REST listing of all application types and the lookup of one type by name, as JSON or
 * XML. Each request gets a fresh ApplicationTypesService through getService, which first makes
 * sure the current thread carries a service context, then builds a ConnectivityServiceFactory on
 * it. Persistence failures and factory failures alike become an internal-server-error response
 * from ApplicationInstanceResource.error, which is thrown rather than returned.
 */
package oracle.cloud.connectivity.services;

import java.util.List;
import java.util.Locale;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import oracle.cloud.connectivity.ApplicationType;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.ConnectivityServiceContextHolder;
import oracle.cloud.connectivity.persistence.PersistenceException;

/**
 * Lists the registered application types, with their NLS tokens converted.
 */
@Path(ServiceConstants.CURRENT_VERSION + "/" + ServiceConstants.APPLICATION_TYPES_PATH)
public class ApplicationTypeResource {

    @Context
    UriInfo uriInfo;

    @GET
    @Produces({"application/json", "application/xml"})
    public List<ApplicationType> getApplicationTypes() {
        try {
            // A new service is built for every request, so no state is kept between calls.
            return getService().findAllApplicationTypes();
        } catch (PersistenceException e) {
            throw ApplicationInstanceResource.error(Response.Status.INTERNAL_SERVER_ERROR, e);
        }
    }

    /**
     * @return the type, or null (an empty answer) when no type has that name
     */
    @GET
    @Path("{name}")
    @Produces({"application/json", "application/xml"})
    public ApplicationType getApplicationType(@PathParam("name") String name) {
        try {
            return getService().findApplicationTypeByName(name);
        } catch (PersistenceException e) {
            throw ApplicationInstanceResource.error(Response.Status.INTERNAL_SERVER_ERROR, e);
        }
    }

    private ApplicationTypesService getService() {
        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
        // With no context on the thread, a default one named "ApplicationTypes" with the JVM's
        // default locale is made.
        if (serviceContext == null) {
            serviceContext = new ConnectivityServiceContext("ApplicationTypes", Locale.getDefault());
        }
        // Storing the context on the holder lets later calls on the same thread reuse it instead
        // of building another.
        ConnectivityServiceContextHolder.setContext(serviceContext);

        try {
            return new ConnectivityServiceFactory(serviceContext).getApplicationTypesService();
        } catch (ConnectivityServiceException e) {
            throw ApplicationInstanceResource.error(Response.Status.INTERNAL_SERVER_ERROR, e);
        }
    }
}
