/*
 * Maps the mask status codes stored in the database to display names and back. It uses one
 * AssocList, loaded lazily from Mask.getStatusValues and shared by all instances.
 */
package org.renvivel.ohs.dfs;

import org.renvivel.ohs.core.dbb.client.DbbDataType;
import org.renvivel.ohs.core.utilities.AssocList;

/**
 * The mask status as a Dbb data type: converts between the status codes stored in the database
 * and the names shown, both taken from Mask.getStatusValues.
 */
public class MaskStatusType implements DbbDataType {

  /**
   * Only its length is used, as the query field width.
   */
  private static final String DEFAULT_ = "-----------";

  private static AssocList valList_ = null;

  /**
   * Loads the list on first use only. Every public method calls it first, so none of them needs an
   * earlier setup call.
   */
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
    return String.class;
  }

  public Class getDatabaseType() {
    return String.class;
  }

  /**
   * A database value that is unknown or null maps to the empty string.
   */
  public String fromDatabaseData(Object value) {
    init();
    String[] databaseValues = valList_.valuesAsStrings();
    String[] displayValues = valList_.keys();
    // Pairs the i-th database value with the i-th key, so both arrays must list the pairs in the
    // same order.
    for (int i = 0; i < databaseValues.length; i++) {
      if (databaseValues[i].equals(value)) {
        return displayValues[i];
      }
    }
    return "";
  }

  public Object toDatabaseData(String value) {
    init();
    return valList_.get(value);
  }
}
