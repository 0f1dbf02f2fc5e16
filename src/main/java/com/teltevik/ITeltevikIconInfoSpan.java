package com.teltevik;

/**
 * A span that reacts to a tap on an icon in a text view.
 */
public interface ITeltevikIconInfoSpan {
    void onClick(ITeltevikTextContainer container, long eventTime);

    void setDismissEventTime(long eventTime);
}
