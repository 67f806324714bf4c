/*
 * Helpers shared by the Robolectric SDK tests. startServer opens the local ad server on a free
 * port and points the JVM's http and https proxy properties at it, so it must run before the SDK
 * sends any request. startForPortraitAd swaps in a new SDK instance and clears the HTTP client by
 * reflection, initialises in test mode, then polls until the portrait queue holds a prepared ad.
 * await does the polling: it checks a condition and, between checks, runs the main looper's queued
 * work. received, prepared and RecordingCallbacks.heard build those conditions.
 */
package com.tapdaq.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import adserver.AdServer;

import com.tapdaq.sdk.network.HttpClient;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the ad server stand-in behind the JVM's proxy settings, gives each start a fresh SDK
 * instance, and waits while the main looper delivers Volley's answers.
 */
final class SdkTestSupport {
    /**
     * A relative path, so it is resolved against the working directory the tests run in.
     */
    static final File SAMPLE_DATA = new File("stubs/adserver-data");
    /**
     * A one-advert queue body in the server's {"adverts":[...]} format, ready to pass to
     * dataFolder as a queue file's JSON.
     */
    static final String RED = "{\"adverts\":[{\"appId\":\"app-red\",\"targetingId\":\"target-red\",\"storeId\":\"com.example.red\",\"creativeId\":\"portrait-red\","
            + "\"imageUrl\":\"http://test-ads.adserver.example/v2/images/portrait-red.png\",\"customUrl\":\"http://red.example/offer\"}]}";

    private SdkTestSupport() {
    }

    static AdServer startServer(File dataFolder) throws IOException {
        // Port 0 lets the system pick a free port, and getPort then reports the one actually
        // bound.
        AdServer server = new AdServer(0, dataFolder);
        proxyTo(server.getPort());
        return server;
    }

    /**
     * Sends the SDK's requests, for any host, to this machine's port. The server is never stopped
     * while SDK threads may still run, so no request goes past it.
     */
    static void proxyTo(int port) {
        // Both schemes get the same host and port.
        for (String scheme : new String[]{"http", "https"}) {
            // These are JVM-wide system properties, so they stay set for later tests in the same
            // JVM until another call overwrites them.
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
    }

    /**
     * A data folder with the sample images and only the given queue files.
     */
    static File dataFolder(File parent, String... typeAndJson) throws IOException {
        File images = new File(parent, "images");
        images.mkdirs();
        // The sample images folder must exist, since listFiles gives null otherwise. Files.copy
        // without a replace option also fails if the target image already exists, so the parent
        // must not already hold these images.
        for (File image : new File(SAMPLE_DATA, "images").listFiles()) {
            Files.copy(image.toPath(), new File(images, image.getName()).toPath());
        }
        // Arguments come in pairs: a type name, then its JSON. For example
        // ("INTERSTITIAL_PORTRAIT", "{\"adverts\":[]}") writes INTERSTITIAL_PORTRAIT.json, and an
        // odd count runs past the array's end.
        for (int i = 0; i < typeAndJson.length; i += 2) {
            Files.write(new File(parent, typeAndJson[i] + ".json").toPath(), typeAndJson[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        return parent;
    }

    /**
     * The next app start, as in a new process: a new SDK instance and HTTP client, with the
     * preferences kept.
     */
    static void restartSdk() throws Exception {
        // The constructor is not public, so it is opened by reflection to build a new instance.
        Constructor<Tapdaq> constructor = Tapdaq.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = Tapdaq.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target object is null.
        instance.set(null, constructor.newInstance());
        Field client = HttpClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        // Clearing the client's static field leaves no client from the previous start. Shared
        // preferences are not touched.
        client.set(null, null);
    }

    /**
     * A new start of the app, with the SDK in test mode, until a portrait ad is ready.
     */
    static void startForPortraitAd(TapdaqConfig config, Activity activity, TapdaqCallbacks callbacks) throws Exception {
        // Because it restarts first, every call gives a new SDK instance, which is how
        // RestartTest's second call acts as a second app start.
        restartSdk();
        config.withTestAdvertsEnabled(true).initialize("app-1", "key-1", activity.getApplication(), callbacks);
        // Waits on the live instance's portrait queue, whatever creative types the given config
        // asked for.
        await("a portrait ad", prepared(CreativeType.INTERSTITIAL_PORTRAIT));
    }

    static void await(String what, Callable<Boolean> condition) throws Exception {
        // A 60-second deadline from the first check.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            // The condition is checked before the clock, so a condition that turns true late still
            // passes. Only a false result after 60 s fails the test.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Gives the looper about 20 ms of work between checks.
            idle(20);
        }
    }

    /**
     * Runs the main looper's pending tasks, then sleeps 10 ms, and repeats until the time is up.
     * The do-while makes at least one pass even for 0 ms, and 20 ms gives about two passes.
     */
    static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    static Callable<Boolean> received(final AdServer server, final String request) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matching is by substring, as count does it.
                return count(server, request) > 0;
            }
        };
    }

    /**
     * Counts logged lines that contain the text anywhere. For example,
     * "/v2/ads?queueId=SQUARE_LARGE" matches a line that starts with the method and host.
     */
    static int count(AdServer server, String request) {
        int count = 0;
        for (String line : server.getReceived()) {
            if (line.contains(request)) {
                count++;
            }
        }
        return count;
    }

    static Callable<Boolean> prepared(final CreativeType type) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Tapdaq.tapdaq() is read on each call, so after a restart the check applies to
                // the new instance. A queue not yet created counts as not ready.
                AdQueue queue = Tapdaq.tapdaq().getAdQueues().get(type);
                return queue != null && !queue.preparedAds.isEmpty();
            }
        };
    }

    /**
     * Records what the SDK tells the app, one entry a callback.
     */
    static class RecordingCallbacks implements TapdaqCallbacks {
        /**
         * Synchronized so that adds from a callback and reads from the test thread each act on the
         * list under its lock.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        Callable<Boolean> heard(final String event) {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // List.contains uses equals, so the event text must match an entry exactly.
                    return events.contains(event);
                }
            };
        }

        @Override public void didInitialize() { events.add("didInitialize"); }
        @Override public void hasAdsAvailable(CreativeType creativeType) { events.add("hasAdsAvailable " + creativeType); }
        @Override public void hasNoAdsAvailable(CreativeType creativeType) { events.add("hasNoAdsAvailable " + creativeType); }
        /**
         * The format and variant are joined by spaces, so a native square advert is recorded as
         * "hasAdsAvailable NATIVE SQUARE_LARGE", as StartTest waits for.
         */
        @Override public void hasAdsAvailable(AdFormat format, String variant) { events.add("hasAdsAvailable " + format + " " + variant); }
        @Override public void hasNoAdsAvailable(AdFormat format, String variant) { events.add("hasNoAdsAvailable " + format + " " + variant); }
        @Override public void hasPortraitInterstitialAvailable() { events.add("hasPortraitInterstitialAvailable"); }
        @Override public void hasNoPortraitInterstitialAvailable() { events.add("hasNoPortraitInterstitialAvailable"); }
        @Override public void hasLandscapeInterstitialAvailable() { events.add("hasLandscapeInterstitialAvailable"); }
        @Override public void hasNoLandscapeInterstitialAvailable() { events.add("hasNoLandscapeInterstitialAvailable"); }
        @Override public void didDisplayInterstitial() { events.add("didDisplayInterstitial"); }
        @Override public void didClickInterstitial() { events.add("didClickInterstitial"); }
        @Override public void didCloseInterstitial() { events.add("didCloseInterstitial"); }
    }
}
