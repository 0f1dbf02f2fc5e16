package com.teltevik.service.configuration;

/**
 * One entry of the configuration index: which file (type and language) to fetch from url, its
 * ETag, the action ("add" or "delete") and whether it comes from the bundled raw files.
 */
public class TeltevikConfigurationSet {
    private String eTag;
    private String language;
    private String url;
    private String type;
    private String action;
    private boolean localConfig;

    public String geteTag() {
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isLocalConfig() {
        return localConfig;
    }

    public void setLocalConfig(boolean localConfig) {
        this.localConfig = localConfig;
    }
}
