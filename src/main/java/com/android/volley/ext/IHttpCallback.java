package com.android.volley.ext;

import org.json.JSONObject;

/**
 * Callbacks for one HTTP request; implement directly only when every event must be handled,
 * otherwise extend HttpCallback.
 */
public interface IHttpCallback {
    /**
     * 请求开始
     */
    public void onHttpStart();

    /**
     * 请求结束
     */
    public void onHttpFinish();

    /**
     * 请求成功
     *
     * @param response
     */
    public void onHttpResult(String response);

    /**
     * 请求成功
     *
     * @param response
     */
    public void onHttpResultJsonObject(JSONObject response);

    /**
     * 请求失败
     *
     * @param e
     */
    public void onHttpError(Exception e);

    /**
     * 取消成功
     */
    public void onHttpCancelled();

    /**
     * 请求中
     *
     * @param total
     * @param nowLoaded
     */
    public void onHttpLoading(long total, long nowLoaded);

}
