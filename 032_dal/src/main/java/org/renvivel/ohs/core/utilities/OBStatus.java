/*
 * Keeps the observation block status codes and converts between codes, statuses, labels, BOB
 * events and quality control grades. The Status enum gives each status a one-character code, which
 * toString returns and fromCode looks up; its static lists group statuses for the observable,
 * queueable and editable checks. statusValues_ and markLabelArray must stay in the same order,
 * because getMarkLabels takes a code's position in one and reads the label at that position in the
 * other. Grade letters map to descriptions through the bracketed prefix of each description.
 */
package org.renvivel.ohs.core.utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * The life cycle status of an observation block: the one-character codes stored in the
 * repository, their display labels, the events of the BOB that change them, and the quality
 * control grades given when an OB is reported.
 */
public class OBStatus {

	/**
	 * The status of an observation block. Its string form is the code stored in the
	 * repository (e.g. "+" for an accepted OB).
	 */
	public enum Status {
		/**
		 * Codes must stay unique, since fromCode returns the first status whose code matches.
		 */
		PARTIALLY_DEFINED("P"),
		DEFINED("D"),
		REJECTED("-"),
		REVISIONED("R"),
		ACCEPTED("+"),
		INITIATED("I"),
		STARTED("S"),
		ABORTED("A"),
		EXECUTED("X"),
		MUST_REPEAT("M"),
		COMPLETED("C"),
		FAILED("F"),
		CANCELLED("K"),
		TERMINATED("T"),
		/**
		 * UNKNOWN has no entry in statusValues_ or markLabelArray, so getMarkLabels gives "U" back
		 * unchanged.
		 */
		UNKNOWN("U");

		/** The statuses an OB can be observed in: accepted, aborted, must repeat. */
		public static final Status[] statusObservableList = { ACCEPTED, ABORTED, MUST_REPEAT };

		/** The statuses an OB cannot be put in a queue with. */
		public static final Status[] statusNotQueueableList = { PARTIALLY_DEFINED, COMPLETED,
				FAILED, CANCELLED, TERMINATED };

		/** The statuses an OB can still be edited in. */
		private static final Status[] statusEditableList = { PARTIALLY_DEFINED, DEFINED,
				REJECTED, REVISIONED };

		private final String code;

		private Status(String code) {
			this.code = code;
		}

		/**
		 * The status stored under the given code, null when no status has it.
		 */
		public static Status fromCode(String code) {
			// A linear scan over all values; a null code matches nothing, because equals is called
			// on the stored code, and gives null.
			for (Status status : values()) {
				if (status.code.equals(code)) {
					return status;
				}
			}
			return null;
		}

		public static boolean isObservableStatus(Status status) {
			return contains(statusObservableList, status);
		}

		public static boolean isNotQueueableStatus(Status status) {
			return contains(statusNotQueueableList, status);
		}

		public static boolean isEditableStatus(Status status) {
			return contains(statusEditableList, status);
		}

		/** True for the two statuses that end an OB's life without execution: K and T. */
		public static boolean isK_TStatus(Status status) {
			return status == CANCELLED || status == TERMINATED;
		}

		/**
		 * Compares by identity, which is exact for enum constants; a null status is in no list, so
		 * all three checks return false for it.
		 */
		private static boolean contains(Status[] list, Status status) {
			for (Status s : list) {
				if (s == status) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Overridden so that String.valueOf(status) and the statusValues_ table use the code and
		 * not the constant name; getLongStatusValue depends on this.
		 */
		@Override
		public String toString() {
			return code;
		}
	}

	// Display names of the status codes mapped to the codes themselves
	private static final AssocList<String, String> statusValues_ = new AssocList<String, String>()
		.add("(P)artiallyDefined", Status.PARTIALLY_DEFINED.toString())
		.add("(D)efined", Status.DEFINED.toString())
		.add("(-)Rejected", Status.REJECTED.toString())
		.add("(R)evisioned", Status.REVISIONED.toString())
		.add("(+)Accepted", Status.ACCEPTED.toString())
		.add("(I)nitiated", Status.INITIATED.toString())
		.add("(S)tarted", Status.STARTED.toString())
		.add("(A)borted", Status.ABORTED.toString())
		.add("e(X)ecuted", Status.EXECUTED.toString())
		.add("(M)ustRepeat", Status.MUST_REPEAT.toString())
		.add("(C)ompleted", Status.COMPLETED.toString())
		.add("(F)ailed", Status.FAILED.toString())
		.add("(K)ancelled", Status.CANCELLED.toString())
		.add("(T)erminated", Status.TERMINATED.toString());

	/**
	 * Same order as getStatusValues(), so markLabelArray[i] describes the i-th status code.
	 */
	public static final String[] markLabelArray = { "(P)artially defined",
		"(D)efined, after phase II", "(-)Rejected, OB verification failed",
		"(R)evisioned, to be revised by the user", "(+)Accepted OB verified",
		"(I)nitiated, passed on to VCS", "(S)tarted, after VCS stated execution", "(A)borted",
		"e(X)ecuted, all exposures taken", "(M)ust repeat", "(C)ompleted, passed quality control",
		"(F)ailed", "(K)ancelled", "(T)erminated" };

	// The event names which come from BOB are mapped to the statuses of OHS.
	private static final Map<String, Status> bobStatusValues = new HashMap<String, Status>();
	static {
		// VERIFYFAIL counts as an abort, CONTINUED as started again, and the BOB's TERMINATED
		// event marks the OB executed, not terminated.
		bobStatusValues.put("VERIFYFAIL", Status.ABORTED);
		bobStatusValues.put("STARTED", Status.STARTED);
		bobStatusValues.put("CONTINUED", Status.STARTED);
		bobStatusValues.put("ABORTED", Status.ABORTED);
		bobStatusValues.put("MUSTREPEAT", Status.MUST_REPEAT);
		bobStatusValues.put("TERMINATED", Status.EXECUTED);
	}

	/** The quality control grades. */
	public static final String[] QC_GRADE_VALUES = { "A", "B", "C", "D", "X" };

	/**
	 * Each description begins with its grade in brackets; both grade conversions depend on that
	 * prefix.
	 */
	private static final String GRADE_NOT_ASSIGNED_DESC = "(?) Not Assigned";
	private static final String GRADE_A_DESC = "(A) Fully within constraints";
	private static final String GRADE_B_DESC = "(B) Mostly within constraints";
	private static final String GRADE_C_DESC = "(C) Out of constraints";
	private static final String GRADE_D_DESC = "(D) Out of constraints, to be repeated";
	private static final String GRADE_X_DESC = "(X) Aborted";

	/** The grades an executed OB is given, "not assigned" first. */
	public static final String[] QC_GRADE_VALUES_DESC = { GRADE_NOT_ASSIGNED_DESC, GRADE_A_DESC,
		GRADE_B_DESC, GRADE_C_DESC, GRADE_D_DESC, GRADE_X_DESC };

	/** The grades of a completed OB. */
	public static final String[] QC_GRADE_VALUES_COMPLETED_DESC = { GRADE_NOT_ASSIGNED_DESC,
		GRADE_A_DESC, GRADE_B_DESC, GRADE_C_DESC };

	/** The one grade of an aborted OB. */
	public static final String[] QC_GRADE_VALUES_ABORTED_DESC = { "X" };

	/** The grades of a completed OB reclassified to must repeat. */
	public static final String[] GRADE_RECL_MUSTREPEAT_DESC = { GRADE_NOT_ASSIGNED_DESC,
		GRADE_C_DESC, GRADE_D_DESC };

	/**
	 * The full list searched by convertGradeToDesc, so "?" finds "(?) Not Assigned".
	 */
	private static final String[] GRADE_DESCS = { GRADE_NOT_ASSIGNED_DESC, GRADE_A_DESC,
		GRADE_B_DESC, GRADE_C_DESC, GRADE_D_DESC, GRADE_X_DESC };

	/**
	 * Returns the shared table itself; markLabelArray follows its order.
	 */
	public static AssocList<String, String> getStatusValues() {
		return statusValues_;
	}

	/**
	 * The long label of a status code, e.g. "(M)ust repeat" for "M"; the code itself when it is
	 * no status code.
	 */
	public static String getMarkLabels(String statusCode) {
		// The index of the code in the table picks the label, e.g. "+" is at index 4 and gives
		// "(+)Accepted OB verified".
		String[] codes = statusValues_.valuesAsStrings();
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].equals(statusCode)) {
				return markLabelArray[i];
			}
		}
		return statusCode;
	}

	/**
	 * The display name of a status code, e.g. "(C)ompleted" for "C".
	 */
	public static String getStatusCodeShortDescription(String statusCode) {
		return statusValues_.getKeyFromObjectAsString(statusCode);
	}

	/**
	 * The display name of a status, as getStatusCodeShortDescription gives it for its code.
	 */
	public static String getLongStatusValue(Status status) {
		// String.valueOf gives the text "null" for a null status instead of throwing, so the
		// lookup receives "null".
		return statusValues_.getKeyFromObjectAsString(String.valueOf(status));
	}

	/**
	 * The status an event of the BOB leads to, null for an event that changes no status.
	 */
	public static Status bobStatusToObsBlockStatus(String bobEvent) {
		// Lookups are exact and case-sensitive; any other name gives null.
		return bobStatusValues.get(bobEvent);
	}

	/**
	 * The status code an event of the BOB leads to, null for an event that changes no status.
	 */
	public static String convertBobEventToStatus(String bobEvent) {
		Status status = bobStatusToObsBlockStatus(bobEvent);
		return status == null ? null : status.toString();
	}

	/**
	 * The description of a grade, e.g. "(B) Mostly within constraints" for "B"; null when the
	 * grade has none.
	 */
	public static String convertGradeToDesc(String grade) {
		// Returns early, since otherwise the prefix built below would be "(null)".
		if (grade == null) {
			return null;
		}
		for (String desc : GRADE_DESCS) {
			// Example: "C" builds the prefix "(C)" and matches "(C) Out of constraints"; "CD"
			// matches nothing and gives null.
			if (desc.startsWith("(" + grade + ")")) {
				return desc;
			}
		}
		return null;
	}

	/**
	 * The grade a description stands for: the letter in its brackets, "?" when none is
	 * assigned; a bare grade stands for itself.
	 */
	public static String convertGradeDescToGrade(String desc) {
		// A null desc throws NullPointerException. The closing bracket must come after index 1, so
		// "()" is returned whole, while "(D) Out of constraints, to be repeated" gives "D".
		if (desc.startsWith("(") && desc.indexOf(')') > 1) {
			return desc.substring(1, desc.indexOf(')'));
		}
		return desc;
	}
}
