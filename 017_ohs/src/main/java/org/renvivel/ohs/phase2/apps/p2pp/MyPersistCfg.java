/*
 * Supplies the persistence framework's configuration. Most settings are passed straight through to
 * the AppConfig singleton, clone mode comes from MainWindow and authentication goes to P2PP. It
 * also creates and registers new business objects, setting a run or an instrument on local ones
 * from their enclosing folder. It fills objCfgPersistence with the table and column mapping of
 * each persisted class. alertUser posts an error dialog to the Swing event thread, then polls
 * until the user acknowledges it or auto-saving stops.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.AutoSaver;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;

/** Implements methods to get configuration settings used by the
 * persistence framework.
 */


public class MyPersistCfg extends Config {

    
    private static Logger stdlog_ = Logger.getLogger(MyPersistCfg.class);

    public String[] folderColumnProperties(Class classToConsiderFCP)  {

	return AppConfig.getAppConfig().folderColumnProperties(classToConsiderFCP);
    }

    public String getDbUserName()  {
	
	return AppConfig.getAppConfig().getDbUserName();
    }

    public String getDbPassword(){
	
	return AppConfig.getAppConfig().getDbPassword();

    }

    public String getUrl(String instCode) {
	return AppConfig.getAppConfig().getUrl(instCode);
    }


    public String getDbName(String instCode) {
	return AppConfig.getAppConfig().getDbName(instCode);
    }

    public boolean isOperationsModeId(int modeId){

	return AppConfig.getAppConfig().isOperationsModeId(modeId);
    }


    public boolean isEngineeringModeId(int modeId){
	
	return AppConfig.getAppConfig().isEngineeringModeId(modeId);
    }

    public boolean isVisitorModeId(int modeId){
	
	return AppConfig.getAppConfig().isVisitorModeId(modeId);
    }

    public boolean isStandardModeId(int modeId){
	
	return AppConfig.getAppConfig().isStandardModeId(modeId);
    }

    public boolean isCloneModeId(){
	return MainWindow.isCloneSelected();
    }



    /**
     * Returns the period from AppConfig only while IP versioning is enabled.
     */
    public int getStartPeriodForIPVersioning()
    {

	// 0 when IP versioning is disabled
	int startPeriod = 0;

	if (AppConfig.getAppConfig().isIPVersioningEnabled())
	    {
		startPeriod = AppConfig.getAppConfig().getIPVersionStartPeriod();
	    }

	return startPeriod;
    }


    public void askForAuthentication(Media media) throws ObjectIOException {
	P2PP.askForAuthentication(media);

    }


    /**
       Whether VMOBs may be checked in for the given observing mode.

       @param modeName
        taken as input from the
       observation block
       @return Boolean
       that determines whether check-in is allowed
    */
     public boolean isVMOBCheckinAllowed(String modeName)
       {
	 return AppConfig.getAppConfig().canCheckInVMOBs(modeName);
       }
    

    /**
     *  Creates and registers a new business object; local objects
     *  get their instrument info attached first.
     */

     public BusinessObject createAndRegister(Media m, DirectoryNode dir, Class c)
 	throws ObjectIOException
     {
 	BusinessObject res = null;
 	ObjectFactory fact = ObjectFactory.getFactory(); 
 	res = fact.create(c);
 	Persistence pers = Persistence.getInstance();
	
 	// Only LOCAL objects are initialised, and always before register, so they are registered with
 	// their run or instrument already set.
 	if (m.equals(Media.LOCAL))
 	    {
 		this.initBusObj(m,dir,res);
 	    }
 	pers.register(m,dir,res);

 	return res;
     }

    

     /**
      * Resolves the Folder for parentDir through FolderFactory. A calibration block gets the
      * folder's observing run, and an observation description gets the instrument name and
      * version. Other classes are left unchanged.
      */
     public void initBusObj(Media m, DirectoryNode parentDir, BusinessObject obj)
 	throws ObjectIOException
     {
	 
	stdlog_.info("p2pp.MyPersistCfg: Init BUS OBJ called");

	Folder folder = FolderFactory.getFolder(m,parentDir);
 	if (obj instanceof CalibrationBlock)
 	    {
		((CalibrationBlock) obj).setObsRun(folder.findObsRun());
 	    }

 	else if (obj instanceof ObservationDescription)
 	    {
 		ObservationDescription od = (ObservationDescription) obj;
		// Instrument is chosen by the run's instrument code and IP version; without its package
		// the description cannot be made.
		Instrument ip = InstrumentList.getInstance().getInstrument(folder.findObsRun().getInstCode(),folder.findObsRun().getIPVersion()); 
		if (ip == null)
		    throw new ObjectIOException("Instrument Package " + folder.findObsRun().getInstCode() + " version " + folder.findObsRun().getIPVersion() + " is not installed");
 		od.setInstrument(ip.getInstrumentName(),ip.getVersionNumber()); 
 	    }

     }

  /**
   * Blocks the calling thread, so it must not run on the Swing event thread: the dialog is queued
   * there and could never set finished.
   */
  public void alertUser(final Exception excep) {

	    try {
		// invokeLater only queues the dialog. The loop below checks finished every 500 ms.
		AlertUser altUser = new AlertUser(excep);
		SwingUtilities.invokeLater(altUser);

		// wait for the user to acknowledge, unless auto-saving stopped
		while (!altUser.finished) {
                
		    // Gives up waiting as soon as AutoSaver is no longer active, even if the dialog is
		    // still open.
		    if (!AutoSaver.isActive()) return;    

                    stdlog_.info("p2pp.MyPersistCfg: AlertUser: sleeping...");
                    Thread.sleep(500);
                }

		// After acknowledgement the caller waits a further 5000 ms before returning. An interrupt
		// during any sleep is logged and ends the wait.
		Thread.sleep(5000);

	    }catch(InterruptedException ex){
		stdlog_.error(ex);
	    } 

	}





    /**
       Folders and directory nodes are not user-level objects.
     */
    public boolean isUserLevel(Class cl)
    {
	// A null class counts as not user-level.
	return cl != null
	    && cl != Folder.class
	    && cl != DirectoryNode.class;
    }


     /** Initialise the persistence object cfg info
	 for each persisted class.
     */
    public void initPersistenceObjInfo()
    {
  	// Each entry gives the class, its columns, its tables, a short prefix and an integer. Entries
  	// are stored under tmpCfg.key. The nine entries use the integers 0 through 8 once each.
  	Config.ObjConfigPersistence tmpCfg = new Config.ObjConfigPersistence(org.renvivel.ohs.dfs.ConstraintSet.class,
									     new String[]{"cs_id","item_name",
											      "airmass",
											      "moon_distance","seeing"},
									     "constraint_sets", 
									     "cs", 
									     4);
	objCfgPersistence.put(tmpCfg.key,tmpCfg);

  	tmpCfg = new Config.ObjConfigPersistence(org.renvivel.ohs.dfs.Target.class,
						 new String[]{"tp_id","item_name", 
								  "ra","dec", "equinox","epoch"},
						 "target_packages", 
						 "tp", 
						 6);
	objCfgPersistence.put(tmpCfg.key,tmpCfg);

	// Observation and calibration blocks both read obs_blocks joined with other tables, so their
	// columns are qualified by table name.
	tmpCfg = new Config.ObjConfigPersistence(org.renvivel.ohs.dfs.ObservationBlock.class,
						 new String[]{"obs_blocks.ob_id","obs_blocks.item_name", "status",  
								  "target_packages.item_name",
								  "obs_descriptions.item_name"},
						 "obs_blocks, target_packages, obs_descriptions", 
						 "ob", 
						 3);
	objCfgPersistence.put(tmpCfg.key,tmpCfg);


	tmpCfg = new Config.ObjConfigPersistence( CalibrationBlock.class,
						 new String[]{"obs_blocks.ob_id","obs_blocks.item_name","status",  
								  "obs_descriptions.item_name"},
						 "obs_blocks, obs_descriptions", 
						 "cb", 
						 7);
	objCfgPersistence.put(tmpCfg.key,tmpCfg);
	
	tmpCfg = new Config.ObjConfigPersistence(ObservationDescription.class,
						 new String[]{"od_id","item_name","instrument"},
						 "obs_descriptions", 
						 "od", 2);
	objCfgPersistence.put(tmpCfg.key,tmpCfg);



  	tmpCfg = new Config.ObjConfigPersistence(org.renvivel.ohs.dfs.ObservingRun.class,
						 new String[]{"obs_runs.id",
							      "obs_programmes.period","obs_programmes.title"
						 },
						 "obs_runs, sched_rep, obs_programmes, eso_users, proposed",
						 "or",
						 5);
	objCfgPersistence.put(tmpCfg.key,tmpCfg);

	// Folder and DirectoryNode are registered with no columns and an empty table string.
	tmpCfg = new Config.ObjConfigPersistence(Folder.class,
						 new String[]{},  
						 "", 
						 "sum", 
						 1);
	objCfgPersistence.put(tmpCfg.key,tmpCfg);


	tmpCfg = new Config.ObjConfigPersistence(DirectoryNode.class,
						 new String[]{},  
						 "", 
						 "dir", 
						 0);
	objCfgPersistence.put(tmpCfg.key,tmpCfg);

	tmpCfg = new Config.ObjConfigPersistence(org.renvivel.ohs.dfs.Mask.class,
						 new String[]{"masks.ob_id","masks.ts_index","masks.param_index","masks.mask_naid","masks.mask_id","masks.mask_slot_num"},
						 "masks", 
						 "msk", 
						 8);
	objCfgPersistence.put(tmpCfg.key,tmpCfg);


      
    }

    /**
     * Event-thread task that shows the error and then raises finished for the waiting alertUser
     * loop.
     */
    public static class AlertUser implements Runnable
    {
        private Exception exc_;

       /**
        * Set only by run, after announceIOError returns, and read by alertUser's polling loop.
        */
       public  boolean finished;

        public AlertUser(Exception e)
        {

            exc_ = e;
            finished = false;
        }

        public void run()
        {
            ErrorMessages.announceIOError(null,exc_);
            finished = true;
        }

    }


}
