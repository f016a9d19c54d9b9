/*
 * Stand-in for the adapter plug-in API (outside code): the definition of one connection property,
 * as a plug-in declares it in its cloud-adapter.xml. Two definitions are equal when their property
 * names are equal.
 */
package oracle.tip.tools.ide.adapters.cloud.api.connection;

import java.util.Objects;

public class PropertyDefinition {

    private String propertyName;
    private String displayName;
    private String propertyDescription;
    private boolean required;
    private PropertyGroup propertyGroup;

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPropertyDescription() {
        return propertyDescription;
    }

    public void setPropertyDescription(String propertyDescription) {
        this.propertyDescription = propertyDescription;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public PropertyGroup getPropertyGroup() {
        return propertyGroup;
    }

    public void setPropertyGroup(PropertyGroup propertyGroup) {
        this.propertyGroup = propertyGroup;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PropertyDefinition
            && Objects.equals(propertyName, ((PropertyDefinition) other).propertyName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(propertyName);
    }
}
