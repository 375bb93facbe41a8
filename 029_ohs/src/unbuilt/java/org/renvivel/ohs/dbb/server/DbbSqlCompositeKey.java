/*
 * Models a join between two tables over several column pairs. The constructor stores the pk and fk
 * column names in parallel vectors and derives a key name from the tables and columns.
 * getJoinClauses renders every pair as one AND-joined condition, using "*=" instead of "=" when
 * the left-outside-join flag is set. Equality compares only the derived name.
 */
package org.renvivel.ohs.dbb.server;

import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbSqlTable;

public class DbbSqlCompositeKey extends DbbSqlKey {

    private static Category stdlog_ = Category.getInstance(DbbSqlCompositeKey.class);

    /**
     * Parallel to fkColumns_: the entries at index i of the two vectors form one join pair.
     */
    Vector pkColumns_ = new Vector();
    Vector fkColumns_ = new Vector();

    boolean leftOutsideJoin_ = false;

    public DbbSqlCompositeKey(String id,
                              DbbSqlTable pkTable,
                              String[] pkColumnNames,
                              DbbSqlTable fkTable,
                              String[] fkColumnNames,
                              boolean leftOutsideJoin) {
        // The superclass receives only the first pair, so both arrays need at least one element or
        // this line throws ArrayIndexOutOfBoundsException.
        super(id, pkTable, pkColumnNames[0], fkTable, fkColumnNames[0]);

        // Bounded by the pk array, so fkColumnNames must be at least as long or the loop throws.
        for (int i = 0; i < pkColumnNames.length; i++) {
            pkColumns_.addElement(pkColumnNames[i]);
            fkColumns_.addElement(fkColumnNames[i]);
        }

        // Must come after the loop, because the name is built from the filled vectors; it replaces
        // whatever name_ held after the superclass constructor.
        name_ = generateKeyName();
        leftOutsideJoin_ = leftOutsideJoin;
    }

    private String generateKeyName() {

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("compKey_");

        stringBuffer.append(pkTable_.get());

        for (int i = 0; i < pkColumns_.size(); i++) {
            stringBuffer.append("_" + (String) pkColumns_.elementAt(i));
        }

        // No separator precedes the fk table: with pkTable_.get() giving A, fkTable_.get() giving
        // B and columns id and aid, the name is compKey_A_idB_aid.
        stringBuffer.append(fkTable_.get());

        for (int i = 0; i < fkColumns_.size(); i++) {
            stringBuffer.append("_" + (String) fkColumns_.elementAt(i));
        }

        return stringBuffer.toString();
    }

    private String getJoinClause(String pkColumnName, String fkColumnName) {

        String mflag = "=";

        if (leftOutsideJoin_)
            mflag = "*=";

        // Uses the tables' toString rather than get(). For example, columns id and aid give A.id =
        // B.aid, or A.id *= B.aid when the flag is set.
        return pkTable_ + "."
                + pkColumnName + " " + mflag + " "
                + fkTable_ + "." + fkColumnName;
    }

    public String getName() {
        return name_;
    }

    public DbbSqlTable getPkTable() {
        return pkTable_;
    }

    public DbbSqlTable getFkTable() {
        return fkTable_;
    }

    /**
     * equality check based on composite key name
     */
    public boolean equals(Object obj) {

        // The argument must be a DbbSqlKey, and any key with the same name compares equal,
        // whichever class it is.
        String key = ((DbbSqlKey) obj).getName();

        if (name_.equals(key))
            return true;

        return false;
    }

    public String[] getJoinClauses() {

        // Always a single element holding every pair, so two pairs give A.id = B.aid AND A.ver =
        // B.aver.
        String[] joinClauses = new String[1];
        StringBuffer stringBuffer = new StringBuffer();


        for (int i = 0; i < pkColumns_.size(); i++) {
            String separator = (i == 0) ? "" : (" " + "AND" + " ");

            stringBuffer.append(separator +
                    getJoinClause((String) pkColumns_.elementAt(i),
                            (String) fkColumns_.elementAt(i)));
        }
        joinClauses[0] = stringBuffer.toString();

        return joinClauses;
    }

    public String toString() {
        String result = "";

        result += "Foreign key: " + name_ + "\n";
        result += "PK TABLE:    " + pkTable_ + "\n";
        result += "FK TABLE:    " + fkTable_ + "\n";

        return result;
    }
}
