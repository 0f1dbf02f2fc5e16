package com.teltevik;

import com.teltevik.data.Phrase;

/**
 * An interface for a span that can be persisted.
 */
public interface IPersistableSpan {
  /**
   * @return The {@link Phrase} to which this span refers.
   */
  Phrase getPhrase();
  
  /**
   * @return The text of the span without the extra text.
   */
  String getOriginalText();
}
