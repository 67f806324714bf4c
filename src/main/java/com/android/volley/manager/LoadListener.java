package com.android.volley.manager;

import java.util.Map;

/**
 * Listener for load callbacks
 */
public interface LoadListener {

    /**
     * start of the request.
     */
    public void onStart();

    /**
     * Executes when the request succeeds.
     *
     * @param response server response
     * @param headers response headers
     * @param endPoint original url
     * @param status status code
     */
    abstract public void onSuccess(byte[] response, Map<String, String> headers, String endPoint, int status);

    /**
     * Executes when the request fails.
     *
     * @param message error message
     * @param endPoint original url
     * @param status status code
     */
    abstract public void onError(String message, String endPoint, int status);
}
