package oracle.cloud.connectivity.services;

import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.ConnectivityServiceContextHolder;

/**
 * Creates the manager that runs a metadata download worker.
 */
public class MetadataDownloadManagerFactory {

    /**
     * The worker runs on a new background thread, unless the current service context's object
     * CloudMetadataCacheService.USE_BACKGROUND_DOWNLOADER is Boolean.FALSE: then it runs in the
     * calling thread as a FOREGROUND_THREAD.
     */
    public static MetadataDownloadManager createMetadataDownloadManager(final String key,
                                                                        final MetadataDownloadWorker worker) {
        ConnectivityServiceContext serviceContext = ConnectivityServiceContextHolder.getContext();
        Object useBackground = serviceContext != null
            ? serviceContext.getContextObject(CloudMetadataCacheService.USE_BACKGROUND_DOWNLOADER) : null;

        if (Boolean.FALSE.equals(useBackground)) {
            worker.setThreadType(MetadataDownloadWorker.FOREGROUND_THREAD);
            return new MetadataDownloadManager() {
                @Override
                public void download() {
                    worker.run();
                }
            };
        }
        return new MetadataDownloadManager() {
            @Override
            public void download() {
                new Thread(worker, "MetadataDownload-" + key).start();
            }
        };
    }
}
