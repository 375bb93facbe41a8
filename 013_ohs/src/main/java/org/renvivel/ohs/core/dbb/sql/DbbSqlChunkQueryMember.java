package org.renvivel.ohs.core.dbb.sql;

/** 
 * A DbbSqlChunkQueryMember describe an element (to select from, order by, group by...).
 * 
 * It's an extended version of a DbbSqlChunkGroupMember: 
 * extended by a flag
 * to be able to prevent it to be modified by a call of the setValue method.
 * 
 * The returned select clause can be part of a Select statement for
 * <ul>
 * <li> a multi select: 
 *      select expr.() from blabla;
 * <li> a group by clause:
 *      select expr from table group by expr;
 * <li> a order by clause:
 *      select expr from table order by expr;
 * </ul>
 * 
 */
public class DbbSqlChunkQueryMember extends DbbSqlChunkGroupMember 
{

  /** if set, setValue leaves the value unchanged */
  boolean valueImmutable_ = false;
  
  public DbbSqlChunkQueryMember(DbbSqlTable table, String column, String label,
     DbbSqlOperator op, Class data_type)
  {
    super (table, column, label, op, data_type); 
  }
  
  public DbbSqlChunkQueryMember(DbbSqlTable table, String column, DbbSqlOperator op,
    Class data_type)
  {
    super(table, column, op, data_type);
  }  
  
  public DbbSqlChunkQueryMember(DbbSqlTable table, String column, Class data_type)
  {
    super(table, column, data_type);
  }
  
  public DbbSqlChunkQueryMember(DbbSqlTable table, String column, String label, Class data_type)
  {
    super(table, column, label, data_type);
  }
  
  public DbbSqlChunkQueryMember(DbbSqlTable table, String column, DbbSqlOperator op)
  {
    super(table, column, op);
  }
  
  public DbbSqlChunkQueryMember(DbbSqlTable table, String column, String label, DbbSqlOperator op)
  {
    super(table, column, label, op);
  }
  
  public DbbSqlChunkQueryMember(DbbSqlTable table, String column, String label)
  {
    super(table, column, label);
  }
  
  public DbbSqlChunkQueryMember(DbbSqlTable table, String column)
  {
    super(table, column);
  }
  
  /**
   * set/unset the valueImmutable flag
   */
  public void setValueImmutable(boolean value) 
  {
    valueImmutable_ = value;
  }
  
  /**
   * gets valueImmutable flag
   */
  public boolean getValueImmutable() 
  {
    return valueImmutable_;
  }
  
  /** 
   * overrides the inherited setValue method
   *
   * it only sets the value if the valueImmutable flag is unset,
   * the member is active and the value is not null
   */
  public void setValue(String value) 
  {
    // An immutable member keeps its current value even when the call would otherwise set it.
    if (!getValueImmutable()) 
    {
      String strExpr = null;
      // Inactive members are never changed. The check runs before the null test, so inactivity
      // wins.
      if (isActive() == false) return;
      // A null value keeps the previous value instead of clearing it.
      if (value != null) 
      { 
        // Wraps the value in parentheses, with a leading blank, so it can follow an operator such
        // as 'in'. For example "1,2" becomes " (1,2)".
        strExpr = new StringBuffer().append(" (").append(value).append(")").toString(); 
        // Writes the inherited field directly, bypassing the superclass setValue.
        value_ = strExpr;
      }
    }
  }
  
}
