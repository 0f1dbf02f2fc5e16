/*
 * A growable char buffer. add appends a string's characters after the first size slots, and trim
 * cuts the array down to exactly size.
 */
package com.teltevik.data;

import java.util.Arrays;

class Chars {

    char[] chars;
    int size = 0;

    Chars() {
        this(0);
    }

    Chars(int capacity) {

        chars = new char[capacity];
        size = capacity;
    }

    Chars(String initialContent) {
        chars = initialContent.toCharArray();
        size = initialContent.length();
    }

    /**
     * The array grows when size plus the added length exceeds the array length.
     */
    public void add(String toAdd) {
        int addSize = toAdd.length();
        char[] toAddChars = toAdd.toCharArray();

        // Growth at least doubles the array. A full length-4 array receiving "abc" grows to max(8,
        // 7) = 8, and an empty array receiving "ab" grows to max(0, 2) = 2.
        if (size + addSize > chars.length) {
            chars = Arrays.copyOf(chars, Math.max(chars.length * 2, size + addSize));
        }

        System.arraycopy(toAddChars, 0, chars, this.size, addSize);

        size += addSize;
    }

    public void trim() {

        char[] newChars = new char[size];
        System.arraycopy(this.chars, 0, newChars, 0, size);
        this.chars = newChars;
    }
}
