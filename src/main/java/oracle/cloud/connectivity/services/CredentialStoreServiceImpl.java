/*
 * Stores each credential set as a Java properties file, one folder per map under the store
 * folder's credentials directory and one file per key. Reads give null when the file is absent,
 * writes create the map folder first, and I/O failures are wrapped in
 * ConnectivityServiceException.
 */
package oracle.cloud.connectivity.services;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import oracle.cloud.connectivity.SecurityPolicy;
import oracle.cloud.connectivity.persistence.FileStoreDAOFactory;

/**
 * Keeps credentials as properties files in the store folder: credentials/MAP/KEY.properties.
 * The security policy is not needed to find them.
 */
public class CredentialStoreServiceImpl implements CredentialStoreService {

    public CredentialStoreServiceImpl() {
    }

    @Override
    public void createNewCredentialStore(String credMapName) throws ConnectivityServiceException {
        File folder = mapFolder(credMapName);
        // An existing folder is accepted as is; otherwise a false mkdirs, as when a plain file
        // already holds that name, is an error.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new ConnectivityServiceException("Cannot create credential store " + folder);
        }
    }

    @Override
    public Properties getCredentials(String map, String key, SecurityPolicy policy) throws ConnectivityServiceException {
        File file = file(map, key);
        // A missing key gives null rather than empty Properties, so callers can tell absence from
        // an empty set.
        if (!file.isFile()) {
            return null;
        }
        Properties credentials = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            credentials.load(in);
        } catch (IOException e) {
            throw new ConnectivityServiceException(e.getMessage(), e);
        }
        return credentials;
    }

    @Override
    public void setCredentials(String map, String key, Properties credentials, SecurityPolicy policy)
        throws ConnectivityServiceException {
        // The map folder must exist before FileOutputStream opens the file, or opening it would
        // fail for the missing parent.
        createNewCredentialStore(map);
        try (OutputStream out = new FileOutputStream(file(map, key))) {
            // The whole file is rewritten, so keys left out of the new Properties are lost.
            credentials.store(out, null);
        } catch (IOException e) {
            throw new ConnectivityServiceException(e.getMessage(), e);
        }
    }

    @Override
    public void deleteCredentials(String map, String key) throws ConnectivityServiceException {
        // The result of delete is not checked, so deleting a key that has no file does nothing and
        // raises no error.
        file(map, key).delete();
    }

    private File mapFolder(String map) {
        return new File(new File(FileStoreDAOFactory.getStoreFolder(), "credentials"), map);
    }

    private File file(String map, String key) {
        // For example map "db" and key "admin" give the file credentials/db/admin.properties
        // inside the store folder.
        return new File(mapFolder(map), key + ".properties");
    }
}
