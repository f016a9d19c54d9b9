/*
 * A JAXB root-element bean describing one application type. It holds identity and labels, the
 * connection properties a connection needs as PropertyDefinition entries, the default and
 * supported security policies, message exchange patterns as InvocationStyle values, an integration
 * role, icons and two flags. It has no logic: the setters store values exactly as given, so
 * lower-casing and the uniqueness of names are left to the code that stores the type.
 */
package oracle.cloud.connectivity;

import java.util.List;
import javax.xml.bind.annotation.XmlRootElement;
import oracle.tip.tools.ide.adapters.cloud.api.connection.PropertyDefinition;
import oracle.tip.tools.ide.adapters.cloud.api.model.InvocationStyle;

/**
 * An application that connections can be made to, registered from an adapter plug-in.
 * Names are unique and kept lower-cased by the service.
 */
@XmlRootElement
public class ApplicationType {

    /**
     * The persistence layer assigns the id on create, while the name is the key for lookup, update
     * and removal by name.
     */
    private String id;
    /**
     * The DAO matches names exactly, so a lookup must pass the stored lower-cased form.
     */
    private String name;
    private String displayName;
    private String description;
    private String vendor;
    private String revision;
    /**
     * This is only text: SecurityPolicyPropertyDefinitionsFactory returns an empty list for
     * CUSTOM, as it does for NONE, and adds username and password only for BASIC_AUTH.
     */
    private String customSecurityPolicyDescription;
    /**
     * These are the type's own connection properties; a policy's credential properties come
     * separately from SecurityPolicyPropertyDefinitionsFactory.
     */
    private List<PropertyDefinition> connectionInfo;
    /**
     * This is set independently of supportedSecurityPolicies, and the bean itself does not tie the
     * default to that list.
     */
    private SecurityPolicy defaultSecurityPolicy;
    private List<SecurityPolicy> supportedSecurityPolicies;
    private List<InvocationStyle> supportedMEPs;
    /**
     * SOURCE, TARGET or SOURCE_AND_TARGET, or null when unset.
     */
    private IntegrationRole integrationRole;
    private String callbackBaseURL;
    private AppIconSet iconSet;
    /**
     * Primitive booleans default to false, so a type read without these flags counts as not
     * on-premise and as not requiring NXSD.
     */
    private boolean onPremise;
    /**
     * A plain string that this bean neither resolves nor checks.
     */
    private String supportedEndpointsLocation;
    private boolean nxsdRequired;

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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public String getCustomSecurityPolicyDescription() {
        return customSecurityPolicyDescription;
    }

    public void setCustomSecurityPolicyDescription(String customSecurityPolicyDescription) {
        this.customSecurityPolicyDescription = customSecurityPolicyDescription;
    }

    public List<PropertyDefinition> getConnectionInfo() {
        return connectionInfo;
    }

    public void setConnectionInfo(List<PropertyDefinition> connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public SecurityPolicy getDefaultSecurityPolicy() {
        return defaultSecurityPolicy;
    }

    public void setDefaultSecurityPolicy(SecurityPolicy defaultSecurityPolicy) {
        this.defaultSecurityPolicy = defaultSecurityPolicy;
    }

    public List<SecurityPolicy> getSupportedSecurityPolicies() {
        return supportedSecurityPolicies;
    }

    public void setSupportedSecurityPolicies(List<SecurityPolicy> supportedSecurityPolicies) {
        this.supportedSecurityPolicies = supportedSecurityPolicies;
    }

    public List<InvocationStyle> getSupportedMEPs() {
        return supportedMEPs;
    }

    public void setSupportedMEPs(List<InvocationStyle> supportedMEPs) {
        this.supportedMEPs = supportedMEPs;
    }

    public IntegrationRole getIntegrationRole() {
        return integrationRole;
    }

    public void setIntegrationRole(IntegrationRole integrationRole) {
        this.integrationRole = integrationRole;
    }

    public String getCallbackBaseURL() {
        return callbackBaseURL;
    }

    public void setCallbackBaseURL(String callbackBaseURL) {
        this.callbackBaseURL = callbackBaseURL;
    }

    public AppIconSet getIconSet() {
        return iconSet;
    }

    public void setIconSet(AppIconSet iconSet) {
        this.iconSet = iconSet;
    }

    public boolean isOnPremise() {
        return onPremise;
    }

    public void setOnPremise(boolean onPremise) {
        this.onPremise = onPremise;
    }

    public String getSupportedEndpointsLocation() {
        return supportedEndpointsLocation;
    }

    public void setSupportedEndpointsLocation(String supportedEndpointsLocation) {
        this.supportedEndpointsLocation = supportedEndpointsLocation;
    }

    public boolean isNxsdRequired() {
        return nxsdRequired;
    }

    public void setNxsdRequired(boolean nxsdRequired) {
        this.nxsdRequired = nxsdRequired;
    }
}
