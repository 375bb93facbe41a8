/*
 * ORs the conditions of two chunks, each written as column spec, its own operator and its stored
 * value. Values are not checked as numbers; an inactive or empty member is left out, so one member
 * yields its condition alone and none yields an empty string.
 */
package org.renvivel.ohs.core.dbb.sql;

import org.apache.log4j.Logger;

/**
 * This class transforms a 2 fields input into an expression that is SQL compatible accepting or
 * operation between the 2 fields
 * 
 */
public class CyclingOrChunk extends DbbSqlChunkGroup {

    private static Logger stdlog_ = Logger.getLogger(CyclingOrChunk.classCyclingOrChunk == null
            ? (CyclingOrChunk.classCyclingOrChunk = loadClass("org.renvivel.ohs.core.dbb.sql.CyclingOrChunk"))
            : CyclingOrChunk.classCyclingOrChunk);

    static Class classCyclingOrChunk;

    public CyclingOrChunk(DbbSqlChunkGroupMember first, DbbSqlChunkGroupMember second) {
        addMember(first);
        addMember(second);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.renvivel.ohs.core.dbb.sql.DbbSqlChunkGroup#getExpressionClause()
     */
    public String getExpressionClause() {
        // Both members must be DbbSqlChunk, taken in constructor order.
        DbbSqlChunk first = (DbbSqlChunk) members_.elementAt(0);
        DbbSqlChunk second = (DbbSqlChunk) members_.elementAt(1);
        String firstStr = null;
        String secondStr = null;

        if (first.isActive()) {
            firstStr = first.getValue();
            if ((firstStr != null) && (firstStr.length() == 0))
                firstStr = null;
        }
        if (second.isActive()) {
            secondStr = second.getValue();
            if ((secondStr != null) && (secondStr.length() == 0))
                secondStr = null;
        }

        String firstStrExp = null;
        String secondStrExp = null;
        String rc = null;

        if (firstStr != null) {
            // getOperator must return non-null here, since op.get() is called on it.
            DbbSqlOperator op = first.getOperator();
            firstStrExp = "(" + first.getColumnSpec() + " " + op.get() + " " + firstStr + ")";
        }
        if (secondStr != null) {
            DbbSqlOperator op = second.getOperator();
            secondStrExp = "(" + second.getColumnSpec() + " " + op.get() + " " + secondStr + ")";
        }

        if ((firstStrExp != null) && (secondStrExp != null)) {
            // Example with operator = on both: values 'a' and 'b' on columns T.x and T.y give
            // ((T.x = 'a') OR (T.y = 'b')).
            rc = "(" + firstStrExp + " OR " + secondStrExp + ")";
        } else if (firstStrExp != null) {
            rc = firstStrExp;
        } else if (secondStrExp != null) {
            rc = secondStrExp;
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
