package oracle.cloud.connectivity;

/**
 * The role an application type can play in an integration.
 */
public enum IntegrationRole {
    SOURCE,
    TARGET,
    SOURCE_AND_TARGET
}
