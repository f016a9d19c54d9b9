package oracle.cloud.connectivity.rest;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The agent interface version, as AgentInfoResource answers it, with the status of the lookup.
 */
@XmlRootElement
public class AgentInfoResourceBean {

    private String infoRetrievalStatus;
    private String version;

    public String getInfoRetrievalStatus() {
        return infoRetrievalStatus;
    }

    public void setInfoRetrievalStatus(String infoRetrievalStatus) {
        this.infoRetrievalStatus = infoRetrievalStatus;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
