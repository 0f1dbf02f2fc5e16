package com.teltevik.data;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Success listener. It passes the response with the request type it was issued for, which selects
 * the parser.
 */
class WebAssetInfoBuilderBase$1
    implements Response.Listener<JSONObject>
{
    final WebAssetInfoBuilderBase builder;
    final String requestType;

    @Override
    public void onResponse(JSONObject response)
    {
        builder.processResponse(response, null, requestType);
    }

    WebAssetInfoBuilderBase$1(WebAssetInfoBuilderBase webassetinfobuilderbase, String requestType)
    {
        builder = webassetinfobuilderbase;
        this.requestType = requestType;
    }
}
