/*
 * Shared string constants for the services: an API version, a resource path segment and a context
 * token name.
 */
package oracle.cloud.connectivity.services;

public interface ServiceConstants {

	//Current API Version
	public static final String CURRENT_VERSION = "1.0.0";

	public static final String APPLICATION_TYPES_PATH = "applicationTypes";

	public static final String CONVERT_NLS_TOKEN = "CONVERT_NLS_TOKEN";

}
