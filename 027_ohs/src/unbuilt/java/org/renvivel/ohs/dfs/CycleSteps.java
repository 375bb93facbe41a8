package org.renvivel.ohs.dfs;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.renvivel.ohs.core.dbb.client.DbbDataType;

/**
 * This DataType is used between the user interface and the data base.
 * To facilitate translation a seperate class is required which holds a
 * Java Integer in the database and translates it into a String for the
 * user interface.
 */
public class CycleSteps implements DbbDataType {

	private static final long serialVersionUID = 1L;

	/** Constructor for getting all current cycle descriptions and ids. */
	public CycleSteps() {
		//
		// Here statical values are stored in two different hashtables to
		// alow transformation from Cycle Steps keys to Id and vice versa.
		//
		createHashTables();
	}

	private void createHashTables() {
		// The two tables must stay mirror images: every description maps to one id and back.
		// Adding a step means adding it to both tables.
		stepsDescriptionTable = new Hashtable<Integer, String>();
		stepsDescriptionTable.put(PROPOSAL_SUBMISSION_INT, "Proposal Submission");
		stepsDescriptionTable.put(DISTRIBUTE_TO_REF_INT, "Referee Distribution");
		stepsDescriptionTable.put(REPORT_CARDS_INT, "Report Cards");
		stepsDescriptionTable.put(PRELIMINARY_CLASSIFICATION_INT, "Preliminary Classification");

		stepsDescriptionTable.put(REVIEW_CLASSIFICATION_INT, "Review Classification");

		stepsDescriptionTable.put(PANEL_OPC_MEET_INT, "Panel Meetings");
		stepsDescriptionTable.put(COMMENT_CARDS_INT, "Comment Cards");

		stepsDescriptionTable.put(LONG_TERM_SCHED_INT, "Long Term Scheduling");
		stepsDescriptionTable.put(SCHED_PREP_INT, "Scheduling");
		stepsDescriptionTable.put(INACTIVE_INT, "Cycle Closed");
		stepsDescriptionTable.put(TEST_INT, "Test Cycle");
		stepsIdTable = new Hashtable<String, Integer>();
		stepsIdTable.put("Proposal Submission",PROPOSAL_SUBMISSION_INT);
		stepsIdTable.put("Referee Distribution", DISTRIBUTE_TO_REF_INT);
		stepsIdTable.put("Report Cards",REPORT_CARDS_INT);
		stepsIdTable.put("Preliminary Classification",PRELIMINARY_CLASSIFICATION_INT);

		stepsIdTable.put("Review Classification",REVIEW_CLASSIFICATION_INT);

		stepsIdTable.put("Panel Meetings", PANEL_OPC_MEET_INT);

		stepsIdTable.put("Comment Cards", COMMENT_CARDS_INT);
		stepsIdTable.put("Long Term Scheduling", LONG_TERM_SCHED_INT);
		stepsIdTable.put("Scheduling", SCHED_PREP_INT);
		stepsIdTable.put("Cycle Closed", INACTIVE_INT);
		stepsIdTable.put("Test Cycle", TEST_INT);
	}

	/* Here all CycleSteps are defined. */

	public static final Integer PROPOSAL_SUBMISSION_INT = new Integer (1);
	/** Proposal review steps. */
	public static final Integer DISTRIBUTE_TO_REF_INT = new Integer (2);
	public static final Integer REPORT_CARDS_INT = new Integer (3);
	public static final Integer PRELIMINARY_CLASSIFICATION_INT = new Integer (4);
	public static final Integer REVIEW_CLASSIFICATION_INT = new Integer (5);
	/** OPC steps. */
	public static final Integer PANEL_OPC_MEET_INT = new Integer (6);
	public static final Integer COMMENT_CARDS_INT = new Integer (7);
	/** Ready for scheduling. */
	public static final Integer LONG_TERM_SCHED_INT = new Integer (8);
	public static final Integer SCHED_PREP_INT = new Integer (9);
	/** Non-active steps. */
	public static final Integer INACTIVE_INT = new Integer (10);
	public static final Integer TEST_INT = new Integer (103);

	/** Available cycle steps. */
	public static final String PROPOSAL_SUBMISSION = "Proposal Submission";
	/** Proposal review steps. */
	public static final String DISTRIBUTE_TO_REF = "Referee Distribution";
	public static final String REPORT_CARDS = "Report Cards";
	public static final String PRELIMINARY_CLASSIFICATION = "Preliminary Classification";
	public static final String REVIEW_CLASSIFICATION = "Review Classification";
	/** OPC steps. */
	public static final String PANEL_OPC_MEET= "Panel Meetings";
	public static final String COMMENT_CARDS = "Comment Cards";
	/** Ready for scheduling. */
	public static final String LONG_TERM_SCHED= "Long Term Scheduling";
	public static final String SCHED_PREP = "Scheduling";
	/** Non-active steps. */
	public static final String INACTIVE = "Cycle Closed";
	public static final String TEST = "Test Cycle";

	/**
	 * Only its length matters. It sets the column length reported for schema preparation.
	 */
	private static final String DEFAULT_ = "-----------------------";
	private Hashtable<String, Integer> stepsIdTable = null;
	private Hashtable<Integer, String> stepsDescriptionTable = null;

	/**
	 * Method to get the length of the user data type.
	 * @return the length of the user data type. Used in db schema preparation.
	 */
	public int getDataTypeLength() { return  DEFAULT_.length(); }

	/**
	 * Method to get the data type of the user data type.
	 * @return the data type of the user data type. Used in db schema preparation.
	 */
	public Class getDataType() { return String.class; }

	/** The data type used in the Database. */
	public Class getDatabaseType() { return Integer.class; }

	/** Method to get the value that can be viewed by the user. 
	 * @param value data value retrieved from DB
	*/
	public String fromDatabaseData( Object value ) {
		// An unknown or null id gives a placeholder text instead of null.
		String stepDescription = (value == null) ? null : stepsDescriptionTable.get(value);
		if (stepDescription != null) // null means object does not exist.
			return stepDescription;
		return "No step id available";
	}

	/** Method to get the value that is to be stored in the DB. 
	 * @param value data value to be stored in DB
	*/
	public Object toDatabaseData( String value ) {
		Integer stepId = (value == null) ? null : stepsIdTable.get(value);
		if (stepId != null) 
			return stepId;
		// An unknown description is stored as 0, which no defined step uses.
		return new Integer(0);
	}

	/**
	 * Method to get all current step descriptions of Proposals and Programs.
	 * @return all current cycle steps.
	 */
	public String[] getStepDescriptions() {
		// Hashtable gives no defined order, so the order of the returned array is unspecified. The
		// array is filled from the end backwards.
		Collection<String> descCollection = stepsDescriptionTable.values();
		int i = descCollection.size( );
		String[] descriptions = new String[ i ];
		Iterator<String> iterator = descCollection.iterator();
		while ( iterator.hasNext() ) {
			String nextValue = iterator.next();
			descriptions[--i] = nextValue;
		}
		return descriptions;
	}

	/**
	 * Method to get all current step Ids of Proposals and Programs.
	 * @return all current cycle steps.
	 */
	public Integer[] getStepIds() {
		// Same as the descriptions: the order is unspecified and the array is filled from the end.
		Collection<Integer> idCollection = stepsIdTable.values();
		int i = idCollection.size( );
		Integer[] ids = new Integer[ i ];
		Iterator<Integer> iterator = idCollection.iterator();
		while ( iterator.hasNext() ) {
			Integer nextValue = iterator.next();
			ids[--i] = nextValue;
		}
		return ids;
	}
}
