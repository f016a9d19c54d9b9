/*
 * Stand-in for the messaging client (outside code): raised when a queue to create already exists.
 */
package oracle.cloud.messaging.common;

import oracle.cloud.messaging.MessagingException;

public class DestinationExistsException extends MessagingException {

    public DestinationExistsException(String message) {
        super(message);
    }
}
