package org.renvivel.ohs.gui.docview;

/** An adaptor for long integers.
  * @see ObjAdaptor
  * @see Adaptor
  *
  */
public class LongAdaptor extends ObjAdaptor
{
  /** Creates a LongAdaptor with no target object.
    */
  public LongAdaptor()
  {
    super(long.class);
  }

  /** Creates a LongAdaptor with a target object and
    * a property.
    * @param doco the target object
    * @param prop the property of the target object
    */

  public LongAdaptor(org.renvivel.ohs.gui.docview.DocViewObject doco, java.lang.String prop)
  {
    super(long.class, doco, prop);
  }

  /** Called by setValue.
    * @param value a string
    * @return  the string converted to a Long object
    */

  public Object toMetaLevelObject(String value)
  {
    // Non-numeric text or a value outside the long range throws NumberFormatException.
    return new Long(value);
  }

  /** Called by getValue.
    * @param value a Long object
    * @return  the Long object converted to a string
    */

  public String fromMetaLevelObject(Object value)
  {
    if (value == null)
    {
      // A null value is displayed as 0.
      return "0";
    }
    else
    {
      return value.toString();
    }
  }
}
