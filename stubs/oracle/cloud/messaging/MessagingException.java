/*
 * Stand-in for the messaging client (outside code): the error a messaging call raises.
 */
package oracle.cloud.messaging;

public class MessagingException extends Exception {

    public MessagingException(String message) {
        super(message);
    }
}
