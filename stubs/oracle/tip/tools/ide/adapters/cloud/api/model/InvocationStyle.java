/*
 * Stand-in for the adapter plug-in API (outside code): the message exchange patterns a plug-in
 * supports.
 */
package oracle.tip.tools.ide.adapters.cloud.api.model;

public enum InvocationStyle {
    REQUEST_RESPONSE,
    ASYNCHRONOUS,
    ONEWAY,
    CALLBACK,
    NOTIFICATION,
    PUBSUB
}
