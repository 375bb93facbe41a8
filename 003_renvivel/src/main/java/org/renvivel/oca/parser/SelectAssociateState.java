/*
 * Plain holder for one translated select: callers append to the where clause buffer in place and
 * set the other public fields directly.
 */
package org.renvivel.oca.parser;

/**
 * One select statement of an action as the {@link SqlVisitor} translates it:
 * the table it reads, its where clause, its alias and how many rows it wants.
 */
public class SelectAssociateState {
  public StringBuffer whereClause = new StringBuffer();

  public int minRet;

  public int maxRet;

  public String alias;

  public String dataSource;

  public StringBuffer getWhereClause() {
    // Returns the live buffer, so appends through it change this state.
    return whereClause;
  }

  public int getMinRet() {
    return minRet;
  }

  public int getMaxRet() {
    return maxRet;
  }

  public String getAlias() {
    return alias;
  }

  public String getDataSource() {
    return dataSource;
  }
}
