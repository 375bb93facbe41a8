/*
 * Adapts an Iterator to the older Enumeration interface by forwarding each call; removal is not
 * offered.
 */
package org.renvivel.ohs.gui.treetable;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Enumeration over the elements of an iterator.
 */
public class IteratorEnumeration<E> implements Enumeration<E> {

	private final Iterator<? extends E> iterator;

	public IteratorEnumeration(Iterator<? extends E> iterator) {
		this.iterator = iterator;
	}

	public boolean hasMoreElements() {
		return iterator.hasNext();
	}

	public E nextElement() {
		// Throws just as the iterator does once it is exhausted.
		return iterator.next();
	}
}
