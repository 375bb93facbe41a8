package org.renvivel.ohs.dfs.phase2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FindingChartSession {

  /**
   * Appends finding charts to already existing one. Charts with the name of an
   * existing chart replace it.
   * 
   * @param ob
   *          the observation block
   * @param fcChart
   *          the finding charts to append
   */
  public static void appendFindingCharts(ObservationBlock ob, FindingChart[] fcChart) {
    // newVec is array of new FC
    List<FindingChart> newVec = new ArrayList<FindingChart>();
    // replaceList - new FC's replacing existing ones, by name
    Map<String, FindingChart> replaceList = new HashMap<String, FindingChart>();

    // The block must already hold a non-null array; an empty one makes every incoming chart new.
    FindingChart[] currCharts = ob.getFindingCharts();  
    
    for (int i = 0; i < fcChart.length; i++) {
      boolean found = false;
      for (int j = 0; j < currCharts.length; j++) {
        // Matching is by exact, case-sensitive name and not by checksum.
        if (fcChart[i].getFcName().equals(currCharts[j].getFcName())) {
          found = true;
          break;
        }
      }
      if (!found) {
        newVec.add(fcChart[i]);
      } else {
        // If several incoming charts share an existing name, the last one wins. Duplicate new
        // names are all kept.
        replaceList.put(fcChart[i].getFcName(), fcChart[i]);
      }
    }

    // Result order is kept existing charts in their original order, then new charts in input
    // order, then replacements.
    Vector<FindingChart> addVec = new Vector<FindingChart>();
    
    // keep existing FC's that are not replaced
    for (int i = 0; i < currCharts.length; i++) {
      if (!replaceList.containsKey(currCharts[i].getFcName())) {
        addVec.add(currCharts[i]);
      }
    }

    // add new FC's
    for (int i = 0; i < newVec.size(); i++) {
      addVec.add(newVec.get(i));
    }

    // add replacing FC's
    Object[] array = replaceList.values().toArray();

    for (int i = 0; i < array.length; i++) {
      addVec.add((FindingChart) array[i]);
    }

    FindingChart[] tempFcCharts = new FindingChart[addVec.size()];
    addVec.copyInto(tempFcCharts);

    ob.setFindingCharts(tempFcCharts);
  }
  
  public static void detatchFindingCharts(ObservationBlock ob, FindingChart[] findingCharts) {
    
    FindingChart[] localFCs = ob.getFindingCharts();

    List<FindingChart> newFCsList = new ArrayList<FindingChart>();

    for (int i = 0; i < localFCs.length; i++) {
      boolean found = false;
      for (int j = 0; j < findingCharts.length; j++) {
        // Matching is by checksum, so every local chart with the same bytes is removed, whatever
        // its name.
        if (findingCharts[j].getCheckSum() == localFCs[i].getCheckSum()) {
          found = true;
        }
      }
      if (!found) {
        newFCsList.add(localFCs[i]);
      }
    }
    FindingChart[] newFCs = new FindingChart[newFCsList.size()];

    newFCsList.toArray(newFCs);
    ob.setFindingCharts(newFCs);
  }
}
