package org.renvivel.ohs.phrs.common;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 *  OpcSubpanel manages PHASE 1 subpanels, grouping the referees of a particular
 * subpanel. Within OPC, a subpanel is the group of referees evaluating a single
 * document cannot contain proposals belonging to different panels. <br>
 *
 */
public class OpcSubpanel {

static private Category stdlog_ = Category.getInstance(OpcSubpanel.class);
protected static final int INTEGER=0;
protected static final int STRING=1;

private String cycleLabel_;
private char panel_;
private int subpanel_;
//subpanel chairman
private RefereeContainer chairman_;
//all the referees belonging to the subpanel
private RefereeContainer[] referees_;
//OPC members of the subpanel
private RefereeContainer[] opcMembers_;

private char[] panelValues_;
private int[] subpanelValues_;


//getters
public char getPanel(){
  return panel_;
}


/* Ex.: returns "B1" */
public String getNameId(){
  // The leading "" makes the char append as text. Without it, 'B'+1 would be added as numbers.
  return ""+panel_+subpanel_;
}


public int getSubpanel(){
  return subpanel_;
}


public String getCycle(){
  return cycleLabel_;
}


public RefereeContainer[] getReferees(){
  return referees_;
}

public RefereeContainer[] getOpcMembers(){
  return opcMembers_;
}


/**
 * This returns null when the helper returns null. Only the first character of each panel value is
 * kept, so an empty value throws StringIndexOutOfBoundsException.
 */
public static char[] getPanelValues(String cycleLabel) throws ObjectIOException, ObjectNotFoundException {
  stdlog_.debug("getPanelValues method");

  DBdataHelper dbHelper = null;
  String sql = null;
  String[] panelList;
  char[] panelValues = null;

  //create the criteria for collecting distinct panels in database
  sql = Phase1SelectStmt.selAllPanels(cycleLabel);

  //get all the panels that contain referee related to the actual cycle stored in database
  dbHelper = DBdataHelper.getInstance();
  panelList = dbHelper.readStringArray(sql);
  if (panelList!=null){
    stdlog_.debug("panelList.length "+panelList.length);
    panelValues=new char[panelList.length];
    for (int i = 0; i < panelList.length; i++) {
      panelValues[i] = panelList[i].charAt(0);
      stdlog_.debug ("panel: "+panelValues[i]);
    }
    //extract the first character that represent the panel
  }
  return panelValues;
}


public static int[] getSubpanelValues(String cycleLabel) throws ObjectIOException, ObjectNotFoundException {
  stdlog_.debug("getAllSubPanels ");

  DBdataHelper dbHelper = null;
  String sql = null;
  int[] subPanelList;

  //create the criteria for collecting distinct subpanels in database
  sql = Phase1SelectStmt.selAllOpcSubpanels(cycleLabel);

  //get all the subpanels related to the cycle
  dbHelper = DBdataHelper.getInstance();
  subPanelList = dbHelper.readIntArray(sql);
  stdlog_.debug("subPanelList.length "+subPanelList.length);
  return subPanelList;
}


/**
 * Retrieves all the opc subpanels (like A1, A2, B3 ... etc) whose referees
 * are registered as belonging to the given cycle.
 * @exception ObjectNotFoundException, ObjectIOException
 * @return OpcSubpanel[] - not null
 */
public static OpcSubpanel[] getAllSubPanels(String cycleLabel) throws
                                                               ObjectIOException,
                                                               ObjectNotFoundException{

  stdlog_.debug("getAllSubPanels method ");
  
  Vector resultVect = new Vector();

  //get all the panels that contain referee related to the actual cycle stored in database
  char[] panelValues;
  panelValues=getPanelValues(cycleLabel);
  //get all the subpanels that contain referee related to the actual cycle stored in database
  int[] subpanelValues;
  subpanelValues=getSubpanelValues(cycleLabel);

  //panel and subpanels are NOT 1:1 related, so the OpcSubpanels must be pairwise
  //built.
  if ((panelValues!=null) && (subpanelValues!=null)) {
    for (int i = 0; i < panelValues.length; i++) {
      for (int x = 0; x < subpanelValues.length; x++) {
        resultVect.addElement(new OpcSubpanel(cycleLabel, panelValues[i],
                                              subpanelValues[x]));
      }
    }
  }
  // The result is never null. It is an empty array when either list is null or empty.
  OpcSubpanel[] returned = new OpcSubpanel[resultVect.size()];
  int k = 0;
  //copy the OpcSubpanel instances from the vector
  Enumeration en = resultVect.elements();
  while (en.hasMoreElements()) {
    returned[k++] = ( (OpcSubpanel) en.nextElement());
  }
  return returned;
}


/**
 * Retrieve the specific subpanel related to the panel and subpanel numbers. <br>
 *
 * @param cycleLabel String
 * @param panel char
 * @param subpanel int
 * @exception ObjectIOException
 * @exception ObjectNotFoundException
 * @return OpcSubpanel
 */
public static OpcSubpanel getSubpanel(String cycleLabel, char panel, int
                                      subpanel) throws ObjectIOException,
    ObjectNotFoundException {

  // Each call builds a new object and queries the database; nothing is cached.
  OpcSubpanel subpDcont = new OpcSubpanel(cycleLabel, panel, subpanel);

    return subpDcont;
  }


  private final void initDefaults(){
    chairman_=null;
    referees_=null;
    opcMembers_=null;

    panelValues_=null;
    subpanelValues_=null;
  }


  /**
   * The constructor runs the referee query itself, so construction can throw the database
   * exceptions.
   */
  protected OpcSubpanel(String cycleLabel, char panel, int subpanel) throws ObjectIOException,
                                        ObjectNotFoundException {

    initDefaults();

    stdlog_.debug("******* new OpcSubpanel Panel: "+panel+" Subpanel: "+subpanel);

    cycleLabel_=cycleLabel;
    panel_=panel;
    subpanel_=subpanel;

    Vector opcMbrsVect=new Vector();

    //get the referees
    //phase1 manager
    PhrsObjectManager pom = PhrsObjectManager.getObjectManager(); 
    OpcDbaseMgr dbMgr = OpcDbaseMgr.getInstance();
    
    //create the where condition for the db reading
    String whereCondition   = Phase1SelectStmt.wcReferees(cycleLabel, panel, subpanel);
    
    StorableObject [] selectResult= pom.register(
			        dbMgr.getObj(null, 
			                     whereCondition, OpcReferee.class));

    stdlog_.debug("referees: "+selectResult.length);
    // The referees keep the order returned by the query.
    referees_ = new RefereeContainer[selectResult.length];
    for (int i = 0; i < selectResult.length; i++) {
      referees_[i] =  new RefereeContainer((OpcReferee)selectResult[i]);
      if (referees_[i].getReferee().getOpcMember()){
        opcMbrsVect.addElement(referees_[i]);
      }
    }
    // The chairman is the first referee in query order, and stays null when the subpanel has no
    // referees.
    if ((referees_!=null) && (referees_.length>0))
      chairman_=referees_[0];

    // The OPC members are a subset of referees_ that shares the same RefereeContainer objects in
    // the same order. The array is empty, not null, when there are none.
    opcMembers_=new RefereeContainer[opcMbrsVect.size()];
    opcMbrsVect.copyInto(opcMembers_);

  }
}
