/*
 * A JAXB root-element bean for one connection. Apart from getters and setters, its only logic is
 * the attachment check at the end. Its application type and agent definition are each referred to
 * by a string rather than by an object.
 */
package oracle.cloud.connectivity;

import java.util.List;
import java.util.Set;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A connection: an instance of an application type with its connection properties,
 * security policy and attachments. Instance codes are unique.
 */
@XmlRootElement
public class ApplicationInstance {

    /**
     * The persistence layer sets the id on create, while the caller gives the instanceCode; the
     * example reads the id from the same object after calling createApplicationInstance.
     */
    private String id;
    private String instanceCode;
    private String applicationTypeRef;
    private String status;
    private SecurityPolicy securityPolicy;
    private String agentDefinition;
    /**
     * NVPair compares by name only, so contains or remove with new NVPair(name) matches the stored
     * entry whatever its value.
     */
    private List<NVPair> connectionProperty;
    /**
     * Attachment does not override equals or hashCode, so this set tells attachments apart by
     * identity, not by name.
     */
    private Set<Attachment> attachments;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInstanceCode() {
        return instanceCode;
    }

    public void setInstanceCode(String instanceCode) {
        this.instanceCode = instanceCode;
    }

    public String getApplicationTypeRef() {
        return applicationTypeRef;
    }

    public void setApplicationTypeRef(String applicationTypeRef) {
        this.applicationTypeRef = applicationTypeRef;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public SecurityPolicy getSecurityPolicy() {
        return securityPolicy;
    }

    public void setSecurityPolicy(SecurityPolicy securityPolicy) {
        this.securityPolicy = securityPolicy;
    }

    public String getAgentDefinition() {
        return agentDefinition;
    }

    public void setAgentDefinition(String agentDefinition) {
        this.agentDefinition = agentDefinition;
    }

    public List<NVPair> getConnectionProperty() {
        return connectionProperty;
    }

    public void setConnectionProperty(List<NVPair> connectionProperty) {
        this.connectionProperty = connectionProperty;
    }

    public Set<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(Set<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * @return true when the connection has at least one attachment
     */
    public boolean hasAttachments() {
        // A null set and an empty set both count as having no attachments.
        return attachments != null && !attachments.isEmpty();
    }
}
