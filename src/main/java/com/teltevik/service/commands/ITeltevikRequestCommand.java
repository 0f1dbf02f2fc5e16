/*
 * Describes an outgoing request: its URL, headers, optional JSON body, an integer method code and
 * the TeltevikAction callback it carries.
 */
package com.teltevik.service.commands;

import com.teltevik.service.utils.TeltevikAction;

import java.util.Map;

import org.json.JSONObject;

public interface ITeltevikRequestCommand {
    String getUrl();

    void setUrl(String url);

    Map<String, String> getHeader();

    JSONObject getPostParams();

    int getMethod();

    TeltevikAction getCallback();

    void setCallback(TeltevikAction callback);
}
