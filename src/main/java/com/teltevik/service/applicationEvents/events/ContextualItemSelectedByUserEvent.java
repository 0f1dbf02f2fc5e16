/*
 * Event recording a contextual selection by the user: the popup creation context, the selected
 * grid item and its asset info, held in final fields that are set once.
 */
package com.teltevik.service.applicationEvents.events;

import com.teltevik.data.TeltevikAssetInfoBase;
import com.teltevik.quick.action.ContextualPopupCreationContext;
import com.teltevik.quick.action.SelectedGridItemInfo;
import com.teltevik.service.applicationEvents.IEvent;

public class ContextualItemSelectedByUserEvent extends IEvent {
    public final ContextualPopupCreationContext popupCreationContext;
    public final SelectedGridItemInfo selectedGridItemInfo;
    public final TeltevikAssetInfoBase assetInfo;

    /**
     * Each argument is stored as passed, without null checks.
     */
    public ContextualItemSelectedByUserEvent(ContextualPopupCreationContext popupCreationContext, SelectedGridItemInfo selectedGridItemInfo, TeltevikAssetInfoBase assetInfo) {
        this.popupCreationContext = popupCreationContext;
        this.selectedGridItemInfo = selectedGridItemInfo;
        this.assetInfo = assetInfo;
    }
}
