package org.renvivel.ohs.phrs.common;

import java.util.Hashtable;

import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.AbstractDbbDataType;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 *  Converts a integer (cycle id) into a String (cycle label) for presentation
 * purposes and viceversa. <br>
 *  getInstance provides a shared instance for the whole application.
 * This way other classes can use the same conversion easily.
 *
 */
public class CycleConvertType extends AbstractDbbDataType {

  private static CycleConvertType convertType = null;

  private static final String DEFAULT_VALUE =
  "       ";

  //cycle id to label map
  private static Hashtable cycleIdToLabelMap=null;
  //cycle label to id map
  private static Hashtable cycleLabelToIdMap=null;

  //cycle label array (for the criteria widget)
  private static String[] cycleLabelArray=null;
  //cycle id array (for the criteria widget)
  private static Integer[] cycleIdArray=null;

  public static CycleConvertType getInstance(){
    if (convertType==null)
      convertType=new CycleConvertType();
    return convertType;
  }


  public int getDataTypeLength(){
    return DEFAULT_VALUE.length();
  }


  public Class getDataType(){
    return String.class;
  }
  public Class getDatabaseType(){
    return Integer.class;
  }


  public String fromDatabaseData(Object dbData){
    //avoid polling at every data
    if (cycleIdToLabelMap==null) {
      try{
        initCyclesList();
      }
      catch (Exception e){
        stdlog_.error("cycles not loaded: ",e);
        // On a load failure the caller gets the text "Error" instead of a label, and the next call
        // tries the load again.
        return "Error";
      }
    }

    Integer dbVal=(Integer)dbData;
    // An id with no cycle yields null; a null dbData throws NullPointerException because Hashtable
    // rejects null keys.
    String fromVal=(String)cycleIdToLabelMap.get(dbVal);

    return fromVal;
  }

  //loads the cycles from the database and fills the lookup maps and arrays
  private final void initCyclesList() throws ObjectNotFoundException, ObjectIOException{

    PhrsObjectManager pom=PhrsObjectManager.getObjectManager();
    //phase1 manager
    OpcDbaseMgr dbMgr=OpcDbaseMgr.getInstance();

    //create the where condition for the db reading
    String whereCondition=Phase1SelectStmt.wcAllCycles();

    StorableObject[] objList = pom.register(dbMgr.getObj (null,
                                                           whereCondition,
                                                           Cycle.class));

    // The maps become non-null only after the query has succeeded, so after a failed query
    // the next conversion tries the load again.
    cycleIdToLabelMap=new Hashtable();
    cycleLabelToIdMap=new Hashtable();

    //to fill the list of cycle labels (for the criteria widget)
    cycleIdArray=new Integer[objList.length];
    cycleLabelArray=new String[objList.length];

    Cycle tmpCycle;
    for (int i=0; i<objList.length;i++){
      tmpCycle=(Cycle)objList[i];
      cycleIdArray[i]=new Integer(tmpCycle.getCycleId());
      cycleLabelArray[i]=tmpCycle.getLabel();

      // For a duplicate id or label, the last cycle read wins in the maps, while the arrays keep
      // every entry in query order.
      cycleIdToLabelMap.put(new Integer(tmpCycle.getCycleId()),tmpCycle.getLabel());
      cycleLabelToIdMap.put(tmpCycle.getLabel(),new Integer(tmpCycle.getCycleId()));
    }
  }


  public Object toDatabaseData(String fromVal){
    if (cycleIdToLabelMap==null) {
      try{
        initCyclesList();
      }
      catch (Exception e){
        stdlog_.error("cycles not loaded: ",e);
        // On a load failure the String "-1" is returned, not an Integer.
        return "-1";
      }
    }

    // An unknown label yields null; a null label throws NullPointerException.
    Object objVal=cycleLabelToIdMap.get(fromVal);

    return objVal;
  }


  /**
   * This returns the shared static array itself, so a change made by a caller is seen by every
   * user.
   */
  public Integer[] getCycleIdArray(){
    return cycleIdArray;
  }

  public String[] getCycleLabelArray(){
    return cycleLabelArray;
  }

  public CycleConvertType() {
    try{
      // The arrays are assigned only after the query succeeds, so a failed load leaves them null
      // and the next instance tries again.
      if (cycleIdArray==null){
        initCyclesList();
      }
    }
    catch (Exception e){
      stdlog_.error("no cycle Id",e);
    }
  }
}
