/*
 * Supplies fixed settings to the Config base class: empty database credentials, URL and version,
 * operations mode for every id, and no authentication. initPersistenceObjInfo fills the inherited
 * objCfgPersistence table with one ObjConfigPersistence entry per business-object class, naming
 * its columns and tables. createAndRegister builds an object through ObjectFactory and registers
 * it with the ObjectManager under a parent node. alertUser posts an error dialog to the Swing
 * event thread through the nested AlertUser runnable. It then polls that runnable's finished flag
 * while AutoSaver stays active.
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

public class MyPersistCfg extends Config {

	public String getVersion() {
		String retVal = "";
		return retVal;
	}
	public String[] folderColumnProperties(Class cls) {
		String retVal []= {};
		return retVal;
	}

	public String getDbUserName() {
		String retVal = "";
		return retVal;
	}
	public String getDbPassword() {
		String retVal = "";
		return retVal;
	}
	public String getUrl(String database) {
		String retVal = "";
		return retVal;
	}
	public String getDbName(String database) {
		String retVal = "";
		return retVal;
	}
	/**
	 * Every id counts as operations mode, while the engineering, visitor and standard checks below
	 * return false for every id.
	 */
	public   boolean isOperationsModeId(int id) {
		boolean retVal = true;
		return retVal;
	}
	public   boolean isEngineeringModeId(int id) {
		boolean retVal = false;
		return retVal;
	}
	public   boolean isVisitorModeId(int id) {
		boolean retVal = false;
		return retVal;
	}
	public   boolean isStandardModeId(int id) {
		boolean retVal=false;
		return retVal;
	}

	public boolean isCloneModeId() {
		boolean retVal=false;
		return retVal;
	}

	public int getStartPeriodForIPVersioning() {
		int retVal=0;
		return retVal;
	}

	public String getOHTool() {
		return "OT v2";
	}

	/**
	 * True only when getUserName() returns 0; any other value yields false.
	 */
	public boolean isSuperUser() {
		boolean retVal = false;
		if (getUserName() == 0) {
			retVal = true;
		}
		return retVal;
	}

	public void initBusObj(Media media, DirectoryNode parent, BusinessObject busObj ) throws ObjectIOException  {
	}

	/**
	 * Always throws, so callers get an ObjectIOException instead of a login step.
	 */
	public void askForAuthentication(Media media) throws ObjectIOException {
		throw new ObjectIOException("The OT doesn't authenticate");
	}

    /**
     * Registration happens before the return, so callers receive an object already registered
     * under parent on the given media.
     */
    public BusinessObject createAndRegister(Media media, DirectoryNode parent, Class cls) 
		throws org.renvivel.ohs.core.utilities.ObjectIOException {

        BusinessObject busObj = ObjectFactory.getFactory().create(cls);
		ObjectManager.getObjectManager().recursiveRegister(media, parent, busObj );
		return busObj; 
    }

	/**
	 * Blocks the caller. The dialog runs later on the Swing event thread, and the loop checks
	 * every 500 ms whether AlertUser.run has set finished. If AutoSaver becomes inactive while
	 * waiting, the method returns at once; otherwise it pauses a further 5 seconds after the
	 * message. An interrupt only prints the stack trace and ends the wait.
	 */
	public void alertUser(Exception ex) {
		try {
			AlertUser am = new AlertUser(ex);
			SwingUtilities.invokeLater(am);
			while (!am.finished) {
				if (!AutoSaver.isActive()) {
					return;
				}
				System.out.println("AlertUser: sleeping...");
				Thread.currentThread().sleep(500);
			}
			Thread.currentThread().sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True for any non-null class other than DirectoryNode. For example, ObsProgramme.class gives
	 * true, while null and DirectoryNode.class give false.
	 */
	public boolean isUserLevel(Class cls) {
		boolean retVal = false;
		if (cls != null &&
			cls != DirectoryNode.class) {
			retVal = true;
		}
		return retVal;
	}

	/**
	 * finished starts false and becomes true only after ErrorMessages.announceIOError returns,
	 * which is the signal alertUser waits for.
	 */
	public static class AlertUser  implements Runnable {
		private Exception exc_;
		public boolean finished;
		public  AlertUser(Exception exc) {
			exc_ = exc;
			finished = false;
		}
		public void run() {
			ErrorMessages.announceIOError(null, exc_);
			finished = true;
		}
	}

	/**
	 * Each block builds an ObjConfigPersistence from a class, its column names, the table list, a
	 * short tag and a number, then stores it under cfg.key. Because cfg is reused, each put must
	 * come before the next assignment.
	 */
	public void initPersistenceObjInfo() {
		// add some object persistence information

		Config.ObjConfigPersistence cfg;

		cfg = new Config.ObjConfigPersistence(
				org.renvivel.ohs.dfs.Queue.class,
				new String[] {"sch_id", "user_id", "item_name",
							  "item_description", "item_start", "item_duration",
							  "tel_code"},
				"schedules",
				"queue",
				8);
		objCfgPersistence.put(cfg.key, cfg);

		cfg = new Config.ObjConfigPersistence(
				org.renvivel.ohs.dfs.ConstraintSet.class,
				new String[] {"cs_id", "item_name", "airmass",
							  "moon_distance", "seeing"},
				"constraint_sets", "cs",
				4);
		objCfgPersistence.put(cfg.key, cfg);
		
		cfg = new Config.ObjConfigPersistence(
				org.renvivel.ohs.dfs.Target.class,
				new String[] {"tp_id", "item_name","ra",
							  "dec", "equinox", "epoch"},
				"target_packages",
				"tp",
				6);
		objCfgPersistence.put(cfg.key, cfg);
		
		// Column names carry table prefixes because several tables are listed together and more
		// than one of them has an item_name column.
		cfg = new Config.ObjConfigPersistence(
				org.renvivel.ohs.dfs.ObservationBlock.class,
				new String[] {"obs_blocks.ob_id", "obs_blocks.item_name", "status",
							  "target_packages.item_name", "obs_descriptions.item_name" },
				"obs_blocks, target_packages, obs_descriptions",
				"ob",
				3);
		objCfgPersistence.put(cfg.key, cfg);
		
		cfg = new Config.ObjConfigPersistence(
				org.renvivel.ohs.dfs.CalibrationBlock.class,
				new String[] {"obs_blocks.ob_id", "obs_blocks.item_name", "status",
							  "obs_descriptions.item_name" },
				"obs_blocks, obs_descriptions",
				"cb",
				7);
		objCfgPersistence.put(cfg.key, cfg);
		
		cfg = new Config.ObjConfigPersistence(
				org.renvivel.ohs.dfs.ObservationDescription.class,
				new String[] {"od_id", "item_name","instrument" },
				"obs_descriptions",
				"od",
				2);
		objCfgPersistence.put(cfg.key, cfg);
		
		cfg = new Config.ObjConfigPersistence(
				org.renvivel.ohs.dfs.ObservingRun.class,
				new String[] {"obs_runs.id", "obs_programmes.title"},
				"obs_runs, sched_rep, obs_programmes, eso_users, proposed",
				"or",
				5);
		objCfgPersistence.put(cfg.key, cfg);

		cfg = new Config.ObjConfigPersistence(
				DirectoryNode.class,
				new String[] {},
				"",
				"dir",
				0);
		objCfgPersistence.put(cfg.key, cfg);

		cfg = new Config.ObjConfigPersistence(
				org.renvivel.ohs.dfs.Mask.class,
				new String[] {"masks.ob_id", "masks.ts_index", "masks.param_index",
								"masks.mask_naid", "masks.mask_id",
								 "masks.mask_slot_num"},
				"masks",
				"msk",
				8);
		objCfgPersistence.put(cfg.key, cfg);

		// The first entry is an SQL expression rather than a plain column: it forms runid from
		// proposalID followed by run_desc in parentheses.
		cfg = new Config.ObjConfigPersistence(
				org.renvivel.ohs.dfs.PanelObsRun.class,
				new String[] {"runid = proposalID+'('+run_desc+')'", 
								  "grade", "rank",
								  "assigned_time",
								  "sigma", "obs_mode", 
								  "av_grade", "av_nights", "tel_code",
								  "inst_code", "requested_time",
								  "month", "moon", "seeing",
								  "sky_transparency",
								  "title", "surname_dl",},
				"obs_runs, obs_programmes, referee_avg, eso_users, proposed",
				"obs_run",
				10);
		objCfgPersistence.put(cfg.key, cfg);
	}
}
