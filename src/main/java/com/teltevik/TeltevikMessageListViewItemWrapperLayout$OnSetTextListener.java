package com.teltevik;

/**
 * Called with the new text when text is set on a container it is registered with.
 */
public interface TeltevikMessageListViewItemWrapperLayout$OnSetTextListener {
  void onSetText(CharSequence text);
}
