/*
 * Supplies visibility quantities for a Julian date and site by handing the work to static
 * astronomy helpers and returning their results unchanged. The helpers cover sidereal time, FLI,
 * airmass, moon distance and position, and sun angle. The sidereal-time window check is the
 * exception: this class folds and tests the value itself. It keeps no state, so its methods can be
 * called in any order.
 */
package org.renvivel.ohs.phase2.visibility;

import java.util.Date;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.TimeInterval;

public class VisibilityJNICalc
implements VisibilityCalc
{
   
    private static Logger stdlog_ = Logger.getLogger (VisibilityJNICalc.class);
    

    
   /**
    * Subtracts the longitude without wrapping, so the result can fall below zero or above a full
    * turn.
    */
   public double getLST (double jdate, double longitude)
   {
       double stValue = SiderealTime.getST (jdate);
       double lstValue = stValue - longitude;
       return lstValue;
   }
   
   
   public double getFLIValue (double jdate, double longit, double lat)
   {
        double fliValue = FLI.getFLI (jdate, longit, lat, true);
        return fliValue;
   }    
   
   
   public double getAirMassValue
   (double jdate, double lst, double targetRA, double targetDEC,
       double lat)
   {
        double airMassValue = AirMass.calculateAirMass(jdate, lst,
            targetRA, targetDEC, lat);
        return airMassValue;
   }
   

   public double getMoonDistValue
   (double jdate, double targetRA, double targetDEC, double longit, 
       double lat)
   {
       double moonValue = MoonDistance.getMoonDistance(jdate, targetRA,
            targetDEC, longit, lat);    
       return moonValue;       
   }
   

   public double getMoonVisible (double jdate, double longit, double lat)
   {
    
        double moonValue = MoonDistance.getMoonVisible (jdate, longit, lat);  
            
       return moonValue;         
   }

   
   public double getSunValue 
   (double jdate, double longit, double lat, double lst)
   {
    
        double saValue = SunAngle.getSunAngle(jdate, longit,lat,lst);
        return saValue;
   }
   
   
   /**
    * Returns 1.0 when there are no intervals or the site's sidereal time lies in any interval, and
    * 0.0 otherwise.
    */
   public double getSiderealTimeIntervalValue
   (TimeInterval[] timeInts, java.util.Date utDate, double jdate)
   {
    
        double timeValue = 1.0;
        
        LST lst = new LST();
        double siderealTimeInRadians = lst.getLST (jdate);
        
        // Subtracts the fixed site longitude PLONG, then the two checks fold the value into 0 to
        // 2π, e.g. 0.5 - 1.228768 = -0.7288 becomes 5.5544.
        siderealTimeInRadians = 
            (lst.getLST(jdate) - VisibilityCalcUtils.PLONG);
        
        if (siderealTimeInRadians < 0.0)
        {
            siderealTimeInRadians +=  (2 * Math.PI);
        }
        
        if (siderealTimeInRadians > (2 * Math.PI))
        {
            siderealTimeInRadians -= (2 * Math.PI);
        }         
        
        if (timeInts == null || timeInts.length == 0)
        {
            
            return timeValue;
        }
        else
        {
            for (int i = 0; i < timeInts.length; i ++)
            {
               
                // Seconds of time converted to radians (2 * PI / 86400)
                double startTime = timeInts[i].getStartTime() * 
                    7.27220521664304e-05;
                double endTime = timeInts[i].getEndTime() * 
                    7.27220521664304e-05;                 
                
                // The second test tries the time one turn later so windows ending past 86400 s
                // still match: 80000 to 90000 s spans 5.818 to 6.545 rad, and a sidereal time of
                // 0.1 rad matches as 6.383.
                if ((siderealTimeInRadians >= startTime 
                    && siderealTimeInRadians <= endTime)
                    || (siderealTimeInRadians + (2 * Math.PI) >= startTime
                    && siderealTimeInRadians + (2 * Math.PI) <= endTime))
                {
                    timeValue = 1.0;
                    return timeValue;
                }
                
                // Set after each non-matching interval, so 0.0 is returned only when no interval
                // matched; a match returns at once.
                timeValue = 0.0;                
            }
        }              
        return timeValue;
   } 
    
    
    /**
     * Computes the moon's coordinates first and passes entries 0 and 1, the pair getMoonRa and
     * getMoonDec return, to the angle calculation.
     */
    public double getMoonAngle (double jdate, double longit, double lat)
    {
        
        double[] moonCoords = MoonDistance.getMoonCoord (jdate, longit, lat);
        double moonAngle = MoonDistance.getMoonAngle (jdate, moonCoords[0], 
            moonCoords[1], longit, lat);
        return moonAngle;
    }
    
        
    /**
     * Recomputes the whole coordinate array on each call and keeps its first entry; getMoonDec
     * repeats the computation for the second.
     */
    public double getMoonRa (double jdate, double longit, double lat)
    {
        double[] moonCoords = MoonDistance.getMoonCoord (jdate, longit, lat);
        return moonCoords[0];
    }
    
    
    public double getMoonDec (double jdate, double longit, double lat)
    {
        double[] moonCoords = MoonDistance.getMoonCoord (jdate, longit, lat);
        return moonCoords[1];
    }    

}
