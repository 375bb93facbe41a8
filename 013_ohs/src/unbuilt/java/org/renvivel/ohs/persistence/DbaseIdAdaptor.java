package org.renvivel.ohs.persistence;

import org.renvivel.ohs.core.docview.datatrans.LongAdaptor;
import org.renvivel.ohs.dfs.StorableObject;

/**
 * DbaseIdAdaptor adapts a Database Id attribute. The adaptor takes care of the 
 * conversion from a unique Id to a table Id. Write access to this field
 * is not allowed through the adaptor.
 */
public class DbaseIdAdaptor extends LongAdaptor {

  /**
   * Not allowed for this adaptor; always throws.
   */
  public void setValue(Object obj) {
   throw new IllegalArgumentException("DbaseIdAdaptor: write access not allowed");
  }

  /**
   * Only false is accepted; the field can never become writable.
   */
  public void setReadWrite(boolean newValue) {
    if (newValue) {
        throw new IllegalArgumentException("DbaseIdAdaptor: write access not allowed");
    }
  }

  /**
   * Returns the given string unchanged as the meta level representation.
   * @param value Object string representation of the unique id
   * @return Object  the given string;
   */
  public Object toMetaLevelObject(String value) {
    return value;
  }
 
  /**
   * Return the value of the attribute. The unique id is converted to a
   * table id and encapsulated in a Long object.
   * @return Object long value of the table id.
   */
  public Object getRawValue() {
    // The wrapped value must be a Long holding a unique id. A null value fails at longValue and
    // another type fails at the cast.
    Long idLong = (Long)super.getRawValue();
    Config cfg = Config.getCfg();
    return new Long(cfg.uniqueToTableId(idLong.longValue()));
  }

  /**
   * Convert the given storable object to its viewing representation,
   * which is its name.
   *
   * @return String the name of the object, empty string if the object
   *         is null.
   */
  public String FROMmETAlEVELoBJECT(Object obj) {
    if (obj == null) {
      return "";
    }
    // Any non-null argument that is not a StorableObject throws ClassCastException.
    StorableObject sobj = (StorableObject)obj;
    return sobj.getName();
  }
}
