/*
 * Stand-in for the messaging client (outside code): a user name and password. The in-memory
 * messaging stand-in does not check them.
 */
package oracle.cloud.messaging.client;

import oracle.cloud.messaging.common.Credentials;

public class MessagingServiceCredentials implements Credentials {

    private final String userName;
    private final String password;

    public MessagingServiceCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }
}
