/*
 * Wraps one SQL operator string, checked against a fixed list of allowed operators, and maps it to
 * its logical complement. The constructor lower-cases its input and validates it through
 * isValidSQLOperator. getSqlOperator and the named getters build instances without checked
 * exceptions and return null when construction fails. not() pairs operators_ with nOperators_ by
 * array index, so the two arrays must stay aligned position for position.
 */
package org.renvivel.ohs.core.dbb.sql;

import java.io.Serializable;

import org.apache.log4j.Logger;

//========================>>>>>>>> DbbSqlOperator <<<<<<<<<<====================
public class DbbSqlOperator implements Serializable {   
    private final static String BETWEEN = "between";
    
    private static final long serialVersionUID = 1L;
    
	public final static String EQUAL = "=";
	public final static String GREATER_EQ = ">=";
	public final static String GREATER = ">";
	public final static String LESS_EQ = "<=";

    public final static String NOT_EQUAL = "!=";

	public final static String NOT_IN = "not in";	
	public final static String IN = "in";
	public final static String LIKE = "like";

    private static final Logger stdlog_ = Logger.getLogger(DbbSqlOperator.class);
	
	/**
	 * Lists the accepted operators in lower case, and its index positions define the complement
	 * pairs used by not(). Any inserted entry needs its complement at the same index in
	 * nOperators_; the trailing "between" has no partner there.
	 */
	protected static final String [] operators_ = {"not like", 
                                                   "like",
                                                   "!=",
                                                   "=",
                                                   ">=", 
                                                   "<=", 
                                                   ">", 
                                                   "<",
                                                   NOT_IN, 
                                                   IN,
							                       "ascending", 
                                                   "descending",
							                       "is", 
                                                   "not",
                                                   "between"};

	// complements of the above...
	protected static final String [] nOperators_ = {"like",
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

	// "special" operators...
	protected static final String [] literalOps_ = {LIKE, 
													"not like", 
													IN, 
													NOT_IN,
												    "ascending", 
												    "descending",
												    "is", 
												    "not"};

	/**
	 * These shared instances must stay declared below the operator arrays. If they came first, the
	 * lookup would run against null arrays, the failure would be swallowed inside getSqlOperator,
	 * and the fields would be null.
	 */
	public static final DbbSqlOperator op_equal = DbbSqlOperator.getSqlOperator(EQUAL);
	public static final DbbSqlOperator lessEq = DbbSqlOperator.getSqlOperator(LESS_EQ);
	public static final DbbSqlOperator greater = DbbSqlOperator.getSqlOperator(GREATER);
	public static final DbbSqlOperator greaterEq = DbbSqlOperator.getSqlOperator(GREATER_EQ);

	public static final DbbSqlOperator op_like = DbbSqlOperator.getSqlOperator(LIKE);
	public static final DbbSqlOperator op_in = DbbSqlOperator.getSqlOperator(IN);
	public static final DbbSqlOperator op_between = DbbSqlOperator.getSqlOperator(BETWEEN);


	protected String value_ = null;

	/**
	 * Input is lower-cased before validation, so "LIKE" is accepted and stored as "like". A null
	 * value fails in toLowerCase with NullPointerException, not DbbInvalidSqlOperatorType.
	 */
	public DbbSqlOperator(String value)
	throws DbbInvalidSqlOperatorType {
		set(value.toLowerCase());
	}


	private void set( String value)
	throws DbbInvalidSqlOperatorType {

		// The rejection message lists every entry of operators_ after the offending value.
		if (!isValidSQLOperator(value)){
                    String errmsg = "Invalid SQL operator: '" + value + "'\n" +
									"Should be one of: ";
					
					for (int i=0; i<operators_.length; ++i){
                        errmsg = errmsg + "'" + operators_[i] + "' ";
					}

                    throw new DbbInvalidSqlOperatorType(errmsg);
		}

		value_ = value;
	}


	public String get(){
		return value_;
	}


	/**
	 * Finds value_ in operators_ and builds a new operator from the same index of nOperators_. For
	 * example, ">=" at index 4 gives "<" and "not in" at index 8 gives "in". The loop stops at
	 * nOperators_.length, so "between" at index 14 is never matched and ends in DbbInternalError.
	 */
	public DbbSqlOperator not()
	throws DbbInvalidSqlOperatorType, DbbInternalError {

		for(int i=0; i<nOperators_.length; ++i){
                    if (value_.equals(operators_[i])){
                        return new DbbSqlOperator(nOperators_[i]); 
                    }
		}

		// should not occur
		throw new DbbInternalError("complement of '" + value_ + "' not found");
	}


	/**
	 * Any exception, whether from an unknown operator or a null string, is logged as a warning and
	 * turned into a null result, so callers must check for null.
	 */
	public static DbbSqlOperator getSqlOperator(String strOp){
		DbbSqlOperator sqlOp=null;
		try {
                    sqlOp = new DbbSqlOperator(strOp);
		} catch (Exception e) { 
		    // shouldn't occur
		    stdlog_.warn("", e);
		}
		return sqlOp;
	}

        /**
         * Getter method to return an equals sql operator
         * @return equal sql operator
         * @see DbbSqlOperator#EQUAL
         */
	public static DbbSqlOperator getEqualSqlOperator(){
		return DbbSqlOperator.getSqlOperator(EQUAL);
	}

	/**
         * Getter method to return a not equal sql operator
         * @return not equal sql operator
         * @see DbbSqlOperator#NOT_EQUAL
         */
        public static DbbSqlOperator getNotEqualSqlOperator(){
                return DbbSqlOperator.getSqlOperator(NOT_EQUAL);
        }
	

	/**
         * Getter method to return a like sql operator
         * @return like sql operator
         * @see DbbSqlOperator#LIKE
         */
	public static DbbSqlOperator getLikeSqlOperator(){
		return DbbSqlOperator.getSqlOperator(LIKE);
	}

	/**
     * Getter method to return an in sql operator
     * @return in sql operator
     * @see DbbSqlOperator#IN
     */
	public static DbbSqlOperator getInSqlOperator(){
		return DbbSqlOperator.getSqlOperator(IN);
	}

	/**
        * Getter method to return a not in sql operator
        * @return not in sql operator
        * @see DbbSqlOperator#NOT_IN
        */
        public static DbbSqlOperator getNotInSqlOperator(){
                return DbbSqlOperator.getSqlOperator(NOT_IN);
        }
	


    /**
     * Getter method to return a lower than or equal sql operator
     * @return less or equal sql operator
     * @see DbbSqlOperator#LESS_EQ
     */
	public static DbbSqlOperator getLowerEqOperator(){
		return DbbSqlOperator.getSqlOperator(LESS_EQ);
	}

    /**
     * Getter method to return a greater than or equal sql operator
     * @return greater than or equal sql operator
     * @see DbbSqlOperator#GREATER_EQ
     */

	public static DbbSqlOperator getGreaterEqOperator(){

		return DbbSqlOperator.getSqlOperator(GREATER_EQ);
	}

	
	/** 
     * Check is a value is a valid sql operator
     * @param value to be checked
     * @return true or false if is valid sql operator
     */
	public static boolean isValidSQLOperator(String value){

		// Matching is exact and case-sensitive: a direct call with "IN" returns false even though
		// the constructor would accept it.
		for (int i=0;i<operators_.length;i++){
                    if (value.equals(operators_[i])) {
                        return true;
                    }
		}
		return false;
	}


	public String toString(){
		return value_;
	}


	/**
	 * Returns the array the validator reads, not a copy, so changing its entries changes what the
	 * constructor accepts.
	 */
	public static String[] getOperatorValues(){
		return operators_;
	}


	/**
	 * Only the word-style operators count as literal; the symbol comparisons and "between" return
	 * false. Matching is case-sensitive.
	 */
	public static boolean isLiteral(String s){
		for(int i=0;i<literalOps_.length; ++i){
                    if(s.equals(literalOps_[i])){
                        return true;
                    }
		}
		return false;
	}


	/**
	 * This overloads rather than overrides Object.equals, so it is chosen only when the argument's
	 * static type is DbbSqlOperator. Collections calling equals(Object) still compare identity.
	 */
	public boolean equals(DbbSqlOperator op){
		if (op==null) { 
		  return false;
		}	

		String op_str = op.get();
		return value_.equals(op_str);

	}


	public boolean equals(String op_str){
		return value_.equals(op_str);
	}

}
