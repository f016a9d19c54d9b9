/*
 * Stand-in for the adapter plug-in API (outside code): the group a connection property belongs to.
 */
package oracle.tip.tools.ide.adapters.cloud.api.connection;

public enum PropertyGroup {
    CONNECTION,
    CREDENTIALS
}
