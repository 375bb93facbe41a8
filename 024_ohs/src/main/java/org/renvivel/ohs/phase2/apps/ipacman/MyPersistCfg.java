/*
 * Supplies the persistence layer with application settings and callbacks, mostly by forwarding
 * each query to the AppConfig singleton. It also creates and registers new business objects,
 * rejects any authentication request, and reports I/O errors by posting a dialog to the Swing
 * event thread while the calling thread waits.
 */
package org.renvivel.ohs.phase2.apps.ipacman;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.persistence.AutoSaver;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;

/**
   MyPersistCfg class, used by persistence package
 */

public class MyPersistCfg extends Config {
  
  private static Logger stdlog_ = Logger.getLogger(MyPersistCfg.class);
    
    public String[] folderColumnProperties(Class busObjClass) {
	return AppConfig.getAppConfig().folderColumnProperties(busObjClass);
    }

    public String getDbUserName() {
	return AppConfig.getAppConfig().getDbUserName();
    }

    public String getDbPassword() {
	return AppConfig.getAppConfig().getDbPassword();
    }

    public String getUrl(String dbname) {
	return AppConfig.getAppConfig().getUrl(dbname);
    }

    public String getDbName(String urlStr) {
	return  AppConfig.getAppConfig().getDbName(urlStr);
    }

    public boolean isOperationsModeId(int maxModeId) {
	return  AppConfig.getAppConfig().isOperationsModeId(maxModeId);
    }
    public boolean isEngineeringModeId(int maxModeId) {
	return  AppConfig.getAppConfig().isEngineeringModeId(maxModeId);
    }
    public boolean isVisitorModeId(int maxModeId) {
	return  AppConfig.getAppConfig().isVisitorModeId(maxModeId);
    }
    public boolean isStandardModeId(int maxModeId) {
	return  AppConfig.getAppConfig().isStandardModeId(maxModeId);
    }
    /**
     * Unlike the other mode checks, this one consults no configuration and answers false every
     * time.
     */
    public boolean isCloneModeId() {
	return  false;
    }
    
    // methods to support versioning of instrument packages by period number
    /** get the first period for which the system should provide versioning
     *   of instrument packages
     */
    public int getStartPeriodForIPVersioning() {
	// Remains 0 unless AppConfig reports IP versioning as enabled, in which case its configured
	// start period replaces it.
	int startPeriod = 0;  // start period, that uniquely identifies a period, from which
	           // versions of Instrument Packages are visible

	// get persistence runtime configuration information
	if (AppConfig.getAppConfig().isIPVersioningEnabled())
	    startPeriod = AppConfig.getAppConfig().getIPVersionStartPeriod();
	return startPeriod;
    }
    
    public void askForAuthentication(Media medium) throws ObjectIOException {
	// Any authentication attempt fails, so callers must handle ObjectIOException.
	throw new ObjectIOException("IPACMAN doesn't authenticate");
    }

    public  BusinessObject createAndRegister(Media medium,
					     DirectoryNode parentFolder,
					     Class busObjClass) 
	throws ObjectIOException {
	BusinessObject busObj = ObjectFactory.getFactory().create(busObjClass);
	// The new object is registered under parentFolder in the given medium before it is handed
	// back; an ObjectIOException from registration propagates, and the object is then not
	// returned.
	ObjectManager.getObjectManager().recursiveRegister(medium,
							   parentFolder,
							   busObj);
	return busObj;
    }
    
    public  void initBusObj(Media medium,
			    DirectoryNode parentFolder,
			    BusinessObject busObj)
	throws ObjectIOException {
    }

    public void alertUser(Exception ex) {
	try {
	    // The dialog runs on the event thread via invokeLater; this thread polls the finished flag
	    // every 500 ms and gives up as soon as the AutoSaver is no longer active.
	    AlertUser auser =  new AlertUser(ex);
	    SwingUtilities.invokeLater(auser);
	    while (! auser.finished) {
		if (!AutoSaver.isActive())
		    return;
		stdlog_.info("Ipacman.MyPersistCfg: AlertUser: sleeping...");
		Thread.sleep(500);
	    }
	    // Once the dialog has returned, this waits a further five seconds before going back to the
	    // caller; an interrupt during any sleep is logged and ends the wait.
	    Thread.sleep(5000);		
	} catch (InterruptedException ex2) {
	    stdlog_.error(ex2);
	}
    }

    /**
     * True for any non-null class except DirectoryNode itself, so folders are not treated as
     * user-level objects.
     */
    public boolean isUserLevel(Class busObjClass) {
	return busObjClass != null &&
	    busObjClass != DirectoryNode.class;
    }

    public void initPersistenceObjInfo() {
    }

    public static class AlertUser implements Runnable {
	private Exception exc_;
	public boolean finished;
	public AlertUser(Exception ex) {
	    exc_ = ex;
	    finished = false;
	}
	public void run() {
	    ErrorMessages.announceIOError(null,
					  exc_);
	    // Set only after announceIOError returns, which is what releases the polling loop in
	    // alertUser.
	    finished = true;
	}
    }
}
