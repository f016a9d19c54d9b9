package oracle.cloud.connectivity.rest;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.cloud.connectivity.AgentInstance;

/**
 * An agent instance to register through AgentInstanceResource, answered with the registration
 * status (SUCCESS or FAILURE) and, on failure, its message.
 */
@XmlRootElement
public class AgentInstanceResourceBean extends AgentInstance {

    private String registrationStatus;
    private String message;

    public String getRegistrationStatus() {
        return registrationStatus;
    }

    public void setRegistrationStatus(String registrationStatus) {
        this.registrationStatus = registrationStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
