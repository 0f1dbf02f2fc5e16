/*
 * Enumerates four named targets: TextEditor, Wall, Temp and Popup.
 */
package com.teltevik.data;

public enum ViewTarget {
    TextEditor, Wall, Temp, Popup
}
