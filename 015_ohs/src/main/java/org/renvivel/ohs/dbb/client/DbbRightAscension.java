package org.renvivel.ohs.dbb.client;

import org.renvivel.ohs.utilities.Convert;

/**
 * The <code>DbbRightAscension</code> class converts the right ascension
 * between its database form and a HHMMSS string
 */
public class DbbRightAscension extends Coordinate
      {	
      /**
       * Factor between the database value and the hour angle value */
      private static int angleToHourFactor = 15;


      /**
       * Converts the value from the database to a HHMMSS.SSSS string */
      public String fromDatabaseData (Object dbData)
            {
            // A null database value shows as zero hours.
            String ret = null;
            if (dbData == null)
                ret = "00:00:00.0000";
            else
                ret = Convert.milliarcsecToHHMMSS (((Integer)dbData).intValue() / angleToHourFactor);
            
            return ret;
            } // end of method fromDatabaseData
      
      
      /** 
       * Converts a HHMMSS.SSSS string into milliarcsec for the database */
      public Object toDatabaseData (String rawData)
            {
            // A null input is stored as 0.
            int midata = 0;
            if (rawData != null)
                {
                // converting HHMMSS to milliarcsec
                midata = Convert.HHMMSSToMilliarcsec (rawData);
                } // end of if (rawData != null)
            return new Integer (midata);
            } // end of method toDatabaseData       
      }
