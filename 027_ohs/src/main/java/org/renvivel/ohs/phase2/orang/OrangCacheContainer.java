package org.renvivel.ohs.phase2.orang;

/**
 * Stores the Orang cache in use.
 *
 */
public class OrangCacheContainer {
    /**
     * Process-wide holder for the cache; it stays null until setOrangCache is called.
     */
    private static OrangCache orangCache;

    /**
     * Defines the orang cache to be used.
     *
     * @param cache the new orang cache.
     */
    public static void setOrangCache(OrangCache cache) {
        orangCache = cache;
    }

    /**
     * Retrieves the cache.
     *
     * @return the current orang cache
     */
    public static OrangCache getOrangCache() {
        return orangCache;
    }

}
