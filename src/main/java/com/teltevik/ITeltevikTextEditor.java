package com.teltevik;

import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Implement this interface for a text editor.
 */
interface ITeltevikTextEditor {

    /**
     * Creates an Teltevik text watcher and adds to the editor.
     */
    public ITeltevikTextWatcher addTheTeltevikTextWatcher();

    /**
     * Removes the Teltevik text watcher from the editor.
     */
    public ITeltevikTextWatcher removeTheTeltevikTextWatcher();

    /**
     * Runs the superclass handling of a context menu item, bypassing the overriding method.
     */
    public boolean callSuperOnTextContextMenuItem(int id);

    /**
     * Calls the super portion of the onTouchEvent.
     *
     * @param event - A {@link MotionEvent}.
     * @return {@code true} if the event was consumed.
     */
    public boolean callSuperOnTouchEvent(MotionEvent event);

    /**
     * Calls the super portion of the dispatchKeyEventPreIme.
     *
     * @param event - A {@link KeyEvent}.
     * @return {@code true} if the event was consumed.
     */
    public boolean callSuperDispatchKeyEventPreIme(KeyEvent event);

    /**
     * keepSelection decides whether the current selection survives the text change.
     */
    public void setText(CharSequence text, boolean keepSelection);

    /**
     * Calls the super portion of the setSelection.
     */
    public void callSuperSetSelection(int start, final int stop);

    /**
     * Calls the super portion of the setSelection.
     */
    public void callSuperSetSelection(final int index);

    /**
     * Adds or removes a watcher through the superclass, bypassing overridden listener methods.
     */
    public void callSuperAddTextChangedListener(TextWatcher watcher);

    public void callSuperRemoveTextChangedListener(TextWatcher watcher);

    /**
     * Superclass select-all and extend-selection, bypassing the overrides.
     */
    public void callSuperSelectAll();

    public void callSuperExtendSelection(int index);
}
