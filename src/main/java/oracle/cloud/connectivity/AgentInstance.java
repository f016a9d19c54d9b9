/*
 * A JAXB root-element bean holding an agent's id, its name and the agent definition it belongs to,
 * all as strings with plain getters and setters.
 */
package oracle.cloud.connectivity;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One on-premises agent, registered under an agent definition.
 */
@XmlRootElement
public class AgentInstance {

    private String id;
    private String name;
    /**
     * Holds the definition's id as a string, not an object; instances are listed per definition by
     * string equality.
     */
    private String agentDefinition;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAgentDefinition() {
        return agentDefinition;
    }

    public void setAgentDefinition(String agentDefinition) {
        this.agentDefinition = agentDefinition;
    }
}
