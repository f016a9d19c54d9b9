/*
 * Stand-in for the adapter plug-in API (outside code): the checked exception of the plug-in API.
 */
package oracle.tip.tools.ide.adapters.cloud.api.plugin;

public class CloudApplicationAdapterException extends Exception {

    private static final long serialVersionUID = 1L;

    public CloudApplicationAdapterException(String message) {
        super(message);
    }

    public CloudApplicationAdapterException(String message, Throwable cause) {
        super(message, cause);
    }
}
