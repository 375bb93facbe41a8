package org.renvivel.ohs.gui.docview;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
  *  An ISODateAdaptor is an object for longs set to values representing ISO time,
  *  yyyy-MM-ddTHH:mm:ss format.
  *
  */

public class ISODateAdaptor extends ObjAdaptor
{
    public ISODateAdaptor()
    {
        super(long.class);
    }

    public ISODateAdaptor(org.renvivel.ohs.gui.docview.DocViewObject doco,
                      java.lang.String prop)
    {
        super(long.class, doco, prop);
    }


    /** Takes a String representation  as argument and returns a Long
          with the number of seconds, shifted by Queue.TIMEOFFSET.
      *
        *  @param value the ISO date to convert
        *  @return  the date converted to a Long object
        */
    public Object toMetaLevelObject(String value)
    {
        if (value == null)
        {
            return new Object();
        }
        try
        {
            // Built for each call; SimpleDateFormat is not thread-safe, so a shared instance would
            // need synchronization.
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = isoFormat.parse(value, new ParsePosition(0));
            if (date == null)
            {
                return new Object();
            }
            // Milliseconds are divided down to whole seconds, then shifted by the queue offset;
            // parse failures return a plain Object, which the long setter rejects.
            return new Long(date.getTime()/1000+org.renvivel.ohs.dfs.Queue.TIMEOFFSET);
        }
        catch (Exception e)
      {
        return new Object();
      }
    }

  /** Takes a number of seconds, shifted by Queue.TIMEOFFSET, as argument
      * and returns a String representation;
      *
        *  @param value the time to convert
        *  @return  the string converted time
        */

    public String fromMetaLevelObject(Object value)
    {
        // Throws NullPointerException on a null property value, unlike the numeric adaptors.
        long timeInSeconds = ((Long)value).longValue() - org.renvivel.ohs.dfs.Queue.TIMEOFFSET;
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Formatting uses the default time zone, the same one parsing uses.
        Date date = new Date(timeInSeconds*1000);
        return isoFormat.format(date);
    }


}
