/*
 * Stand-in for the server platform layer (outside code): the error a platform query raises.
 */
package oracle.jrf;

public class PortabilityLayerException extends Exception {
}
