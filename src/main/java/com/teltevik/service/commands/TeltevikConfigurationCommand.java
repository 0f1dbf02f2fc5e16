/*
 * Request command for the configuration endpoint. Its URL is rebuilt on every call from
 * TeltevikPrivateConfig's base API URL plus the configuration endpoint. Headers come from
 * TeltevikRequestHeaderBuilder, which is handed this command.
 */
package com.teltevik.service.commands;

import com.teltevik.data.TeltevikPrivateConfig;
import com.teltevik.service.TeltevikRequestHeaderBuilder;
import com.teltevik.service.utils.TeltevikAction;

import java.util.Map;

import org.json.JSONObject;

public class TeltevikConfigurationCommand implements ITeltevikRequestCommand {

    private TeltevikAction callback;


    @Override
    public String getUrl() {
        TeltevikPrivateConfig conf = TeltevikPrivateConfig.getInstance();
        return conf.baseTeltevikApiUrl + conf.configurationEndPoint;
    }

    @Override
    public void setUrl(String url) {

    }

    @Override
    public Map<String, String> getHeader() {
        return TeltevikRequestHeaderBuilder.getInstance().buildHeader(this);
    }

    @Override
    public JSONObject getPostParams() {
        // No request body; the method code is 0, the same as TeltevikSimpleRequestCommand.
        return null;
    }

    @Override
    public int getMethod() {
        return 0;
    }

    @Override
    public TeltevikAction<JSONObject> getCallback() {
        return this.callback;
    }

    @Override
    public void setCallback(TeltevikAction callback) {
        this.callback = callback;
    }
}
