package oracle.cloud.connectivity;

import java.util.ArrayList;
import java.util.List;

import oracle.tip.tools.ide.adapters.cloud.api.connection.PropertyDefinition;
import oracle.tip.tools.ide.adapters.cloud.api.connection.PropertyGroup;

/**
 * Gives the connection properties a security policy needs. Display names and descriptions are
 * ${nls.KEY} tokens of the base CloudAdapterResourceBundle.
 */
public class SecurityPolicyPropertyDefinitionsFactory {

    /**
     * @return a new list on every call: username and password in the CREDENTIALS group for
     *         BASIC_AUTH, and an empty list for the other policies
     */
    public static List<PropertyDefinition> getPropertyDefinitions(SecurityPolicy policy) {
        List<PropertyDefinition> definitions = new ArrayList<PropertyDefinition>();
        if (policy == SecurityPolicy.BASIC_AUTH) {
            definitions.add(createCredential("username", "USERNAME"));
            definitions.add(createCredential("password", "PASSWORD"));
        }
        return definitions;
    }

    private static PropertyDefinition createCredential(String name, String nlsKey) {
        PropertyDefinition definition = new PropertyDefinition();
        definition.setPropertyName(name);
        definition.setDisplayName("${nls." + nlsKey + "}");
        definition.setPropertyDescription("${nls." + nlsKey + "_DESC}");
        definition.setRequired(true);
        definition.setPropertyGroup(PropertyGroup.CREDENTIALS);
        return definition;
    }
}
