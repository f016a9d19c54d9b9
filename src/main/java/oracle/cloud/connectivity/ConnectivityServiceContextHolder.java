/*
 * Each thread sees only the context it set itself; getContext returns null on a thread that never
 * set one, or after setContext(null).
 */
package oracle.cloud.connectivity;

/**
 * Holds the service context of the current thread.
 */
public class ConnectivityServiceContextHolder {

    private static final ThreadLocal<ConnectivityServiceContext> CONTEXT = new ThreadLocal<ConnectivityServiceContext>();

    public static ConnectivityServiceContext getContext() {
        return CONTEXT.get();
    }

    public static void setContext(ConnectivityServiceContext context) {
        CONTEXT.set(context);
    }
}
