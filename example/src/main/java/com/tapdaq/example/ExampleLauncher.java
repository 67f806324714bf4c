package com.tapdaq.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Runs the example app under Robolectric, the Android host here, against the ad server stand-in
 * on its sample data, and plays the user who taps the ad. Started by the README's command:
 * mvn -B -q test -Dtest=ExampleLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
    @Test
    public void run() throws Exception {
        // The port is read back from the server below instead of being fixed here.
        AdServer server = new AdServer(0, new File("stubs/adserver-data"));
        // These proxy properties send plain HTTP from this JVM to the local server, so the
        // hard-coded ad host in the example is answered by it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

        // Window focus is required: AdDisplayTask shows the dialog only for an Activity that has
        // window focus.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().windowFocusChanged(true).get();
        // There is no timeout; if no ad is ever shown, this loop never ends.
        while (ShadowDialog.getLatestDialog() == null) {
            idle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ExampleActivity.print("dialog shown: " + dialog.getClass().getSimpleName() + ", showing=" + dialog.isShowing());

        // The user taps the ad image, the first view in the dialog's frame.
        ViewGroup frame = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        frame.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ExampleActivity.print("the click opened: " + intent.getAction() + " " + intent.getData());

        // The ad server prints each request it receives; the click is the last.
        while (!server.getReceived().toString().contains("/v2/analytics/click")) {
            idle();
        }
    }

    private static void idle() throws InterruptedException {
        // Runs the tasks posted to the main looper, such as Volley deliveries and runOnUiThread
        // work, then sleeps so background fill threads can progress.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }
}
