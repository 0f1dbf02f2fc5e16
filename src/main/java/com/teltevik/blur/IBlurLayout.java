package com.teltevik.blur;

import android.view.View;

/**
 * A layout whose background is the blurred view behind it.
 */
public interface IBlurLayout {

    /**
     * Sets the view whose window lies behind the layout (for a popup, its anchor).
     */
    void setViewBehindPopup(View viewBelow);

    View getViewBehindPopup();
}
