/*
 * Keeps one shared loader that owns two Volley request queues: one with a disk cache placed in a
 * per-version "qqapp/<version>/http" folder, and one default queue. Callers get the loader through
 * getInstance and then hand requests to either queue.
 */
package com.android.volley;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.toolbox.Volley;

public class QQHttpRequestLoader {

    private QQHttpRequestLoader(Context ctx) {
        diskRequestQueue = getRequestQueueInDisk(ctx);
        customRequestQueue = getRequestQueue(ctx);
    }

    private static QQHttpRequestLoader instance;
    private static RequestQueue diskRequestQueue;
    private static RequestQueue customRequestQueue;

    /**
     * Only the first call's Context is used to build the queues; later calls return the existing
     * loader and ignore their argument.
     */
    public static QQHttpRequestLoader getInstance(Context ctx) {
        if (instance == null) {
            instance = new QQHttpRequestLoader(ctx);
        }
        return instance;
    }


    public RequestQueue getRequestQueueInDisk(Context ctx) {
        String sdpath = getSDPath();
        RequestQueue requestQueue = null;
        // External storage is used only when its state is exactly MEDIA_MOUNTED and its path is
        // non-empty; otherwise the cache goes under the app's cache directory.
        if (isSDEnable() && !TextUtils.isEmpty(sdpath)) {
            // For example, version name "1.2" gives "<external path>/qqapp/1.2/http".
            requestQueue = Volley.newRequestQueueInDisk(ctx,
                    sdpath + "/qqapp/" + getVersionName(ctx) + "/http",null);
        } else {
            requestQueue =
                    Volley.newRequestQueueInDisk(
                            ctx,
                            ctx.getCacheDir().getAbsolutePath() + "/qqapp/" + getVersionName(ctx)
                                    + "/http",null);
        }
        return requestQueue;
    }

    /**
     * The queue fields are set only in the constructor, so getInstance must have run first.
     */
    public void addRequest2DiskQueue(Request request) {
        diskRequestQueue.add(request);
    }

    public void addRequest2CustomQueue(Request request) {
        customRequestQueue.add(request);
    }

    /**
     * Each call builds a new queue; the constructor calls it once and keeps the result.
     */
    public RequestQueue getRequestQueue(Context ctx) {
       return Volley.newRequestQueue(ctx);
    }

    private static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    private static boolean isSDEnable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
    // Uses the package's version name as the cache folder name, falling back to the context's string form
    private static String getVersionName(Context ctx){
        PackageManager pm =ctx.getPackageManager();
        PackageInfo pi =null;
        try {
            pi = pm.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(pi!=null){
            return pi.versionName;
        }
        return ctx.toString();
    }
}
