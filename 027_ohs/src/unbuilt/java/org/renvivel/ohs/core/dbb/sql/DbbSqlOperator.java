/*
 * Wraps one SQL operator word or symbol, accepting it only if its lower-cased form is in a fixed
 * list, and offers factories, a complement lookup and comparisons. Construction lower-cases the
 * input and hands it to set, which throws DbbInvalidSqlOperatorType listing every allowed operator
 * when the text is not found. The static getSqlOperator and its named shortcuts turn that
 * exception into a logged warning and a null result. not() finds the current operator's position
 * in operators_ and builds a new operator from the same position in nOperators_.
 */
package org.renvivel.ohs.core.dbb.sql;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * SQL operator type class.
 * 
 * This class encapsulate an SQL operator (like >, <, etc.) to be certain that only valid values can be used.
 */
public class DbbSqlOperator implements Serializable {
	/**
	 * Used only by getSqlOperator to log construction failures.
	 */
	private static final Logger stdlog_ = Logger.getLogger(DbbSqlOperator.class);

	/** list of valid SQL operators */
	protected static final String operators_[] = new String[] { "not like", "like", "!=", "=", ">=", "<=", ">", "<", "not in", "in",
			"ascending", "descending", "is", "not", "between" };

	/**
	 * list of negated SQL operators: nOperators_[i] is the complement of operators_[i]
	 */
	protected static final String nOperators_[] = new String[] { "like", "not like", "=", "!=", "<", ">", "<=", ">=", "in",
			"not in", "descending", "ascending", "not", "is" };

	/** operators made of words, which must be followed by a blank */
	protected static final String literalOps_[] = new String[] { "like", "not like", "in", "not in", "ascending", "descending",
			"is", "not" };

	/** operator */
	protected String value_ = null;

	/**
	 * Class constructor. The input string is checked against the list of allowed values
	 * 
	 * @param value
	 *            SQL operator
	 * @exception DbbInvalidSqlOperatorType
	 *                The string does not contain a valid SQL operator value
	 */
	public DbbSqlOperator(String value) throws DbbInvalidSqlOperatorType {
		set(value.toLowerCase());
	} // end constructor

	/**
	 * A (private) method to setup the SQL operator. The input string is checked against the list of allowed values
	 * 
	 * @param value
	 *            SQL operator
	 * @exception DbbInvalidSqlOperatorType
	 *                The string does not contain a valid SQL operator value
	 */
	private void set(String value) throws DbbInvalidSqlOperatorType {
		// Matching is exact after lower-casing, so extra spaces, as in "not  like", are rejected.
		if (isValidSQLOperator(value) == false) {
			String errmsg = new StringBuilder().append("Invalid SQL operator: '").append(value).append("'\n").append(
					"Should be one of: ").toString();

			// The message ends with each allowed operator quoted in list order, e.g. 'not like'
			// 'like' '!=' and so on.
			for (int i = 0; i < operators_.length; i++) {
				errmsg = errmsg + "'" + operators_[i] + "' ";
			} // end for

			throw new DbbInvalidSqlOperatorType(errmsg);
		} // end if

		value_ = value;
	} // end set

	/**
	 * Get the operator string.
	 * 
	 * @return the current SQL operator
	 */
	public String get() {
		return value_;
	} // end get

	/**
	 * Return the NOT value of the current operator.
	 * 
	 * @return the complement of the SQL operator
	 * @exception DbbInvalidSqlOperatorType
	 *                The string does not contain a valid SQL operator value
	 * @exception DbbInternalError
	 *                An error occurred in the program logic
	 */
	public DbbSqlOperator not() throws DbbInvalidSqlOperatorType, DbbInternalError {
		// The loop stops at the length of nOperators_, which has no entry for "between", so its
		// complement is never found and DbbInternalError is thrown.
		for (int i = 0; i < nOperators_.length; i++) {
			if (value_.equals(operators_[i])) {
				// E.g. ">=" sits at index 4 in operators_, so its complement is nOperators_[4],
				// which is "<".
				return new DbbSqlOperator(nOperators_[i]);
			} // end if
		} // end for

		throw new DbbInternalError("complement of '" + value_ + "' not found");
	} // end not

	/**
	 * Return the SQL operator object for the given operator string
	 * 
	 * @param strOp
	 *            SQL operator string
	 * @return SQL operator, or null if the string is not valid
	 */
	public static DbbSqlOperator getSqlOperator(String strOp) {
		DbbSqlOperator sqlOp = null;
		try {
			// A null argument makes the constructor's toLowerCase throw NullPointerException,
			// which this catch also turns into a null result.
			sqlOp = new DbbSqlOperator(strOp);
		} // end try
		catch (Exception e) {
			stdlog_.warn("", e);
		} // end catch

		return sqlOp;
	} // end getSqlOperator

	/**
	 * Return the SQL operator for equality
	 * 
	 * @return SQL operator
	 */
	public static DbbSqlOperator getEqualSqlOperator() {
		// These fixed strings are all in operators_, so the shortcuts never return null.
		return DbbSqlOperator.getSqlOperator("=");
	} // end getEqualSqlOperator

	/**
	 * Return the SQL operator for inequality
	 * 
	 * @return SQL operator
	 */
	public static DbbSqlOperator getNotEqualSqlOperator() {
		return DbbSqlOperator.getSqlOperator("!=");
	} // end getNotEqualSqlOperator

	/**
	 * Return the SQL operator like
	 * 
	 * @return SQL operator
	 */
	public static DbbSqlOperator getLikeSqlOperator() {
		return DbbSqlOperator.getSqlOperator("like");
	} // end getLikeSqlOperator

	/**
	 * Return the SQL operator in
	 * 
	 * @return SQL operator
	 */
	public static DbbSqlOperator getInSqlOperator() {
		return DbbSqlOperator.getSqlOperator("in");
	} // end getInSqlOperator

	/**
	 * Return the SQL operator not in
	 * 
	 * @return SQL operator
	 */
	public static DbbSqlOperator getNotInSqlOperator() {
		return DbbSqlOperator.getSqlOperator("not in");
	} // end getNotInSqlOperator

	/**
	 * Return the SQL operator lower or equal
	 * 
	 * @return SQL operator
	 */
	public static DbbSqlOperator getLowerEqOperator() {
		return DbbSqlOperator.getSqlOperator("<=");
	} // end getLowerEqOperator

	/**
	 * Return the SQL operator greater or equal
	 * 
	 * @return SQL operator
	 */
	public static DbbSqlOperator getGreaterEqOperator() {
		return DbbSqlOperator.getSqlOperator(">=");
	} // end getGreaterEqOperator

	/**
	 * Return a boolean value indicating whether or not the given string is a valid operator
	 * 
	 * @return boolean value indicating whether or not the given string is a valid operator
	 */
	public static boolean isValidSQLOperator(String value) {
		// Comparison is case-sensitive and, unlike the constructor, does not lower-case, so
		// isValidSQLOperator("LIKE") is false; a null argument throws NullPointerException.
		for (int i = 0; i < operators_.length; i++) {
			if (value.equals(operators_[i])) {
				return true;
			} // end if
		} // end for

		return false;
	} // end isValidSQLOperator

	/** Produce a textual string containing the current operator */
	public String toString() {
		return value_;
	} // toString

	/**
	 * Return the list of valid operator strings
	 * 
	 * @return String array containing the String list
	 */
	public static String[] getOperatorValues() {
		// Returns the same static array that validation reads, not a copy.
		return operators_;
	} // end getOperatorValues

	/**
	 * Case-sensitive exact match against literalOps_; symbols such as ">=" and the word "between"
	 * do not count as literal.
	 */
	public static boolean isLiteral(String s) {
		for (int i = 0; i < literalOps_.length; i++) {
			if (s.equals(literalOps_[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * These overload Object.equals rather than override it, so collections and equals(Object)
	 * calls still compare by identity.
	 */
	public boolean equals(DbbSqlOperator op) {
		if (op == null)
			return false;
		String op_str = op.get();
		return value_.equals(op_str);
	}

	/**
	 * Case-sensitive: stored values are lower-case, so equals("LIKE") is false.
	 */
	public boolean equals(String op_str) {
		return value_.equals(op_str);
	}

} // end class
