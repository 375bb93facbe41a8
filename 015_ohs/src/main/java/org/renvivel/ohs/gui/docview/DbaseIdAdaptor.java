package org.renvivel.ohs.gui.docview;

import org.renvivel.ohs.persistence.Config;

/**
  *  An adaptors for database unique ids.
  *  This type is not set. It is generated when the object is written to a database.
  *
  */
public class DbaseIdAdaptor extends LongAdaptor
{
  /** This operation is not allowed for this type of Adaptor.
    * @param object an object
    */
  public void setValue(Object object)
  {
      // This overload takes an Object, so it does not replace ObjAdaptor.setValue(String), which
      // still writes through the setter when one was found.
      throw new IllegalArgumentException("DbaseIdAdaptor: write access not allowed");
  }

  /** This operation is not allowed for this type of Adaptor.
    * @param rw whether read-write access should be enabled
    */
  public void setReadWrite(boolean rw)
  {
      // Passing false is accepted silently so callers can force read-only mode.
      if (rw == true)
      {
          throw new IllegalArgumentException("DbaseIdAdaptor: write access not allowed");
      }
  }
  /** Returns the argument unchanged.
    * @param  value the String the convert
    * @return  the first argument
    */

  public Object toMetaLevelObject(String value)
  {
    // Returns the string, not a Long, so a long setter invoked with it fails with
    // IllegalArgumentException from reflection.
    return value;
  }

  /** Returns the table ID derived from the unique ID.
    * @return table ID of the object
    */
  public Object getRawValue()
  {
      Long localId = (Long)super.getRawValue();
      Config cfg = Config.getCfg();
      // Displays the table id derived from the stored unique id, not the raw stored value; a null
      // raw value throws NullPointerException here.
      return new Long(cfg.uniqueToTableId(localId.longValue()));
  }

  /** Returns the name of a StorableObject.
    * Does not override fromMetaLevelObject.
    * @param value a StorableObject
    * @return  the name of the object
    */

  public String FROMmETAlEVELoBJECT(Object value)
  {
    if (value == null)
    {
      return "";
    }
    else
    {

      return ((org.renvivel.ohs.dfs.StorableObject)value).getName();
    }
  }
}
