package oracle.cloud.connectivity;

/**
 * Image format of an application icon.
 */
public enum AppIconType {
    PNG
}
