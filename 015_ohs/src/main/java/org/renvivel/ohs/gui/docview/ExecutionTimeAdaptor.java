package org.renvivel.ohs.gui.docview;

/**
  *  An adaptor for starting times in the format hh:mm:ss
  *
  * @see ObjAdaptor
  * @see Adaptor
  *
  */
public class ExecutionTimeAdaptor extends DegreeAdaptor
{

  /**
    * Creates a new ExecutionTimeAdaptor.
    */
  public ExecutionTimeAdaptor()
  {
  }

  /** Creates a  ExecutionTimeAdaptor with an object and a property.
    * The time is held as an int value of seconds.
    *
    * @param doco the target object
    * @param prop the property of the target object
    */
  public ExecutionTimeAdaptor(org.renvivel.ohs.gui.docview.DocViewObject doco, java.lang.String prop)
  {
    super(doco, prop);
  }

  /**
    * Takes a String representation such as 05:20:00,
    * integrates it in the model.
    * Called by DocView.updateObjectFromGui.
    *
    * @param value hour, minute, second string represenation
    */
  public Object toMetaLevelObject(String value)
  {
    // Unlike the superclass, a parse failure propagates as IllegalArgumentException straight to
    // DocView.
    int milliarcseconds = convertToMilliArcSeconds(value);
    return new Integer(milliarcseconds);
  }

  /**
    * Takes a number of seconds as argument and returns a textual
    * representation.
    *
    * @param value the number of seconds
    * @return execution time in String form
    */
  public String fromMetaLevelObject(Object value)
  {
    if (value == null)
    {
      return "-23:59:59.000";
    }
    else
    {
      int intVal = ((Integer)value).intValue();
      // Only values inside one day are shown as times; out-of-range values display the same marker
      // text as null.
      if (intVal < 0 || intVal > 86399) // 86400 - 1
      {
        return "-23:59:59.000";
      }
      else
      {
      return convertToHMS(((Integer)value).intValue());
      }
    }
  }

  protected int convertToMilliArcSeconds(String value)
  {
    // Despite the inherited method name, this value is in seconds, not milliarcseconds.
    return org.renvivel.ohs.utilities.Convert.HHMMSSToSec(value);
  }

  protected String convertToHMS(int value)
  {
    return org.renvivel.ohs.utilities.Convert.secToHHMMSS(value);
  }

}
