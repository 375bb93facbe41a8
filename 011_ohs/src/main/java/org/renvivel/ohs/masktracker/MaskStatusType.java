/*
 * Maps mask statuses between display names and database codes, using the AssocList from
 * Mask.getStatusValues. The list is loaded on first use and shared by all instances. Its keys are
 * the display names and its values are the stored codes.
 */
package org.renvivel.ohs.masktracker;

import org.renvivel.ohs.dbb.client.DbbDataType;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.core.utilities.AssocList;

public class MaskStatusType implements DbbDataType {

  // Initisalise the statuses from the Mask

  private static AssocList valList_ = null;
  /**
   * Only its length, 11, is used, as the column width.
   */
  private static final String DEFAULT_ = "-----------";

  private static void init() {
    if (valList_ == null) {
      valList_ = Mask.getStatusValues();
    }
  }

  public static String[] getDatabaseValues() {
    init();
    return valList_.valuesAsStrings();
  }

  public static String[] getDisplayValues() {
    init();
    return valList_.keys();


  }

  public int getDataTypeLength() {
    return DEFAULT_.length();
  }

  public Class getDataType() {
    return java.lang.String.class;
  }

  public Class getDatabaseType() {
    return java.lang.String.class;
  }

  /**
   * Reverse lookup: scans the values and returns the key at the same index as the first match. Any
   * dbData that matches nothing, null included, gives an empty string. This relies on
   * valuesAsStrings and keys being listed in the same order.
   */
  public String fromDatabaseData(Object dbData) {
    init();

    String retval = "";

    String[] values = valList_.valuesAsStrings();
    String[] keys = valList_.keys();

    for (int i = 0; i < values.length; i++) {
      if (values[i].equals(dbData)) {
        retval = keys[i];
        break;
      }
    }
    return retval;
  }

  /**
   * Forward lookup from a display name to its stored code through valueFor.
   */
  public Object toDatabaseData(String tblData) {
    init();

    return valList_.valueFor(tblData);
  }

}
