/*
 * Fixed-size hash set of phrases that supports lookup by plain string. A phrase goes into its home
 * slot, hash modulo the array length. If that slot is taken, the phrase goes into a side list
 * keyed by its hash code. get searches that side list first by text, then the array by hash code
 * from the home slot.
 */
package com.teltevik.data;

import com.teltevik.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhrasesHashSet extends CustomHashSet<Phrase> implements Serializable {

	private static final String TAG = "TeltevikPhrasesHashSet";
	private Map<Integer, List<Phrase>> collidedPhrases;

	public PhrasesHashSet(int maxSize) {
		super(maxSize);
		collidedPhrases = new HashMap<Integer, List<Phrase>>();
	}

	@Override
	protected void generateKeys(int maxSize) {
		keys = new Phrase[maxSize];

	}

	public Phrase get(String phrase) {
		if (phrase == null) {
			// NULL is the sentinel defined by CustomHashSet.
			throw new IllegalArgumentException("key cannot be " + NULL);
		}

		Phrase result = null;
		int start = indexFor(phrase);

		// Once a hash code has a collided list, lookups for that hash search that list first, then the array.
		if (collidedPhrases.containsKey(phrase.hashCode())) {
			List<Phrase> collidingPhrases = collidedPhrases.get(phrase.hashCode());
			Iterator<Phrase> iterator = collidingPhrases.iterator();
			while (iterator.hasNext()) {
				Phrase entry = iterator.next();
				if (entry.equals(phrase)) {
					result = entry;
					break;
				}
			}
			if (result == null) {
				Log.e(true, TAG, "phrase not in collided phrases: " + phrase);
			}
		}
		if (result == null) {
			// Linear probing, comparing entries by hash code.
			result = keys[start];
			int keyHashCode = phrase.hashCode();

			int probes = 0;
			// The probe stops at an empty slot, at a matching hash code, or after keys.length
			// steps.
			while (result != NULL && result.hashCode() != keyHashCode && probes++ < keys.length) {
				start = successor(start);
				result = keys[start];
			}
			if (result == NULL || result.hashCode() != keyHashCode) {
				result = null;
			}
		}

		return result;
	}

	@Override
	public Phrase put(Phrase key) {

		if (key == NULL) {
			throw new IllegalArgumentException("key cannot be " + NULL);

		} else {
			// size also counts phrases placed in the side lists.
			if (size == keys.length) {
				throw new IllegalStateException("map is full");
			}
			int start = indexFor(key.getName());

			final Phrase result = key;
			while (keys[start] != NULL) {
				// The loop starts at the home slot, so an occupied home slot sends the phrase to
				// the side list on the first pass.
				if (!addCollidePhrasesIfNecessary(start, key)){
					start = successor(start);
				} else {
					size++;
					return result;
				}
			}
			keys[start] = key;
			size++;

			return result;
		}
	}

	private boolean addCollidePhrasesIfNecessary(int index, Phrase phrase) {
		// Only a phrase whose own slot is the given index goes to the collided phrases
		boolean addedToCollided = false;
		if (index == indexFor(phrase.getName())) {
			// If we already have collided phrases for this hash code
			if (collidedPhrases.containsKey(phrase.hashCode())) {
				collidedPhrases.get(phrase.hashCode()).add(phrase);
			} else {
				List<Phrase> collidedPhrasesList = new ArrayList<Phrase>();
				collidedPhrasesList.add(phrase);
				collidedPhrases.put(phrase.hashCode(), collidedPhrasesList);
			}
			addedToCollided = true;
		}
		return addedToCollided;
	}

	private int indexFor(String key) {
		// Taking the absolute value of the remainder keeps negative hash codes in range. Example:
		// "abc" hashes to 96354, which gives slot 4 with 10 slots, and a hash of -7 gives slot 7.
		return (Math.abs(key.hashCode() % keys.length));
	}
	
	public void prepareForSerializtion(){
		for (Phrase phrase:keys){
			if (phrase!=null){
				phrase.prepareForSerialization();
			}
		}
	}
}
