package com.teltevik.quick.action;

import android.graphics.drawable.Drawable;

/**
 * One item of the quick action bubble. The bubble shows only its title, so the id, icon and tag
 * are accepted but not kept.
 */
public class ActionItem {

    private final String title;

    public ActionItem(int actionId, String title, Drawable icon, Object tag) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
