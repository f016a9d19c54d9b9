/*
 * Tests the metadata cache service with the sample folder adapter. Creating a connection downloads
 * a model of the folder's file names. A repeated download keeps the cached model until a file is
 * newer than the cache. A connection without its required folder is not downloaded, and a failing
 * download ends in DOWNLOAD_ERROR with its message. The shared context turns the background
 * downloader off, and the assertions read results as soon as each call returns. The refresh test
 * builds its own contexts to compare the observer's thread with the caller's under two settings.
 */
package oracle.cloud.connectivity.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import oracle.cloud.connectivity.ApplicationInstance;
import oracle.cloud.connectivity.ConnectivityServiceContext;
import oracle.cloud.connectivity.SecurityPolicy;
import oracle.cloud.connectivity.services.CloudMetadataCacheService.DOWNLOAD_STATE;
import oracle.tip.tools.ide.adapters.cloud.api.model.CachedModel;

import org.junit.Before;
import org.junit.Test;

public class MetadataDownloadTest {

    private ConnectivityServiceContext context;
    private ConnectivityServiceFactory factory;
    private CloudMetadataCacheService cache;
    private File folder;

    @Before
    public void setUp() throws Exception {
        SampleAdapterSupport.registerSampleAdapter();
        context = new ConnectivityServiceContext("tester", Locale.ENGLISH);
        context.setContextObject(CloudMetadataCacheService.USE_BACKGROUND_DOWNLOADER, Boolean.FALSE);
        factory = new ConnectivityServiceFactory(context);
        cache = factory.getCloudMetadataCacheService();
        // Files are given as name/content pairs, with b.txt before a.txt.
        folder = SampleAdapterSupport.newFolder("b.txt", "b", "a.txt", "a");
    }

    private ApplicationInstance newConnection(String folderPath) {
        return SampleAdapterSupport.newInstance(SecurityPolicy.BASIC_AUTH, "username", "scott", "password", "tiger",
                                                "folder", folderPath);
    }

    @Test
    public void creatingAConnectionDownloadsItsMetadataAndKeepsAValidCache() throws Exception {
        ApplicationInstance instance = newConnection(folder.getPath());
        String code = instance.getInstanceCode();
        factory.getApplicationInstanceService().createApplicationInstance(instance);

        CachedModel model = cache.getCachedDataModel(code, true);
        // Names are expected sorted, a.txt then b.txt, though b.txt was written first.
        assertEquals(Arrays.asList("a.txt", "b.txt"), model.getModel().getObjectNames());
        MetadataDownloadStatus status = cache.getMetadataDownloadStatus(instance);
        assertEquals(DOWNLOAD_STATE.COMPLETE, status.getDownloadState());
        // Both times are set, and the end is not before the start.
        assertTrue(status.getDownloadStarted() > 0 && status.getDownloadEnded() >= status.getDownloadStarted());

        // unchanged properties and files: the cached model stays
        ApplicationInstance again = newConnection(folder.getPath());
        // A new instance with the same code and equal properties, so only the folder's files can
        // make the download run again.
        again.setInstanceCode(code);
        cache.downloadMetadata(again);
        // The very same model object means no new download happened.
        assertSame(model, cache.getCachedDataModel(code, false));

        // a file changed after caching: downloaded again
        SampleAdapterSupport.write(new File(folder, "c.txt"), "c");
        // Set a minute ahead so the file is later than the cached model's time whatever the file
        // system's time resolution.
        new File(folder, "c.txt").setLastModified(System.currentTimeMillis() + 60000);
        cache.downloadMetadata(again);
        assertNotSame(model, cache.getCachedDataModel(code, false));
        // The new model lists three names: a.txt, b.txt and c.txt.
        assertEquals(3, cache.getCachedDataModel(code, false).getModel().getObjectNames().size());
    }

    @Test
    public void refreshTellsTheObserverOnTheThreadTheContextAsksFor() throws Exception {
        // null asks for the background downloader, and FALSE for a download on the calling thread.
        for (Object useBackground : new Object[] { null, Boolean.FALSE }) {
            ConnectivityServiceContext context = new ConnectivityServiceContext("tester", Locale.ENGLISH);
            context.setContextObject(CloudMetadataCacheService.USE_BACKGROUND_DOWNLOADER, useBackground);
            ConnectivityServiceFactory factory = new ConnectivityServiceFactory(context);
            final List<Object> seen = new ArrayList<Object>();
            // Released by the first state other than IN_PROGRESS, so the wait below ends on
            // COMPLETE or on an error.
            final CountDownLatch done = new CountDownLatch(1);
            factory.getCloudMetadataCacheService().refreshMetadata(newConnection(folder.getPath()),
                new MetadataDownloadStateObserver() {
                    @Override
                    public void downloadStateChanged(String key, DOWNLOAD_STATE state) {
                        seen.add(state);
                        seen.add(Thread.currentThread());
                        if (state != DOWNLOAD_STATE.IN_PROGRESS) {
                            done.countDown();
                        }
                    }
                });
            assertTrue(done.await(10, TimeUnit.SECONDS));
            // seen alternates state and thread: index 0 is IN_PROGRESS, 1 is the thread that
            // reported it, and 2 is COMPLETE.
            assertEquals(DOWNLOAD_STATE.IN_PROGRESS, seen.get(0));
            assertEquals(DOWNLOAD_STATE.COMPLETE, seen.get(2));
            // With null the observer must run on another thread; with FALSE it must run on this
            // test's thread.
            assertEquals("thread for " + useBackground, useBackground != null, seen.get(1) == Thread.currentThread());
        }
    }

    @Test
    public void connectionWithoutItsRequiredFolderIsNotDownloaded() throws Exception {
        // No folder property, which the sample adapter requires.
        ApplicationInstance instance = SampleAdapterSupport.newInstance(SecurityPolicy.BASIC_AUTH, "username", "scott",
                                                                        "password", "tiger");
        cache.downloadMetadata(instance);
        // Not even an error state is recorded, and no model is cached.
        assertNull(cache.getMetadataDownloadState(instance));
        assertNull(cache.getCachedDataModel(instance.getInstanceCode(), false));
    }

    @Test
    public void failingDownloadEndsInErrorWithItsMessage() throws Exception {
        // A path inside the folder that does not exist, so the download fails and its message
        // should name it.
        ApplicationInstance instance = newConnection(new File(folder, "missing").getPath());
        factory.getApplicationInstanceService().createApplicationInstance(instance);

        assertEquals(DOWNLOAD_STATE.DOWNLOAD_ERROR, cache.getMetadataDownloadState(instance));
        MetadataDownloadStatus status = cache.getMetadataDownloadStatus(instance);
        assertEquals(DOWNLOAD_STATE.DOWNLOAD_ERROR, status.getDownloadState());
        assertTrue(status.getDownloadErrorMessage(), status.getDownloadErrorMessage().contains("missing"));
    }

    @Test
    public void waitingReadEndsWithoutAModelWhenTheMetadataIsRemovedMeanwhile() throws Exception {
        // The sentinel is overwritten by the waiting thread, so a null at the end proves that
        // getCachedDataModel returned null and did not throw.
        final Object[] waited = { "not read" };
        // With the background downloader off, the callback runs on this thread while the download
        // is still IN_PROGRESS, so the waiter blocks on a download that has not finished.
        cache.refreshMetadata(newConnection(folder.getPath()), new MetadataDownloadStateObserver() {
            @Override
            public void downloadStateChanged(final String key, DOWNLOAD_STATE state) {
                if (state != DOWNLOAD_STATE.IN_PROGRESS) {
                    return;
                }
                Thread waiter = new Thread(() -> {
                    try {
                        waited[0] = cache.getCachedDataModel(key, true, 10000);
                    } catch (RuntimeException e) {
                        // A runtime exception is stored instead of being lost on the other thread,
                        // so the null assertion reports it.
                        waited[0] = e;
                    }
                });
                try {
                    waiter.start();
                    // Polls until the waiter is in a timed wait, that is, blocked waiting for the
                    // model, before the metadata is removed under it.
                    while (waiter.getState() != Thread.State.TIMED_WAITING) {
                        Thread.sleep(10);
                    }
                    cache.removeMetadata(key);
                    waiter.join();
                } catch (Exception e) {
                    // The observer method declares no checked exceptions, so InterruptedException
                    // is wrapped.
                    throw new IllegalStateException(e);
                }
            }
        });
        assertNull(waited[0]);
    }
}
