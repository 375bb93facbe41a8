package org.renvivel.ohs.gui.docview;

/** An adaptor for booleans.
  * @see ObjAdaptor
  * @see Adaptor
  *
  */
public class BooleanAdaptor extends ObjAdaptor
{
  /** Creates a BooleanAdaptor with no target object.
    */
  public BooleanAdaptor()
  {
    super(boolean.class);
  }

  /** Creates a BooleanAdaptor with a target object and
    * a property.
    * @param doco the target object
    * @param prop the property of the target object
    */

  public BooleanAdaptor(org.renvivel.ohs.gui.docview.DocViewObject doco, java.lang.String prop)
  {
    super(boolean.class, doco, prop);
  }

  /** Called by setValue.
    * @param value a string
    * @return  the string converted to a Boolean object
    */

  public Object toMetaLevelObject(String value)
  {
    // The Boolean(String) constructor yields true only for "true" in any case; every other string,
    // including null, gives false, so this never rejects input.
    return new Boolean(value);
  }

  /** Called by getValue.
    * @param value a Boolean object
    * @return  the Boolean object converted to a string
    */

  public String fromMetaLevelObject(Object value)
  {
    // A null property shows as unchecked rather than as an empty field.
    if (value == null)
    {
      return "false";
    }
    else
    {
      return value.toString();
    }
  }
}
