package org.renvivel.ohs.visibility;

import java.util.HashMap;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Caches the lookups to improve performance. The cache is a singleton and only actually created on the first use.
 * The cache preforms lookups for LST, sun elevation, moon elevation, moon RA, moon DEC, air mass and moon distance.
 */
public class VisibilityCache {

    /**
     * Stored results for moon RA, keyed by Julian date.
     */
    protected HashMap<Double, Double> moonRA;

    /**
     * Stored results for moon DEC, keyed by Julian date.
     */
    protected HashMap<Double, Double> moonDEC;
    /**
     * Stored sun elevations.
     */
    protected HashMap<Double, Double> sunElevations;
    protected HashMap<Double, Double> moonElevations;
    /**
     * Stored Local siderial times.
     */
    protected HashMap<Double, Double> localSTimes;

    /**
     * Stored air masses for different RA and DEC values.
     */
    protected HashMap<CoordsDate, Double> airmasses;
    protected HashMap<CoordsDate, Double> moonDistancesMap;


    /**
     * The number of times values were retrieved from the cache and returned to the caller.
     */
    private int cacheHits_ = 0;

    /**
     * The number of times values were not in the cache and had to be calculated.
     */
    private int noHits_ = 0;

    /**
     * Lazily created in getInstance without synchronisation, so concurrent first calls can build
     * two instances.
     */
    private static VisibilityCache visibilityCache_;

    protected VisibilityCache() {
        // Initialise the caches.
        moonRA = new HashMap<Double, Double>();
        moonDEC = new HashMap<Double, Double>();
        sunElevations = new HashMap<Double, Double>();
        moonElevations = new HashMap<Double, Double>();
        localSTimes = new HashMap<Double, Double>();

        airmasses = new HashMap<CoordsDate, Double>();
        moonDistancesMap = new HashMap<CoordsDate, Double>();
    }

    /**
     * Return the singleton instance of the cache, since we have only one it can be used to aggregate results from
     * any caller.
     *
     * @return Singleton instance of the cache.
     */
    public static VisibilityCache getInstance() {
        // Not thread safe; the maps are plain HashMaps and the hit counters are unsynchronised.
        if (visibilityCache_ == null) {
            visibilityCache_ = new VisibilityCache();
        }

        return visibilityCache_;
    }

    /**
     * Reset / clear the cache.
     */
    public void clear() {
        airmasses.clear();

        moonDistancesMap.clear();

        moonRA.clear();
        moonDEC.clear();

        sunElevations.clear();

        moonElevations.clear();

        localSTimes.clear();
    }

    /**
     * Return the Local Siderial time if available in the cache. If there are no results for this then null will be
     * returned.
     *
     * @param jdate Julian date to lookup
     * @return NULL or the lst result.
     */
    public Double getLST(double jdate) {
        // Keys are exact Julian dates; a date that differs by rounding is a miss.
        Double sidTime = localSTimes.get(jdate);
        if (sidTime != null) {
            cacheHits_++;
        } else {
            // Misses are counted here on lookup; callers are expected to compute and then call the
            // matching put method.
            noHits_++;
        }

        return sidTime;
    }
    
    public Double getSunElevation(double jDate)
    {
    	
    	Double sunElev = sunElevations.get(jDate);
        if (sunElev != null) {
            cacheHits_++;
        } else {
            noHits_++;
        }

        return sunElev;
    }
    
    public Double getMoonElevation(double jDate)
    {
    	
    	Double moonElev = moonElevations.get(jDate);
        if (moonElev != null) {
            cacheHits_++;
        } else {
            noHits_++;
        }

        return moonElev;
    }
    
    public Double getMoonRa(double jDate)
    {
    	
    	Double moonRa = moonRA.get(jDate);
        if (moonRa != null) {
            cacheHits_++;
        } else {
            noHits_++;
        }

        return moonRa;
    }
    
    public Double getMoonDec(double jDate)
    {
    	
    	Double moonDec = moonDEC.get(jDate);
        if (moonDec != null) {
            cacheHits_++;
        } else {
            noHits_++;
        }

        return moonDec;
    }

    public Double getAirmass(double jdate, double targetRA, double targetDEC) {
        // Arguments go to a constructor ordered (jdate, dec, ra), so RA lands in the dec field and
        // DEC in the ra field; put methods do the same, so keys stay consistent.
        CoordsDate coords = new CoordsDate(jdate, targetRA, targetDEC);
        Double airmass = airmasses.get(coords);

        if (airmass != null) {
            cacheHits_++;
        } else {
            noHits_++;
        }

        return airmass;
    }

    public void putAirmass(double jdate, double targetRA, double targetDEC, double airmass) {
        CoordsDate coords = new CoordsDate(jdate, targetRA, targetDEC);
        airmasses.put(coords, airmass);

    }

    public Double getMoonDistance(double jdate, double targetRA, double targetDEC) {
        CoordsDate coords = new CoordsDate(jdate, targetRA, targetDEC);
        Double distance = moonDistancesMap.get(coords);

        if (distance != null) {
            cacheHits_++;
        } else {
            noHits_++;
        }

        return distance;
    }

    public void putMoonDistance(double jdate, double targetRA, double targetDEC, double distance) {
        CoordsDate coords = new CoordsDate(jdate, targetRA, targetDEC);
        moonDistancesMap.put(coords, distance);
    }

    public void putLST(double jdate, double lst) {
        localSTimes.put(jdate, lst);
    }
    
    public void putSunElevation(double jdate, double sunEl) {
    	sunElevations.put(jdate, sunEl);
    }
    
    public void putMoonElevation(double jdate, double moonEl) {
    	moonElevations.put(jdate, moonEl);
    }
    
    public void putMoonRa(double jdate, double moonRa) {
    	moonRA.put(jdate, moonRa);
    }
    
    public void putMoonDec(double jdate, double moonDec) {
    	moonDEC.put(jdate, moonDec);
    }

    public int getCacheHits() {
        return cacheHits_;
    }

    public int getCacheNoHits() {
        return noHits_;
    }

    /**
     * This is a surrogate label consisting of RA, DEC and a date.
     * The cache retains the coordinate values together with the date and
     * those triplets define unique points in space+time.
     * A number of computatopnal intensive functions can be cached by the above triplet.
     */
    private class CoordsDate implements Comparable<CoordsDate> {

        private double ra;
        private double dec;
        private double jdate;

        /**
         * Construct an object to contain the given coordinate and date triplets.
         *
         * @param jdate The date to test for in the cache.
         * @param dec   The DEC portion of the coordinate
         * @param ra    The RA portion of the coordinate
         */
        public CoordsDate(double jdate, double dec, double ra) {
            // Field equality on all three doubles defines a cache hit; equals, hashCode and
            // compareTo must use the same fields.
            this.jdate = jdate;
            this.dec = dec;
            this.ra = ra;
        }

        @Override
        public boolean equals(final Object obj) {
            if (!(obj instanceof CoordsDate)) {
                return false;
            }
            if (this == obj) {
                return true;
            }

            final CoordsDate other = (CoordsDate) obj;

            return new EqualsBuilder()
                    .append(ra, other.ra)
                    .append(dec, other.dec)
                    .append(jdate, other.jdate)
                    .isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37).
                    append(ra).
                    append(dec).
                    append(jdate).
                    toHashCode();
        }

        @Override
        public int compareTo(CoordsDate other) {
            return new CompareToBuilder()
                    .append(ra, other.ra)
                    .append(dec, other.dec)
                    .append(jdate, other.jdate)
                    .toComparison();
        }


    }

}
