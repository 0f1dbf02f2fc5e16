/*
 * Minimal request command that only stores a caller-set URL and callback. It returns null headers,
 * a null body and method code 0.
 */
package com.teltevik.service.commands;

import com.teltevik.service.utils.TeltevikAction;

import java.util.Map;

import org.json.JSONObject;

public class TeltevikSimpleRequestCommand implements ITeltevikRequestCommand {

    private String url;
    private TeltevikAction callback;

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Map<String, String> getHeader() {
        return null;
    }

    @Override
    public JSONObject getPostParams() {
        return null;
    }

    @Override
    public int getMethod() {
        return 0;
    }

    @Override
    public TeltevikAction getCallback() {
        return this.callback;
    }

    @Override
    public void setCallback(TeltevikAction callback) {
        this.callback = callback;
    }
}
