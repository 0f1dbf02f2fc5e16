package com.teltevik.data;

import com.teltevik.Log;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error listener. It logs the failure and still counts the request as done, so the other requests
 * can reach the total and trigger the callback with whatever was collected.
 */
class WebAssetInfoBuilderBase$2
    implements Response.ErrorListener
{
    final WebAssetInfoBuilderBase builder;
    final String requestUrl;
    final String resource;
    final String requestType;

    @Override
    public void onErrorResponse(VolleyError volleyError)
    {
        Log.e(true, "TeltevikWebAssetInfoBuilderBase", (new StringBuilder()).append("Search failed for the following url: ").append(requestUrl).append(". Resource: ").append(resource).append(". Request type: ").append(requestType).append(". Asset type: ").append(builder.getAssetType()).append(". Builder name: ").append(builder.builderName).toString(), volleyError);
        builder.signalRequestCompleted();
    }

    WebAssetInfoBuilderBase$2(WebAssetInfoBuilderBase webassetinfobuilderbase, String requestUrl, String resource, String requestType)
    {
        builder = webassetinfobuilderbase;
        this.requestUrl = requestUrl;
        this.resource = resource;
        this.requestType = requestType;
    }
}
