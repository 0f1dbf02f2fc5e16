/*
 * Stores emoji descriptors in a CustomHashSet keyed by each descriptor's first codepoint, so all
 * sequences sharing a first codepoint share one probe chain. Lookups go by codepoints: get(int)
 * finds a single-codepoint descriptor, and get(int[]) finds an exact sequence.
 */
package com.teltevik.data;

public class EmojiHashSet extends CustomHashSet<EmojiDescriptor> {

    public EmojiHashSet(int capacity) {
        super(capacity);
    }

    @Override
    protected void generateKeys(int size) {
        this.keys = new EmojiDescriptor[size];
    }

    public EmojiDescriptor put(EmojiDescriptor key) {
        if (key == NULL)
            throw new IllegalArgumentException("key cannot be " + NULL);
        if (size == keys.length)
            throw new IllegalStateException("map is full");
        // Reads codepoints[0], so a descriptor must have at least one codepoint.
        int index = indexFor(key.codepoints[0]);
        while (keys[index] != NULL)
            index = successor(index);
        keys[index] = key;
        size++;
        return key;
    }

    @SuppressWarnings("unchecked")
    public EmojiDescriptor get(EmojiDescriptor key) {
        throw new UnsupportedOperationException();
    }

    public EmojiDescriptor get(int key) {
        int index = indexFor(key);
        EmojiDescriptor current = keys[index];

        int probes = 0;
        while (current != NULL && probes++ < keys.length) {
            // A multi-codepoint descriptor that starts with key shares this chain but is not a
            // match here.
            if (current.codepoints.length == 1 && current.codepoints[0] == key)
                    return current;

            index = successor(index);
            current = keys[index];
        }
        current = NULL;
        return current;
    }

    public EmojiDescriptor get(int[] key) {
        if (key == null || key.length == 0)
            return NULL;

        int index = indexFor(key[0]);
        EmojiDescriptor current = keys[index];

        int probes = 0;
        while (current != NULL && probes++ < keys.length) {
            // Lengths must match before elements are compared. The first differing element breaks
            // out and probing continues, and reaching the last index with every element equal
            // returns the descriptor.
            if (current.codepoints.length == key.length) {
                int keyLength = key.length;
                for (int i = 0; i < keyLength; i++) {
                    if (current.codepoints[i] != key[i]) {
                        break ;
                    }
                    if (i == keyLength - 1)
                        return current;
                }
            }
            index = successor(index);
            current = keys[index];
        }
        current = NULL;
        return current;
    }

    private int indexFor(int codepoint) {
        // With 10 slots, codepoint 23 lands in slot 3.
        return (int) Math.abs(codepoint % keys.length);
    }
}
