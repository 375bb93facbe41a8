package org.renvivel.dfs.util;

/**
 * Interface for listeners of objects that manage a shared list.
 * 
 */
public interface SharedListListener {

	/**
	 * Called after every add or remove and after setSortList, even when nothing actually changed.
	 */
	public void listChanged(SharedList sl);
	
}
