package com.teltevik;

/**
 * Displays suggestions for a span, tagged with the origin of the icon selection.
 */
interface ISuggestionDisplayer {

  /**
   * Displays the suggestions of the span.
   */
  public void displaySuggestions(TeltevikSuggestionSpan wordMarkerSpan, ITeltevikReplacementSpan.IconSelectionOrigin iconSelectionOrigin);
  
}
