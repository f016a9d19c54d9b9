/*
 * Provisions and removes the messaging queues that an agent definition needs on the OMCS messaging
 * service. The create and delete methods each resolve a service URI and a username/password pair,
 * using getOmcsUri and getOmcsCredentials when the caller passes none. They then open a
 * MessagingService and act on five queues named after the agent definition, in a fixed order. The
 * per-queue helpers tolerate the one exception that means the work is already done, so repeated
 * calls succeed. Every method logs through the logger of the thread's ConnectivityServiceContext
 * when one is set, otherwise through a class-level logger.
 */
package oracle.cloud.connectivity.services.util;

import com.oracle.ics.abstraction.api.common.ICSAbstractionException;
import com.oracle.ics.abstraction.api.flow.app.impl.ICSCredentialStore;
import com.oracle.ics.abstraction.api.util.ICSUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.ConnectivityServiceContextHolder;
import oracle.cloud.connectivity.services.ConnectivityServiceException;
import oracle.cloud.messaging.MessagingException;
import oracle.cloud.messaging.client.MessagingService;
import oracle.cloud.messaging.client.MessagingServiceCredentials;
import oracle.cloud.messaging.client.MessagingServiceFactory;
import oracle.cloud.messaging.client.MessagingServiceNamespace;
import oracle.cloud.messaging.common.Credentials;
import oracle.cloud.messaging.common.DestinationExistsException;
import oracle.cloud.messaging.common.DestinationNotFoundException;

/**
 * Agent utilities
 */
public class AgentUtil {

    /**
     * Getting OMCS Uri
     * @return OMCS Uri
     * @throws ConnectivityServiceException Connectivity service exception
     */
    public static String getOmcsUri() throws ConnectivityServiceException {
        // The context may be absent; getLogger then falls back to the class logger, so no null
        // check is needed here.
        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
        Logger logger = getLogger(serviceContext);

        try {
            // A lookup failure arrives as ICSAbstractionException, which is logged and rewrapped,
            // so callers only handle ConnectivityServiceException with the original as its cause.
            return ICSUtils.readOmsUrl();
        } catch (ICSAbstractionException e) {
            logger.log(Level.SEVERE, "Unable to obtain OMCS Uri", e);
            throw new ConnectivityServiceException(e.getMessage(), e);
        }
    }

    /**
     * Getting OMCS credentials from CSF storage
     * @return OMCS username/password
     * @throws ConnectivityServiceException Connectivity service exception
     */
    public static List<String> getOmcsCredentials() throws ConnectivityServiceException {
        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
        Logger logger = getLogger(serviceContext);

        List<String> credentials = new ArrayList<>();
        try {
            // The property supplies the key passed to readCSFData; the user name and password are
            // read from the store only after that call.
            String csfKey = ICSUtils.getICSProperty("oracle.ics.internal.oms.csf.key");
            ICSCredentialStore store = new ICSCredentialStore();
            store.readCSFData(csfKey);
            // Order matters: index 0 is the user name and index 1 the password, which is how the
            // create and delete methods read the list.
            credentials.add(store.getUserName());
            credentials.add(store.getPassword());
        } catch (ICSAbstractionException e) {
            logger.log(Level.SEVERE, "Unable to obtain OMCS credentials", e);
            throw new ConnectivityServiceException(e.getMessage(), e);
        }

        return credentials;
    }

    /**
     * Create artifacts on OMCS
     * @param omcsUri OMCS Uri
     * @param credentials OMCS username/password
     * @param agentDefinitionName Agent definition name
     * @return true of false
     * @throws ConnectivityServiceException Connectivity service exception
     */
    public static boolean createOmcsAgentArtifacts(String omcsUri, List<String> credentials,
            String agentDefinitionName) throws ConnectivityServiceException {
        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
        Logger logger = getLogger(serviceContext);

        // A null or empty definition name returns false before any URI, credential or messaging
        // call, since every queue name is built from it.
        if (agentDefinitionName == null || agentDefinitionName.isEmpty()) {
            return false;
        }

        MessagingService ms = null;
        try {
            // Missing arguments are looked up here. A failure in either lookup is already a
            // ConnectivityServiceException, so it passes the MessagingException handler below
            // untouched.
            if (omcsUri == null || omcsUri.isEmpty()) {
                omcsUri = getOmcsUri();
            }

            if (credentials == null || credentials.isEmpty()) {
                credentials = getOmcsCredentials();
            }

            MessagingServiceFactory factory = MessagingServiceFactory.getInstance();
            MessagingServiceNamespace ns = new MessagingServiceNamespace(omcsUri);
            // A caller-supplied list must hold at least two entries; a one-element list makes
            // get(1) throw IndexOutOfBoundsException.
            Credentials creds = new MessagingServiceCredentials(credentials.get(0), credentials.get(1));
            ms = factory.getMessagingService(ns, creds);

            // Queue names are the definition name, an underscore and a channel suffix, so
            // definition AGT1 yields AGT1_CPI_SAAS_COMMAND_CHANNEL and so on. Queues are created
            // in this order and the first failure stops the rest, leaving earlier queues in place.
            // Because an existing queue is skipped, rerunning after a partial failure completes
            // the set.
            createDestination(ms, agentDefinitionName + "_" + "CPI_SAAS_COMMAND_CHANNEL");
            createDestination(ms, agentDefinitionName + "_" + "CPI_COMMAND_CHANNEL");
            createDestination(ms, agentDefinitionName + "_" + "CPI_ACTIVATION_CHANNEL");
            createDestination(ms, agentDefinitionName + "_" + "CPI_RUNTIME_CHANNEL");
            createDestination(ms, agentDefinitionName + "_" + "CPI_RUNTIME_REQ_RES_CHANNEL");
        } catch (MessagingException e) {
            logger.log(Level.SEVERE, "Unable to create Agent Omcs artifacts.", e);
            throw new ConnectivityServiceException(e.getMessage(), e);
        } finally {
            ms = null;
        }

        return true;
    }

    /**
     * Create destination on OMCS
     * @param ms MessagingService
     * @param name Destination name
     * @return true or false
     * @throws MessagingException Messaging exception
     */
    private static boolean createDestination(MessagingService ms, String name) throws MessagingException {
        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
        Logger logger = getLogger(serviceContext);

        try {
            ms.createQueue(name);
        } catch (MessagingException e) {
            // DestinationExistsException is only logged at FINEST, so creating an existing queue
            // counts as success; any other messaging error propagates to the caller's handler.
            if (e instanceof DestinationExistsException) {
                logger.log(Level.FINEST, e.getMessage(), e);
            } else {
                throw e;
            }
        }
        // The result is always true; callers detect failure through exceptions, not through this
        // value.
        return true;
    }

    /**
     * Delete OMCS artifacts
     * @param omcsUri OMCS Uri
     * @param credentials OMCS username/password
     * @param agentDefinitionName Agent definition name
     * @return true or false
     * @throws ConnectivityServiceException Connectivity service exception
     */
    public static boolean deleteOmcsAgentArtifacts(String omcsUri, List<String> credentials, String agentDefinitionName)
            throws ConnectivityServiceException {

        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
        Logger logger = getLogger(serviceContext);

        // Same guard as creation: with no name there is no work, and the result is false.
        if (agentDefinitionName == null || agentDefinitionName.isEmpty()) {
            return false;
        }

        MessagingService ms = null;
        try {
            if (omcsUri == null || omcsUri.isEmpty()) {
                omcsUri = getOmcsUri();
            }

            if (credentials == null || credentials.isEmpty()) {
                credentials = getOmcsCredentials();
            }

            MessagingServiceFactory factory = MessagingServiceFactory.getInstance();
            MessagingServiceNamespace ns = new MessagingServiceNamespace(omcsUri);
            Credentials creds = new MessagingServiceCredentials(credentials.get(0), credentials.get(1));
            ms = factory.getMessagingService(ns, creds);

            // Deletes the same five queues in the same order. A missing queue is skipped, so
            // deleting twice, or after a partial creation, still ends with true.
            deleteDestination(ms, agentDefinitionName + "_" + "CPI_SAAS_COMMAND_CHANNEL");
            deleteDestination(ms, agentDefinitionName + "_" + "CPI_COMMAND_CHANNEL");
            deleteDestination(ms, agentDefinitionName + "_" + "CPI_ACTIVATION_CHANNEL");
            deleteDestination(ms, agentDefinitionName + "_" + "CPI_RUNTIME_CHANNEL");
            deleteDestination(ms, agentDefinitionName + "_" + "CPI_RUNTIME_REQ_RES_CHANNEL");
        } catch (MessagingException e) {
            logger.log(Level.SEVERE, "Unable to delete Agent Omcs artifacts.", e);
            throw new ConnectivityServiceException(e.getMessage(), e);
        } finally {
            ms = null;
        }

        return true;
    }

    /**
     * Delete OMCS destination
     * @param ms MessagingService
     * @param name Destination name
     * @return true or false
     * @throws MessagingException Messaging exception
     */
    private static boolean deleteDestination(MessagingService ms, String name) throws MessagingException {
        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
        Logger logger = getLogger(serviceContext);

        try {
            ms.deleteQueue(name);
        } catch (MessagingException e) {
            // DestinationNotFoundException is the tolerated case here, mirroring the existence
            // check in createDestination.
            if (e instanceof DestinationNotFoundException) {
                logger.log(Level.FINEST, e.getMessage(), e);
            } else {
                throw e;
            }
        }
        return true;
    }

    /**
     * Get logger
     *
     * @param serviceContext connectivity service context
     * @return logger
     */
    private static Logger getLogger(ConnectivityServiceContext serviceContext) {
        Logger logger = null;

        // The context's logger is preferred; a null context, or a context without a logger, falls
        // back to a logger named after this class.
        if (serviceContext != null) {
            logger = serviceContext.getLogger();
        }

        if (logger == null) {
            logger = Logger.getLogger(AgentUtil.class.getName());
        }

        return logger;
    }

}
