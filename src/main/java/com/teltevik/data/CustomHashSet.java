/*
 * An open-addressing hash set with linear probing over an array that the subclass allocates in
 * generateKeys. put places a key at its hash slot or at the next free slot, wrapping at the end.
 * get walks the same path until it finds an equal key or an empty slot. The iterator visits
 * occupied slots in array order.
 */
package com.teltevik.data;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

public abstract class CustomHashSet<T> implements Iterable<T>, Serializable {
	private static final float LOAD_FACTOR = 2.5f;

	protected T[] keys;
	protected T NULL = null;
	int capacity;
	protected int size;

	protected abstract void generateKeys(int size);

	@SuppressWarnings("unchecked")
	public CustomHashSet(int capacity) {
		// The array holds 2.5 slots per requested entry, so a request for 4 gives 10 slots, and a
		// request for 0 is raised to 1.
		this.capacity = (int) ((capacity * LOAD_FACTOR));
		if (this.capacity < 1)
			this.capacity = 1;
		// generateKeys must assign keys here, because the array is filled immediately afterwards.
		generateKeys(this.capacity);
		Arrays.fill(keys, NULL);

	}

	@SuppressWarnings("unchecked")
	public T put(T key) {
		if (key == NULL)
			throw new IllegalArgumentException("key cannot be " + NULL);
		// Refusing a put when every slot is taken guarantees that the probe loop below reaches an
		// empty slot.
		if (size == keys.length)
			throw new IllegalStateException("map is full");
		int index = indexFor(key);
		while (keys[index] != NULL)
			index = successor(index);
		keys[index] = key;
		size++;
		return key;
	}

	/**
	 * Probes from the key's hash slot until an empty slot or a full round. Hash codes are compared before equals.
	 */
	@SuppressWarnings("unchecked")
	public T get(T key) {
		if (key == NULL)
			throw new IllegalArgumentException("key cannot be " + NULL);

		int index = indexFor(key);
		@SuppressWarnings("rawtypes")
		T current = (T) keys[index];

		int probes = 0;
		while (current != NULL && probes++ < keys.length) {
			if (current.hashCode() == key.hashCode()) {
				if (current.equals(key))
					return current;
			}
			index = successor(index);
			current = (T) keys[index];
		}
		current = NULL;
		return current;
	}

	private int indexFor(T target) {
		// Java's remainder keeps the sign of the hash, so abs is applied: a hash of -7 with 10
		// slots gives slot 7.
		return (int) Math.abs(target.hashCode() % keys.length);
	}

	protected int successor(int index) {
		index++;
		if (index >= keys.length)
			index -= keys.length;
		return index;
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			private int currentIndex = 0;

			@Override
			public boolean hasNext() {
				// hasNext skips empty slots and next returns the current slot, so each next call
				// must follow a hasNext call.
				while (currentIndex < capacity && keys[currentIndex] == null)
					currentIndex++;
				return currentIndex < capacity;
			}

			@Override
			public T next() {
				return keys[currentIndex++];
			}

			@Override
			public void remove() {
			}

		};
	}
}
