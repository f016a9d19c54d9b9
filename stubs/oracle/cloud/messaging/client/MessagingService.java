/*
 * Stand-in for the messaging client (outside code): creates and deletes queues of one namespace
 * of the in-memory messaging server.
 */
package oracle.cloud.messaging.client;

import java.util.Set;

import oracle.cloud.messaging.MessagingException;
import oracle.cloud.messaging.common.DestinationExistsException;
import oracle.cloud.messaging.common.DestinationNotFoundException;

public class MessagingService {

    private final Set<String> queues;

    MessagingService(Set<String> queues) {
        this.queues = queues;
    }

    /**
     * @throws DestinationExistsException when the queue already exists
     */
    public void createQueue(String name) throws MessagingException {
        if (!queues.add(name)) {
            throw new DestinationExistsException("Queue already exists: " + name);
        }
    }

    /**
     * @throws DestinationNotFoundException when the queue does not exist
     */
    public void deleteQueue(String name) throws MessagingException {
        if (!queues.remove(name)) {
            throw new DestinationNotFoundException("Queue not found: " + name);
        }
    }
}
