package oracle.cloud.connectivity.services;

import oracle.cloud.connectivity.ApplicationInstance;
import oracle.tip.tools.ide.adapters.cloud.api.service.MetadataCacheService;

/**
 * Provides operations to manage metadata cache on a cloud instance
 */
public interface CloudMetadataCacheService extends MetadataCacheService {

    // pre-defined key for use by service implementation facilitating
    // use of background thread for downloading the metadata
    String USE_BACKGROUND_DOWNLOADER = "useBackgroundDownloader";

    /**
     * Starts fetching metadata for the connection; progress is read back through
     * getMetadataDownloadState or getMetadataDownloadStatus.
     */
    void
    downloadMetadata(ApplicationInstance applicationInstance)
        throws ConnectivityServiceException;

    DOWNLOAD_STATE
    getMetadataDownloadState(ApplicationInstance applicationInstance) throws ConnectivityServiceException;

    boolean
    removeMetadata(String metadataRef) throws ConnectivityServiceException;

    /**
     * Progress of the refresh is reported through the observer.
     */
    void
    refreshMetadata(ApplicationInstance applicationInstance,
                    MetadataDownloadStateObserver observer) throws ConnectivityServiceException;

    /**
     * Checks if metadta caching is supported for a connection instance
     * @return true if metadata caching is supported, otherwise false
     */
    boolean
    hasMetadataCachingSupport(ApplicationInstance applicationInstance) throws ConnectivityServiceException;

    /**
     * Return current download status for given key
     * @param applicationInstance model corresponding to connection
     * @return current download status
     */
    MetadataDownloadStatus getMetadataDownloadStatus(ApplicationInstance applicationInstance) throws ConnectivityServiceException;
    /**
     * Represents the description of the metadata download state
     */
    enum DOWNLOAD_STATE {
        /**
         * No download has begun for the connection.
         */
        NOT_STARTED,
        IN_PROGRESS,
        /**
         * The download ended with an error.
         */
        DOWNLOAD_ERROR,
        COMPLETE,
    }

    /**
     * Empties the whole metadata cache, not only one connection's entries.
     */
    void
    clearCache() throws ConnectivityServiceException;

}
