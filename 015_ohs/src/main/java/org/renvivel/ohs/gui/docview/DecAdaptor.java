package org.renvivel.ohs.gui.docview;

/**
  *  A DecAdaptor is an object returning an association
  *  to a declination. The values
  *  of a declination is held as a number of milliarcseconds.
  *  An instance of DecAdaptor allows setting and retrieval of
  *  of such a number of milliarcsconds. The value of this
  *  number is converted to a string represenation upon retrieval,
  *  and read from a string upon setting, ensuring a reading and
  *  writing is possible from and to a textcomponent.
  *
  */
public class DecAdaptor extends DegreeAdaptor
{
  public DecAdaptor() {}

  public DecAdaptor(org.renvivel.ohs.gui.docview.DocViewObject doco, java.lang.String prop)
  {
    super(doco, prop);
  }

  protected int convertToMilliArcSeconds(String value)
  {
    // Parses a degrees-minutes-seconds string into milliarcseconds for the int property.
    return org.renvivel.ohs.utilities.Convert.DDMMSSToMilliarcsec(value);
  }

  protected String convertToHMS(int value)
  {
    // Formats milliarcseconds back into degrees-minutes-seconds for display.
    return org.renvivel.ohs.utilities.Convert.milliarcsecToDDMMSS(value);
  }
}
