/*
 * Answers GET requests with a bean carrying the fixed agent version and status SUCCESS, as JSON or
 * XML.
 */
package oracle.cloud.connectivity.rest;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

@Path("/agent/1.0.0/AgentInfo")
public class AgentInfoResource {
    static final String AGENT_VERSION ="1.0.0";

    public AgentInfoResource() {
    }


    @GET
    @Produces({"application/json", "application/xml"})
    public AgentInfoResourceBean getICSVersion() {

        AgentInfoResourceBean icsInfo = new AgentInfoResourceBean();
        icsInfo.setInfoRetrievalStatus("SUCCESS");
        icsInfo.setVersion(AGENT_VERSION);

        return icsInfo;
    }
}
