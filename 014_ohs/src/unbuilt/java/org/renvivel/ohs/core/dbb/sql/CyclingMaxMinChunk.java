/*
 * Turns a min member and a max member, each with its own operator, into one clause over their
 * column specs. With both present, min <= max joins them with AND as a plain range, while a min
 * above max joins them with OR, so a range that wraps past the top still matches. A lone usable
 * bound is returned on its own, and with none the result is an empty string.
 */
package org.renvivel.ohs.core.dbb.sql;

public class CyclingMaxMinChunk extends DbbSqlChunkGroup {

  private static final long serialVersionUID = 1L;

  public CyclingMaxMinChunk(DbbSqlChunkGroupMember min,DbbSqlChunkGroupMember max) {
    addMember(min);
    addMember(max);
  }

  public String getExpressionClause() {
    
    DbbSqlChunk min = (DbbSqlChunk)members_.elementAt(0);
    DbbSqlChunk max = (DbbSqlChunk)members_.elementAt(1);
    double minVal = 0;
    double maxVal = 0;
    String minStr = null;
    String maxStr = null;

    if (min.isActive()){
      minStr = min.getValue();
      // An empty or non-numeric value drops that bound rather than failing.
      if ((minStr != null) && (minStr.length() > 0)){
        try{
          minVal = Double.valueOf(minStr);
        }
        catch(NumberFormatException e){
          minStr = null;
        }
      }
      else{
        minStr = null;
      }
    }

    if (max.isActive()){
      maxStr = max.getValue();
      if ((maxStr != null) && (maxStr.length() > 0)){
        try{
          maxVal = Double.valueOf(maxStr);
        }
        catch(NumberFormatException e){
          maxStr = null;
        }
      }
      else{
        maxStr = null;
      }
    }
        
    String minStrExp = null;
    String maxStrExp = null;
    
    if (minStr != null) {
      DbbSqlOperator op = min.getOperator();
      minStrExp = "(" + min.getColumnSpec() + " " 
      +op.get() + " " + minStr +")";
    }
    
    if (maxStr != null) {
      DbbSqlOperator op = max.getOperator();
      maxStrExp = "(" + max.getColumnSpec() + " " 
      +op.get() + " " + maxStr+")";
    }
    
    String rc;
    if (minStrExp != null && maxStrExp != null){
      // For example, min 22 and max 4 give OR, which matches values at or above 22 or at or below
      // 4 when the operators are ">=" and "<=".
      if (minVal <= maxVal){
        rc =  "(" + minStrExp + " AND " + maxStrExp + ")";        
      }
      else{
        rc =  "(" + minStrExp + " OR " + maxStrExp + ")";        
      }
    }
    else if (minStrExp != null){
      rc = minStrExp;
    }
    else if (maxStrExp != null){
      rc = maxStrExp;
    }
    else{
      rc = "";
    }
    return rc;
  }
}
