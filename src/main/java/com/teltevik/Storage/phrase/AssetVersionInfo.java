/*
 * Plain holder for a type, language and version, built by AssetVersionRepository.
 */
package com.teltevik.Storage.phrase;

public class AssetVersionInfo {
    public String type;
    public String language;
    public String version;

    public AssetVersionInfo(String type, String language, String version) {
        this.type = type;
        this.language = language;
        this.version = version;
    }

    @Override
    public String toString() {
        // %1$2s right-aligns each value in at least two characters, and null values print as
        // "null".
        String formatString = " [type: %1$2s | language: %2$2s | version: %3$2s] ";
        return String.format(formatString, type, language, version);
    }
}
