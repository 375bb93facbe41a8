/*
 * Supplies the persistence layer with fixed settings for one operations-mode setup: constant
 * version text, database user, URL and name, and mode checks that treat every mode id as
 * operations. New business objects are built by the shared ObjectFactory and registered through
 * the ObjectManager singleton. Errors reach the user by queuing an AlertUser on the Swing event
 * thread and polling its finished flag, a wait that lasts only while the AutoSaver is active.
 * initPersistenceObjInfo adds a single table mapping, for PanelObsRun, and authentication requests
 * always fail with ObjectIOException.
 */
package org.renvivel.ohs.phrs;

import javax.swing.SwingUtilities;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.persistence.AutoSaver;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.utilities.ErrorMessages;

/**
 * PhrsPersistCfg is a class implementing Config for
 * OT operations mode.
 */
public class PhrsPersistCfg extends org.renvivel.ohs.persistence.Config {

    public String getVersion() {
	return "PanelTool 2.0";
    }

    /**
     * Gives a new empty array for any class, including null.
     */
    public String[] folderColumnProperties(Class cls) {
        String[] columnProperties = {};
        return columnProperties;
    }

    public String getDbUserName() {
        return "opc";
    }

    public String getDbPassword()  {
        return "<db-password>";  
    }

    // the argument is ignored
    public String getUrl(String str) {
        // The URL names the same database that getDbName returns.
        return "jdbc:sybase:Tds:db-host.example:55500/opc63";
    }

    public String getDbName(String str) {
        return "opc63";  
    }

    /**
     * Every mode id, negative ones included, counts as operations mode, while the engineering,
     * visitor and standard checks below answer false for any id.
     */
    public boolean isOperationsModeId(int modeId) {
        return true;
    }

    public boolean isEngineeringModeId(int modeId) {
        return false;
    }

    public boolean isVisitorModeId(int modeId) {
        return false;
    }

    public boolean isStandardModeId(int modeId) {
        return false;
    }

    public boolean isCloneModeId() {
        return false;
    }

    public int getStartPeriodForIPVersioning() {
        return 0;
    }

    public void initBusObj(org.renvivel.ohs.persistence.Media m,
			   org.renvivel.ohs.persistence.DirectoryNode dn,
			   org.renvivel.ohs.dfs.BusinessObject bo) throws org.renvivel.ohs.persistence.ObjectIOException {
        return;
    }

    public void askForAuthentication(org.renvivel.ohs.persistence.Media m) throws  org.renvivel.ohs.persistence.ObjectIOException {
	//  Not required for the OT!
	throw new org.renvivel.ohs.persistence.ObjectIOException("The OT doesn't authenticate");
    }

    public org.renvivel.ohs.dfs.BusinessObject createAndRegister(Media m, DirectoryNode dn, Class objtype)
						throws org.renvivel.ohs.core.utilities.ObjectIOException {

        // objtype must be a type the factory can build; the new object is registered under dn on
        // media m before the caller receives it.
        BusinessObject newbo = ObjectFactory.getFactory().create(objtype);
        ObjectManager.getObjectManager().recursiveRegister(m,dn,newbo);
        return newbo;
    }
    
    /**
     * Shows the error on the Swing thread and waits until it has been
     * acknowledged, as long as the AutoSaver is active.
     */
    public void alertUser(final Exception e) {
 	try {   
	    AlertUser aU = new AlertUser(e);
	    SwingUtilities.invokeLater(aU);

	    // Polls twice a second until AlertUser.run has set finished; if the AutoSaver is not
	    // active the method returns at once without waiting. If it is called on the Swing thread
	    // while the AutoSaver is active, the queued AlertUser cannot run, so the loop would not
	    // end.
	    while (aU.finished == false) {
                if (AutoSaver.isActive() == false) { return; }
	        System.out.println("AlertUser: sleeping...");
        	Thread.sleep(500);
    	    }

	    // After the error has been acknowledged, the caller is held for five more seconds.
	    Thread.sleep(5000);
	}
	catch (InterruptedException ie) { ie.printStackTrace(); }
    }

    public static class AlertUser implements Runnable {
        private Exception exc_;
	public boolean finished;
   
	public AlertUser(Exception e) { 
            exc_ = e;	    
	    finished = false;
	}

	public void run() {
	    ErrorMessages.announceIOError(null, exc_);
	    // Set only after announceIOError returns, so the polling loop in alertUser ends once the
	    // error has been shown.
	    finished = true;
	}
    }

    /**
     * This method returns true for every non-null class
     * other than DirectoryNode
     */
    public boolean isUserLevel(Class cls) {
	if (cls != null && cls != DirectoryNode.class) {
	    return true;
	}
	return false;
    }

    //Method that inits the hashmap objCfgPersistence of the 
    //persistence.Config
    
    public void initPersistenceObjInfo() {
  
	// Registers one mapping for PanelObsRun: its first column is a derived runid built from
	// proposalID followed by run_desc in parentheses, and the other columns are read from the
	// joined tables listed after the array.
	Config.ObjConfigPersistence oconf;
  
    	oconf = new ObjConfigPersistence (
	    org.renvivel.ohs.dfs.PanelObsRun.class,
	    new String[] 
	    { 
		"runid = proposalID+'('+run_desc+')'", 
 		"grade", "rank", "assigned_time", "sigma", "obs_mode", "av_grade", "av_nights",
	    	"tel_code", "inst_code", "requested_time", "month", "moon", "seeing", 
                "sky_transparency", "title", "surname_dl"         
	    }, 
	    "obs_runs, obs_programmes, referee_avg, eso_users, proposed",
	    "obs_run",
	    10);


	// Stored under the mapping's own key, so calling this method again replaces the earlier entry
	// for that key.
	objCfgPersistence.put(oconf.key,oconf);
	return;
    }
}
