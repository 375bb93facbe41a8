/*
 * Represents one panel/subpanel pair of a cycle and the referees assigned to it. The constructor
 * queries the database for that pair and wraps each referee in a RefereeContainer, keeping them
 * all in query order. It copies those whose getOpcMember is true into a second array and makes the
 * first referee the chairman. Static helpers read a cycle's panel letters and subpanel numbers and
 * build one object per combination, so every object costs a separate referee query.
 */
package org.renvivel.ohs.phrs.common;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 *
 * <p>Title: P1C </p>
 *
 * <p>Description: Phase1 Core Classes </p>
 */

public class OpcSubpanel {

 private static Logger stdlog_ = Logger.getLogger(
                 OpcSubpanel.opcSubpanelClass == null ? (opcSubpanelClass = OpcSubpanel.loadClass( "org.renvivel.ohs.phrs.common.OpcSubpanel" )) : OpcSubpanel.opcSubpanelClass);

  protected static final int INTEGER = 0;
  protected static final int STRING = 1;

  private String cycleLabel_;
  private char panel_;
  private int subpanel_;
  private RefereeContainer chairman_ = null;
  private RefereeContainer[] referees_ = null;
  private RefereeContainer[] opcMembers_ = null;

  private char [] panelValues_ = null;
  private int [] subpanelValues_ = null;

  /**
   * programmeId is used both as the stored cycle label and as the query key.
   */
  protected OpcSubpanel(String programmeId,char panel, int subpanel) throws
      ObjectIOException, ObjectNotFoundException {

    stdlog_.debug("******* new OpcSubpanel Panel: "+panel+" Subpanel: "+subpanel);

    cycleLabel_ = programmeId;
    panel_ = panel;
    subpanel_ = subpanel;
    Vector refereeList = new Vector();
    StorableObject[] referees =
        OpcDbaseMgr.getInstance().getObj(
        null, Phase1SelectStmt.wcReferees(programmeId, panel,
                                       subpanel), opcRefereeClass == null ? (opcRefereeClass = OpcSubpanel.loadClass( "org.renvivel.ohs.dfs.OpcReferee" )) : opcRefereeClass);
    stdlog_.debug("referees: "+referees.length);
    referees_ = new RefereeContainer[referees.length];
    for (int i = 0; i < referees.length; i++) {
      referees_[i] = new RefereeContainer((OpcReferee) referees[i]);
      // Members keep the same relative order as in referees_.
      if (referees_[i].getReferee().getOpcMember())
        refereeList.addElement(referees_[i]);
    }
    // The chairman is simply the first row the select statement returns; with no referees it stays
    // null.
    if (referees_ != null && referees_.length > 0) {
      chairman_ = referees_[0];
    }
    opcMembers_ = new RefereeContainer[refereeList.size()];
    refereeList.copyInto(opcMembers_);
  }

  public char getPanel() {
    return panel_;
  }
  public String getNameId() {
    // Concatenates the panel letter and subpanel number, e.g. panel A and subpanel 3 give A3.
    return "" + panel_ + subpanel_;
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

  public static char[] getPanelValues(String programmeId) throws ObjectIOException,
      ObjectNotFoundException {

    stdlog_.debug("getPanelValues method");
    StorableObject[] panels = null;
    char[] pValues = null;

    String[] panelList = DBdataHelper.getInstance().readStringArray(
          Phase1SelectStmt.selAllPanels(programmeId));
    if (panelList != null) {
      stdlog_.debug("panelList.length "+panelList.length);
      pValues = new char[panelList.length];
      for (int i = 0;i < panelList.length; i++) {
        // Only the first character of each returned string is kept, so an empty string would throw
        // StringIndexOutOfBoundsException; a null list gives a null result.
        pValues[i] = panelList[i].charAt(0);
        stdlog_.debug("panel: "+pValues[i]);
      }
    }
    return pValues;
  }//end getPanelValues() method

  public static int[] getSubpanelValues(String programmeId) throws ObjectIOException,
      ObjectNotFoundException {

    stdlog_.debug("getAllSubPanels ");
    StorableObject[] panels = null;
    int[] subPanelList = DBdataHelper.getInstance().readIntArray(Phase1SelectStmt.
                           selAllOpcSubpanels(programmeId));
    if (subPanelList != null)
      stdlog_.debug("subPanelList.length "+subPanelList.length);
    // The array is returned as read, so callers must handle null.
    return subPanelList;
  }//end getSubpanelValues method

  public static org.renvivel.ohs.phrs.common.OpcSubpanel[] getAllSubPanels(String programmeId) throws
      ObjectIOException, ObjectNotFoundException {

    stdlog_.debug("getAllSubPanels method ");
    Vector panelList = new Vector();
    char[] panels = OpcSubpanel.getPanelValues(programmeId);
    int[] subPanels = OpcSubpanel.getSubpanelValues(programmeId);
    // Builds the cross product, panel-major: panels A, B and subpanels 1, 2 give A1, A2, B1, B2
    // and four referee queries. If either list is null the result is an empty array.
    if (panels != null && subPanels != null) {
      for (int i = 0; i < panels.length; i++) {
        for (int j = 0; j < subPanels.length; j++) {
          panelList.addElement(new OpcSubpanel(programmeId, panels[i],
                                               subPanels[j]));
        }//end of for j
      } //end of for i
    }
    // The Vector is copied to an array in insertion order.
    OpcSubpanel[] opcSubpanels = new OpcSubpanel[panelList.size()];
    int i = 0;
    Enumeration enumeration = panelList.elements();
    while (enumeration.hasMoreElements()) {
          opcSubpanels[i++] = (OpcSubpanel) enumeration.nextElement();
    }

    return opcSubpanels;
  }

  public static OpcSubpanel getSubpanel(String cycle, char panel,
                                        int subpanel) throws ObjectIOException,
      ObjectNotFoundException {

    // No caching: each call queries the database again.
    OpcSubpanel osub = new OpcSubpanel(cycle, panel, subpanel);
    return osub;
  }
  static Class opcSubpanelClass,opcRefereeClass;
  static Class loadClass( String className ) {
    Class  theClass = null;
    try {
      theClass = Class.forName( className );
    }
    catch( ClassNotFoundException e ) {
      throw new NoClassDefFoundError( e.getMessage() );
    }
    return theClass;
  }

}
