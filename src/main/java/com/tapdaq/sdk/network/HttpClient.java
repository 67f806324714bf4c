/*
 * A process-wide Volley client for JSON and image requests, created once through getInstance and
 * backed by its own started RequestQueue. The asynchronous methods report results to a
 * ResponseHandler or ResponseImageHandler through the listener classes. The synchronous methods
 * block the calling thread on a RequestFuture. Each synchronous method tries up to three times: it
 * waits 30 seconds for a response, sleeps 10 seconds after each failure, and returns null once the
 * attempts run out or the thread is interrupted.
 */
package com.tapdaq.sdk.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class HttpClient implements HttpClientBase {

    /**
     * The one shared instance, guarded by the synchronized getInstance.
     */
    private static HttpClient instance;

    private RequestQueue requestQueue;
    private Cache cache;
    private Network network;

    /**
     * Builds the client on the first call only; later calls ignore their context and return the
     * existing instance.
     */
    public static synchronized HttpClient getInstance(Context context) {
        if(instance == null){
            instance = new HttpClient(context);
        }
        return instance;
    }

    private HttpClient(Context context) {

        // Volley disk cache in the app's cache directory, capped at 1024 * 1024 = 1,048,576 bytes.
        cache = new DiskBasedCache(context.getCacheDir(), 1024 * 1024);
        network = new BasicNetwork(new HurlStack());
        requestQueue = new RequestQueue(cache, network);
        // The queue dispatches nothing until it is started, so it is started here before any
        // request can be added.
        requestQueue.start();
    }


    @Override
    public void executeGET(final String url, final ResponseHandler handler){
        // The null body makes this a plain GET; both listeners skip the handler when it is null.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new GetSuccessListener(this, handler), new GetErrorListener(this, handler));
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void executeImageGET(final String url, final ResponseImageHandler handler) {
        // A maximum width and height of 0 make Volley decode the image at its full size.
        ImageRequest imageRequest = new ImageRequest(url, new ImageSuccessListener(this, handler), 0, 0, ImageView.ScaleType.CENTER, null, new ImageErrorListener(this, handler));
        requestQueue.add(imageRequest);
    }

    @Override
    public void executePOST(final String url, final Map headers, final JSONObject json, final ResponseHandler handler){
        // headers and json must be non-null, because both are logged through toString before the
        // request is built.
        Log.d("TAPDAQ", url);
        Log.d("TAPDAQ", headers.toString());
        Log.d("TAPDAQ", json.toString());

        PostRequest postRequest = new PostRequest(this, Request.Method.POST, url, json, new PostSuccessListener(this, handler), new PostErrorListener(this, handler), headers);

        requestQueue.add(postRequest);
    }

    @Override
    public JSONObject executeSyncGET(final String url, final Map headers) {

        // Worst case is three attempts of a 30 s wait plus a 10 s sleep each, about 120 s, because
        // the sleep also follows the last failed attempt.
        int retryCount = 0;

        while(retryCount < 3){

            // Each attempt has its own future, since a completed one keeps its first result.
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            final SyncGetRequest getRequest = new SyncGetRequest(this, Request.Method.GET, url, null, future, future, headers);
            requestQueue.add(getRequest);

            try {
                return future.get(30, TimeUnit.SECONDS);
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                e.printStackTrace();
                // Restoring the interrupt makes the sleep below throw at once, so an interrupt
                // during the wait also ends the retries.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                Log.d("TAPDAQ", "Request failed, retrying in 10 seconds...");
                try {
                    // An interrupt ends the retries, and the caller keeps its interrupt.
                    Thread.sleep(10000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
                retryCount++;
            }
        }

        Log.d("TAPDAQ", "Request failed.");

        return null;
    }

    @Override
    public Bitmap executeSyncImageGET(String imageUrl) {

        int retryCount = 0;

        // Same retry scheme as executeSyncGET, except that any exception from the wait counts as a
        // failed attempt.
        while(retryCount < 3){

            // Each attempt has its own future, since a completed one keeps its first result.
            RequestFuture<Bitmap> imageFuture = RequestFuture.newFuture();
            Request imageRequest = new ImageRequest(imageUrl, imageFuture, 0, 0, ImageView.ScaleType.CENTER, null, imageFuture);
            requestQueue.add(imageRequest);

            try {
                return imageFuture.get(30, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                Log.d("TAPDAQ", "Image request failed, retrying in 10 seconds...");
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
                retryCount++;
            }
        }

        Log.d("TAPDAQ", "Request failed.");

        return null;
    }


    @Override
    public JSONObject executeSyncPOST(String url, Map headers, JSONObject json) {
        int retryCount = 0;

        // The retry timing matches executeSyncGET, except that a 2xx reply counts as success even
        // when its body can't be parsed.
        while(retryCount < 3) {
            // Each attempt has its own future, since a completed one keeps its first result.
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            TDJsonRequest postRequest = new SyncPostRequest(this, Request.Method.POST, url, json, future, future, headers);
            requestQueue.add(postRequest);

            try {
                return future.get(30, TimeUnit.SECONDS);
            } catch (ExecutionException e) {
                // A 2xx answer whose body could not be parsed still counts as success
                int status = postRequest.getStatusCode();
                // getStatusCode stays 0 when no response was parsed, for example after a
                // connection error, so such a failure falls through and retries.
                if (status >= 200 && status < 300) {
                    return new JSONObject();
                }else
                    e.printStackTrace();
            } catch (InterruptedException | TimeoutException e) {
                e.printStackTrace();
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            }
            // Each failed attempt ends up here, whatever the cause, before the next try.
            Log.d("TAPDAQ", "Request failed, retrying in 10 seconds...");
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            }
            retryCount++;
        }

        Log.d("TAPDAQ", "Request failed.");

        return null;
    }

}
