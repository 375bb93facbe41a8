/*
 * Provides the app server's persistence settings. Database credentials, URLs, names, folder
 * columns and VMOB check-in rules are read from the AppConfig singleton on each call, while clone
 * mode, authentication and user-level checks are answered locally. initPersistenceObjInfo fills
 * the inherited objCfgPersistence map with one table mapping per stored type, which the rest of
 * the persistence layer can look up by key.
 */
package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;

/**
 * 
 * - Server Side DataBase Configuration File for the Phase 1 Service. Each time
 * a query is made for an Observation Block, the linked targets, and
 * configuration sets are revolled on a 1 - 1 basis.
 * 
 */
public class MyPersistCfg extends Config {

	private static Logger stdlog_ = Logger.getLogger(MyPersistCfg.class);

	@Override
	public String[] folderColumnProperties(Class objType) {

		return AppConfig.getAppConfig().folderColumnProperties(objType);
	}

	@Override
	public String getDbUserName() {

		return AppConfig.getAppConfig().getDbUserName();
	}

	@Override
	public String getDbPassword() {

		return AppConfig.getAppConfig().getDbPassword();
	}

	@Override
	public String getUrl(String key) {

		return AppConfig.getAppConfig().getUrl(key);
	}

	@Override
	public String getDbName(String key) {

		return AppConfig.getAppConfig().getDbName(key);
	}

	@Override
	public boolean isCloneModeId() {

		return false;
	}

	/**
	 * Yields 0 whenever IP versioning is disabled; only when it is enabled does the configured
	 * start period from AppConfig come back.
	 */
	@Override
	public int getStartPeriodForIPVersioning() {
		int rc = 0;

		if (AppConfig.getAppConfig().isIPVersioningEnabled()) {

			rc = AppConfig.getAppConfig().getIPVersionStartPeriod();
		}

		return rc;
	}

	/**
	 * Every call fails with the unchecked IllegalArgumentException, so the declared
	 * ObjectIOException is never raised here and callers see a runtime error instead.
	 */
	@Override
	public void askForAuthentication(Media device) throws ObjectIOException {
		throw new IllegalArgumentException("Not Needed for AppServer");
	}

	@Override
	public boolean isVMOBCheckinAllowed(String inst) {
		return AppConfig.getAppConfig().canCheckInVMOBs(inst);
	}

	/**
	 * A class counts as user level unless it is null, Folder or DirectoryNode; for example
	 * Target.class gives true and Folder.class gives false.
	 */
	@Override
	public boolean isUserLevel(Class cls) {
		return cls != null && cls != Folder.class
				&& cls != DirectoryNode.class;
	}

	/**
	 * Each mapping pairs a stored class with its column list, its table or comma-separated table
	 * list, a short prefix and an integer. It is stored under ocp.key, so registering a second
	 * mapping with the same key would replace the first.
	 */
	@Override
	public void initPersistenceObjInfo() {

		ObjConfigPersistence ocp = new ObjConfigPersistence(ConstraintSet.class,
				new String[] { "cs_id", "item_name", "airmass",
						"moon_distance", "seeing" },
				"constraint_sets", "cs", 4);

		objCfgPersistence.put(ocp.key, ocp);

		ocp = new ObjConfigPersistence(Target.class, new String[] {
				"tp_id", "item_name", "ra", "dec", "equinox", "epoch" },
				"target_packages", "tp", 6);

		objCfgPersistence.put(ocp.key, ocp);
		// Several tables appear in the from list here, so most columns are prefixed with their
		// table name; status is left unqualified.
		ocp = new ObjConfigPersistence(ObservationBlock.class, new String[] {
				"obs_blocks.ob_id", "obs_blocks.item_name", "status",
				"target_packages.item_name", "obs_descriptions.item_name" },
				"obs_blocks, target_packages, obs_descriptions", "ob", 3);

		objCfgPersistence.put(ocp.key, ocp);
		ocp = new ObjConfigPersistence(CalibrationBlock.class, new String[] {
				"obs_blocks.ob_id", "obs_blocks.item_name", "status",
				"obs_descriptions.item_name" },
				"obs_blocks, obs_descriptions", "cb", 7);

		objCfgPersistence.put(ocp.key, ocp);

		ocp = new ObjConfigPersistence(ObservationDescription.class,
				new String[] { "od_id", "item_name", "instrument" },
				"obs_descriptions", "od", 2);

		objCfgPersistence.put(ocp.key, ocp);
		ocp = new ObjConfigPersistence(
				ObservingRun.class, new String[] { "obs_runs.id",
						"obs_programmes.period", "obs_programmes.title" },
				"obs_runs, sched_rep, obs_programmes, eso_users, proposed",
				"or", 5);

		objCfgPersistence.put(ocp.key, ocp);

		// Folder and DirectoryNode register no columns and an empty table string, matching their
		// exclusion in isUserLevel.
		ocp = new ObjConfigPersistence(Folder.class, new String[] {}, "",
				"sum", 1);
		objCfgPersistence.put(ocp.key, ocp);
		ocp = new ObjConfigPersistence(DirectoryNode.class,
				new String[] {}, "", "dir", 0);
		objCfgPersistence.put(ocp.key, ocp);
		ocp = new ObjConfigPersistence(Mask.class,
				new String[] { "masks.ob_id", "masks.ts_index",
						"masks.param_index", "masks.mask_naid", "masks.mask_id",
						"masks.mask_slot_num" }, "masks", "msk", 8);
		objCfgPersistence.put(ocp.key, ocp);
	}

} // end class MyPersistCfg
