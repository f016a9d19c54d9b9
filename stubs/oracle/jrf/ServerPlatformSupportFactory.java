/*
 * Stand-in for the server platform layer (outside code): gives the platform support of the
 * running server.
 */
package oracle.jrf;

public class ServerPlatformSupportFactory {

    public static ServerPlatformSupport getInstance() {
        return new ServerPlatformSupport();
    }
}
