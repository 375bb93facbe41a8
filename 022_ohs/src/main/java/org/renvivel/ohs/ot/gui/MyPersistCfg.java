/*
 * Supplies fixed persistence settings: the database login, the connection URL and database name,
 * which mode ids apply, and how each persistent class maps onto database tables and columns. New
 * objects come from the shared factory and are registered through the object manager. Errors are
 * shown in a dialog posted to the Swing event thread while the calling thread waits.
 * Authentication is always refused.
 */
package org.renvivel.ohs.ot.gui;

import javax.swing.SwingUtilities;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.persistence.AutoSaver;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.utilities.ErrorMessages;

/** Configuration for the persistence layer.
 * Defines which classes should be persistent and their table attributes.
 */
public class MyPersistCfg extends Config {  

	
	/******************************** public method ************************************/	
	
	/**
	  * Returns the version.
	  */
	public String getVersion(){
		return "0.0";
	}

	/**
	  * Returns the folder column properties of a class (none).
	  */
	public String[] folderColumnProperties(Class klas){
		return new String[] {};
	}

	/**
	  * Returns the connection user name.
	  */
	public String getDbUserName(){
		return "ot";
	}
	
	/**
	  * Returns the connection password.
	  */
	public String getDbPassword(){
		return "<db-password>";
	}
	
	/**
	  * Returns the connection URL for the given user.
	  */
	public String getUrl(String userId){

		// User id "or" gets its own database appended to the shared base URL, and any other id
		// gets the default database; a null id throws NullPointerException at the equals call.
		String default_url="jdbc:sybase:Tds:dbhost.example:55500/";

		if(userId.equals("or"))
			return default_url+"opc63";
		else
			return default_url+"obrep3";
	}

	/**
	  * Returns the name of the database.
	  */
	public String getDbName(String user){
		return "obrep3";
	}
	
	/**
	 * The mode checks ignore their argument: every mode id counts as operations mode and none as
	 * engineering, visitor or standard.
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
	
	/**
	 * The OT has no clone mode.
	 */
	public boolean isCloneModeId() {
		return false;
	}

	/**
	 * This configuration has no IP versioning: the start period is 0.
	 */
	public int getStartPeriodForIPVersioning() {
		return 0;
	}

	public boolean isSuperUser() {
		// Only a user name value of 0 counts as super user.
		if (getUserName() == 0)
			return true;
		else
			return false;		
	}		

	public void askForAuthentication(Media media) throws ObjectIOException{
		// Always throws, so any caller that asks for authentication gets an ObjectIOException.
		throw new ObjectIOException("The OT doesn't authenticate");
	}
	
	public BusinessObject createAndRegister(Media media, DirectoryNode prnt, Class klas) throws ObjectIOException {
		// The object is registered under the given parent on the given media before it is
		// returned; a registration failure propagates as ObjectIOException.
		BusinessObject obj = ObjectFactory.getFactory().create(klas);
		ObjectManager.getObjectManager().recursiveRegister(media, prnt, obj);
		return obj;
	}
	
	public void alertUser(Exception e) {
		try {
			// The dialog runs later on the event thread while this thread polls its finished flag
			// every 500 ms. The method returns early once the auto saver is no longer active, and
			// after the dialog finishes it waits a further 5 seconds.
			AlertUser alert = new AlertUser(e);
			SwingUtilities.invokeLater(alert);
			while(alert.finished == false) {
				if (AutoSaver.isActive() == false) {
					return;
				}
				System.out.println("AlertUser: sleeping...");
				Thread.currentThread().sleep(500);
			}

			Thread.currentThread().sleep(5000);
		} catch(InterruptedException exc) {
			// An interrupt ends the wait and is only printed.
			exc.printStackTrace();
		}
	}
	
	public boolean isUserLevel(Class klas) {
		// Every non-null class except DirectoryNode counts as user level.
		if (klas != null && klas != DirectoryNode.class )
			return true;
		else
			return false;
	}			  
	
	//
	// Registers the persistence configuration of each persistent class
	//
	public void initPersistenceObjInfo() {
		
		// Each entry pairs a persistent class with its column names, its table list, a short tag
		// and a number, and is stored under its own key, so a later entry with the same key would
		// replace an earlier one.
		ObjConfigPersistence queuePers = new ObjConfigPersistence
		(org.renvivel.ohs.dfs.Queue.class, 
			new String[] {"sch_id", "user_id", "item_name", "item_description", "item_start", "item_duration", "tel_code" },							   
			  "schedules", 
				"queue",
				8);
		objCfgPersistence.put(queuePers.key, queuePers);

		ObjConfigPersistence csPers = new ObjConfigPersistence
		(org.renvivel.ohs.dfs.ConstraintSet.class, 
		  new String[] {"cs_id", "item_name", "airmass", "moon_distance", "seeing"}, 
		  "constraint_sets", 
			"cs",
			4);
		objCfgPersistence.put(csPers.key, csPers);

		ObjConfigPersistence tPers = new ObjConfigPersistence
		(org.renvivel.ohs.dfs.Target.class, 
		  new String[] {"tp_id", "item_name", "ra", "dec", "equinox", "epoch",}, 
		  "target_packages", 
		  "tp",
		  6);
		objCfgPersistence.put(tPers.key, tPers);

		// Columns are qualified by table name because this entry spans three tables that each have
		// an item_name column.
		ObjConfigPersistence obPers = new ObjConfigPersistence
		(org.renvivel.ohs.dfs.ObservationBlock.class, 
		  new String[] {"obs_blocks.ob_id", "obs_blocks.item_name", "status", "target_packages.item_name", "obs_descriptions.item_name"}, 
		  "obs_blocks, target_packages, obs_descriptions",  
		  "ob",
		  3);
		objCfgPersistence.put(obPers.key, obPers);

		ObjConfigPersistence calbPers = new ObjConfigPersistence
		(org.renvivel.ohs.dfs.CalibrationBlock.class, 
		  new String[] {"obs_blocks.ob_id", "obs_blocks.item_name", "status", "obs_descriptions.item_name"}, 
		  "obs_blocks, obs_descriptions", 
		  "cb",
		  7);	  
		objCfgPersistence.put(calbPers.key, calbPers);

		ObjConfigPersistence odPers = new ObjConfigPersistence
		(org.renvivel.ohs.dfs.ObservationDescription.class, 
		  new String[] {"od_id", "item_name", "instrument"}, 
		  "obs_descriptions", 
		  "od",
		  2);
		objCfgPersistence.put(odPers.key, odPers);

		ObjConfigPersistence orPers = new ObjConfigPersistence
		(org.renvivel.ohs.dfs.ObservingRun.class, 
		  new String[] {"obs_runs.id", "obs_programmes.title"}, 
		  "obs_runs, sched_rep, obs_programmes, eso_users, proposed",  
		  "or",
		  5);
		objCfgPersistence.put(orPers.key, orPers);

		// Directory nodes get no columns and an empty table list.
		ObjConfigPersistence diPers = new ObjConfigPersistence
		(DirectoryNode.class, 
			new String[] {},							   
			  "", 
				"dir",
				0);
		objCfgPersistence.put(diPers.key, diPers);
	

	}
	
	//
	// Shows the error on the event thread and flags when it is done
	//	
	static public class AlertUser implements Runnable {
			/**
			 * Set by run on the event thread once the error announcement returns, and polled by
			 * alertUser on the calling thread.
			 */
			private Exception exc_;
			public boolean finished;
			public AlertUser(Exception e) {
				exc_ = e;
				finished = false;
			}
			
			public void run() {
				ErrorMessages.announceIOError(null,exc_);
				finished = true;
			}
			
	}
	
		

}
