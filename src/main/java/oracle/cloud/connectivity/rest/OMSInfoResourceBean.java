package oracle.cloud.connectivity.rest;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The messaging server (OMS) URL and credentials an agent connects with, as OMSInfoResource
 * answers them, with the status of the lookup and, on failure, its message.
 */
@XmlRootElement
public class OMSInfoResourceBean {

    private String retrievalStatus;
    private String message;
    private String omsUrl;
    private String userName;
    private String password;

    public String getRetrievalStatus() {
        return retrievalStatus;
    }

    public void setRetrievalStatus(String retrievalStatus) {
        this.retrievalStatus = retrievalStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOMSUrl() {
        return omsUrl;
    }

    public void setOMSUrl(String omsUrl) {
        this.omsUrl = omsUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
