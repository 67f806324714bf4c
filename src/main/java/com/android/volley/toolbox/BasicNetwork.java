/*
 * Turns a request into a NetworkResponse. It sends the request on the HttpStack with conditional
 * headers taken from the request's cache entry, reads the body while reporting progress through
 * the delivery, and maps statuses and I/O failures to Volley errors. performRequest loops: on a
 * socket timeout or a 401/403 it asks the request's retry policy, and if the policy returns
 * normally it sends the request again. Every other outcome returns or throws on the first pass. A
 * 304 is answered from the cache entry instead of a body.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ResponseDelivery;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.utils.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A {@link Network} that runs requests on an {@link HttpStack} and reports the bytes read so far
 * through the {@link ResponseDelivery}.
 */
public class BasicNetwork implements Network {
    /**
     * Upper bound on each read. Every read posts one progress report, so a 10000-byte body read in
     * full chunks reports 4096, 8192 and 10000.
     */
    private static final int BUFFER_SIZE = 4096;

    private final HttpStack httpStack;

    public BasicNetwork(HttpStack httpStack) {
        this.httpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(ResponseDelivery delivery, Request<?> request) throws VolleyError {
        while (true) {
            HttpResponse httpResponse = null;
            try {
                // Rebuilt on each pass, so a retry sends the same conditional headers again.
                Map<String, String> headers = new HashMap<String, String>();
                addCacheHeaders(headers, request.getCacheEntry());
                httpResponse = httpStack.performRequest(request, headers);
                int status = httpResponse.getStatusLine().getStatusCode();
                Map<String, String> responseHeaders = convertHeaders(httpResponse.getAllHeaders());

                // Not modified: the answer is the cache entry, with the new headers on top.
                if (status == HttpStatus.SC_NOT_MODIFIED) {
                    Cache.Entry entry = request.getCacheEntry();
                    if (entry == null) {
                        // With no cache entry the 304 carries a null body, but notModified is
                        // still true.
                        return new NetworkResponse(status, null, responseHeaders, true);
                    }
                    // Headers from the 304 are merged into the entry's own header map, replacing
                    // same-named ones, and that map is returned.
                    entry.responseHeaders.putAll(responseHeaders);
                    return new NetworkResponse(status, entry.data, entry.responseHeaders, true);
                }

                byte[] data = readBody(delivery, request, httpResponse.getEntity());
                NetworkResponse response = new NetworkResponse(status, data, responseHeaders, false);
                // 401 and 403 loop back for another attempt while the policy allows it. Any other
                // status outside 200–299, such as 302, throws ServerError at once.
                if (status == HttpStatus.SC_UNAUTHORIZED || status == HttpStatus.SC_FORBIDDEN) {
                    attemptRetry("auth", request, new AuthFailureError(response));
                } else if (status < 200 || status > 299) {
                    throw new ServerError(response);
                } else {
                    return response;
                }
            } catch (SocketTimeoutException e) {
                attemptRetry("socket", request, new TimeoutError());
            } catch (MalformedURLException e) {
                // MalformedURLException extends IOException, so this catch must come before the
                // IOException one; otherwise a bad URL would become a connection error.
                throw new RuntimeException("Bad URL " + request.getUrl(), e);
            } catch (IOException e) {
                // No response yet means the connection itself failed. A failure after the status
                // arrived, for example while reading the body, becomes a NetworkError.
                if (httpResponse == null) {
                    throw new NoConnectionError(e);
                }
                throw new NetworkError(e);
            }
        }
    }

    /**
     * Gives the request's retry policy the error; it throws when no attempt is left.
     */
    private static void attemptRetry(String reason, Request<?> request, VolleyError error) throws VolleyError {
        try {
            request.getRetryPolicy().retry(error);
        } catch (VolleyError e) {
            // The timeout is read after the policy call, so both markers show it as the policy
            // left it.
            request.addMarker(reason + "-giveup [timeout=" + request.getTimeoutMs() + "]");
            throw e;
        }
        request.addMarker(reason + "-retry [timeout=" + request.getTimeoutMs() + "]");
    }

    private static void addCacheHeaders(Map<String, String> headers, Cache.Entry entry) {
        if (entry == null) {
            return;
        }
        if (entry.etag != null) {
            headers.put("If-None-Match", entry.etag);
        }
        // A lastModified of zero or below counts as unknown, and no If-Modified-Since is sent.
        if (entry.lastModified > 0) {
            headers.put("If-Modified-Since", DateUtils.formatDate(new Date(entry.lastModified)));
        }
    }

    /**
     * Reads the whole body; total is the Content-Length, or -1 when the server sent none.
     */
    private static byte[] readBody(ResponseDelivery delivery, Request<?> request, HttpEntity entity) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A missing or non-streaming entity yields an empty array, not null, and posts no
        // progress.
        if (entity == null || !entity.isStreaming()) {
            return out.toByteArray();
        }
        long total = entity.getContentLength();
        long nowLoaded = 0;
        InputStream in = entity.getContent();
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                nowLoaded += count;
                delivery.postLoading(request, total, nowLoaded);
            }
        } finally {
            // Closed in finally so a failed read still releases the stream. The IOException then
            // reaches performRequest.
            in.close();
        }
        return out.toByteArray();
    }

    private static Map<String, String> convertHeaders(Header[] headers) {
        // Keys ignore case, so looking up "content-type" finds "Content-Type". When a header name
        // repeats, the last value wins.
        Map<String, String> result = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (Header header : headers) {
            result.put(header.getName(), header.getValue());
        }
        return result;
    }
}
