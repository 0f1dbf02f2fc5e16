package com.teltevik;

/**
 * Shows the information of a tapped icon.
 */
public interface IIconInfoDisplayer {
    void displayIconInfo(TeltevikInternalIconInfoSpan span, ITeltevikTextContainer textContainer);
}
