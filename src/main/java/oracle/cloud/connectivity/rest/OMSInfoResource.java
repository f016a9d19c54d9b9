/*
 * Returns on GET the OMS URL together with a user name and password read from the credential
 * store, as JSON or XML. The URL is read first. Credentials come from the agent CSF key, and only
 * if that read fails from the key named by the property oracle.ics.internal.oms.csf.key. A failure
 * in either step returns a bean with status FAILURE and a message; success fills the URL, user
 * name and password.
 */
package oracle.cloud.connectivity.rest;

import com.oracle.ics.abstraction.api.common.ICSAbstractionException;
import com.oracle.ics.abstraction.api.flow.app.impl.ICSCredentialStore;
import com.oracle.ics.abstraction.api.util.ICSUtils;

import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("/agent/1.0.0/OMSInfo")

public class OMSInfoResource {

    private static Logger logger;

    public OMSInfoResource() {

    }

    @GET
    @Produces({"application/json", "application/xml"})
    public OMSInfoResourceBean getOMSURLAndCredentials() {

        if (logger == null) {
            logger = Logger.getLogger("oracle.soa.adapter.cloud");
        }

        OMSInfoResourceBean omsInfo = new OMSInfoResourceBean();
        // Starts as SUCCESS and is overwritten only on the early-return failure paths.
        omsInfo.setRetrievalStatus("SUCCESS");
        String omsUrl = null;
        try {
            omsUrl = ICSUtils.readOmsUrl();
        } catch (ICSAbstractionException e) {
            omsInfo.setRetrievalStatus("FAILURE");
            logger.info("Unable to get OMS url : " + e.getMessage());
            omsInfo.setMessage("Unable to get OMS url : " + e.getMessage());
            return omsInfo;
        }

        String csfkey = null;

        ICSCredentialStore csfReader = null;
        try {

            // The fallback key is fetched before the agent key is tried, so an exception from this
            // lookup fails the request even when the agent credentials could be read.
            csfkey = ICSUtils.getICSProperty("oracle.ics.internal.oms.csf.key");
            csfReader = new ICSCredentialStore();
            boolean getAgentData = readAgentCsfData(csfReader);
            if (!getAgentData) {
                csfReader.readCSFData(csfkey);
            }
        } catch (ICSAbstractionException e) {
            omsInfo.setRetrievalStatus("FAILURE");
            logger.info("Unable to get OMS Credentials : " + e.getMessage());
            omsInfo.setMessage("Unable to get OMS Credentials : " + e.getMessage());
            return omsInfo;
        }

        omsInfo.setOMSUrl(omsUrl);
        // User name and password come from whichever readCSFData call last succeeded on csfReader.
        omsInfo.setUserName(csfReader.getUserName());
        omsInfo.setPassword(csfReader.getPassword());
        return omsInfo;
    }

    /**
     * Read the user name and password from the CSF with the key:
     * INTEGRATIONSERVICE_AGENT_APPID Used to read agent related credentials at
     * runtime
     */
    private boolean readAgentCsfData(ICSCredentialStore csfReader) {
        // The exception becomes false so that the caller falls back to the other key instead of
        // failing.
        try {
            csfReader.readCSFData("INTEGRATIONSERVICE_AGENT_APPID");
        } catch (ICSAbstractionException e) {
            logger.info("Unable to get Agent Credentials for key INTEGRATIONSERVICE_AGENT_APPID: " + e.getMessage());
            return false;
        }
        return true;
    }


}
