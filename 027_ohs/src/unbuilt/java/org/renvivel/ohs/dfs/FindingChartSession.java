package org.renvivel.ohs.dfs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Methods to merge finding chart changes into an observation block.
 * All changes are made on the given observation block.
 */
public class FindingChartSession {


  /**
   * 
   *  Appends all new Finding Charts whose names are not already in the
   *  Observation Block.
   *  Replaces existing FC's with new with same name.
   */
  public static void appendFindingCharts(ObservationBlock ob, FindingChart[] fcChart){
    List<FindingChart> newVec =new ArrayList<FindingChart>();

    
    Map<String, FindingChart> replaceList = new HashMap<String, FindingChart>();
    
    FindingChart[] currCharts = ob.getFindingCharts();          
    
    // Only existing charts are searched, so two new charts with the same name are both added
    // unless that name already exists.
    for(int i=0; i<fcChart.length; i++){
      boolean found = false;
      for(int j=0; j<currCharts.length; j++){
        if(fcChart[i].getFcName().equals(currCharts[j].getFcName())){
          found = true;
          break;
        }               
      }
    if(!found){
        newVec.add(fcChart[i]);
      }else{
       // With duplicate names among replacements, the later chart wins.
       replaceList.put(fcChart[i].getFcName(), fcChart[i]);
      }
    }
        
    Vector<FindingChart> addVec = new Vector<FindingChart>();
      
    // Add original list to list, but excluding any items in replace list
    for(int i=0; i<currCharts.length; i++){
          if(!replaceList.containsKey(currCharts[i].getFcName())){
                  addVec.add(currCharts[i]);              
          }              
      }
      
    // add any items to new list.
    for(int i=0; i<newVec.size(); i++){
        addVec.add(newVec.get(i));                                
      }
      // add any replaced items
    Object[] array = replaceList.values().toArray();
    for(int i=0; i<array.length; i++){
        addVec.add((FindingChart)array[i]);                                
      }
      
    FindingChart[] tempFcCharts = new FindingChart[addVec.size()];
    addVec.copyInto( tempFcCharts);              
    ob.setFindingCharts(tempFcCharts);          
  }
 
  /**
   * Remove all finding charts in list from observationBlock
   * @param ob ObservationBlock
   * @param findingCharts FindingChart[]
   */
  public static void detatchFindingCharts(ObservationBlock ob, FindingChart[] findingCharts){
    
    FindingChart[] localFCs = ob.getFindingCharts();    
    List<FindingChart> newFCsList = new ArrayList<FindingChart>(); 
        
    for(int i=0; i<localFCs.length; i++){     
      boolean found = false;
        for(int j=0; j<findingCharts.length; j++){
          // Matches by checksum, not name, so every attached chart with the same data is removed
          // whatever its name.
          if(findingCharts[j].getCheckSum() == localFCs[i].getCheckSum()){
              found = true;
            }
          }          
      if(!found){
          newFCsList.add(localFCs[i]);
        }   
    } 
    
    FindingChart[] newFCs = new FindingChart[newFCsList.size()];    
    newFCsList.toArray(newFCs);
    
    ob.setFindingCharts(newFCs);        
  }
  
}
