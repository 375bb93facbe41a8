package org.renvivel.ohs.gui.docview;

/**
  *  An IndirectNameAdaptors is used to set the Name of an BusinessObject
  *  using a Name adaptor. The BusinessObject's Name is used as reference
  *  in BusinessObjects that have associations to this type and need to be
  *  referenced from a dfs object having this association. Instead of holding
  *  a true association, the associated object is represented with only a Name
  *  attribute. This means that the GUI can change the Name, which in turn
  *  changes the name of the BusinessObject.
  *
  */
public class IndirectNameAdaptor extends ObjAdaptor
{
  /** Creates an IndirectNameAdaptor.
    * @param c the class of the property value
    */
  public IndirectNameAdaptor(Class c)
  {
    super(c);
  }

  /** Sets a new name for the BusinessObject.
    * @param object the new name
    */
  public void setValue(Object object)
  {
    ((org.renvivel.ohs.dfs.BusinessObject)super.getRawValue()).setName(object.toString());
  }

  /** This operation is not allowed for this type of Adaptor.
    * @param rw whether read-write access should be enabled
    */
  public void setReadWrite(boolean rw)
  {
      // false is accepted so sync runs without a setter lookup.
      if (rw == true)
      {
          throw new IllegalArgumentException("IndirectNameAdaptor: write access not allowed");
      }
  }

  /** Returns the String unchanged.
    * @param value the String to convert
    * @return  the first argument
    */

  public Object toMetaLevelObject(String value)
  {
    return value;
  }

  /** Converts an Object to String.
    * @param value the object to convert
    * @return  the string itself, or the name of a StorableObject
    */

  public String fromMetaLevelObject(Object value)
  {
    if (value == null)
    {
      return "";
    }
    else
    {
      // The property may already hold a plain name; otherwise it must be a StorableObject, or a
      // ClassCastException is thrown.
      if (value instanceof String)
      {
        return (String)value;
      }
      else

      {
        return ((org.renvivel.ohs.dfs.StorableObject)value).getName();
      }
    }
  }
}
