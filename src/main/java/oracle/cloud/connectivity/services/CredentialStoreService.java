package oracle.cloud.connectivity.services;

import java.util.Properties;

import oracle.cloud.connectivity.SecurityPolicy;

/**
 * Interface to store and retrieve credentials from the credential store.
 * 
 */
public interface CredentialStoreService {
    /**
     * Creates a new credential store.     
     */    
    public void createNewCredentialStore(String credMapName) throws ConnectivityServiceException;

    /**
     * Gets the credentials associated with the specified map and key strings from the credential store.
     *  
     * @param map - name of the credential store map from which a credentials entry is to be retrieved
     * @param key - name of the credentials entry to be retrieved
     * @param policy - security policy associated with the credentials to be retrieved
     * @return the credentials
     */    
    public Properties getCredentials(String map, String key, SecurityPolicy policy) 
        throws ConnectivityServiceException;

    /**
     * Persists the specified credentials to a credential store with the specified map and key strings.
     *  
     * @param map - name of the credential store map for which a credentials entry is to be persisted
     * @param key - name of the credentials entry to be persisted
     * @param credentials - name-value pairs that represent the credentials to be persisted
     * @param policy - security policy associated with the credentials to be persisted
     */
    public void setCredentials(String map, String key, Properties credentials, SecurityPolicy policy) 
        throws ConnectivityServiceException;

    /**
     * Deletes the specified credentials from the credential store with the specified map and key strings.
     *  
     * @param map - name of the credential store map for which a credentials entry is to be deleted
     * @param key - name of the credentials entry to be deleted
     */    
    public void deleteCredentials(String map, String key) throws ConnectivityServiceException;
}
