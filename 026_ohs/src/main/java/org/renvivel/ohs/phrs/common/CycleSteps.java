package org.renvivel.ohs.phrs.common;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.renvivel.ohs.core.dbb.client.DbbDataType;

/**
 * Maps each cycle step between its stored Integer id and its display text. The two tables must
 * stay exact inverses of each other: every id needs exactly one description, and every description
 * exactly one id.
 */
public class CycleSteps implements DbbDataType {

    public static final Integer PROPOSAL_SUBMISSION_INT=new Integer(1);
    public static final Integer DISTRIBUTE_TO_REF_INT=new Integer(2);
    public static final Integer REPORT_CARDS_INT=new Integer(3);
    public static final Integer PRELIMINARY_CLASSIFICATION_INT=new Integer(4);
    public static final Integer REVIEW_CLASSIFICATION_INT=new Integer(5);
    public static final Integer PANEL_OPC_MEET_INT=new Integer(6);
    public static final Integer COMMENT_CARDS_INT=new Integer(7);
    public static final Integer LONG_TERM_SCHED_INT=new Integer(8);
    public static final Integer SCHED_PREP_INT=new Integer(9);
    public static final Integer INACTIVE_INT=new Integer(10);
    /**
     * Breaks the 1 to 10 sequence on purpose; nothing here relies on step ids being contiguous.
     */
    public static final Integer TEST_INT=new Integer(103);

    public static final String PROPOSAL_SUBMISSION="Proposal Submission";
    public static final String DISTRIBUTE_TO_REF="Referee Distribution";
    public static final String REPORT_CARDS="Report Cards";
    public static final String PRELIMINARY_CLASSIFICATION="Preliminary Classification";
    public static final String REVIEW_CLASSIFICATION="Review Classification";
    public static final String PANEL_OPC_MEET="Panel Meetings";
    public static final String COMMENT_CARDS="Comment Cards";
    public static final String LONG_TERM_SCHED="Long Term Scheduling";
    public static final String SCHED_PREP="Scheduling";
    public static final String INACTIVE="Cycle Closed";
    public static final String TEST="Test Cycle";

    /**
     * Only its length is used: 23 characters, returned as the display length of the column.
     */
    private static final String DEFAULT_="-----------------------";
    private Hashtable stepsIdTable=null;
    private Hashtable stepsDescriptionTable=null;

    // Class objects, resolved lazily on first use
    static Class stringClass;
    /**
     * Shared by every instance and filled on first use. Two threads racing here can each call
     * classForName, which gives the same Class object, so the race does no harm.
     */
    static Class integerClass;

    public CycleSteps() {
        createHashTables();
    }

    /**
     * Called from the constructor, so each instance gets its own pair of tables. A step added to
     * one table must also be added to the other.
     */
    private void createHashTables(){
        stepsDescriptionTable=new Hashtable();
        stepsDescriptionTable.put(PROPOSAL_SUBMISSION_INT,PROPOSAL_SUBMISSION);
        stepsDescriptionTable.put(DISTRIBUTE_TO_REF_INT,DISTRIBUTE_TO_REF);
        stepsDescriptionTable.put(REPORT_CARDS_INT,REPORT_CARDS);
        stepsDescriptionTable.put(PRELIMINARY_CLASSIFICATION_INT,PRELIMINARY_CLASSIFICATION);
        stepsDescriptionTable.put(REVIEW_CLASSIFICATION_INT,REVIEW_CLASSIFICATION);
        stepsDescriptionTable.put(PANEL_OPC_MEET_INT,PANEL_OPC_MEET);
        stepsDescriptionTable.put(COMMENT_CARDS_INT,COMMENT_CARDS);
        stepsDescriptionTable.put(LONG_TERM_SCHED_INT,LONG_TERM_SCHED);
        stepsDescriptionTable.put(SCHED_PREP_INT,SCHED_PREP);
        stepsDescriptionTable.put(INACTIVE_INT,INACTIVE);
        stepsDescriptionTable.put(TEST_INT,TEST);

        stepsIdTable=new Hashtable();
        stepsIdTable.put(PROPOSAL_SUBMISSION,PROPOSAL_SUBMISSION_INT);
        stepsIdTable.put(DISTRIBUTE_TO_REF,DISTRIBUTE_TO_REF_INT);
        stepsIdTable.put(REPORT_CARDS,REPORT_CARDS_INT);
        stepsIdTable.put(PRELIMINARY_CLASSIFICATION,PRELIMINARY_CLASSIFICATION_INT);
        stepsIdTable.put(REVIEW_CLASSIFICATION,REVIEW_CLASSIFICATION_INT);
        stepsIdTable.put(PANEL_OPC_MEET,PANEL_OPC_MEET_INT);
        stepsIdTable.put(COMMENT_CARDS ,COMMENT_CARDS_INT);
        stepsIdTable.put(LONG_TERM_SCHED,LONG_TERM_SCHED_INT);
        stepsIdTable.put(SCHED_PREP,SCHED_PREP_INT);
        stepsIdTable.put(INACTIVE,INACTIVE_INT);
        stepsIdTable.put(TEST,TEST_INT);
    }
    /**
     *  Returns the length of the string
     *
     * @return    integer
     */
    public int getDataTypeLength() {
        return DEFAULT_.length();
    }

    /**
     *  Returns the data type for the string
     *
     * @return    the Class for String
     */
    public Class getDataType() {
        return stringClass==null ?
            stringClass=classForName("java.lang.String") : stringClass;
    }

    /**
     * Returns the database type for the string
     *
     * @return    the Class for Integer
     */
    public Class getDatabaseType() {
        return integerClass==null ?
            integerClass=classForName("java.lang.Integer") : integerClass;
    }

    /**
     *  Converts the database data to string type
     *
     * @param  databaseData   the object to convert to string
     * @return    the string data value
     */
    public String fromDatabaseData(Object databaseData) {
        // The cast makes any value that is not an Integer fail with ClassCastException. The lookup
        // itself uses the original object.
        Integer integer =(Integer) databaseData;
        String result = (databaseData == null) ? null : (String)stepsDescriptionTable.get(databaseData);

        if(result != null){
            return result;
        }
        // An unknown or null id gives this fixed text instead of null.
        return "No step id available";
    }

    /**
     *  Converts the data object to database type
     *
     * @param  dataItem  the object to convert
     * @return    the Integer id for the parameter, or 0 if it is unknown
     */
    public Object toDatabaseData(String dataItem) {

        Integer result = (dataItem == null) ? null : (Integer)stepsIdTable.get(dataItem);
        if(result != null){
            return result;
        }
        // An unknown name maps to 0, which no step uses; 0 is therefore the marker for an unknown
        // step.
        return new Integer(0);
    }
    /**
     * Returns all the descriptions of the cycle steps.
     *
     * @return all the descriptions of the cycle steps.
     */
    public String[] getStepDescriptions(){
        // Hashtable values come in no fixed order, so the order of the returned array is not
        // defined. It is not the step order and need not match the order from getStepIds.
        Collection thisList = stepsDescriptionTable.values();
        String[] descriptions= new String[thisList.size()];
        int i = thisList.size();
         // Filled from the end backwards, so the array is the reverse of how the table yields its
         // values.
         for( Object temp1 : thisList){
             descriptions[--i] = (String) temp1;
         }
        return descriptions;
        }
    /**
     * Returns all the ids of the cycle steps.
     *
     * @return all the ids of the cycle steps.
     */
    public Integer[] getStepIds(){
        Collection thisList = stepsIdTable.values();
        Integer[] ids= new Integer[thisList.size()];
        int i = thisList.size();
         for( Object temp2 : thisList){
             ids[--i] = (Integer) temp2;
         }
        return ids;
    }

      /**
       * Returns the <code>Class</code> object associated with the class or
       * interface with the given string name.
       *
       * @exception  NoClassDefFoundError  if the requested class is not found
*/
     static Class classForName(String className) {
         try {
             return Class.forName(className);
         } catch (ClassNotFoundException e) {
             // A missing class is turned into an Error, so callers need no checked exception
             // handling.
             throw new NoClassDefFoundError(e.getMessage());
         }
     }
}
