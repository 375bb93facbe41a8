package org.renvivel.ohs.gui.docview;

/** An adaptor for integers.
  * @see ObjAdaptor
  * @see Adaptor
  *
  */
public class IntAdaptor extends ObjAdaptor
{
  /** Creates a IntAdaptor with no target object.
    */
  public IntAdaptor()
  {
    super(int.class);
  }

  /** Creates a IntAdaptor with a target object and
    * a property.
    * @param doco the target object
    * @param prop the property of the target object
    */

  public IntAdaptor(org.renvivel.ohs.gui.docview.DocViewObject doco, java.lang.String prop)
  {
    super(int.class, doco, prop);
  }

  /** Called by setValue.
    * @param value a string
    * @return  the string converted to an Integer object
    */

  public Object toMetaLevelObject(String value)
  {
    // Non-numeric text or a value outside the int range throws NumberFormatException, which
    // DocView marks red.
    return new Integer(value);
  }

  /** Called by getValue.
    * @param value a Integer object
    * @return  the Integer object converted to a string
    */

  public String fromMetaLevelObject(Object value)
  {
    if (value == null)
    {
      // A null value can only come from a wrapper-returning getter; it shows as 0.
      return "0";
    }
    else
    {
      return value.toString();
    }
  }
}
