/*
 * Stand-in for the messaging client (outside code): raised when a queue to delete does not exist.
 */
package oracle.cloud.messaging.common;

import oracle.cloud.messaging.MessagingException;

public class DestinationNotFoundException extends MessagingException {

    public DestinationNotFoundException(String message) {
        super(message);
    }
}
