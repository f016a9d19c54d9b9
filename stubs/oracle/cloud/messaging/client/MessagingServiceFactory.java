/*
 * Stand-in for the messaging client (outside code): opens messaging services on an in-memory
 * messaging server. The queues of a namespace are shared by every service opened on it in this
 * JVM.
 */
package oracle.cloud.messaging.client;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import oracle.cloud.messaging.common.Credentials;

public class MessagingServiceFactory {

    private static final MessagingServiceFactory INSTANCE = new MessagingServiceFactory();

    /**
     * Queue names, keyed by namespace URI.
     */
    private final Map<String, Set<String>> queuesByNamespace = new ConcurrentHashMap<String, Set<String>>();

    private MessagingServiceFactory() {
    }

    public static MessagingServiceFactory getInstance() {
        return INSTANCE;
    }

    public MessagingService getMessagingService(MessagingServiceNamespace namespace, Credentials credentials) {
        Set<String> queues = queuesByNamespace.computeIfAbsent(namespace.getUri(),
                                                               uri -> ConcurrentHashMap.<String>newKeySet());
        return new MessagingService(queues);
    }
}
