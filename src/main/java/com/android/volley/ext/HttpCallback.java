/*
 * Adapter giving empty bodies for every IHttpCallback method, so subclasses override only the
 * events they need.
 */
package com.android.volley.ext;

import java.util.Map;

import org.json.JSONObject;

public class HttpCallback implements IHttpCallback {

    @Override
    public void onHttpStart() {

    }

    @Override
    public void onHttpFinish() {
    }

    @Override
    public void onHttpResult(String response) {
    }

    @Override
    public void onHttpResultJsonObject(JSONObject obj) {

    }

    @Override
    public void onHttpError(Exception e) {

    }

    @Override
    public void onHttpCancelled() {

    }

    @Override
    public void onHttpLoading(long total, long nowLoaded) {

    }

    /**
     * Not part of IHttpCallback; a no-op hook taking a header map, which subclasses may override.
     */
    public void getHead(Map<String, String> map) {

    }


}
