package org.renvivel.dfs.util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Rather simplified List class that allows listeners.  The implementation is not complete, since only those methods that have been
 * needed so far are supported.  However, most of the functionality of ArrayList is there, plus listeners.
 * This list may be sorted alphabetically with setSortList(true).
 * 
 */

public class SharedList {
	
	private ArrayList list;
	
	private boolean sortList = false;
	
	private int maxCapacity = 20;  // default max size
	
	/**
	 * Holds the most recent selection at index 0 and the oldest last. It is the only structure
	 * checked against maxCapacity, and list must keep the same elements.
	 */
	private List selectionHistory = new ArrayList();
	
	private List listeners = new ArrayList();
	

		
	/**
	 * Constructor SharedList.
	 */
	public SharedList(int initialCapacity)
	{
		list = new ArrayList(initialCapacity);
	}

	/**
	 * Set true for sorting this list, false to maintain a list based on
	 * most recently selected set.
	 */
	public void setSortList(boolean s) {
		sortList = s;
		sort();
		notifyListChanged();
	}
	
	public boolean isSortList() {
		return sortList;
	}
	/**
	 * Returns the maxCapacity.
	 * @return int
	 */
	public int getMaxCapacity()
	{
		return maxCapacity;
	}

	/**
	 * Sets the maxCapacity.
	 * @param max The maxCapacity to set; negative values are ignored
	 */
	public void setMaxCapacity(int max)
	{
		// Lowering the maximum drops the oldest selections at once, but listeners are not notified
		// here.
		if(max >= 0) {
			maxCapacity = max;
			trimToCapacity();
			sort();
		}
	}
	
	protected void updateList(Object newSelection) {
		// Null values and values whose toString() is empty are silently ignored, although
		// listeners are still notified by add.
		if(newSelection != null && newSelection.toString().length() > 0) {			
			boolean newItem = recordSelection(newSelection);
			
			if(newItem) {
				trimToCapacity();
				sort();				
			}
		}
	}

	/**
	 * Move this item to the front of the selection queue, or add it if it wasn't already there.
	 * @param newSelection
	 * @return true if an item was added, false if the one provided was moved to the top.
	 */
	protected boolean recordSelection(Object newSelection) {
		int idx = selectionHistory.indexOf(newSelection);
		boolean newItem = idx < 0;
		// When idx is 0 the item is already the newest, so nothing moves.
		if(idx > 0) {
			selectionHistory.remove(idx);
			selectionHistory.add(0,newSelection);
		}
		else if(idx < 0) {
			selectionHistory.add(0,newSelection);
		}
		
		if(newItem && !list.contains(newSelection)) {
			list.add(newSelection);
		}

		return newItem;
	}

	/**
	 * Remove items from the end of the selection queue if they exceed the max capacity.
	 */
	protected void trimToCapacity() {
		while(selectionHistory.size() > maxCapacity) {
			// Removing from the end of the history evicts the least recently selected item first.
			Object removedItem = selectionHistory.remove(selectionHistory.size()-1);
			if(removedItem != null)
				list.remove(removedItem);
		}
	}
	
	protected void sort() {
		// Collator ordering follows the default locale; with sorting off, list stays in insertion
		// order, not recency order.
		if(sortList)
			Collections.sort(list,Collator.getInstance());
	}
	
	/**
	 * Default constructor.
	 */
	public SharedList()
	{
		list = new ArrayList();
	}

	/**
	 * Constructor for initializing to a collection.
	 */
	public SharedList(Collection c)
	{
		// Items copied in here are not in selectionHistory, so trimToCapacity never evicts them.
		list = new ArrayList(c);
	}
	
	/**
	 * Adds the as a listener of the underlying array list.
	 */
	public void addListListener(SharedListListener l) {
		if(!listeners.contains(l))
			listeners.add(l);
	}
	
	/**
	 * Removes the as a listener of the underlying array list.
	 */
	public void removeListListener(SharedListListener l) {
		listeners.remove(l);
	}
	
	
	/**
	 * Calls listChanged for each listener.
	 */
	protected void notifyListChanged() {
		Iterator i = listeners.iterator();
		while(i.hasNext()) {
			((SharedListListener)i.next()).listChanged(this);
		}
	}
	
	/**
	 * Delegate to the underlying array list, throwing listener notifications.
	 */
	public void add(Object o) {
		updateList(o);
		notifyListChanged();
	}		

	/**
	 * Delegate to the underlying array list, throwing listener notifications.
	 */
	public void remove(Object o) {
		list.remove(o);
		selectionHistory.remove(o);
		notifyListChanged();
	}		
	
	/**
	 * Delegate to the underlying array list, throwing listener notifications.
	 */
	public void remove(int i) {
		Object removedItem = list.get(i);
		list.remove(i);
		selectionHistory.remove(removedItem);
		notifyListChanged();
	}		
	
	public int size() {
		return list.size();
	}
	public Object get(int i) {
		return list.get(i);
	}
	
	public Iterator iterator() {
		return list.iterator();
	}
}
