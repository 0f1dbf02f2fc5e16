package com.teltevik;

import android.text.TextWatcher;

/**
 * The SDK's own text watcher, told apart from the host's watchers.
 */
public interface ITeltevikTextWatcher extends TextWatcher {
}
