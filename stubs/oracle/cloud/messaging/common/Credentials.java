/*
 * Stand-in for the messaging client (outside code): the credentials a messaging service is
 * opened with.
 */
package oracle.cloud.messaging.common;

public interface Credentials {
}
