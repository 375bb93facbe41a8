/*
 * Converts a long duration to and from text in the form days, a literal T, then
 * hours:minutes:seconds, using SimpleDateFormat. Parsing turns the resulting Date into seconds and
 * adds Queue.OFFSET. Formatting subtracts that offset and multiplies by 1000 to rebuild the Date.
 * Input that is null or cannot be parsed yields a plain Object instead of a Long.
 */
package org.renvivel.ohs.gui.docview;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.renvivel.ohs.dfs.Queue;

/**
 * Adaptor to allow objects of type long to be displayed as 
 * days "T":hr:min:sec time duration.
 */

public class TimeDurationAdaptor extends ObjAdaptor {


  /**
   * Constructor.
   */

  public TimeDurationAdaptor () {
    super(long.class);
  }

  /**
   * Constructor.
   */

  public TimeDurationAdaptor (DocViewObject obj, String fieldName) {
    super(long.class, obj, fieldName);
  }
  
  /** 
   * From string to metalevelobject by parsing the duration format;
   * unparsable input yields a plain Object.
   */

  public Object toMetaLevelObject (String guiValue) {

    if (guiValue == null)
      return new Object();

    try {
      // The pattern gives day of month, the literal T, then a 24-hour clock, so "3T04:05:06" is
      // accepted.
      SimpleDateFormat fmt = new SimpleDateFormat("d'T'HH:mm:ss");
      // With a ParsePosition, a failed parse returns null instead of throwing, and text after a
      // successful match is ignored.
      Date date = fmt.parse(guiValue,new ParsePosition(0));

      if (date == null) 
        return new Object();

      return new Long(date.getTime()/1000 + Queue.OFFSET); 
    }
    catch (Exception ex) {
      return new Object();
    }
  }

  /**
   * From metalevelobject to string by format conversion.
   */

  public String fromMetaLevelObject (Object metaLevelValue) {
    if (metaLevelValue == null)
      return "0'0'00:00:00";

    // Any value that is not a Long raises ClassCastException here, and that includes the plain
    // Object returned for unparsable input.
    long l = ((Long) metaLevelValue).longValue();
    SimpleDateFormat fmt = new SimpleDateFormat("d'T'HH:mm:ss");
    return fmt.format(new Date((l - Queue.OFFSET)*1000));
  }
}
