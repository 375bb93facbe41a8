/*
 * Converts review-cycle steps between the integer ids stored in the database and the display texts
 * shown to users, in both directions. The constructor fills two Hashtables from the paired
 * constants below: one is keyed by id and one by text. The DbbDataType methods use these tables on
 * every read and write. Both tables are filled once and not changed afterwards, so a step converts
 * back to the same value only if its pair is present in both tables.
 */
package org.renvivel.ohs.dfs;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.renvivel.ohs.core.dbb.client.DbbDataType;

/**
 * The Java-side value is the step text and the database value is its Integer id, as the
 * getDataType and getDatabaseType methods below declare.
 */
public class CycleSteps  implements DbbDataType
{
    private static final long serialVersionUID = 1L;



    /**
     * Each id pairs with the text constant of the same name further down. A new step needs both
     * constants and one entry in each table in createHashTables.
     */
    public final static Integer PROPOSAL_SUBMISSION_INT = new Integer(1);
    public final static Integer DISTRIBUTE_TO_REF_INT = new Integer(2);
    public final static Integer REPORT_CARDS_INT = new Integer(3);
    public final static Integer PRELIMINARY_CLASSIFICATION_INT = new Integer(4);
    public final static Integer REVIEW_CLASSIFICATION_INT = new Integer(5);
    public final static  Integer PANEL_OPC_MEET_INT = new Integer(6);
    public final static  Integer COMMENT_CARDS_INT = new Integer(7);
    public final static  Integer LONG_TERM_SCHED_INT = new Integer(8);
    public final static  Integer SCHED_PREP_INT = new Integer(9);
    public final static  Integer INACTIVE_INT = new Integer(10);
    public final static  Integer TEST_INT = new Integer(103);

    public final static String PROPOSAL_SUBMISSION =  "Proposal Submission";
    public final static String DISTRIBUTE_TO_REF   =  "Referee Distribution";
    public final static String REPORT_CARDS        =  "Report Cards";
    public final static String PRELIMINARY_CLASSIFICATION = "Preliminary Classification";
    public final static String REVIEW_CLASSIFICATION = "Review Classification";
    public final static String PANEL_OPC_MEET = "Panel Meetings";
    public final static String COMMENT_CARDS = "Comment Cards";
    public final static String LONG_TERM_SCHED = "Long Term Scheduling";
    public final static String SCHED_PREP = "Scheduling";
    public final static String INACTIVE = "Cycle Closed";
    public final static String TEST = "Test Cycle";
    
    /**
     * Only the length of this dash string is used, as the value getDataTypeLength reports.
     */
    private static final String DEFAULT_ = "-----------------------";


    /**
     * Text-to-id table, read by toDatabaseData.
     */
    private Hashtable stepsIdTable = null;
    /**
     * Id-to-text table, read by fromDatabaseData.
     */
    private Hashtable stepsDescriptionTable = null;



    public CycleSteps()
    {
        super();
        createHashTables();
    }

    /**
     * The reverse table repeats the same pairs. If a text were left out of stepsIdTable, it would
     * still read back from the database but would be written as 0.
     */
    private void createHashTables()
    {
        stepsDescriptionTable = new Hashtable();

        stepsDescriptionTable.put(PROPOSAL_SUBMISSION_INT, PROPOSAL_SUBMISSION);
        stepsDescriptionTable.put(DISTRIBUTE_TO_REF_INT, DISTRIBUTE_TO_REF);
        stepsDescriptionTable.put(REPORT_CARDS_INT, REPORT_CARDS);
        stepsDescriptionTable.put(PRELIMINARY_CLASSIFICATION_INT, PRELIMINARY_CLASSIFICATION);
        stepsDescriptionTable.put(REVIEW_CLASSIFICATION_INT, REVIEW_CLASSIFICATION);
        stepsDescriptionTable.put(PANEL_OPC_MEET_INT, PANEL_OPC_MEET);
        stepsDescriptionTable.put(COMMENT_CARDS_INT, COMMENT_CARDS);
        stepsDescriptionTable.put(LONG_TERM_SCHED_INT, LONG_TERM_SCHED);
        stepsDescriptionTable.put(SCHED_PREP_INT, SCHED_PREP);
        stepsDescriptionTable.put(INACTIVE_INT, INACTIVE);
        stepsDescriptionTable.put(TEST_INT, TEST);

        stepsIdTable = new Hashtable();
        stepsIdTable.put(PROPOSAL_SUBMISSION, PROPOSAL_SUBMISSION_INT);
        stepsIdTable.put(DISTRIBUTE_TO_REF, DISTRIBUTE_TO_REF_INT);
        stepsIdTable.put(REPORT_CARDS, REPORT_CARDS_INT);
        stepsIdTable.put(PRELIMINARY_CLASSIFICATION, PRELIMINARY_CLASSIFICATION_INT);
        stepsIdTable.put(REVIEW_CLASSIFICATION, REVIEW_CLASSIFICATION_INT);
        stepsIdTable.put(PANEL_OPC_MEET, PANEL_OPC_MEET_INT);
        stepsIdTable.put(COMMENT_CARDS, COMMENT_CARDS_INT);
        stepsIdTable.put(LONG_TERM_SCHED, LONG_TERM_SCHED_INT);
        stepsIdTable.put(SCHED_PREP, SCHED_PREP_INT);
        stepsIdTable.put(INACTIVE, INACTIVE_INT);
        stepsIdTable.put(TEST, TEST_INT);

    }



    /**
     * The result is the dash string's length, not the length of any step text.
     */
    public int getDataTypeLength()
    {
        return DEFAULT_.length();
    }

    /**
     * fromDatabaseData and toDatabaseData convert between this String type and the Integer
     * returned by getDatabaseType.
     */
    public Class getDataType()
    {
        return String.class;
    }

    public Class getDatabaseType()
    {
        return Integer.class;
    }

    /**
     * Unknown or null ids give the fixed text. A non-Integer such as a Long never matches,
     * because Integer.equals only accepts Integer.
     */
    public String fromDatabaseData(Object value)
    {
        String stepDescription = (value == null) ? null : (String) stepsDescriptionTable.get(value);
        if (stepDescription != null) {
            return (stepDescription);
        } else {
            return ("No step id available");
        }
    }

    /**
     * An unknown or null description maps to 0, which no step uses.
     */
    public Object toDatabaseData(String value)
    {
        // Lookups are exact and case-sensitive. For example, "Report Cards" gives 3, while "report
        // cards" gives 0.
        Integer stepId= (value == null) ? null : (Integer) stepsIdTable.get( value );
        if ( stepId!=null ){
            return(stepId);
        }
        else{
            return(new Integer(0) );
        }
    }

    /**
     * Fills the array from its last slot backwards while walking the table's values. The order is
     * therefore the reverse of Hashtable iteration, which does not follow the step ids, so callers
     * that need step order must sort.
     */
    public String[] getStepDescriptions()
    {
        Collection descCollection = stepsDescriptionTable.values();
        int i = descCollection.size();
        String[] descriptions = new String[i];

        Iterator iterator = descCollection.iterator();
        while (iterator.hasNext()) {
            // Decrementing before the store keeps the index in range. With 11 values, i starts at
            // 11, so slots 10 down to 0 are filled.
            i--;
            String nextValue = (String) iterator.next();
            descriptions[i] = nextValue;
        }
        return (descriptions);
    }

    /**
     * Uses the same backward fill over the text-to-id table's values, so the ids come out in no
     * fixed numeric order.
     */
    public Integer[] getStepIds()
    {
        Collection idCollection = stepsIdTable.values();
        int i = idCollection.size();
        Integer[] ids = new Integer[i];

        Iterator iterator = idCollection.iterator();
        while (iterator.hasNext()) {
            i--;
            Integer nextValue = (Integer) iterator.next();
            ids[i] = nextValue;
        }
        return (ids);
    }

}
