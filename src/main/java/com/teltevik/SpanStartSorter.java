/*
 * Orders spans by their start offset in the held Spannable, earliest first, so a sorted list
 * follows text order.
 */
package com.teltevik;

import android.text.Spannable;

import java.util.Comparator;

class SpanStartSorter<T> implements Comparator<T> {
    private Spannable mHolder;
    
    public SpanStartSorter(Spannable holder) {
	mHolder = holder;
    }

    @Override
    public int compare(T lhs, T rhs) {
	int lhsSpanStart = mHolder.getSpanStart(lhs);
	int rhsSpanStart = mHolder.getSpanStart(rhs);
	// A span not attached to the holder reports start -1, so it sorts first.
	return lhsSpanStart > rhsSpanStart ? 1 : (lhsSpanStart < rhsSpanStart ? -1: 0);
    }

}
