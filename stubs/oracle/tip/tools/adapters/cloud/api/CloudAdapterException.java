/*
 * Stand-in for the adapter plug-in API (outside code): the unchecked exception the plug-in API
 * raises.
 */
package oracle.tip.tools.adapters.cloud.api;

public class CloudAdapterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CloudAdapterException(String message, Throwable cause) {
        super(message, cause);
    }
}
