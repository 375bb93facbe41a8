/*
 * Takes two members' values as a shared start and end and emits "(first between s and e) OR
 * (second between s and e)", so a row matches if either column lies in the range. Any missing,
 * empty or non-integer value yields an empty string instead of a clause.
 */
package org.renvivel.ohs.core.dbb.sql;

/**
 * Builds a start-end range clause that is applied to both member columns.
 * Both values must be given; if the end is before the start (time rolling
 * over midnight), one day is added to the end.
 */

public class BetweenChunkGroup extends DbbSqlChunkGroup{
  
  private static final long serialVersionUID = 1L;

  public BetweenChunkGroup(DbbSqlChunkGroupMember first,
      DbbSqlChunkGroupMember second) {
    addMember(first);
    addMember(second);
  }

  public String getExpressionClause() {
    // Member 0 is the start and member 1 is the end, in constructor order.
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
    if ((firstStr == null) || (secondStr == null)){
      String rc = "";
      return rc;
    }
    

    String firstStrExp = null;
    String secondStrExp = null;

    // special code for difficulties with time which rolls over at midnight.
    long firstTime = -1;
    long secondTime = -1;
    // Both values must parse as int; a decimal such as "1.5" returns "".
    try{
      firstTime = new Integer(firstStr).longValue();
      secondTime = new Integer(secondStr).longValue();             
    }
    catch(NumberFormatException e){
      return "";      
    } 
    if ((firstTime != -1) && (secondTime != -1)){
      // For example, start 82800 and end 3600 give an end of 3600 + 86400 = 90000, so the range
      // stays ascending.
      if (secondTime < firstTime){
        secondTime = secondTime + 24*60*60;
        secondStr = new Long(secondTime).toString();        
      }
    }
    
    if (firstStr != null &&  secondStr != null) {
      firstStrExp = "(" + first.getColumnSpec() + " "
                + "between" + " " + firstStr + " and " + secondStr+")";
      secondStrExp = "(" + second.getColumnSpec() + " "
      + "between" + " " + firstStr + " and " + secondStr+")";
      String rc = "("+firstStrExp + " OR " + secondStrExp+")";
      
      return rc;
    }
    else{
      String rc = "";
      return rc;      
    }
  }
}
