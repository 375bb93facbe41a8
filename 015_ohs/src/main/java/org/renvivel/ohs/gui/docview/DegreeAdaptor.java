package org.renvivel.ohs.gui.docview;

/**
  *  A DegreeAdaptor is an object returning an association
  *  to an angle. The values
  *  of the angle is held as a number of milliarcseconds.
  *  An instance of DegreeAdaptor allows setting and retrieval of
  *  of such a number of milliarcsconds. The value of this
  *  number is converted to a string represenation upon retrieval,
  *  and read from a string upon setting, ensuring a reading and
  *  writing is possible from and to a textcomponent.
  *
  */
public abstract class DegreeAdaptor extends ObjAdaptor
{

  public DegreeAdaptor()
  {
      super(int.class);
  }

  public DegreeAdaptor(org.renvivel.ohs.gui.docview.DocViewObject obj,
           java.lang.String prop)
  {
      super(int.class, obj,prop);
  }

  /** Takes a String representation such as +20 00 00.0000,
          integrates it in the model.
          Called by DocView.updateObjectFromGui.
      @param value hour, minute, second string represenation
          */
  public Object toMetaLevelObject(String value)
  {
      try {
          // Unparseable text is not rethrown here; a plain Object is returned instead, and
          // invoking the int setter with it throws IllegalArgumentException, which DocView turns
          // into a red field.
          int milliarcseconds = convertToMilliArcSeconds(value);
          return new Integer(milliarcseconds);
      }
      catch (IllegalArgumentException e) {
          return new Object();
      }
  }

  /** Takes a number of milliarcseconds as argument and returns a textual
          representation.
          @param value the number of milliarcseconds
          @return the value in String form
          */
  public String fromMetaLevelObject(Object value)
  {
    try {
      if (value == null) {
        // Null and values that are not Integer both show as zero.
        return "00:00:00.0000";
      }
      else {
        return convertToHMS(((Integer)value).intValue());
      }
    }
    catch (ClassCastException e) {
      return "00:00:00.0000";
    }
  }


  /**
   * Subclasses define the text format; the held value is always an int.
   */
  abstract protected int convertToMilliArcSeconds(String value);
  abstract protected String convertToHMS(int value);

}
