package org.renvivel.ohs.core.dbb.sql;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Helper class to manage SQL operator, like '=','!=','like','not like', ...
 *
 */
public class DbbSqlOperator implements Serializable 
{

  static private final Logger stdlog_ = 
    Logger.getLogger(DbbSqlOperator.class);
  
  /** array of sql operator names */
  protected final static String operators_[] = 
    { "not like", "like", "!=", "=", ">=", "<=", ">", "<", "not in", "in", "ascending", "descending",
        "is", "not", "between"}; 
  
  /** array of names which should be taken as the complement of the operators 
   * listed in operators_ */
  protected final static String nOperators_[] = 
    { "like", "not like", "=", "!=", "<", ">", "<=", ">=", "in", "not in", "descending", "ascending",
        "not", "is" };

  /** array of literal operator names */
  protected final static String literalOps_[] = 
    { "like", "not like", "in", "not in" , "ascending", "descending",
      "is", "not"}; 
      
  /** SQL operator */
  protected String value_ = null;
  
    
  /**
   * Lower-cases the name, so "LIKE" is accepted and stored as "like". A null name throws
   * NullPointerException here.
   */
  public DbbSqlOperator(String value) throws DbbInvalidSqlOperatorType
  {
    set(value.toLowerCase());
  }  
  
  private void set(String value) throws DbbInvalidSqlOperatorType
  {
    // first check if it is a valid operator
    if (isValidSQLOperator(value) == false)
    {
      // The message lists every valid operator, in array order.
      String errmsg = "Invalid SQL operator: '" + value + "'\n";
      errmsg += "Should be one of: ";
      for (int i = 0; i < operators_.length; i++)
      {
        errmsg += "'" + operators_[i] + "' ";
      }
      throw new DbbInvalidSqlOperatorType(errmsg);    
    }
    
    value_ = value;
  }

  
  public String get()
  {
    return value_;
  }
  
  /**
   * Returns a new object; this one is unchanged. 'is' and 'not' are each other's complement.
   * 'between' falls through to DbbInternalError.
   */
  public DbbSqlOperator not() throws DbbInvalidSqlOperatorType, DbbInternalError
  {
    // only operators with an entry in nOperators_ have a complement
    for (int i = 0; i < nOperators_.length; i++)
    {
      if (value_.equals(operators_[i]))
      {
        return new DbbSqlOperator(nOperators_[i]);
      }
    }
    
    throw new DbbInternalError("complement of '" + value_ + "' not found");    
  }
  
  /**
   * factory method
   * <br>
   * returns a new operator object for given operator name,
   * returns null in case of operator is unknown
   */
  public static DbbSqlOperator getSqlOperator(String strOp) 
  {
    DbbSqlOperator sqlOp = null;
      
    try 
    {
      // Any failure is caught, including a null name, so callers get null and must check for it.
      sqlOp = new DbbSqlOperator(strOp);        
    } catch (Exception e) 
    {
      // log only, null is returned
      stdlog_.warn("", e);
    }
    return sqlOp;
  }
  
  /**
   * factory method
   * <br>
   * returns a new operator object for the equal operator
   */
  public static DbbSqlOperator getEqualSqlOperator() 
  {
    return getSqlOperator("=");
  }

  /**
   * factory method
   * <br>
   * returns a new operator object for the 'not equal' operator
   */
  public static DbbSqlOperator getNotEqualSqlOperator() 
  {
    return getSqlOperator("!=");
  }
  
  /**
   * factory method
   * <br>
   * returns a new operator object for the 'like' operator
   */
  public static DbbSqlOperator getLikeSqlOperator() 
  {
    return getSqlOperator("like");
  }
  
  /**
   * factory method
   * <br>
   * returns a new operator object for the 'in' operator
   */
  public static DbbSqlOperator getInSqlOperator() 
  {
    return getSqlOperator("in");
  }
  
  /**
   * factory method
   * <br>
   * returns a new operator object for the 'not in' operator
   */
  public static DbbSqlOperator getNotInSqlOperator() 
  {
    return getSqlOperator("not in");
  }

  /**
   * factory method
   * <br>
   * returns a new operator object for the '<=' operator
   */
  public static DbbSqlOperator getLowerEqOperator()
  {
    return getSqlOperator("<=");
  }

  /**
   * factory method
   * <br>
   * returns a new operator object for the '>=' operator
   */
  public static DbbSqlOperator getGreaterEqOperator()
  {
    return getSqlOperator(">=");
  }


  /**
   * checks if the given string is a valid SQL operator
   */
  public static boolean isValidSQLOperator(String value)
  {
    // Exact, case-sensitive match, so the name must already be lower case. The constructor does
    // that; direct callers must do it themselves.
    for (int i = 0; i < operators_.length; i++)
    {
      if (value.equals(operators_[i]))
      {
        // yes, valid operator
        return true;    
      }
    }
    
    return false;
  }
  
  
    /**
    * outputs the SQL operator as plain SQL string
    */   
    public String toString()
    {
      return value_;
    }
    
    /**
    * gets the array of valid sql operator values
    */   
    public static String[] getOperatorValues()
    {
      // The internal array itself is returned. Changing its elements changes what
      // isValidSQLOperator accepts.
      return operators_;
    }
    
    /**
     * returns <code>true</code> if the given operator <code>s</code> is a literal
     * type, e.g. just puts its argument written to the string
     */
    public static boolean isLiteral(String s)
    {
      // Case-sensitive, like isValidSQLOperator.
      for (int i = 0; i < literalOps_.length; i++)
      {
        if (s.equals(literalOps_[i])) return true; 
      }
      
      return false;
    }


  /**
   * Checks if operator equals given operator.
   * 
   * @param op operator to be compare with
   * @return <code>true</code> if operator equals given.
   */
  public boolean equals (DbbSqlOperator op)
  {
    if (op == null) return false;
    String op_str = op.get ();
    return value_.equals(op_str);
  }

  /**
   * Checks if operator equals given operator.
   * 
   * @param op_str operator name to be compare with
   * @return <code>true</code> if operator equals given.
   */
  public boolean equals (String op_str)
  {
    return value_.equals(op_str);
  }
  
}
