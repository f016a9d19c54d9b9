/*
 * Stand-in for the adapter plug-in API (outside code): a plug-in's configuration, bound with JAXB
 * to its META-INF/cloud-adapter.xml (root element "cloudAdapter", one child element per field;
 * lists are wrapped: propertyDefinitions/propertyDefinition, supportedSecurityPolicies/
 * securityPolicy, supportedMEPs/mep).
 */
package oracle.tip.tools.ide.adapters.cloud.api.plugin;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.cloud.connectivity.AdapterIconSet;
import oracle.cloud.connectivity.SecurityPolicy;
import oracle.tip.tools.ide.adapters.cloud.api.connection.PropertyDefinition;
import oracle.tip.tools.ide.adapters.cloud.api.model.InvocationStyle;

@XmlRootElement(name = "cloudAdapter")
@XmlAccessorType(XmlAccessType.FIELD)
public class AdapterPluginConfig {
    private String adapterName;
    private String displayName;
    private String description;
    private String vendor;
    private String pluginVersion;
    private String callbackBaseURL;
    private String customSecurityPolicyDescription;
    @XmlElementWrapper(name = "propertyDefinitions")
    @XmlElement(name = "propertyDefinition")
    private List<PropertyDefinition> propertyDefinitions;
    private SecurityPolicy defaultSecurityPolicy;
    @XmlElementWrapper(name = "supportedSecurityPolicies")
    @XmlElement(name = "securityPolicy")
    private List<SecurityPolicy> supportedSecurityPolicy;
    @XmlElementWrapper(name = "supportedMEPs")
    @XmlElement(name = "mep")
    private List<InvocationStyle> supportedMEPs;
    private AdapterIconSet adapterIcons;
    private String supportedEndpointsLocation;
    private boolean onPremise;
    private boolean nxsdRequired;
    private boolean managedSecurity;
    private String resourceBundle;
    private String adapterFactoryClassName;
    private String webUIProviderClass;

    public String getAdapterName() {
        return adapterName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getVendor() {
        return vendor;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public String getCallbackBaseURL() {
        return callbackBaseURL;
    }

    public String getCustomSecurityPolicyDescription() {
        return customSecurityPolicyDescription;
    }

    public List<PropertyDefinition> getPropertyDefinitions() {
        return propertyDefinitions;
    }

    public SecurityPolicy getDefaultSecurityPolicy() {
        return defaultSecurityPolicy;
    }

    public List<SecurityPolicy> getSupportedSecurityPolicy() {
        return supportedSecurityPolicy;
    }

    public List<InvocationStyle> getSupportedMEPs() {
        return supportedMEPs;
    }

    public AdapterIconSet getAdapterIcons() {
        return adapterIcons;
    }

    public String getSupportedEndpointsLocation() {
        return supportedEndpointsLocation;
    }

    public boolean isOnPremise() {
        return onPremise;
    }

    public boolean isNxsdRequired() {
        return nxsdRequired;
    }

    public boolean isManagedSecurity() {
        return managedSecurity;
    }

    public String getResourceBundle() {
        return resourceBundle;
    }

    public String getAdapterFactoryClassName() {
        return adapterFactoryClassName;
    }

    public String getWebUIProviderClass() {
        return webUIProviderClass;
    }
}
