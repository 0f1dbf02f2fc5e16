package com.teltevik.quick.action;

import java.util.ArrayList;
import java.util.List;

/**
 * A view model for suggestions containing an ordered list
 * of providers, where each provider has information on how
 * to present content
 */
public class SuggestionViewModel {

  private List<PhraseContextualContentViewProvider> tabs = new ArrayList<PhraseContextualContentViewProvider>();

  public void addView(PhraseContextualContentViewProvider viewProvider) {
    // Null providers are skipped, so every tab is non-null; tabs keep the order in which they were
    // added.
    if (viewProvider != null) {
      tabs.add(viewProvider);
    }
  }

  /**
   * Returns the live list, so changes made by callers alter this model.
   */
  public List<PhraseContextualContentViewProvider> getTabs() {
    return tabs;
  }
}
