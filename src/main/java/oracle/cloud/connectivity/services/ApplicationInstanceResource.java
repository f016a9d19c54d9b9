/*
 * Exposes application instances over JAX-RS under the current API version: list, fetch by code,
 * create and delete. Each call first builds the service through getService, which also makes sure
 * a service context is set on the holder. Failures become a WebApplicationException carrying the
 * message as plain text: 400 for a failed create, 500 for the others.
 */
package oracle.cloud.connectivity.services;

import java.util.List;
import java.util.Locale;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import oracle.cloud.connectivity.ApplicationInstance;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.ConnectivityServiceContextHolder;
import oracle.cloud.connectivity.persistence.PersistenceException;

/**
 * Creates, lists and deletes connections (application instances).
 */
@Path(ServiceConstants.CURRENT_VERSION + "/applicationInstances")
public class ApplicationInstanceResource {

    @Context
    UriInfo uriInfo;

    @GET
    @Produces({"application/json", "application/xml"})
    public List<ApplicationInstance> getApplicationInstances() {
        try {
            return getService().findAllApplicationInstances();
        } catch (PersistenceException | ConnectivityServiceException e) {
            throw error(Response.Status.INTERNAL_SERVER_ERROR, e);
        }
    }

    /**
     * @return the connection with its credentials, or null (an empty answer) when no connection
     *         has that code
     */
    @GET
    @Path("{code}")
    @Produces({"application/json", "application/xml"})
    public ApplicationInstance getApplicationInstance(@PathParam("code") String instanceCode) {
        try {
            return getService().findApplicationInstanceByInstanceCode(instanceCode);
        } catch (PersistenceException | ConnectivityServiceException e) {
            throw error(Response.Status.INTERNAL_SERVER_ERROR, e);
        }
    }

    /**
     * Creates the connection; its credentials go to the credential store and its metadata
     * download starts.
     *
     * @return the connection as stored
     */
    @POST
    @Consumes({"application/json", "application/xml"})
    @Produces({"application/json", "application/xml"})
    public ApplicationInstance createApplicationInstance(ApplicationInstance instance) {
        try {
            // The request object itself is returned after the call, so whatever the service set on
            // it appears in the answer; the id string the service returns is dropped.
            getService().createApplicationInstance(instance);
            return instance;
        } catch (PersistenceException | ConnectivityServiceException e) {
            // Every PersistenceException or ConnectivityServiceException from create is answered
            // 400 Bad Request, whatever its reason code.
            throw error(Response.Status.BAD_REQUEST, e);
        }
    }

    @DELETE
    @Path("{code}")
    public void deleteApplicationInstance(@PathParam("code") String instanceCode) {
        try {
            // Only PersistenceException is caught here because the delete declares no other
            // checked exception; a factory failure in getService already arrives as a
            // WebApplicationException.
            getService().deleteApplicationInstanceByCode(instanceCode);
        } catch (PersistenceException e) {
            throw error(Response.Status.INTERNAL_SERVER_ERROR, e);
        }
    }

    private ApplicationInstancesService getService() {
        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
        // A context already on the holder is reused; only when none is set is a default one named
        // "ApplicationInstances" made with the JVM's default locale.
        if (serviceContext == null) {
            serviceContext = new ConnectivityServiceContext("ApplicationInstances", Locale.getDefault());
        }
        // Storing the context on the holder lets code that reads it, such as the file store's
        // audit and lock names, see the same name.
        ConnectivityServiceContextHolder.setContext(serviceContext);

        try {
            // A new factory and service are built on every request. A factory failure becomes a
            // 500 even during create, because the WebApplicationException passes through create's
            // catch unchanged.
            return new ConnectivityServiceFactory(serviceContext).getApplicationInstanceService();
        } catch (ConnectivityServiceException e) {
            throw error(Response.Status.INTERNAL_SERVER_ERROR, e);
        }
    }

    /**
     * Answers a failed call with the given status and the service's message as plain text.
     */
    static WebApplicationException error(Response.Status status, Exception e) {
        // String.valueOf keeps the body non-null: an exception with no message is answered with
        // the text null.
        return new WebApplicationException(e.getMessage(), e,
            Response.status(status).entity(String.valueOf(e.getMessage())).type(MediaType.TEXT_PLAIN).build());
    }
}
