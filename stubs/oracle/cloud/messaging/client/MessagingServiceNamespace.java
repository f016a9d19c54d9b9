/*
 * Stand-in for the messaging client (outside code): the namespace, named by the server URL, that
 * queues live in.
 */
package oracle.cloud.messaging.client;

public class MessagingServiceNamespace {

    private final String uri;

    public MessagingServiceNamespace(String uri) {
        this.uri = uri;
    }

    String getUri() {
        return uri;
    }
}
