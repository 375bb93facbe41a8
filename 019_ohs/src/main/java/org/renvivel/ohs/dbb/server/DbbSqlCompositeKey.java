package org.renvivel.ohs.dbb.server;

import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/** 
 * This class represents a composite key, i.e. it possibly describes
 * more than one column in each table
 */

public class DbbSqlCompositeKey extends DbbSqlKey {

    /** class logger **/
    private static Category stdlog_ =
        Category.getInstance(DbbSqlCompositeKey.class);

    // Column names -- the base class takes care of the first pk and
    // fk columns only

    Vector pkColumns_;
    Vector fkColumns_;

    boolean leftOutsideJoin_;

    // ----- Protected and private stuff ------------------------------------

    private final String generateKeyName() {
        StringBuffer buf = new StringBuffer("compKey_");

        // The name joins the PK table, its columns, the FK table and its columns, each column
        // after an underscore; for example pk table T with A,B and fk table U with C gives
        // compKey_T_A_BU_C.
        buf.append(pkTable_.get());
        for (int i = 0; i < pkColumns_.size(); i++)
            buf.append("_" + (String)pkColumns_.elementAt(i));

        buf.append(fkTable_.get());
        for (int i = 0; i < fkColumns_.size(); i++)
            buf.append("_" + (String)fkColumns_.elementAt(i));

        return buf.toString();
    }

    /** Produces a SQL join clause with the given parameters. Does not
        include the WHERE keyword, just the join expression **/
    private final String
    getJoinClause(String pkTableColumn, String fkTableColumn) {

        // With a left outer join the older "*=" operator is used instead of "=".
        String operator = leftOutsideJoin_ ? "*=" : "=";

        StringBuffer res = new StringBuffer();
        res.append(pkTable_ + "." + pkTableColumn);
        res.append(' ' + operator + ' ');
        res.append(fkTable_ + "." + fkTableColumn);

        return res.toString();
    }

    // ----- Public stuff -------------------------------------------

    /** Returns the name of this key **/
    public String getName() {
        return name_;
    }

    /** Returns the foreign key's primary key table **/
    public DbbSqlTable getPkTable() {
        return pkTable_;
    }

    /** Returns the foreign key's foreign key table **/
    public DbbSqlTable getFkTable() {
        return fkTable_;
    }

    /** Two keys are the same if their name matches!!! **/
    public boolean equals(Object aKey) {
        // Any non-DbbSqlKey argument throws ClassCastException, and a null argument throws
        // NullPointerException.
        String aKeyName = ((DbbSqlKey)aKey).getName();

        if (name_.equals(aKeyName)) {
            return true;
        } else {
            return false;
        }
    }

    /** Returns a set of SQL join clauses describing the arcs in this
        key. Arcs are defined like that: primary key table/column =
        foreign key table/column **/

    public String[] getJoinClauses() {
        // All column pairs go into one clause joined by AND, so the array always has exactly one
        // element.
        String res[] = new String[1];

        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < pkColumns_.size(); i++) {
            String andString = i == 0 ? "" : " AND ";
            // Each PK column pairs with the FK column at the same index, so fkColumns_ must be at
            // least as long as pkColumns_.
            buf.append(andString +
                       getJoinClause((String)pkColumns_.elementAt(i),
                                     (String)fkColumns_.elementAt(i)));
        }

        res[0] = buf.toString();
        return res;
    }

    /** Returns a description of the current key **/
    public String toString() {
        String ret = "Foreign key: " + name_ + '\n';
        ret += "PK TABLE:    " + pkTable_ + '\n';
        ret += "FK TABLE:    " + fkTable_ + '\n';

        return ret;
    }

    // ----- Constructors -----------------------------------------------

   /** constructor **/
  public DbbSqlCompositeKey(String keyName, DbbSqlTable pkTable,
                            String[] pkColumns, DbbSqlTable fkTable,
                            String[] fkColumns, boolean isLeftJoin) {

     // The base class gets only the first pair, so both arrays need at least one element.
     super(keyName, pkTable, pkColumns[0], fkTable, fkColumns[0]);
     this_();

     for (int i = 0; i < pkColumns.length; i++) {
        pkColumns_.addElement(pkColumns[i]);
        // fkColumns must be at least as long as pkColumns, or this throws
        // ArrayIndexOutOfBoundsException.
        fkColumns_.addElement(fkColumns[i]);
     }

     // The keyName passed in is replaced by the generated name, which is what equals compares.
     name_ = generateKeyName();

     leftOutsideJoin_ = isLeftJoin;
  }

  // Field initialization ----------------------------------------------------

   private final void this_() {
      pkColumns_ = new Vector();
      fkColumns_ = new Vector();
      leftOutsideJoin_ = false;
   }

}
