/*
 * Builds an OR of two chunk conditions without looking at the size or type of their values. Each
 * active chunk with a non-empty value becomes a clause of column spec, operator and value. When
 * both clauses exist they are joined with OR, when one exists it is returned alone, and when
 * neither exists the result is an empty string. Nothing is parsed, unlike in the max-min variant,
 * so any text value, numeric or not, is inserted as it is.
 */
package org.renvivel.ohs.core.dbb.sql;

import org.apache.log4j.Logger;

/**
 * The province of the <code>CyclingOrChunk</code> is to default keys
 * indexing some circular entity ("double keys") by expressing a possible
 * change of monotonicity.
 * Many of these chunks would just work if everything were done right (definitions,
 * exceptions, ...).  However I maybe won't get independed max values so let's handle
 * this in here.
 * E.g. Assuming uptime to be the index in range and elapsed time the index ou range,
 * then uptimes goes from 0 to 40, but if spotted before uptime 25 only happend
 * before 3s elapsed and all spaces came later we'd like
 * <pre>
 *     ((0 &lt; uptime and uptime &lt; 25 and dt &lt; 3) or
 *        (25 &lt;= uptime and uptime &lt;= 40 and dt &lt; 10))
 * </pre>
 * for the condition of uptime and elapsed time.
 * <br>
 * @TBD  Note that this class will just deliver one part of the condition, it might need a
 *       revision with <code>ANDtwo ConditionChunks</code> or ... but I think this one shot
 *       might most generally and efficiently tackle the task at hand.
 * <TofuDocs name="CyclingOrChunk">
 * <Group>database</Group>
 * <Level3>
 * <p>It provides to default keys indexing some circular entity ("double keys").</p>
 * </TofuDocs>
 */
public class CyclingOrChunk extends DbbSqlChunkGroup {

    ////////////
    // Constants
    ///////////

    private static Logger stdlog_ = Logger.getLogger(CyclingOrChunk.class);

    //////////////////////////
    // Constructors & Finalizers
    //////////////////////////

    public CyclingOrChunk(DbbSqlChunkGroupMember chunk1, DbbSqlChunkGroupMember chunk2) {
        // Insertion order fixes which chunk is read first. Because OR is symmetric, swapping the
        // two only swaps the clauses in the text.
        addMember(chunk1);
        addMember(chunk2);
    }

    ///////////////////////
    // Main Class Functions
    //////////////////////

    /**
     * This is the function that produces the appropriate SQL expression given the group.
     * TBD: Must be made more general by specifing, for one parameter for instance, at which
     * element in members_ the reference values is starded and using one thing when the value
     * is available and another when not available.
     *
     * @return a the SQL translation of this group
     */
    public String getExpressionClause() {

        DbbSqlChunk one, two;
        // Members are used in the order they were added to the group
        one = (DbbSqlChunk) members_.elementAt(0);
        // Requires two members of type DbbSqlChunk; a group with fewer fails with
        // ArrayIndexOutOfBoundsException.
        two = (DbbSqlChunk) members_.elementAt(1);

        // Values pointed to by one and two are immutable Strings.
        // Use this value if it is active and not empty
        String oneValue = null, twoValue = null;
        if (one.isActive()) {
            oneValue = one.getValue();
            // A null value from an active chunk stays null and an empty one is turned into null,
            // so both are skipped alike.
            if (oneValue != null && oneValue.length() == 0) { 
                oneValue = null;
            }
        }

        // Values pointed to by one and two are immutable Strings.
        // Use this value if it is active and not empty
        if (two.isActive()) {
            twoValue = two.getValue();
            if (twoValue != null && twoValue.length() == 0) {
                twoValue = null;
            }
        }

        // Use null as a signal, only generate clause when appropriate
        String oneClause = null, twoClause = null;

        // Generic encode
        if (oneValue != null) {
           DbbSqlOperator oneOp = one.getOperator();
           // Example: column spec c1, operator text < and value 3 give (c1 < 3); the value is
           // placed unquoted.
           oneClause = "(" + one.getColumnSpec() + " " + 
                  oneOp.get() + " " + 
                  oneValue + ")";
        }

        // Generic encode
        if (twoValue != null) {
           DbbSqlOperator twoOp = two.getOperator();
           twoClause = "(" + two.getColumnSpec() + " " + 
                  twoOp.get() + " " + 
                  twoValue + ")";
        }   

        String finalClause;
        // Example: (c1 < 3) and (c2 >= 25) give ((c1 < 3) OR (c2 >= 25)). The outer parentheses
        // keep the pair together when the result is joined to other conditions.
        if ((oneClause != null) && (twoClause != null)) {
            // TBD: Extend to arbitrary sub expressions
            finalClause = "(" + oneClause + " OR " + twoClause + ")";
        } else if (oneClause != null) {
            finalClause = oneClause;
        } else if (twoClause != null) {
            finalClause = twoClause;
        } else {
            finalClause = "";
        }

        return finalClause;
    }
}
