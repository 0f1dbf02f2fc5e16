/*
 * Plain holder for an icon group: its id, icon paths, and the positive and negative phrases
 * attached to it.
 */
package com.teltevik.data;

import java.util.ArrayList;
import java.util.List;

public class IconGroup {
    private String id;
    private List<String> iconPaths;
    private List<Phrase> positivePhrases;
    private List<Phrase> negativePhrases;

    /**
     * The lists start empty rather than null, so callers can add to them straight away.
     */
    public IconGroup() {
        setIconPaths(new ArrayList<String>());
        setPositivePhrases(new ArrayList<Phrase>());
        setNegativePhrases(new ArrayList<Phrase>());
    }

    String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    List<String> getIconPaths() {
        return iconPaths;
    }

    void setIconPaths(List<String> iconPaths) {
        this.iconPaths = iconPaths;
    }

    List<Phrase> getPositivePhrases() {
        return positivePhrases;
    }

    void setPositivePhrases(List<Phrase> positivePhrases) {
        this.positivePhrases = positivePhrases;
    }

    List<Phrase> getNegativePhrases() {
        return negativePhrases;
    }

    void setNegativePhrases(List<Phrase> negativePhrases) {
        this.negativePhrases = negativePhrases;
    }
}
