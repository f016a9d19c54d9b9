/*
 * Stand-in for the server platform layer (outside code): answers where the platform's common
 * components are installed, taken from the system property "common.components.home".
 */
package oracle.jrf;

public class ServerPlatformSupport {

    /**
     * System property naming the common components home.
     */
    public static final String COMMON_COMPONENTS_HOME_PROPERTY = "common.components.home";

    ServerPlatformSupport() {
    }

    /**
     * @return the common components home, or null when the system property is unset
     */
    public String getCommonComponentsHome() throws PortabilityLayerException {
        return System.getProperty(COMMON_COMPONENTS_HOME_PROPERTY);
    }
}
