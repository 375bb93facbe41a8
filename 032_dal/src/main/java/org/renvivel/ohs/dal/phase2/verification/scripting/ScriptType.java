package org.renvivel.ohs.dal.phase2.verification.scripting;

/**
 * Determines whether the script is intended for verification or execution time
 * computation.
 */
public enum ScriptType {
	/** used for verifying the OB */
	VERIFICATION,

	/** used for calculating execution time */
	EXECUTION_TIME
}
