package org.renvivel.ohs.dbb.sql;

import java.io.Serializable;

/**
 * A class representing SQL operators such as '=', '<', '>=', 'like',
 * etc.
 */
public class DbbSqlOperator implements Serializable {

  /**
   * Order matters: nOperators_ holds the complement of operators_ at the same index, for example
   * "<" at index 7 maps to ">=".
   */
  protected static final String[] operators_ = {
    "not like", "like", "!=", "=", ">=", "<=", ">", "<", "not in", "in", "ascending", "descending", "is", "not"
  };

  protected static final String[] nOperators_ = {
    "like", "not like", "=", "!=", "<", ">", "<=", ">=", "in", "not in", "descending", "ascending", "not", "is"
  };

  protected static final String[] literalOps_ = {
    "like", "not like", "in", "not in", "ascending", "descending", "is", "not"
  };

  protected String value_ = null;

  /**
   * Constructor.
   * @param value SQL predicate operator, <i>i.e.</i> the operator inside the
   * a SQL 'where' clause such as '=', '<', '>=', 'like'.
   * @throws DbbInvalidSqlOperatorType If the supplied operator is not
   * one of the known operators.
   */
  public DbbSqlOperator(String value) throws DbbInvalidSqlOperatorType {
    set(value.toLowerCase());
  }

  /**
   * Compares the operator to an operator string.
   * @return true if the values are equal
   */
  public boolean equals(String value) {
    // Matching is exact. The constructor lower-cases its argument but this method does not, so
    // "LIKE" does not match.
    return value_.equals(value);
  }

  /**
   * Compares the operator to another operator.
   * @return true if value of the instances is equal
   */
  public boolean equals(DbbSqlOperator op) {
    if (op == null) return false;
    String str = op.get();
    return value_.equals(str);
  }

  /**
   * Returns a String representation of predicate property.
   */
  public String get() {
    return value_;
  }

  public static String[] getOperatorValues() {
    return operators_;
  }

  /**
   * Is this a literal operator, i.e. one which in SQL usually takes a
   * literal as the right hand side?
   * Currently handled are LIKE, NOT LIKE, IN, NOT IN, ASCENDING, DESCENDING,
   * IS, NOT
   */
  public static boolean isLiteral(String op) {
    for (int i = 0; i < literalOps_.length; i++) {
      if (op.equals(literalOps_[i]))
        return true;
    }
    return false;
  }

  /**
   * The check is case-sensitive; callers outside the constructor must pass lower case.
   */
  public static boolean isValidSQLOperator(String str) {
	for (int i = 0; i < operators_.length; i++) {
	  if (str.equals(operators_[i])) {
		return true;
	  }
	}
	return false;
  }

  /**
   * Always finds a match, because set() only accepts values that are in operators_. The internal
   * error would mean the two tables were edited out of step.
   */
  public DbbSqlOperator not() throws DbbInvalidSqlOperatorType, DbbInternalError {
    for (int i = 0; i < operators_.length; i++) {
      if (value_.equals(operators_[i])) {
        return new DbbSqlOperator(nOperators_[i]);
      }
    }
    throw new DbbInternalError("complement of '" + value_
							   + "' not found");
  }

  private void set(String str) throws DbbInvalidSqlOperatorType {
    if (!isValidSQLOperator(str)) {
      String msg = "Invalid SQL operator: '" + str + "'\n"
        + "Should be one of: ";
      for (int i = 0; i < operators_.length; i++) {
        msg += "'" + operators_[i] + "' ";
      }
      throw new DbbInvalidSqlOperatorType(msg);
    }
    value_ = str;
  }

  /**
   * Get string representation.
   */
  public String toString() {
    return value_;
  }
}
