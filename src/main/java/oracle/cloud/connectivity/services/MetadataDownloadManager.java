package oracle.cloud.connectivity.services;

/**
 * Runs one metadata download.
 */
public interface MetadataDownloadManager {

    void download();
}
