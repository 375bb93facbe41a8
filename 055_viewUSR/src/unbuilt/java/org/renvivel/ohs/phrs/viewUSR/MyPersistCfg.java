package org.renvivel.ohs.phrs.viewUSR;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.DefaultPersistConfig;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.utilities.ObjectIOException;

/** This class is used by the GUI programs for configuring persistent objects.
 * In principle a new 'ClassName'Persistence will be instantiated for each
 * new class to be managed.
 * In the DFS, the configuration of persistent objects depends on their type.
 * (e.g. Files, Tar files, Databases tables, containers, ...)
 * This class uses the generic Config class for setting the information.
 */
public class MyPersistCfg extends DefaultPersistConfig {

  private static Category stdlog_ = Category.getInstance(
    MyPersistCfg.class.getName());

  /** Return an array of preferred column order and previous column width
   * properties as saved in <TT>AppConfig</TT> for the given class.
   *
   * @return String[] containing the column properties for this folder,
   * as returned by <TT>AppConfig</TT>.
   */
  public String[] folderColumnProperties(Class clazz) {
    // This only delegates, so the column layout is whatever the shared AppConfig holds at call
    // time. readCfgs must have installed it first.
    return AppConfig.getAppConfig().folderColumnProperties(clazz);
  }

  /** Requests user to enter authentication information for a given media,
   * so it can be accessed.
   * A media is an external device onto which objects are permanently stored.
   * ViewUSR does not authenticate, so this always fails.
   *
   * @param media The media for which the authentication request is being made.
   *
   * @exception ObjectIOException Always thrown.
   */
  public void askForAuthentication(Media media) 
      	    throws ObjectIOException {
    // Any storage access that needs credentials ends here, because no login dialog is ever shown.
    throw new ObjectIOException("ViewUSR doesn't authenticate");
  }

  /** Sets meta data regarding object persistency info for each class.
   *
   * <P>To provide different arrays of filtering properties replace the
   * <TT>String[0]</TT> parameters in the <TT>ObjConfigPersistence</TT> constructor
   * with a <TT>String[]</TT> filled with the preferred String property names.
   */
  public void initPersistenceObjInfo() {
    Config.ObjConfigPersistence config;

    // The trailing integers 1, 2 and 3 are distinct per class. The empty filter arrays and empty
    // strings leave those settings unset.
    config = new Config.ObjConfigPersistence(
		        EsoUser.class,
			new String[0], "", "", 1);
    // The key comes from the config object itself, so registering a second config for the same
    // class replaces the earlier entry instead of adding one.
    objCfgPersistence.put(config.key, config);

    config = new Config.ObjConfigPersistence(
		        OpcReferee.class,
			new String[0], "", "", 2);
    objCfgPersistence.put(config.key, config);
				
    config = new Config.ObjConfigPersistence(
		        Cycle.class,
			new String[0], "", "", 3);
    objCfgPersistence.put(config.key, config);
  }

}
