/*
 * A JAXB root-element bean holding an agent definition's id, name, description and status as plain
 * strings. Each field has a getter and setter, and none of them checks its value.
 */
package oracle.cloud.connectivity;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Definition of an on-premises agent group; agent instances register under it.
 */
@XmlRootElement
public class AgentDefinition {

    /**
     * The id is given by the caller, not generated, and creating a definition with an id that is
     * already stored raises PersistenceException; the example uses one string as both id and name.
     */
    private String id;
    private String name;
    private String description;
    private String status;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
