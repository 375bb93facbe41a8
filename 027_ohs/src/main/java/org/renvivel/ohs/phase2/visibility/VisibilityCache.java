/*
 * Memoises astronomical values in separate hash maps held by one lazily created shared instance.
 * Sidereal time, sun and moon elevation, and moon RA and Dec are keyed by Julian date alone.
 * Airmass and moon distance are keyed by date plus target coordinates through CoordsDate. Callers
 * pair each getX with the matching putX: a get returns null when nothing is stored under that
 * exact key, and every get adds one to either the hit or the miss counter. clear empties all seven
 * maps but keeps both counters.
 */
package org.renvivel.ohs.phase2.visibility;

import com.mhuss.AstroLib.AstroDate;

import java.util.HashMap;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class VisibilityCache
{
    
    /**
     * Date-keyed maps use the autoboxed Julian date as key, and Double equality is bitwise, so
     * 2451545.0 and 2451545.0000001 are separate entries.
     */
    protected HashMap moonRA_ = new HashMap();

    protected HashMap moonDEC_ = new HashMap();

    protected HashMap sunElevations_ = new HashMap();

    protected HashMap moonElevations_ = new HashMap();

    protected HashMap localSTimes_ = new HashMap();

    /**
     * Keyed by CoordsDate, so an entry matches only when the date and both coordinates are
     * identical to those given at put time.
     */
    protected HashMap airmasses_ = new HashMap();

    protected HashMap moonDistances_ = new HashMap();      
    

    /**
     * Raised by every getter that finds a value; puts never change it and clear does not reset it.
     */
    private int cacheHits_ = 0;

    private int noHits_ = 0;
    

    private static VisibilityCache visibilityCache_;
    
    protected VisibilityCache()
    {} 
    
    
    /**
     * Creates the shared instance on the first call and returns that same object afterwards; the
     * protected constructor leaves subclasses as the only other way to build one.
     */
    public static VisibilityCache getInstance ()
    {
        if (visibilityCache_ == null)
        {
            visibilityCache_ = new VisibilityCache();
        }
        return visibilityCache_;
    }
    
    
    /**
     * After this every lookup misses until values are put again, while the hit and miss totals
     * carry on.
     */
    public void clear ()
    {
        airmasses_.clear();
        moonDistances_.clear();
        moonRA_.clear();
        moonDEC_.clear();
        sunElevations_.clear();
        moonElevations_.clear();
        localSTimes_.clear();    
    }    
    
    public Double getLST (double jdate)
    {
        AstroDate date = new ComparableAstroDate (jdate);
        // Null here means no LST was stored for this exact date, and it is counted as a miss.
        Double sidTime = (Double) localSTimes_.get (jdate);
        if (sidTime != null)
        {
            cacheHits_++;
        }
        else
        {
            noHits_++;
        }
        return sidTime;
    }
    
    
    public Double getSunElevation (double jdate)
    {
        AstroDate date = new ComparableAstroDate (jdate);
        Double sunElev = (Double) sunElevations_.get (jdate);
        if (sunElev != null)
        {
            cacheHits_++;
        }
        else
        {
            noHits_++;
        }
        return sunElev;
    }
    
    
    public Double getMoonElevation (double jdate)
    {
        AstroDate date = new ComparableAstroDate (jdate); 
        Double moonElev = (Double) moonElevations_.get (jdate);        
        if (moonElev != null)
        {
            cacheHits_++;
        }
        else
        {
            noHits_++;
        }
        return moonElev;
    }
    
    
    public Double getMoonRa (double jdate)
    {
        AstroDate date = new ComparableAstroDate (jdate); 
        Double moonRa = (Double) moonRA_.get (jdate);        
        if (moonRa != null)
        {
            cacheHits_++;
        }
        else
        {
            noHits_++;
        }
        return moonRa;        
    }
    
    
    public Double getMoonDec (double jdate)
    {
        AstroDate date = new ComparableAstroDate (jdate);
        Double moonDec = (Double) moonDEC_.get (jdate);     
        if (moonDec != null)
        {
            cacheHits_++;
        }
        else
        {
            noHits_++;
        }
        return moonDec;          
    }
    
    
    /**
     * Builds the same CoordsDate that putAirmass builds for these arguments, so
     * putAirmass(2451545.0, 1.2, -0.5, 1.3) followed by getAirmass(2451545.0, 1.2, -0.5) returns
     * 1.3 and adds one to cacheHits_.
     */
    public Double getAirmass (double jdate, double targetRA, double targetDEC)      
    {
        CoordsDate coords = new CoordsDate (jdate, targetRA, targetDEC);
        Double airmass = (Double) airmasses_.get(coords);   
        if (airmass != null)
        {
            cacheHits_++;
        }
        else
        {
            noHits_++;
        }
        return airmass;        
    }


    public void putAirmass (double jdate, double targetRA, double targetDEC, 
        double airmass)
    {
        CoordsDate coords = new CoordsDate (jdate, targetRA, targetDEC);
        // Replaces any value already stored for the same date and coordinates; the airmass is
        // autoboxed into the map.
        airmasses_.put(coords, airmass);
    }    
    
    
    public Double getMoonDistance (double jdate, double targetRA, double targetDEC)
    {
        CoordsDate coords = new CoordsDate (jdate, targetRA, targetDEC);
        Double distance = (Double) moonDistances_.get (coords);
        if (distance != null)
        {
            cacheHits_++;
        }
        else
        {
            noHits_++;
        }
        return distance;        
    }    

    
    public void putMoonDistance (double jdate, double targetRA, double targetDEC, 
        double distance)
    {
        CoordsDate coords = new CoordsDate (jdate, targetRA, targetDEC);
        moonDistances_.put (coords, distance);
    }    
    
    
    public void putLST (double jdate, double lst)
    {
        AstroDate date = new ComparableAstroDate (jdate);
        Double sidTime = new Double (lst);
        // Stores under the boxed jdate, the key getLST looks up; a later put for the same date
        // replaces the value.
        localSTimes_.put (jdate, lst);
    }
    
    
    public void putSunElevation (double jdate, double sunEl)
    {
        AstroDate date = new ComparableAstroDate (jdate);
        Double sunElev = new Double (sunEl);
        sunElevations_.put (jdate, sunEl);
    }
    

    public void putMoonElevation (double jdate, double moonEl)
    {
        AstroDate date = new ComparableAstroDate (jdate);
        Double moonElev =  new Double (moonEl);
        moonElevations_.put (jdate, moonEl);
    }
    
    
    public void putMoonRa (double jdate, double moonRa)
    {
        AstroDate date = new ComparableAstroDate (jdate);
        Double moonRaObj = new Double (moonRa);
        moonRA_.put (jdate, moonRa);        
    }
    
    
    public void putMoonDec (double jdate, double moonDec)
    {
        AstroDate date = new ComparableAstroDate (jdate); 
        Double moonDecObj = new Double (moonDec);
        moonDEC_.put (jdate, moonDec);          
    }    
    
    
    /**
     * An AstroDate whose equality, hash and ordering all depend only on its Julian day value jd().
     */
    private class ComparableAstroDate extends AstroDate
    implements Comparable
    {
        public ComparableAstroDate (double jdate)
        {
            super (jdate);            
        }
        
        public boolean equals (Object obj)
        {
            if (!(obj instanceof ComparableAstroDate)) return false;
            if (this == obj) return true;
            ComparableAstroDate rhs = (ComparableAstroDate) obj;
            return new EqualsBuilder()
                 .append(jd(), rhs.jd())
                 .isEquals();
        }
        
        public int hashCode()
        {
            return new HashCodeBuilder(11, 39).
                append(jd()).
                toHashCode();
        }
        
        public int compareTo (Object o)
        {
            ComparableAstroDate other = (ComparableAstroDate) o;
            return new CompareToBuilder()
                .append (jd(), other.jd())
                .toComparison();
        }       
    }
    
    
    /**
     * Total since the instance was created; with getCacheNoHits it gives the hit ratio, e.g. 30
     * hits and 10 misses is 75%.
     */
    public int getCacheHits ()
    {
        return cacheHits_;
    }
    
    
    public int getCacheNoHits ()
    {
        return noHits_;
    }

    
    /**
     * Composite key of date and two coordinates; equals, hashCode and compareTo all read the same
     * three fields, which keeps HashMap lookups consistent, and a key already stored must not be
     * changed through its setters or its entry can no longer be found.
     */
    private class CoordsDate
    implements Comparable
    {
        private double ra;
        
        private double dec;
        
        private double jdate;
        
        /**
         * Stores the second argument in dec and the third in ra; since equality covers all three
         * fields, get and put only need to pass their arguments in the same order.
         */
        public CoordsDate (double jdate, double dec, double ra)
        {
            this.jdate = jdate;
            this.dec = dec;
            this.ra = ra;
        }
        
        /**
         * EqualsBuilder compares doubles by their bit patterns, so 0.0 and -0.0 differ while two
         * NaNs are equal.
         */
        public boolean equals (Object obj)
        {
            if (!(obj instanceof CoordsDate)) return false;
            if (this == obj) return true;
            CoordsDate other = (CoordsDate) obj;
            return new EqualsBuilder()
                .append(ra, other.ra)
                .append(dec, other.dec)
                .append (jdate, other.jdate)
                .isEquals();
        }
        
        public int compareTo (Object o)
        {
            CoordsDate other = (CoordsDate) o;
            return new CompareToBuilder()
                .append (ra, other.ra)
                .append(dec, other.dec)
                .append (jdate, other.jdate)
                .toComparison();
        }
        
        /**
         * Built from the same three fields as equals, with 17 and 37 as seed and multiplier, so
         * equal keys always hash alike.
         */
        public int hashCode ()
        {
            return new HashCodeBuilder(17, 37)
               .append(ra).
                append (dec).
                append (jdate).
                toHashCode();
        }
        
        public double getJDate ()
        {
            return jdate;
        }
        
        public void setJDate (double jdate)
        {
            this.jdate = jdate;
        }

        public double getRa() 
        {
            return ra;
        }        
        
        public void setRa (double ra)
        {
            this.ra = ra;
        }

        public double getDec() 
        {
            return dec;
        }        
        
        public void setDec (double dec)
        {
            this.dec = dec;
        }        
    }   
   
}
