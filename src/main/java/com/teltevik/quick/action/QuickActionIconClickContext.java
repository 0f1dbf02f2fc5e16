package com.teltevik.quick.action;

import android.view.View;

/**
 * A context that is created when icon is clicked by the user
 */
public class QuickActionIconClickContext {

    public int actionId;
    public int pos;
    public View clickedOnActionItem;
    
    /**
     * The arguments come in a different order from the fields: view, position, action id.
     */
    public QuickActionIconClickContext(View clickedOnActionItem, int pos, int actionId){
        this.actionId = actionId;
        this.pos = pos;
        this.clickedOnActionItem = clickedOnActionItem;

    }
}
