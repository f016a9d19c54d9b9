/*
 * Runs one metadata download for a single cache key on a thread. It decides whether the cached
 * model is stale and, if so, downloads a fresh model through the handler and stores it in the
 * shared cache. Progress is reported in three places: the shared downloadStates map, an optional
 * observer, and an optional status map of timestamped records guarded by a lock shared by every
 * worker. Callers construct the worker, set the thread type, observer and status map if wanted,
 * and then run it, since run reads those fields. On every exit path the worker removes itself from
 * the shared worker set.
 */
package oracle.cloud.connectivity.services;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tip.tools.ide.adapters.cloud.api.model.CachedModel;
import oracle.tip.tools.ide.adapters.cloud.api.model.CloudApplicationModel;
import oracle.tip.tools.ide.adapters.cloud.api.model.MetadataDownloadHandler;

/**
 * Connector metadata download worker thread.
 * 
 */
public class MetadataDownloadWorker implements Runnable {

  private final static Logger logger = Logger.getLogger("oracle.soa.adapter.cloud");

  /**
   * Static, so this one lock serialises status-map updates across all worker instances, not just
   * within a single worker.
   */
  private static ReadWriteLock statusLock = new ReentrantReadWriteLock();
  public static final String BACKGROUND_THREAD = "background";
  public static final String FOREGROUND_THREAD = "foreground";

  /**
   * Each worker creates its own CachedModel, fills it during run and hands that same object to the
   * cache.
   */
  private CachedModel model = new CachedModel();
  private MetadataDownloadHandler cacheHandler;
  private CloudMetadataCache cache;
  private Set<MetadataDownloadWorker> workerQueue;
  private String key;
  private Map<String, CloudMetadataCacheService.DOWNLOAD_STATE> downloadStates;
  private String cacheSignature;
  private long lastModified;
  private boolean cacheDataInvalid;
  private MetadataDownloadStateObserver observer;
  /**
   * Only appears in log messages and defaults to background when setThreadType is never called.
   */
  private String threadType = BACKGROUND_THREAD;
  private Map<String, MetadataDownloadStatus> statusMap;

  public MetadataDownloadWorker(String key,
      MetadataDownloadHandler cacheHandler, Set<MetadataDownloadWorker> workerQueue,
      CloudMetadataCache cache, Map<String, CloudMetadataCacheService.DOWNLOAD_STATE> downloadStates, 
      String cacheSignature, long lastModified, boolean cacheDataInvalid) {
    super();
    this.cacheHandler = cacheHandler;
    this.workerQueue = workerQueue;
    this.cache = cache;
    this.key = key;
    this.downloadStates = downloadStates;
    this.cacheSignature = cacheSignature;
    this.cacheDataInvalid = cacheDataInvalid;
    this.lastModified = lastModified;
  }

  public void setThreadType(String threadType) {
    this.threadType = threadType;
  }

  public void setObserver(MetadataDownloadStateObserver observer){
    this.observer = observer;
  }
  
  /**
   * The observer is optional; with none set, state changes are recorded only in the maps.
   */
  private void notifyObserver(CloudMetadataCacheService.DOWNLOAD_STATE state){
    if(observer != null){
      observer.downloadStateChanged(key, state);
    }
  }
  
  /**
   * Does nothing when no status map was set. The first locked block creates a record for an unseen
   * key with the given state. The second stamps the start time for IN_PROGRESS, or the end time
   * for COMPLETE and DOWNLOAD_ERROR, in milliseconds since the epoch. It always overwrites the
   * error message, so passing null clears an earlier one.
   */
  private void updateStatus(CloudMetadataCacheService.DOWNLOAD_STATE state, String errorMessage){
    MetadataDownloadStatus status = null;
    Lock writeLock = statusLock.writeLock();

    if(statusMap != null){
      try{
        writeLock.lock();
        status = statusMap.get(key);
        if(status == null){
          status = new MetadataDownloadStatus();
          status.setDownloadState(state);
          statusMap.put(key, status);
        }
      }finally{
        writeLock.unlock();
      }
      try{
        writeLock.lock();
        if (state == CloudMetadataCacheService.DOWNLOAD_STATE.IN_PROGRESS){
          status.setDownloadState(state);
          status.setDownloadStarted(new Date().getTime());
        }else if(state == CloudMetadataCacheService.DOWNLOAD_STATE.COMPLETE || 
                 state == CloudMetadataCacheService.DOWNLOAD_STATE.DOWNLOAD_ERROR){
          status.setDownloadState(state);
          status.setDownloadEnded(new Date().getTime());
        }
        status.setDownloadErrorMessage(errorMessage);
      }finally{
        writeLock.unlock();
      }
    }
  }
  
  public void run() {
    try {
      downloadStates.put(key, CloudMetadataCacheService.DOWNLOAD_STATE.IN_PROGRESS);
      notifyObserver(CloudMetadataCacheService.DOWNLOAD_STATE.IN_PROGRESS);
      // An invalidated cache forces a download; otherwise a positive lastModified lets the handler
      // decide. For example, cacheDataInvalid false with lastModified 0 skips the download, and
      // the key goes straight to COMPLETE.
      boolean refreshRequired = cacheDataInvalid;
      if(!refreshRequired){
        //drop the cache if the lastModified has been updated compared to cache's lastModified.
        if(this.lastModified > 0){
          refreshRequired = cacheHandler.requiresRefresh(this.lastModified);
        }
      }
      if (logger.isLoggable(Level.INFO)) {
        logger.info("Metadata download thread. Key = " +
            key + " , lastModified = " + lastModified +
            " , cacheDataInvalid = " + cacheDataInvalid +
            " , refresh required = " + refreshRequired +
            " , DOWNLOAD_STATE = " + downloadStates.get(key));
      }
      if (refreshRequired) {
        logger.info("Downloading metadata for " + key + " in " + threadType + " ...");
        // The status record is touched only when a download actually happens, so up-to-date keys
        // leave the status map unchanged.
        this.updateStatus(CloudMetadataCacheService.DOWNLOAD_STATE.IN_PROGRESS, null);
        CloudApplicationModel cam = cacheHandler.downloadMetadata();
        logger.info("Metadata download for " + key + " complete. Updating cache....");
        // set the model to be cached
        model.setModel(cam);
        // The stored timestamp is the time of this download, not the lastModified value passed to
        // the constructor.
        model.setLastModified(new Date().getTime());
        model.setSignature(cacheSignature);
        // cache the model
        cache.putCachedModel(key, model);
      } else {
        if (logger.isLoggable(Level.INFO)) {
          logger.info("Metadata for " + key + " is up to date. No refresh required");
        }
      }
      downloadStates.put(key, CloudMetadataCacheService.DOWNLOAD_STATE.COMPLETE);
      notifyObserver(CloudMetadataCacheService.DOWNLOAD_STATE.COMPLETE);
      if (refreshRequired){
        this.updateStatus(CloudMetadataCacheService.DOWNLOAD_STATE.COMPLETE, null);
      }
    } catch (Exception e) {
      logger.info("An error occurred while downloading metadata for " + key);
      logger.info("Download error: " + e.getMessage());
      // Sets the error state before notifying, so an observer that reads downloadStates sees
      // DOWNLOAD_ERROR rather than IN_PROGRESS.
      downloadStates.put(key, CloudMetadataCacheService.DOWNLOAD_STATE.DOWNLOAD_ERROR);
      notifyObserver(CloudMetadataCacheService.DOWNLOAD_STATE.DOWNLOAD_ERROR);
      this.updateStatus(CloudMetadataCacheService.DOWNLOAD_STATE.DOWNLOAD_ERROR, e.getMessage());
    } finally {
      // mark the download as failed if it is still in progress
      if (downloadStates.get(key) == null
          || downloadStates.get(key).equals(CloudMetadataCacheService.DOWNLOAD_STATE.IN_PROGRESS)) {
        // Covers outcomes the code above did not record, such as an Error, which the Exception
        // handler does not catch, or a key that is missing from the map.
        downloadStates.put(key, CloudMetadataCacheService.DOWNLOAD_STATE.DOWNLOAD_ERROR);
        notifyObserver(CloudMetadataCacheService.DOWNLOAD_STATE.DOWNLOAD_ERROR);
        this.updateStatus(CloudMetadataCacheService.DOWNLOAD_STATE.DOWNLOAD_ERROR, 
                          "Unkown exception downloading metadata");
      }
      // Done last, so the worker leaves the set only after its download state has reached a final
      // value.
      workerQueue.remove(this);
    }
  }

  public Map<String, MetadataDownloadStatus> getStatusMap() {
    return statusMap;
  }

  public void setStatusMap(Map<String, MetadataDownloadStatus> statusMap) {
    this.statusMap = statusMap;
  }
}
