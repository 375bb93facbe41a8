/*
 * Combines two members, each with its own operator and value, into one clause that matches when
 * either condition holds. Inactive members and empty values are skipped; one usable member gives
 * its condition alone, and none gives an empty string.
 */
package org.renvivel.ohs.core.dbb.sql;

public class CyclingOrChunk extends DbbSqlChunkGroup {

  private static final long serialVersionUID = 1L;

  public CyclingOrChunk(DbbSqlChunkGroupMember first,
      DbbSqlChunkGroupMember second) {
    addMember(first);
    addMember(second);
  }

  public String getExpressionClause() {
    
    DbbSqlChunk first = (DbbSqlChunk)members_.elementAt(0);
    DbbSqlChunk second = (DbbSqlChunk)members_.elementAt(1);
    String firstStr = null;
    String secondStr = null;
    
    if (first.isActive()){
      firstStr = first.getValue();
      if ((firstStr != null) && (firstStr.length() == 0)){
        firstStr = null;
      }
    }

    if (second.isActive()){
      secondStr = second.getValue();
      if ((secondStr != null) && (secondStr.length() == 0)){
        secondStr = null;
      }
    }
        
    String firstStrExp = null;
    String secondStrExp = null;

    // The value text is placed after the operator as it is, with no numeric parsing.
    if (firstStr != null) {
      DbbSqlOperator op = first.getOperator();
      firstStrExp = "(" + first.getColumnSpec() + " " 
      +op.get() + " " + firstStr +")";
    }
    
    if (secondStr != null) {
      DbbSqlOperator op = second.getOperator();
      secondStrExp = "(" + second.getColumnSpec() + " " 
      +op.get() + " " + secondStr+")";
    }
    
    String rc;
    // For example, operators "=" with values 1 and 2 on column specs a and b give "((a = 1) OR (b
    // = 2))".
    if (firstStrExp != null && secondStrExp != null){
        rc =  "(" + firstStrExp + " OR " + secondStrExp + ")";        
    }
    else if (firstStrExp != null){
      rc = firstStrExp;
    }
    else if (secondStrExp != null){
      rc = secondStrExp;
    }
    else{
      rc = "";
    }
    return rc;
  }
}
