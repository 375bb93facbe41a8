package org.renvivel.ohs.gui.docview;

/** An adaptor mapping internal strings to displayed strings.
  * @see ObjAdaptor
  * @see Adaptor
  *
  */
  public class MappingAdaptor extends ObjAdaptor
{
  private String [] internal_;
  private String [] displayed_;

  /** Creates a MappingAdaptor with no target object.
    *
    */
  public MappingAdaptor(String[] internal,  String[] displayed)
  {
    super(String.class);
    // Entries correspond by index, so both arrays must be the same length.
    if (internal.length != displayed.length)
    {
      throw new IllegalArgumentException("MappingAdaptor: arrays of unequal length");
    }
    internal_ = internal;
    displayed_ = displayed;
  }

  /** Called by setValue.
    * @param value a displayed string
    * @return  the matching internal string, or the argument if none matches
    */

  public Object toMetaLevelObject(String value)
  {
    for (int i = 0; i < displayed_.length; i ++)
    {
      // Text with no displayed match is stored as typed.
      if (displayed_[i].equals(value))
      {
        return internal_[i];
      }
    }
    return value;
  }

  /** Called by getValue.
    * @param value an internal string
    * @return  the matching displayed string, or the argument as string if none matches
    */

  public String fromMetaLevelObject(Object value)
  {
    for (int i = 0; i < internal_.length; i ++)
    {
      if (internal_[i].equals(value))
      {
        return displayed_[i];
      }
    }
    // An unmapped internal value is shown as is; a null value throws NullPointerException.
    return value.toString();
  }
}
