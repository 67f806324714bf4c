/*
 * Sends requests through QQHttpRequestLoader's disk queue and custom queue to a LocalServer and
 * collects each listener's result in answers. It waits by idling the main looper, so that
 * responses posted there run. It then checks where the disk cache lives: under external storage
 * while it is mounted, and under the app's cache folder once it is not.
 */
package com.android.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.StringRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Requests on the loader's disk queue and plain queue.
 */
@RunWith(RobolectricTestRunner.class)
public class QQHttpRequestLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The polling loop reads answers while the listeners add to it.
     */
    private final List<Object> answers = new CopyOnWriteArrayList<>();

    private Request<String> request(String url) {
        return new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A success records only the body length, which is 10000 for LocalServer's default
                // body.
                answers.add(response.length());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                answers.add(error);
            }
        });
    }

    private void awaitAnswers(int count) throws InterruptedException {
        // Polls for up to 30 seconds. The final assertEquals fails if fewer answers arrived, or if
        // more did.
        long end = System.currentTimeMillis() + 30000;
        while (answers.size() < count && System.currentTimeMillis() < end) {
            // idle runs the tasks that are posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, answers.size());
    }

    @Test
    public void bothQueuesRunRequestsAndTheDiskCacheLiesInThePerAppFolder() throws Exception {
        LocalServer server = new LocalServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The cache path includes the app's versionName, so it is read from the package info
        // rather than fixed in the test.
        String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        File http = new File(Environment.getExternalStorageDirectory(), "qqapp/" + versionName + "/http");
        QQHttpRequestLoader loader = QQHttpRequestLoader.getInstance(context);

        loader.addRequest2DiskQueue(request(server.url("/disk")));
        loader.addRequest2CustomQueue(request(server.url("/custom")));
        loader.addRequest2CustomQueue(request(server.url("/status/404")));

        awaitAnswers(3);
        // /disk and /custom both get the 10000-byte body, and /status/404 gives the third answer.
        assertEquals(2, Collections.frequency(answers, 10000));
        for (Object answer : answers) {
            // The cast throws ClassCastException if the third answer is any other kind of error.
            assertTrue(answer.equals(10000) || ((ServerError) answer).networkResponse.statusCode == 404);
        }
        // Exactly one file sits in the folder: the three requests leave one entry in the disk
        // cache between them.
        assertEquals(1, http.listFiles().length);

        // Without mounted storage the disk cache lies in the app's cache folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // The queue is fetched again after the state change, and getFileForKey only builds a path,
        // so the key "key" need not exist.
        RequestQueue queue = loader.getRequestQueueInDisk(context);
        File file = ((DiskBasedCache) queue.getCache()).getFileForKey("key");
        assertEquals(new File(context.getCacheDir(), "qqapp/" + versionName + "/http"), file.getParentFile());
    }
}
