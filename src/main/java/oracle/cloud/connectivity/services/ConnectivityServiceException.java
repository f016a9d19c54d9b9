/*
 * Checked exception thrown by the connectivity services; one constructor keeps the underlying
 * cause, so wrapped failures keep their stack trace.
 */
package oracle.cloud.connectivity.services;

public class ConnectivityServiceException extends Exception {
    
    private static final long serialVersionUID = 1L;

    public ConnectivityServiceException(String message, Throwable cause) {
        super(message, cause);
    }    
    
    public ConnectivityServiceException(String message) {
        super(message);
    }    
}
