package oracle.cloud.connectivity;

/**
 * Security policies a connection can use to authenticate against an application.
 */
public enum SecurityPolicy {
    NONE,
    BASIC_AUTH,
    CUSTOM
}
