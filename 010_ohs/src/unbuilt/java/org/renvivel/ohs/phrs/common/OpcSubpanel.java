/*
 * Builds the referee panel for one cycle, panel letter and subpanel number. The constructor runs
 * one query for the referees of that combination and wraps each in a RefereeContainer. Those
 * flagged as OPC members go into a separate array, and the first referee returned becomes
 * chairman. The static methods read the lists of panel letters and subpanel numbers for a cycle
 * and construct one object per pair, so building all subpanels issues one referee query per
 * combination.
 */
package org.renvivel.ohs.phrs.common;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;

public class OpcSubpanel {
  private static Category stdlog_ = Category.getInstance(OpcSubpanel.class);

  protected static final int INTEGER = 0;
  protected static final int STRING = 1;

  private String cycleLabel_;
  private char panel_;
  private int subpanel_;
  private RefereeContainer chairman_ = null;
  private RefereeContainer[] referees_ = null;
  private RefereeContainer[] opcMembers_ = null;
  private char[] panelValues_ = null;
  private int[] subpanelValues_ = null;

  protected OpcSubpanel(String cycleLabel, char panel,
                        int subpanel) throws ObjectIOException,
     ObjectNotFoundException {
    stdlog_.debug("******* new OpcSubpanel Panel: " + panel + " "
             + "Subpanel: " + subpanel);
    cycleLabel_ = cycleLabel;
    panel_ = panel;
    subpanel_ = subpanel;

    Vector opcMembersVect = new Vector();
    //********************* Referees *****************
    //get the OpcReferees
    StorableObject[] tmpRefs = PhrsObjectManager.
       getObjectManager().
       register(OpcDbaseMgr.getInstance().
                getObj(null,
                       Phase1SelectStmt.wcReferees(cycleLabel, panel, subpanel),
                       OpcReferee.class));

    stdlog_.debug("referees: " + tmpRefs.length);
    
    // Query order is kept: chairman_ is whichever referee the query returns first, and opcMembers_
    // keeps the same relative order.
    referees_ = new RefereeContainer[tmpRefs.length];
    for (int i = 0; i < tmpRefs.length; i++){
      referees_[i] = new RefereeContainer((OpcReferee) tmpRefs[i]);
      //fill OPC members array
      if (referees_[i].getReferee().getOpcMember()) {
        opcMembersVect.addElement(referees_[i]);
      }
    }
    // With no referees found, chairman_ stays null and both arrays are empty rather than null.
    if ((referees_ != null) && (referees_.length > 0))
      chairman_ = referees_[0];

    opcMembers_ = new RefereeContainer[opcMembersVect.size()];
    opcMembersVect.copyInto(opcMembers_);
  }

  public char getPanel() {
    return panel_;
  }

  public String getNameId() {
    // The empty string prefix forces string concatenation; without it the char and the int would
    // be added as numbers. Panel 'A' with subpanel 3 gives "A3".
    return "" + panel_ + subpanel_ ;
  }

  public int getSubpanel() {
    return subpanel_;
  }

  public String getCycle() {
    return cycleLabel_;
  }

  public RefereeContainer[] getReferees() {
    return referees_;
  }

  public RefereeContainer[] getOpcMembers() {
    return opcMembers_;
  }

  public static char[] getPanelValues(String cycleLabel) throws
     ObjectIOException, ObjectNotFoundException {
    stdlog_.debug("getPanelValues method");

    // This local array, not the field of the same name, is what is returned; it stays null when
    // the panel query gives no list.
    char[] panelValues_ = null;
    String[] panelList = null;

    // retrieve the list of panels
    panelList= DBdataHelper.getInstance().
      readStringArray(Phase1SelectStmt.selAllPanels(cycleLabel));

    if(panelList != null) {
      stdlog_.debug("panelList.length " + panelList.length);
      panelValues_ = new char[panelList.length];
      //fill the panel array
      for(int i=0; i< panelList.length; i++) {
        // Only the first character of each panel string is kept, so a longer panel name is cut to
        // its first letter.
        panelValues_[i] = (panelList[i]).charAt(0);
        stdlog_.debug("panel: " +panelValues_[i] );
      }

    return panelValues_;
    }
    else return panelValues_;
   }

  /**
   * The length is logged only when the query gives a list; otherwise null is returned.
   */
  public static int[] getSubpanelValues(String cycleLabel) throws
                  ObjectIOException, ObjectNotFoundException {
    stdlog_.debug("getAllSubPanels ");

    int [] subPanelList = null;

    // retrieve the list of subpanels
    subPanelList = DBdataHelper.getInstance().
                   readIntArray(Phase1SelectStmt.selAllOpcSubpanels(cycleLabel));

    if (subPanelList != null)
      stdlog_.debug("subPanelList.length " + subPanelList.length);
    return subPanelList;
  }

  public static OpcSubpanel[] getAllSubPanels(String cycleLabel) throws ObjectIOException, ObjectNotFoundException {
  stdlog_.debug("getAllSubPanels method ");
      
  OpcSubpanel[] subPanels = null;
  char[] panelValues=null;
  int[] subpanelValues=null;

  Vector s = new Vector();
  panelValues = getPanelValues(cycleLabel);
  subpanelValues = getSubpanelValues(cycleLabel);  

  // If either list is null, the loops are skipped and an empty array, not null, is returned.
  if (panelValues != null && subpanelValues != null ) {
    // Every panel is paired with every subpanel, panels outermost: panels {A, B} and subpanels {1,
    // 2} give A1, A2, B1, B2 in that order.
    for (int i=0; i<panelValues.length; i++) {
      for (int j=0; j<subpanelValues.length; j++) {
         // Each construction runs its own referee query, and an exception from any one of them
         // aborts the whole call.
         OpcSubpanel subper = new OpcSubpanel(cycleLabel, 
                        panelValues[i], subpanelValues[j]);
         s.addElement(subper);
      }
    }
  }
  
  subPanels = new OpcSubpanel[s.size()];
  int i = 0;
  for (Enumeration e = s.elements(); e.hasMoreElements();) {
    subPanels[i++] = (OpcSubpanel)e.nextElement();
  }
   return subPanels;
  }
  
  
  public static OpcSubpanel getSubpanel(String cycleLabel, 
                          char panel, int subpanel) throws 
                              ObjectIOException,
                               ObjectNotFoundException    {
     // Nothing is cached: each call queries the database again and returns a new object.
     return new OpcSubpanel(cycleLabel, panel, subpanel);                                 
                               }
}
