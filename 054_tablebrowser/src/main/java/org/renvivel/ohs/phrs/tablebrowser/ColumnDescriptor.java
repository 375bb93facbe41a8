/*
 * Holds one column's metadata as the thirteen values passed to the constructor, and nothing here
 * changes them afterwards. The getters return them as stored, with two exceptions:
 * getFullTableName joins catalog, schema and table with dots, and allowsNulls reduces the nullable
 * code to a boolean. toString builds a one-line summary from all of these values, and the type
 * code decides whether decimal digits are shown.
 */
package org.renvivel.ohs.phrs.tablebrowser;

import java.sql.DatabaseMetaData;
import java.sql.Types;

public class ColumnDescriptor {

  private String       TABLE_CAT;
  private String       TABLE_SCHEM;
  private String       TABLE_NAME;
  private String       COLUMN_NAME;
  /**
   * A java.sql.Types code; toString switches on it to choose between a size-and-digits format and
   * a size-only format.
   */
  private short        DATA_TYPE;
  private String       TYPE_NAME;
  private int          COLUMN_SIZE;
  private int          DECIMAL_DIGITS;
  /**
   * Compared with DatabaseMetaData.columnNullable by allowsNulls; the raw code is still returned
   * by getNullable.
   */
  private int          NULLABLE;
  private String       REMARKS;
  private String       COLUMN_DEF;
  private int          ORDINAL_POSITION;
  private String       IS_NULLABLE;

  public ColumnDescriptor (String     TABLE_CAT,
                           String     TABLE_SCHEM,
                           String     TABLE_NAME,
                           String     COLUMN_NAME,
                           short      DATA_TYPE,
                           String     TYPE_NAME,
                           int        COLUMN_SIZE,
                           int        DECIMAL_DIGITS,
                           int        NULLABLE,
                           String     REMARKS,
                           String     COLUMN_DEF,
                           int        ORDINAL_POSITION,
                           String     IS_NULLABLE) {

    this.TABLE_CAT       = TABLE_CAT;
    this.TABLE_SCHEM     = TABLE_SCHEM;
    this.TABLE_NAME      = TABLE_NAME;
    this.COLUMN_NAME     = COLUMN_NAME;
    this.DATA_TYPE       = DATA_TYPE;
    this.TYPE_NAME       = TYPE_NAME;
    this.COLUMN_SIZE     = COLUMN_SIZE;
    this.DECIMAL_DIGITS  = DECIMAL_DIGITS;
    this.NULLABLE        = NULLABLE;
    this.REMARKS         = REMARKS;
    this.COLUMN_DEF      = COLUMN_DEF;
    this.ORDINAL_POSITION= ORDINAL_POSITION;
    this.IS_NULLABLE     = IS_NULLABLE;
  }

  public String getDatabase() {
    return TABLE_CAT;
  }

  public String getOwner() {
    return TABLE_SCHEM;
  }

  public String getTableName() {
    return TABLE_NAME;
  }

  /**
   * A null catalog or schema is left out, e.g. "dbo.t", and that string is used
   * as the FROM target of queries.
   */
  public String getFullTableName() {
    String name = getTableName();
    if (getOwner() != null) {
      name = getOwner() + "." + name;
    }
    // The schema is prefixed first and the catalog last. So catalog "sales", schema "dbo" and
    // table "t" give "dbo.t" and then "sales.dbo.t".
    if (getDatabase() != null) {
      name = getDatabase() + "." + name;
    }
    return name;
  }

  public String getName() {
    return COLUMN_NAME;
  }

  public short getDataType() {
    return DATA_TYPE;
  }

  public String getTypeName() {
    return TYPE_NAME;
  }

  public int getColumnSize() {
    return COLUMN_SIZE;
  }

  public int getDecimalDigits() {
    return DECIMAL_DIGITS;
  }

  public int getNullable() {
    return NULLABLE;
  }

  public String getRemarks() {
    return REMARKS;
  }

  public String getColumnDef() {
    return COLUMN_DEF;
  }

  public int getOrdinalPosition() {
    return ORDINAL_POSITION;
  }

  public String getIsNullable() {
    return IS_NULLABLE;
  }

  public boolean allowsNulls() {
    // Only columnNullable counts as nullable. Both columnNoNulls and columnNullableUnknown return
    // false, so toString reports a column of unknown nullability as "not null".
    if (NULLABLE != DatabaseMetaData.columnNullable) {
      return false;
    }
    else {
      return true;
    }
  }

  public String toString() {
    String s = "";

    // The ordinal and the numeric type code lead the line. For example, ordinal 3 of column qty in
    // sales.dbo.t, type "int", size 10, 0 digits gives "3: <code>: sales.dbo.t.qty int(10.0), ".
    s += ORDINAL_POSITION;
    s += ": ";
    s += DATA_TYPE;
    s += ": ";

    s += getFullTableName();
    s += ".";
    s += COLUMN_NAME;
    s += " ";
    s += TYPE_NAME;

    // Numeric types also show their decimal digits
    switch (DATA_TYPE) {
      case Types.BIGINT:
      case Types.DECIMAL:
      case Types.DOUBLE:
      case Types.FLOAT:
      case Types.INTEGER:
      case Types.NUMERIC:
      case Types.REAL:
      case Types.SMALLINT:
      case Types.TINYINT:
        s += "(" + COLUMN_SIZE + "." + DECIMAL_DIGITS + ")";
      break;

      // These labels share the default branch, so every type outside the numeric list shows only
      // its size, e.g. "(255)".
      case Types.CHAR:
      case Types.VARCHAR:
      default:
        s += "(" + COLUMN_SIZE + ")";
      break;
    }
    s += ", ";

    if (allowsNulls() == false) {
      s += "not ";
    }
    s += "null, ";

    // A null default or remark is appended as the text "null".
    s += "DEF=" + COLUMN_DEF + ", ";
    s += "REMARKS=" + REMARKS;

    return s;
  }
}
