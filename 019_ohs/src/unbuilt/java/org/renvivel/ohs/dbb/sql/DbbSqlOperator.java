/*
 * Wraps one SQL operator string, checked against a fixed list when constructed. operators_ and
 * nOperators_ are index-aligned, so not() finds the complement by position. The constructor
 * lowercases its input before validating it. After construction, value_ is always one of
 * operators_, because set is the only place that assigns it.
 */
package org.renvivel.ohs.dbb.sql;

import java.io.Serializable;

/** Class to uniquely identify a valid sql operator. To be used, obviously,
 * to handle data provided by users.
 *
 */

public class DbbSqlOperator implements Serializable {
    /**
     * Operators are matched exactly and case-sensitively; each index pairs with the same index in
     * nOperators_.
     */
    protected static final String operators_ [] = {
	"not like", 
	"like", 
	"!=", 
	"=", 
	">=", 
	"<=", 
	">", 
	"<", 
	"not in", 
	"in",
	"ascending",
	"descending",
	"is",
	"not"};

    /**
     * Complement of operators_ at the same index, e.g. ">=" at index 4 maps to "<", and
     * "ascending" maps to "descending".
     */
    protected static final String nOperators_ [] = {
	"like", 
	"not like", 
	"=", 
	"!=", 
	"<", 
	">", 
	"<=", 
	">=", 
	"in", 
	"not in",
	"descending",
	"ascending",
	"not",
	"is"};
    
     /**
      * A subset of operators_, checked only by isLiteral.
      */
     protected static final String literalOps_ [] = {
	"like", 
	"not like", 
	"in", 
	"not in",
	"ascending",
	"descending",
	"is",
	"not"};

    /** the string holding an operator */
    protected String value_;
    
    private final void set(String ts) throws DbbInvalidSqlOperatorType {
	if (isValidSQLOperator(ts)) 
	    value_ = ts;
	else {
	    // The error message lists every accepted operator, in array order.
	    String errMsg = "Invalid SQL operator: '"+ts+"'\n" +
		"Should be one of: ";
	    for (int i=0; i<operators_.length; i++) 
		errMsg = errMsg + "\'"+operators_[i] + "\' ";
	    throw(new DbbInvalidSqlOperatorType(errMsg)); 
	}	
    }
    
    public String get() {
	return value_;
    }
    
    /**
     * returns the antagonist operator.
     */
    public DbbSqlOperator not() throws DbbInvalidSqlOperatorType, DbbInternalError {
	// For example, "like" is at index 1, and nOperators_[1] gives "not like".
	for (int i=0; i<operators_.length; i++) {
	    if (value_.equals((operators_[i]))) {
		return new DbbSqlOperator(nOperators_ [i]);
	    }
	}
	throw (new DbbInternalError("complement of '"+value_+"' not found"));
    }

    /** is a valid operator */
    public static boolean isValidSQLOperator(String test) {
	boolean is = false;
	// Matching is case-sensitive, so "LIKE" fails here even though the constructor accepts it by
	// lowercasing first.
	for (int i=0; i<operators_.length; i++) {
	    if (test.equals(operators_[i])) 
		return true; 
	}
	return is;
    }

    /** returns the natural textual representation */
    public String toString() {
	return value_;
    }

    /** returns array this class deals with */
    static public String[] getOperatorValues() {
	// Returns the class's own static array, not a copy.
	return operators_;
    }

    /** is Literal */
    public static boolean isLiteral(String test) {
	boolean is = false;
	for (int i=0; i<literalOps_.length; i++) {
	    if (test.equals(literalOps_[i])) 
		return true; 
	}
	return is;
    }

    /**  Just compare the string represenations's equality */
    public boolean equals(DbbSqlOperator op) {
	// These equals methods overload Object.equals rather than override it, so collections still
	// compare operators by identity.
	if (op==null) return false;
	String opString = op.get();
	return (value_.equals(opString));
    }

    /**  Just compare the string represenations's equality */
    public boolean equals(String opString) {
	return (value_.equals(opString));
    }

/** initialize fields */
    private final void initFields() {
	value_ = null;
    }	

    /**
     * Input is lowercased but not trimmed: "Like" is accepted as "like", while " like" is
     * rejected.
     */
    public DbbSqlOperator(String opSt) throws DbbInvalidSqlOperatorType {
	initFields();
	set(opSt.toLowerCase());
    }
    
}
