/*
 * Combines two chunks into a range test. Both endpoint values must be active, non-empty whole
 * numbers; each chunk's column is then checked against the same pair of endpoints with between,
 * and the two tests are joined with OR. When the second value is smaller than the first, 24*60*60
 * is added to it before use, so a range that crosses the wrap point still starts lower than it
 * ends. Any missing or non-numeric endpoint makes the whole group produce an empty string.
 */
package org.renvivel.ohs.core.dbb.sql;

import org.apache.log4j.Logger;

/**
 * The <code>BetweenChunkGroup</code> models OR'ed two le/ge parts into a
 * between part.  The functionality of this class should be generalized to any
 * chuncks making up a range.  If such patten will occur quite often of would
 * it be easier if you could just specify the min and max values of the range
 * and the column.
 * At this point I'll postpone such a generality untill more experience is
 * gatherd (let's build a general class to express any SQL I'll need, and then
 * build classes to compact complicated SQL into simpler user friendly
 * expressions.
 * <TofuDocs name="BetweenChunkGroup">
 * <Group>database</Group>
 * <Level3>
 * <p>It models OR'ed two le/ge parts into a between part.</p>
 * </TofuDocs>
 */
public class BetweenChunkGroup extends DbbSqlChunkGroup {

    ////////////
    // Constants
    ///////////

    private static Logger stdlog_ = Logger.getLogger(BetweenChunkGroup.class);

    //////////////////////////
    // Constructors & Finalizers
    //////////////////////////

    public BetweenChunkGroup(DbbSqlChunkGroupMember chunk1, DbbSqlChunkGroupMember chunk2) {
        // Member order is significant: the first chunk added supplies the lower endpoint and the
        // second the upper one.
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
        // Assumes at least two members, both DbbSqlChunk instances. Fewer raises
        // ArrayIndexOutOfBoundsException, and another type raises ClassCastException.
        one = (DbbSqlChunk) members_.elementAt(0);
        two = (DbbSqlChunk) members_.elementAt(1);

        // Values pointed to by one and two are immutable Strings.
        // Use this value if it is active and not empty
        String oneValue = null, twoValue = null;
        // -1 doubles as the unset mark for the parsed numbers, so a real value of -1 also skips
        // the wrap adjustment below.
        long oneInt = -1, twoInt = -1;
        if (one.isActive()) {
            oneValue = one.getValue();
            if ((oneValue != null) && (oneValue.length() == 0)) {
                oneValue = null;
            }
        }

        // Values pointed to by one and two are immutable Strings.
        // Use this value if it is active and not empty
        if (two.isActive()) {
            twoValue = two.getValue();
            if ((twoValue != null) && (twoValue.length() == 0)) {
                twoValue = null;
            }
        }

        // Can't do the generic encode without both endpoints
        if ((oneValue == null) || (twoValue == null)) {
            // An inactive chunk counts the same as an empty value, and either endpoint missing
            // yields an empty string rather than null.
            return "";
        }

        // Convert to integers to compare
        try {
            // Parsing goes through Integer even though the variables are long. A decimal such as
            // 1.5, or a number outside the int range, therefore throws and yields an empty clause.
            oneInt = new Integer(oneValue).longValue();
            twoInt = new Integer(twoValue).longValue();
        } catch (NumberFormatException e) {
            return "";
        }

        // Do the comparison, but protect from -1s
        if ((oneInt != -1) && (twoInt != -1)) {
            if (twoInt < oneInt) {
                // Example: one is 80000 and two is 3600, so two becomes 3600 + 86400 = 90000 and
                // the range reads between 80000 and 90000. The sum is done in long, so no int
                // input can overflow it.
                twoInt = twoInt + 24 * 60 * 60;
                twoValue = (new Long(twoInt)).toString();
            }
        }

        if ((oneValue == null) || (twoValue == null)) {
            return "";
        }

        // Do each clause
        String oneClause, twoClause, finalClause;
        oneClause = finalClause = "";

        // Encode with between
        DbbSqlOperator oneOp = one.getOperator();

        // Both clauses use the same endpoints and differ only in column, so the group is satisfied
        // when either column falls inside the range.
        oneClause = "(" + one.getColumnSpec() + " " + 
                    "between" + " " + 
                    oneValue + " and " + 
                    twoValue + ")";
        twoClause = "(" + two.getColumnSpec() + " " + 
                    "between" + " " + 
                    oneValue + " and " + 
                    twoValue + ")";
        finalClause = "(" + oneClause + " OR " + twoClause + ")";

        return finalClause;
    }
}
