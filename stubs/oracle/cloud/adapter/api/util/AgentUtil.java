/*
 * Stand-in for the cloud adapter agent API (outside code): gives a plain stand-in for the
 * on-premises agent of an agent definition. It does not reach any agent; it answers from what it
 * is given.
 */
package oracle.cloud.adapter.api.util;

import java.util.Properties;

public class AgentUtil {

    /**
     * @return the agent of the given agent definition
     */
    public static Object createSaasAgent(String agentDefinition) {
        return new SaasAgent(agentDefinition);
    }

    /**
     * The on-premises agent of one agent definition.
     */
    public static class SaasAgent {

        private final String agentDefinition;

        SaasAgent(String agentDefinition) {
            this.agentDefinition = agentDefinition;
        }

        /**
         * @param connectionProperties the connection properties, with the credential map under
         *        "map" and the credential key under "csfkey"
         * @return a text naming the agent definition, map and credential key received
         */
        public String createConnectionInfraOnAgent(Properties connectionProperties) {
            return "Connection infrastructure requested on agent " + agentDefinition + " for map "
                + connectionProperties.getProperty("map") + " and csfkey "
                + connectionProperties.getProperty("csfkey");
        }
    }
}
