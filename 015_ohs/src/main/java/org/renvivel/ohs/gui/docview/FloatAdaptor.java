package org.renvivel.ohs.gui.docview;

/** An adaptor for floats.
  * @see ObjAdaptor
  * @see Adaptor
  *
  */
public class FloatAdaptor extends ObjAdaptor
{
  /** Creates a FloatAdaptor with no target object.
    */
  public FloatAdaptor()
  {
    super(float.class);
  }

  /** Creates a FloatAdaptor with a target object and
    * a property.
    * @param doco the target object
    * @param prop the property of the target object
    */

  public FloatAdaptor(org.renvivel.ohs.gui.docview.DocViewObject doco,
                      java.lang.String prop)
  {
    super(float.class, doco, prop);
  }

  /** Called by setValue.
    * @param value a string
    * @return  the string converted to a Float object
    */

  public Object toMetaLevelObject(String value)
  {
    // Non-numeric text throws NumberFormatException, an IllegalArgumentException, which DocView
    // shows as a red field; null throws NullPointerException.
    return new Float(value);
  }

  /** Called by getValue.
    * @param value a Float object
    * @return  the Float object converted to a string
    */

  public String fromMetaLevelObject(Object value)
  {
    if (value == null)
    {
      // A null property is shown as 0.00, which is only display text.
      return "0.00";
    }
    else
    {
      return value.toString();
    }
  }
}
