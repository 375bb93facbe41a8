/*
 * Adapts plain strings for the document view. Values pass through unchanged on the way in; on the
 * way out, null becomes the empty string and anything else its toString.
 */
package org.renvivel.ohs.gui.docview;

/** An adaptor for strings.
  * @see ObjAdaptor
  * @see Adaptor
  *
  */
public class StringAdaptor extends ObjAdaptor
{
  /** Creates a StringAdaptor with no target object.
    */
  public StringAdaptor()
  {
    // Registers String as the adapted type with the parent adaptor.
    super(String.class);
  }

  /** Called by setValue.
    * @param value a string
    * @return  the string itself
    */

  public Object toMetaLevelObject(String value)
  {
    return value;
  }

  /** Called by getValue.
    * @param value a String object
    * @return  the string, empty for null
    */

  public String fromMetaLevelObject(Object value)
  {
    if (value == null)
    {
      return "";
    }
    else
    {
      return value.toString();
    }
  }
}
