package com.teltevik;

/**
 * Marks a phrase that must not get a suggestion marker.
 */
class TeltevikIgnorePhraseSpan {
}
