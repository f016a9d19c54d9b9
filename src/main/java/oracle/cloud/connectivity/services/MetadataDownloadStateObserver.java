package oracle.cloud.connectivity.services;

/**
 * Told of every state a metadata download passes through.
 */
public interface MetadataDownloadStateObserver {

    /**
     * @param key the instance code the download is for
     */
    void downloadStateChanged(String key, CloudMetadataCacheService.DOWNLOAD_STATE state);
}
