/*
 * Maps OB statuses between display names and database codes, using the AssocList from
 * CalibrationBlock.getStatusValues. The list is loaded on first use and shared by all instances.
 * Keys are the display names and values are the stored codes; the static getters expose each side
 * for pick lists.
 */
package org.renvivel.ohs.masktracker;

import org.renvivel.ohs.dbb.client.DbbDataType;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.core.utilities.AssocList;

public class OBStatusType implements DbbDataType {

  // Initisalise the statuses from the CalibrationBlock

  private static AssocList valList_ = null;
  /**
   * Only its length, 11, matters, as the reported column width.
   */
  private static final String DEFAULT_ = "-----------";

  private static void init() {
    if (valList_ == null) {
      valList_ = CalibrationBlock.getStatusValues();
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
   * Scans the codes for the first one equal to dbData and returns the display name at the same
   * index. Any other input, including null, gives an empty string, and the lookup depends on both
   * arrays sharing one order.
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
   * Turns a display name into its stored code through valueFor.
   */
  public Object toDatabaseData(String tblData) {
    init();

    return valList_.valueFor(tblData);
  }

}
