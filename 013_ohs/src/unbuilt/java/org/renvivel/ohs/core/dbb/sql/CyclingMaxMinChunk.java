/*
 * Combines a minimum and a maximum chunk into one clause, each side using its own operator and
 * stored value. Values that are inactive, empty or not numeric are dropped; with one side left its
 * condition stands alone, and with none the result is empty. When both remain, a minimum not above
 * the maximum gives an AND range, while a larger minimum gives an OR so the range wraps around.
 */
package org.renvivel.ohs.core.dbb.sql;

import org.apache.log4j.Logger;

public class CyclingMaxMinChunk extends DbbSqlChunkGroup {

    private static Logger stdlog_ = Logger.getLogger(CyclingMaxMinChunk.classCyclingMaxMinChunk == null
            ? (CyclingMaxMinChunk.classCyclingMaxMinChunk = loadClass("org.renvivel.ohs.core.dbb.sql.CyclingMaxMinChunk"))
            : CyclingMaxMinChunk.classCyclingMaxMinChunk);

    static Class classCyclingMaxMinChunk;

    public CyclingMaxMinChunk(DbbSqlChunkGroupMember min, DbbSqlChunkGroupMember max) {
        addMember(min);
        addMember(max);
    }

    /**
     * This methods transforms a 2 fields input into an expression that is SQL compatible.
     */
    public String getExpressionClause() {

        // Members come in constructor order, min first and max second, and both must be
        // DbbSqlChunk.
        DbbSqlChunk min = (DbbSqlChunk) members_.elementAt(0);
        DbbSqlChunk max = (DbbSqlChunk) members_.elementAt(1);

        double minVal = 0.0;
        double maxVal = 0.0;

        // Make sure we work on numeric values only
        //
        String minStr = null;
        String maxStr = null;
        if (min.isActive()) {
            minStr = min.getValue();
            if ((minStr != null) && (minStr.length() > 0)) {
                try {
                    // The parsed number serves only for the min/max comparison; the clause keeps
                    // the stored text.
                    minVal = Double.valueOf(minStr).doubleValue();
                } catch (NumberFormatException e) {
                    minStr = null;
                }
            } else
                minStr = null;
        }
        if (max.isActive()) {
            maxStr = max.getValue();
            if ((maxStr != null) && (maxStr.length() > 0)) {
                try {
                    maxVal = Double.valueOf(maxStr).doubleValue();
                } catch (NumberFormatException e) {
                    maxStr = null;
                }
            } else
                maxStr = null;
        }

        String rc = null;
        String minStrExp = null;
        String maxStrExp = null;

        if (minStr != null) {
            // getOperator must return non-null here, since op.get() is called on it.
            DbbSqlOperator op = min.getOperator();
            minStrExp = "(" + min.getColumnSpec() + " " + op.get() + " " + minStr + ")";
        }

        if (maxStr != null) {
            DbbSqlOperator op = max.getOperator();
            maxStrExp = "(" + max.getColumnSpec() + " " + op.get() + " " + maxStr + ")";
        }

        if ((minStrExp != null) && (maxStrExp != null)) {
            // Worked: min >= 350 and max <= 10 give 350 > 10, hence ((T.c >= 350) OR (T.c <= 10));
            // min 10 with max 350 gives the AND form.
            if (minVal <= maxVal) {
                rc = "(" + minStrExp + " AND " + maxStrExp + ")";
            } else {
                rc = "(" + minStrExp + " OR " + maxStrExp + ")";
            }
        } else if (minStrExp != null) {
            rc = minStrExp;
        } else if (maxStrExp != null) {
            rc = maxStrExp;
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
