/*
 * Builds GET requests to the ad server and returns their JSON replies, or null as the annotations
 * allow. fetchQueueIds and fetchAds each put their parameters in an ordered map. buildUrl turns
 * that map into a URL-encoded query on a base chosen by the test-adverts flag. executeRequest then
 * sends the request synchronously with a Basic Authorization header made from the app secret.
 */
package com.tapdaq.sdk;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.tapdaq.sdk.network.HttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds http request to server
 *
 */
class AdRequestClient implements ConfigRequestBuilder{

    @Override
    @Nullable
    public JSONObject fetchQueueIds(String appSecret, List creativeTypes, List creativeTypesWithTags, String resolution, String countryCode, String osVersion) {
        Log.i("TD", "FetchQueueIds");

        // A LinkedHashMap keeps insertion order, so the query lists the parameters in the order
        // they are put below.
        Map<String, String> params = new LinkedHashMap<String, String>();
        String creativeTypesParam = "";

        // A non-empty tagged list is joined with commas using each element's toString; otherwise
        // the creative types are joined by api name. Either result is sent under the same
        // creativeTypesWithTags key.
        if (creativeTypesWithTags != null && !creativeTypesWithTags.isEmpty())
            creativeTypesParam = TextUtils.join(",", creativeTypesWithTags);
        else
            creativeTypesParam = joinCreativeTypes(creativeTypes);

        params.put("creativeTypesWithTags", creativeTypesParam);
        params.put("resolution", resolution);
        params.put("country", countryCode);
        params.put("operatingSystemVersion", osVersion);
        params.put("operatingSystem", "android");

        String url = getBaseUrl()+ApiConstants.URL_FETCH_QUEUE_IDS;

        return executeRequest(appSecret, buildUrl(url, params));
    }

    /**
     * Fetches the ads of one queue.
     */
    @Override
    @Nullable
    public JSONObject fetchAds(String appSecret, String queueId) {
        String baseUrl = getBaseUrl()+ApiConstants.URL_FETCH_ADS;

        HashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("queueId", queueId);

        String url = buildUrl(baseUrl, params);

        return executeRequest(appSecret, url);
    }

    @Nullable
    private JSONObject executeRequest(String appSecret, String fullUrl){

        // The app secret's bytes, in the platform default charset, are Base64 encoded without line
        // breaks to form the Basic credentials; appSecret must not be null.
        String encodedApp = new String(Base64.encode(appSecret.getBytes(), Base64.NO_WRAP));

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic "+encodedApp);
        headers.put("Tapdaq-SDK-Version", "android-sdk_2.5.3");

        return HttpClient.getInstance(Tapdaq.tapdaq().getContext()).executeSyncGET(fullUrl, headers);
    }

    private String buildUrl(String baseUrl, Map<String, String> parameters) {
        final StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);
        sb.append("?");
        try {
            for (Map.Entry<String, String> entry:parameters.entrySet()) {
                // An '&' goes before every parameter except the first, which is recognised by the
                // builder still ending in '?'. For example, base plus {a: "x y", b: "1"} gives
                // base?a=x+y&b=1, and an empty map gives base?. Keys and values must be non-null
                // for URLEncoder.
                if (sb.charAt(sb.length()-1) != '?') {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(),"UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(),"UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Generate a comma separated string of {@link CreativeType} from the provided collection.
     *
     * @return formatted string of supported {@link CreativeType}.
     */
    private String joinCreativeTypes(List<CreativeType> creativeTypes){
        // Each api name is followed by a comma; the last comma is cut off below, so "a,b," becomes
        // "a,b" and an empty list gives "".
        StringBuilder sb = new StringBuilder();
        for(CreativeType creativeType : creativeTypes){
            sb.append(creativeType.getApiName());
            sb.append(",");
        }
        return sb.length() > 0 ? sb.substring(0, sb.length()-1) : "";
    }

    private String getBaseUrl() {
        // The flag is read on every call, so a config change takes effect on the next request.
        boolean isTestEnv = Tapdaq.tapdaq().getConfig().getTestAdvertsEnabled();

        if (isTestEnv) {
            return ApiConstants.TEST_BASE.toString();
        }
        else {
            return ApiConstants.BASE.toString();
        }
    }

}
