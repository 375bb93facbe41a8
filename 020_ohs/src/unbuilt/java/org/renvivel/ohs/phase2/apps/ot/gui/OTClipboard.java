/*
 * Keeps one static integer list shared by all callers; insert replaces it wholesale and getContent
 * exposes it.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Simple static list where Copy and Paste operations have a shared content.
 */
public class OTClipboard {

	private static List<Integer> collection = new ArrayList<>();

	public static void clear() {
		collection.clear();
	}

	public static void insert(Integer[] set) {
		collection.clear();
		// A null array leaves the clipboard empty.
		if (set != null)
			Collections.addAll(collection, set);
	}

	/**
	 * Returns the live list, so callers' edits change the shared content.
	 */
	public static List<Integer> getContent() {
		return collection;
	}
}
