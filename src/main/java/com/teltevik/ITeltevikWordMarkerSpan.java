package com.teltevik;

import android.widget.EditText;

/**
 * Persistable span marking a word; its selection state is set for a given EditText.
 */
public interface ITeltevikWordMarkerSpan extends IPersistableSpan {
  /**
   * Sets whether the span is selected.
   */
  void setSelected(EditText editText, boolean selected);
}
