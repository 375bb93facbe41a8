package org.renvivel.ohs.core.docview.datatrans;

import org.renvivel.ohs.core.utilities.Convert;

/**
 * An ObjectAdaptor to unwrap milliseconds from the dataview representation
 * to and from the Gui representation. The value then has the format
 * (HH:MM:SS.SSS)
 * 
 * 
 */
public class LongRaAdaptor extends LongDegreeAdaptor {
  
  public LongRaAdaptor() { }
  
  public LongRaAdaptor(Object obj, String fieldName) {
    super(obj, fieldName);
  }

    /**
     * Unlike the base class nothing is caught here, so whatever the conversion throws reaches the
     * caller.
     */
    public Object toMetaLevelObject(String value) {
      
	  // convert the HMS input to milli arc Seconds
      long milliArcSecondsOfHours = convertToMilliArcSeconds(value);
      
      return Integer.valueOf((int) milliArcSecondsOfHours);
    }
    
    public String fromMetaLevelObject(Object obj) {
      
      if (obj == null) {
        return "00:00:00.0000";
      }
  
      // get the present value in milli arc Seconds
      int milliArcSecondsOfDegrees = ((Number) obj).intValue();

      return convertToHMS(milliArcSecondsOfDegrees);
    }
  
  protected long convertToMilliArcSeconds(String value) {
    return (Convert.HHMMSSToMillisec(value));
  }
  
  protected String convertToHMS(long value) {
    return (Convert.millisecToHHMMSS(value));
  }
}
