package org.renvivel.ohs.phase2.orang;

/**
 * Defines operations related to interaction with a local cache of
 * observing blocks being accessed.
 *
 */
public interface OrangCache {

	/**
	 * Returns every observing block held by the cache.
	 */
	public ObDataContainer[] getObList();

	
	public ObDataContainer getObFromId(ObDataContainer obc);
}
