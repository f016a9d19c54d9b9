package oracle.cloud.connectivity.services;

/**
 * Progress of the last metadata download of a connection: its state, when it started and ended
 * (milliseconds) and the message of the error it ended with.
 */
public class MetadataDownloadStatus {

    private CloudMetadataCacheService.DOWNLOAD_STATE downloadState;
    private long downloadStarted;
    private long downloadEnded;
    private String downloadErrorMessage;

    public CloudMetadataCacheService.DOWNLOAD_STATE getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(CloudMetadataCacheService.DOWNLOAD_STATE downloadState) {
        this.downloadState = downloadState;
    }

    public long getDownloadStarted() {
        return downloadStarted;
    }

    public void setDownloadStarted(long downloadStarted) {
        this.downloadStarted = downloadStarted;
    }

    public long getDownloadEnded() {
        return downloadEnded;
    }

    public void setDownloadEnded(long downloadEnded) {
        this.downloadEnded = downloadEnded;
    }

    public String getDownloadErrorMessage() {
        return downloadErrorMessage;
    }

    public void setDownloadErrorMessage(String downloadErrorMessage) {
        this.downloadErrorMessage = downloadErrorMessage;
    }
}
