package org.renvivel.ohs.phrs.common;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.DBdataHelper;

public class OpcSubpanel{
    /**
     * The logger's Class is resolved by name and cached in a static field. A missing class
     * surfaces as NoClassDefFoundError.
     */
    private static Category stdlog_ =  Category.getInstance(OpcSubpanel.opcSubpanelClass != null ? OpcSubpanel.opcSubpanelClass : (OpcSubpanel.opcSubpanelClass = classForName("org.renvivel.ohs.phrs.common.OpcSubpanel")));

    // The list of referees that make up the subpanel
    private OpcReferee[] referees_;

    private OpcReferee[] opcMembers_;
    
    
    protected static final int INTEGER=0, STRING=1;


    private String cycleLabel_;
    private char panel_;
    private int subpanel_;
    private OpcReferee chairman_;

    // Cached panel and subpanel values
    private static char[] panelValues_ = null;
    /**
     * Both caches are filled on first use and refilled when a later call asks for another
     * cycleId.
     */
    private static int[] subpanelValues_ = null;
    private static String panelCycle_ = null;
    private static String subpanelCycle_ = null;

    /**
     * Runs two database queries, for referees and for OPC members, and registers both results with
     * the object manager.
     */
    protected OpcSubpanel(String cycleId,  char panel, int subpanel) throws ObjectIOException, ObjectNotFoundException {
        cycleLabel_ = cycleId;
        panel_ = panel;
        subpanel_ = subpanel;
        
        // fetch the referees from the Database
        PhrsObjectManager obj_mgr = PhrsObjectManager.getObjectManager();
        StorableObject[] sobjs = obj_mgr.register( OpcDbaseMgr.getInstance().getObj(null, Phase1SelectStmt.wcReferees(cycleId, panel, subpanel), opcRefereeClass != null ? opcRefereeClass : (opcRefereeClass = classForName("org.renvivel.ohs.dfs.OpcReferee"))) );
		referees_ = new OpcReferee[sobjs.length];
		for (int i=0; i<sobjs.length; i++) {
			referees_[i] = (OpcReferee)sobjs[i];
		}
        // the first referee is taken as the chairman
        if (referees_!= null && referees_.length > 0)
            chairman_ = referees_[0];
        //fetch the opcMembers from the Database
        sobjs = obj_mgr.register( OpcDbaseMgr.getInstance().getObj(null, Phase1SelectStmt.wcOpcReferees(cycleId, panel, subpanel), opcRefereeClass != null ? opcRefereeClass : (opcRefereeClass = classForName("org.renvivel.ohs.dfs.OpcReferee"))) );
        opcMembers_ = new OpcReferee[sobjs.length];
        for (int i=0; i<sobjs.length; i++) 
            opcMembers_[i] = (OpcReferee) sobjs[i];
        
    }
    
    /**
     * Read-only fetch of the panel type for this subpanel.
     */
    public char getPanel() {
        return panel_;
    }
    /**
     * Read-only fetch of the subpanel for this subpanel.
     */
    public int getSubpanel() {
        return subpanel_;
    }
    /**
     * Read-only fetch the cycle id for this subpanel.
     * 
     */
    public String getCycle() {
        return cycleLabel_;
    }
    /**
     * Returns an array of the referees that make up this subpanel.
     */
    public OpcReferee[] getReferees() { return referees_; }

    /**
     * Returns an array of the OpcMembers that make up this subpanel.
     */
    public OpcReferee[] getOpcMembers() { return opcMembers_; }

    public static char[] getPanelValues(String cycleId) throws ObjectIOException, ObjectNotFoundException {
        // look in the database if necessary
        
        if (panelValues_ == null || !sameCycle(cycleId, panelCycle_)) {
            panelValues_ = null;
            panelCycle_ = cycleId;
            Vector tempPanelList = null;
            String[] panels = DBdataHelper.readStringArray( Phase1SelectStmt.selAllPanels(cycleId));
            stdlog_.debug("Phase1SelectStmt.selAllPanels "+ Phase1SelectStmt.selAllPanels(cycleId));
            // A null result leaves the cache null, so the next call queries again.
            if (panels != null) {
                stdlog_.debug("tempPanelList.length "+panels.length);
                panelValues_ =  new char[panels.length];
                for (int i = 0; i < panels.length; i++) {
                    // Only the first character of each panel string is kept, so an empty string
                    // throws here.
                    panelValues_[i] =  panels[i].charAt(0);
                 stdlog_.debug("tempPanel "+panelValues_[i]);   
                }               
            }            
        }
        return panelValues_;
    }

    /**
     * Returns an array of all the values of subpanel which
     * exist across this list of subpanels. 
     */
    public static int[] getSubpanelValues(String cycleId) throws ObjectIOException, ObjectNotFoundException {
        stdlog_.debug("getAllSubPanels ");
        if (subpanelValues_ ==  null || !sameCycle(cycleId, subpanelCycle_)) {
            subpanelCycle_ = cycleId;
            
            // Likewise, a null result here is retried on the next call.
            subpanelValues_  = DBdataHelper.readIntArray( Phase1SelectStmt.selAllOpcSubpanels(cycleId));
            stdlog_.debug("getAllSubPanels "+ Phase1SelectStmt.selAllOpcSubpanels(cycleId));
        }
        return subpanelValues_ ;
    }

    /**
     * Returns an array of all OpcSubpanels, which is just the
     * combination of all panel values and subpanel values.
     */
    public static OpcSubpanel[] getAllSubPanels(String cycleId) throws ObjectIOException, ObjectNotFoundException {
        // Builds every panel and subpanel combination, and each one runs two queries. For example,
        // 3 panels and 4 subpanels give 12 objects and 24 queries. If either list is null, the
        // result is an empty array.
        stdlog_.debug("getAllSubPanels 0 ");
        Vector tmp = new Vector();
        char[] panels = getPanelValues(cycleId);
        int[] subpanelsIds = getSubpanelValues(cycleId);
        stdlog_.debug("getAllSubPanels ");
        if ( panels != null  && subpanelsIds != null ) {
            for ( int i=0; i < panels.length; ++i ) {
                for ( int j=0; j < subpanelsIds.length; ++j ) {
                    OpcSubpanel subPanel = new OpcSubpanel(cycleId, panels[i], subpanelsIds[j]);
                    tmp.addElement(subPanel);
                }
            }
        }
        OpcSubpanel[] allSubpanels = new OpcSubpanel[tmp.size()];

         int i=0;
        for ( Enumeration e =  tmp.elements(); e.hasMoreElements();) {
            OpcSubpanel tmpPanel = (OpcSubpanel) e.nextElement();
            allSubpanels[i++] = tmpPanel;
        }

        return allSubpanels;

    }
    /**
     * Always builds a new instance and queries the database; nothing is cached per subpanel.
     */
    public static OpcSubpanel getSubpanel(String cycleId, char panel, int subpanel)  throws ObjectIOException, ObjectNotFoundException {
        return new OpcSubpanel(cycleId, panel, subpanel);
    }

    private static boolean sameCycle(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Turns the checked ClassNotFoundException into an error so it can be used in static
     * initialisers.
     */
    static Class classForName (String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
    static Class opcSubpanelClass;
	static Class opcRefereeClass;
    
}
