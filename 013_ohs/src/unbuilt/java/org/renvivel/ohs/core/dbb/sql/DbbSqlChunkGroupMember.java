package org.renvivel.ohs.core.dbb.sql;

/** 
 * A member of an expression (group).
 * 
 * The returned select clause can be part of 
 * a Select statement for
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
public class DbbSqlChunkGroupMember extends DbbSqlChunk 
{
  
  
  
  /** the expression */
  protected DbbSqlChunkGroup grp_ = null;
  
  public DbbSqlChunkGroupMember(DbbSqlTable table, String column, String label,
     DbbSqlOperator op, Class data_type)
  {
    super(table, column, label, op, data_type);
  }
  
  public DbbSqlChunkGroupMember(DbbSqlTable table, String column, String label)
  {
    super(table, column, label);
  }
  
  public DbbSqlChunkGroupMember(DbbSqlTable table, String column)
  {
    super(table, column);
  }
  
  public DbbSqlChunkGroupMember(DbbSqlTable table, String column, DbbSqlOperator op,
    Class data_type)
  {
    super(table, column, op, data_type);
  }  
  
  public DbbSqlChunkGroupMember(DbbSqlTable table, String column, Class data_type)
  {
    super(table, column, data_type);
  }
  
  public DbbSqlChunkGroupMember(DbbSqlTable table, String column, String label, Class data_type)
  {
    super(table, column, label, data_type);
  }
  
  public DbbSqlChunkGroupMember(DbbSqlTable table, String column, DbbSqlOperator op)
  {
    super(table, column, op);
  }
  
  public DbbSqlChunkGroupMember(DbbSqlTable table, String column, String label, DbbSqlOperator op)
  {
    super(table, column, label, op);
  }
  
  /** 
   * Returns the member as select clause for the member.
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
   */
  public String getSelectClause() 
  { 
    // With a group set, the group renders the clause and receives this member so it can place it
    // inside the shared expression. Without one, the plain inherited column clause is used.
    String rc = null;
    if (grp_ == null) rc = super.getSelectClause();
    else rc = grp_.getExpressionClause(this);
    return rc;
  } 
  
  /** 
   * sets the reference to the expression this member belongs to
   */
  public void setSqlChunkGroup(DbbSqlChunkGroup g) 
  {
    // May be null, which makes getSelectClause fall back to the plain column clause again.
    grp_ = g;
  }

  /** 
   * returns the reference to the expression this member belongs to,
   * null if not set yet.
   */
  public DbbSqlChunkGroup getSqlChunkGroup() 
  { 
    return grp_;
  }

}
