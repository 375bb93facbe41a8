package org.renvivel.ohs.ot;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.AutoSaver;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * Configuration socket to get persistence-specific info in the OT.
 *
 */
public class MyPersistCfg extends Config
{
    protected static Category stdlog_ = Category.getInstance(MyPersistCfg.class);

    /**
     * Return the list of columns to put in each summary row table.
     *
     */
    public String[] folderColumnProperties(Class c)
    {
        return AppConfig.getAppConfig().folderColumnProperties(c);
    }

    public String getDbUserName()
    {
        return AppConfig.getAppConfig().getDbUserName();
    }
    public String getDbPassword()
    {
        return AppConfig.getAppConfig().getDbPassword();
    }
    public String getUrl(String dbName)
    {
        return AppConfig.getAppConfig().getUrl(dbName);
    }
    public  String getDbName(String dbName)
    {
        return AppConfig.getAppConfig().getDbName(dbName);
    }


    /**
     * @param modeId
     * @return true if the mode id is the operations id
     */
    public boolean isOperationsModeId(int modeId)
    {
        // The OT has no concept of operations mode - always true. 
        return true;
    }

    /**
     * @param modeId
     * @return true if the mode id is the engineering id
     */
    public boolean isEngineeringModeId(int modeId)
    {
        // The OT has no concept of engineering mode - always false. 
        return false;
    }

    /**
     * @param modeId
     * @return true if the mode id is the visitor id
     */
    public boolean isVisitorModeId(int modeId)
    {
        // The OT has no concept of visitor mode - always false. 
        return false;
    }

    
    /**
     * @return true if the mode id is the standalone clone id
     */
    public boolean isCloneModeId()
    {
        // The OT has no concept of clone mode - always false. 
        return false;
    }

    /**
     * @param modeId
     * @return true if the mode id is the standard id
     */
    public boolean isStandardModeId(int modeId)
    {
        // The OT has no concept of standard mode - always false. 
        return false;
    }
    
	public boolean isSuperUser()
	{
		// User 0 is treated as the super user.
		if(getUserName() == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
    
	/**
	 * Deliberately empty: new objects need no extra initialisation in the OT.
	 */
	public void initBusObj(
		Media persitentDevice, 
		DirectoryNode parentNode,
		BusinessObject obj)
		throws ObjectIOException
	{
		// do nothing
	}

    public void askForAuthentication(Media persitentDevice)
            throws ObjectIOException
    {
        // no authentication ever in the OT.
        throw new ObjectIOException("The OT doesn't authenticate");

    }

    /**
     * Creates an empty object of the given type and registers it and its children under
     * parentNode.
     */
    public BusinessObject createAndRegister(
        Media objSpace,
        DirectoryNode parentNode,
        Class typeOfObj)
        throws ObjectIOException
    {
        BusinessObject busObj = ObjectFactory.getFactory().create(typeOfObj);

        ObjectManager om = ObjectManager.getObjectManager();

        // store the new obj in registry
        om.recursiveRegister(objSpace, parentNode, busObj);

        return busObj;
    }


    public void alertUser(Exception exc){
        // Shows the error on the Swing thread and, while the auto-saver runs, blocks until the
        // user has closed it, so saves do not pile up further alerts.
        try{
            AlertUser alertUser = new AlertUser(exc);
            SwingUtilities.invokeLater(alertUser);
            // finished is set from the event thread without synchronisation; the loop polls every
            // 500 ms.
            while(!alertUser.finished){
                if(AutoSaver.isActive()){
                stdlog_.info("ot.MyPersistCfg:  AlertUser: sleeping...");
                 Thread.currentThread().sleep(500);
                }
                else{
                    // Without an active auto-saver the caller is not held back.
                    return;
                }
            }
            // After the dialog closes, waits another 5 s before returning.
            Thread.currentThread().sleep(5000);
        }
        catch(InterruptedException exc1){
            stdlog_.error(exc1);
        }
    }

    /**
    *  Directory nodes are not user-level objects; every other
    *  non-null type is.
    */
    public boolean isUserLevel(Class userType)
    {
        if ( userType!=null && userType!=DirectoryNode.class )
            return true;
        else
            return false;
    }

 // Specify the persistence information for each business object type handled by Config
    public void initPersistenceObjInfo()
    {
        // Each entry gives class, summary columns, SQL table list, key prefix and a type number;
        // the number is presumably what uniqueToTableId decodes.
        ObjConfigPersistence objCfg = new ObjConfigPersistence(
            Queue.class,
            new String[] {"sch_id", "item_name"},
            "schedules",
            "queue",
            8);
        objCfgPersistence.put(objCfg.key, objCfg);


        objCfg = new ObjConfigPersistence(
            ConstraintSet.class,
            new String[] {"cs_id", "item_name", "airmass", "moon_distance", "seeing"},
            "constraint_sets",
            "cs",
            4);
        objCfgPersistence.put(objCfg.key, objCfg);

        objCfg = new ObjConfigPersistence(
            Target.class,
            new String[] {"tp_id", "item_name", "ra", "dec", "equinox", "epoch"},
            "target_packages",
            "tp",
            6);
        objCfgPersistence.put(objCfg.key, objCfg);

        // Columns are table-qualified because this entry spans a join of three tables.
        objCfg = new ObjConfigPersistence(
            ObservationBlock.class,
            new String[] {"obs_blocks.ob_id", "obs_blocks.item_name", "status","target_packages.item_name","obs_descriptions.item_name"},
            "obs_blocks, target_packages, obs_descriptions",
            "ob",
            3);
        objCfgPersistence.put(objCfg.key, objCfg);
        
        objCfg = new ObjConfigPersistence(
                CalibrationBlock.class,
                new String[] {"obs_blocks.ob_id", "obs_blocks.item_name", "status","obs_descriptions.item_name"},
                "obs_blocks, obs_descriptions",
                "cb",
                7);
            objCfgPersistence.put(objCfg.key, objCfg);

        objCfg = new ObjConfigPersistence(
            ObservationDescription.class,
            new String[] {"od_id", "item_name","instrument"},
            "obs_descriptions",
            "od",
            2);
        objCfgPersistence.put(objCfg.key, objCfg);
        
        objCfg = new ObjConfigPersistence(
                ObservingRun.class,
                new String[] {"obs_runs.id","obs_programmes.title"},
                "obs_runs, sched_rep, obs_programmes, eso_users, proposed",
                "or",
                5
            );
            objCfgPersistence.put(objCfg.key, objCfg);
            
            objCfg = new ObjConfigPersistence(
                    DirectoryNode.class,
                    new String[] {},
                    "",
                    "dir",
                    0);
                objCfgPersistence.put(objCfg.key, objCfg);

            // Masks reuse type number 8, the same as Queue.
            objCfg = new ObjConfigPersistence(
                    Mask.class,
                    new String[] {"masks.ob_id", "masks.ts_index",
                    		"masks.param_index", "masks.mask_naid",
                    		"masks.mask_id", "masks.mask_slot_num"},
                    "masks",
                    "msk",
                    8);
                objCfgPersistence.put(objCfg.key, objCfg);
    }

    /**
     * The period from which item versioning starts, 0 while IP versioning is off.
     */
    public int getStartPeriodForIPVersioning() {
        int rc = 0;
        if (AppConfig.getAppConfig().isIPVersioningEnabled()) {
            rc = AppConfig.getAppConfig().getIPVersionStartPeriod();
        }
        return rc;
    }

/**
 * Runnable run with SwingUtilities.invokeLater; finished signals the waiting thread that the
 * dialog was dismissed.
 */
public static class AlertUser implements Runnable{
    private Exception exc_;
    public boolean finished;

    public AlertUser(Exception exc){
        exc_=exc;
        finished =false;
    }

    public void run(){
        ErrorMessages.announceIOError(null, exc_);
        finished=true;
    }
}


}
