package org.renvivel.ohs.phrs.common;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import org.renvivel.ohs.dfs.OpcReferee;

/**
* This is a container for referees which belong to the same panel
*/
public class RefereesByPanel {
  String panelName = null;
  Vector referees = null;

  public RefereesByPanel( String panelName_in) {
    panelName = panelName_in;
    referees = new Vector();
  }
  public void addReferee( OpcReferee referee) {
    referees.addElement( referee);
  }
  public String getName() {
    return panelName;
  }
  public OpcReferee[] getReferees() {
    // Returns a new array each time, so changing it leaves the stored Vector untouched.
    OpcReferee ids[] = new OpcReferee[ referees.size()];
    referees.copyInto( ids);
    return ids;
  }

  public static RefereesByPanel[] groupReferees( OpcReferee[] referees) {
    // TreeMap guarantees uniqueness of panel names
    TreeMap panelRefMap = new TreeMap(); // to keep them ordered
    // A null array or a null element throws NullPointerException; an empty array gives an empty
    // result.
    for( int i=0; i<referees.length; i++) {
      // check if the name of the referees panel is in the set
      String panelName = referees[i].getPanel();
      int subPanel = referees[i].getOpcSubpanel();
      // The group key is the panel name with the subpanel number appended. For example, panel "A"
      // with subpanel 2 gives "A2". Because the number is simply appended, panel "A1" with
      // subpanel 2 and panel "A" with subpanel 12 both give "A12" and are merged.
      panelName = new String( panelName+subPanel);
      RefereesByPanel RefByPanel = null;
      if ( panelRefMap.containsKey( panelName)) {
        // already got it get it out
        RefByPanel = (RefereesByPanel)panelRefMap.get(panelName);
      }
      else {
        // create a new one
        RefByPanel = new RefereesByPanel( panelName);
        panelRefMap.put( panelName, RefByPanel);
      }
      // stick the refeere in the panel container
      RefByPanel.addReferee( referees[i]);
    }
    // pull it back out of the map
    Collection rbps = panelRefMap.values();
    // The TreeMap returns its values in ascending key order, so the result array is sorted by the
    // combined panel key.
    RefereesByPanel[] rbp = new RefereesByPanel[ rbps.size()];
    int i=0;
    for( Iterator it= rbps.iterator(); it.hasNext();) {
      rbp[i] = (RefereesByPanel) it.next();
      i++;
    }
    return rbp;
  }
}
