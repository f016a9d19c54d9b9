package oracle.cloud.connectivity.services;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import oracle.tip.tools.ide.adapters.cloud.api.model.CachedModel;

/**
 * The map is static and shared by every instance, and so is its lock.
 */
public class CloudMetadataCache {
    private static volatile MetadataLRU cache =
        new MetadataLRU();

    private static final ReadWriteLock lock = new ReentrantReadWriteLock();


    public CloudMetadataCache() {
        super();
    }

    public void clearCache() {
        Lock writeLock = lock.writeLock();
        try {
            writeLock.lock();
            cache.clear();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * get cached model for given key
     * @param key
     * @return
     */
    public CachedModel getCachedModel(String key) {
        // a get on the access-ordered map moves the entry, so it takes the write lock
        Lock writeLock = lock.writeLock();
        try {
            writeLock.lock();
            return cache.get(key);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * set cache model for given key
     * @param key
     * @param model
     */
    public void putCachedModel(String key, CachedModel model) {
        Lock writeLock = lock.writeLock();
        try {
            writeLock.lock();
            cache.put(key, model);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     *
     * @param key
     * @return true if Cached model for the "key" is found in the cache
     */
    public boolean removeCachedModel(String key) {
        Lock writeLock = lock.writeLock();
        try {
            writeLock.lock();
            // A key mapped to a null model also gives false.
            CachedModel cached = cache.remove(key);
            return cached != null;
        } finally {
            writeLock.unlock();
        }
    }


    /**
     * Holds at most 100 models; the put that brings the size to 101 evicts the least recently
     * accessed entry.
     */
    private static class MetadataLRU extends LinkedHashMap<String, CachedModel> {
        private static final long serialVersionUID = 1L;

        private static final int DEFAULT_MAX_SIZE = 100;

        private int maxSize = DEFAULT_MAX_SIZE;

        /**
         * Initial capacity 20 with load factor 0.9.
         */
        public MetadataLRU() {
            // access order, so the least recently used entry is eldest
            super(20, 0.9f, true);
        }

        //By returning true for a given eldest entry,
        //you instruct the map to remove the eldest entry
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CachedModel> entry) {
            return size() > maxSize;
        }

    }

}
