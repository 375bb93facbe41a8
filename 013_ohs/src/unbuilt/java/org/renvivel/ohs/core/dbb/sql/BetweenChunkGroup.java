/*
 * Builds a clause that holds when either of two columns lies between the two members' values, read
 * as integers. The constructor adds the members in order and getExpressionClause reads them back
 * from members_ as DbbSqlChunk. If either value is inactive, empty or not an integer, the result
 * is an empty string; an upper value below the lower one is moved a day ahead, counted in seconds.
 */
package org.renvivel.ohs.core.dbb.sql;

import org.apache.log4j.Logger;

public class BetweenChunkGroup extends DbbSqlChunkGroup {

    private static Logger stdlog_ = Logger.getLogger(BetweenChunkGroup.classBetweenChunkGroup == null
            ? (BetweenChunkGroup.classBetweenChunkGroup = loadClass("org.renvivel.ohs.core.dbb.sql.BetweenChunkGroup"))
            : BetweenChunkGroup.classBetweenChunkGroup);

    static Class classBetweenChunkGroup;

    public BetweenChunkGroup(DbbSqlChunkGroupMember first, DbbSqlChunkGroupMember second) {
        addMember(first);
        addMember(second);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.renvivel.ohs.core.dbb.sql.DbbSqlChunkGroup#getExpressionClause()
     */
    public String getExpressionClause() {
        // members_ must hold at least two entries, both DbbSqlChunk, in constructor order: first
        // gives the lower bound, second the upper.
        DbbSqlChunk first = (DbbSqlChunk) members_.elementAt(0);
        DbbSqlChunk second = (DbbSqlChunk) members_.elementAt(1);
        String firstStrExp = null;
        String secondStrExp = null;
        // Now lets work on strings
        String firstStr = null;
        String secondStr = null;

        // An inactive member counts as absent, the same as an empty value.
        if (first.isActive()) {
            firstStr = first.getValue();
            if ((firstStr != null) && (firstStr.length() == 0)) {
                firstStr = null;
            }
        }
        if (second.isActive()) {

            secondStr = second.getValue();
            if ((secondStr != null) && (secondStr.length() == 0)) {
                secondStr = null;
            }
        }
        String rc = null;
        if (firstStr != null && secondStr != null) {
            long firstTime = -1;
            long secondTime = -1;
            try {
                // Values come from getValue, so the quoted value of a String-typed chunk fails to
                // parse here and the clause is empty.
                firstTime = (new Integer(firstStr)).longValue();
                secondTime = (new Integer(secondStr)).longValue();
            } catch (NumberFormatException e) {
                return "";
            }
            // An upper bound below the lower one wraps over to the next day
            if (firstTime != -1 && secondTime != -1) {
                // Worked: 82800 and 3600 become 82800 and 90000 (3600 + 86400), spanning midnight;
                // an entered -1 matches the initial value and skips this step.
                if (secondTime < firstTime) {
                    final int dayInSec = 24 * 60 * 60;
                    secondTime = secondTime + dayInSec;
                    secondStr = new Long(secondTime).toString();
                }
            }

            @SuppressWarnings("unused")
            DbbSqlOperator firstop = first.getOperator();
            // Both columns are tested against the same bounds, e.g. ((T.a between 82800 and 90000)
            // OR (T.b between 82800 and 90000)).
            firstStrExp = "(" +  first.getColumnSpec() + " " + "between" + " " + firstStr + " and " + secondStr + ")";
            secondStrExp = "(" + second.getColumnSpec() + " " + "between" + " " + firstStr + " and " + secondStr + ")";
            rc = "(" + firstStrExp + " OR " + secondStrExp + ")";
        } else {
            rc = "";
        }

        return rc;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
