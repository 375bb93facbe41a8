package org.renvivel.ohs.persistence;

import org.renvivel.ohs.core.utilities.Encrypt;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CommentCard;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.OpcPanel;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.PanelObsRun;
import org.renvivel.ohs.dfs.Phase1Target;
import org.renvivel.ohs.dfs.ProposalSummaryDBFields;
import org.renvivel.ohs.dfs.ReportCard;
import org.renvivel.ohs.dfs.SchedRun;

/**
 * Configuration for the database
 */
public class PhrsPersistCfg extends DefaultPersistConfig {

  static final private String rcsid = "$Id: PhrsPersistCfg.java,v 1.2 2005/06/02 13:17:20 devuser Exp $";

  /**
   * get the version of this component
   *@return The Version label.
   */
  public String getVersion() {
    // This is a fixed label, read neither from the configuration nor through OHSVersion.
    return "PanelTool 2.0";
  }

  /**
   * Get the database user name of the standard PHRS account.
   */
  public String getDbUserName() {

    OHSConfig config = OHSConfig.getInstance();
    return config.getValue("phrs.database.userid");

  }

  /**
   * Get the database password of the standard PHRS account.
   */
  public String getDbPassword() {

    OHSConfig config = OHSConfig.getInstance();
    // The configured value is stored encrypted and is decrypted on every call.
    String pwd = Encrypt.deCrypt(config.getValue("phrs.database.password"));
    return pwd;

  }

  /**
   * Get the driver and server information
   */
  public String getUrl(String key) {
    OHSConfig config = OHSConfig.getInstance();

    // The URL is built as driver:server/database, for example "d", "s" and "db" give "d:s/db". The
    // key argument is ignored, so every key yields the same URL. A null config value would be
    // concatenated as the text "null".
    String url = config.getValue("phrs.database.driver") + ":" +
                 config.getValue("phrs.database.server") + "/" +
                 config.getValue("phrs.phase1.database");
    return url;
  }

  /**
   * Get the database name for specific default
   */
  public String getDbName(String key) {
    OHSConfig config = OHSConfig.getInstance();
    // The key is ignored and the same database name is always returned.
    return config.getValue("phrs.phase1.database");

  }

  /**
   * Is user level with OPERATIONS_MODE privileges?
   */
  public boolean isOperationsModeId(int uid){
      // Every uid gets operations mode here, while the engineering, visitor and standard checks
      // always return false.
      return true;
  }

  /**
   * Is user level with ENGINEERING_MODE privileges?
   */
  public boolean isEngineeringModeId(int uid){
      return false;
  }


  /**
   * Is user level with VISITOR_MODE privileges?
   */
  public boolean isVisitorModeId(int uid){
      return false;
  }

  /**
   * @return if the tool is running in jclone mode
   */
  public boolean isCloneModeId(){
      return false;
  }

  /**
   * Is user level with STANDARD_MODE privileges?
   */
  public boolean isStandardModeId(int uid){
      return false;
  }

  /**
   * @return the first Period to package with its referee
   */
  public int getStartPeriodForIPVersioning(){
      return 0;
  }

  /**
   * The PHRS doesn't authenticate: this always fails.
   * @param device Media with the server
   * @exception ObjectIOException always
   */
  public void askForAuthentication(Media device)  throws ObjectIOException {
    // No credentials are ever asked for, so any call that needs authentication against this
    // configuration ends in this exception.
    throw new ObjectIOException("The PHRS doesn't authenticate");
  }

  /**
   * Define if the class cls is a user level class, i.e. any class
   * other than DirectoryNode.
   *
   * @param cls java.lang.Class
   * @return boolean
   */
  public boolean isUserLevel(Class cls) {
        // Null is not treated as user level.
        return ((cls!=null) && (cls != DirectoryNode.class));
  }

  /**
   * This registers one persistence entry per domain class, keyed by ocp.key, with empty field
   * arrays and empty strings. The trailing numbers run from 1 to 12 and are distinct per class. A
   * class missing here gets no entry from this method.
   */
  public void initPersistenceObjInfo() {
      Config.ObjConfigPersistence ocp;
      //management objects
      ocp = new Config.ObjConfigPersistence(ObsProgramme.class,
                                     new String[] {},"","",1);
      objCfgPersistence.put(ocp.key, ocp);

      ocp = new Config.ObjConfigPersistence(ObsRun.class,
                                     new String[] {},"","",2);
      objCfgPersistence.put(ocp.key, ocp);

      ocp = new Config.ObjConfigPersistence(OpcReferee.class,
                                     new String[] {},"","",3);
      objCfgPersistence.put(ocp.key, ocp);

      ocp = new Config.ObjConfigPersistence(EsoUser.class,
                                     new String []{},"","",4);
      objCfgPersistence.put(ocp.key, ocp);

      ocp = new Config.ObjConfigPersistence(PanelObsRun.class,
                                     new String []{},"","",5);
      objCfgPersistence.put(ocp.key, ocp);

      ocp = new Config.ObjConfigPersistence(Cycle.class,
                                     new String []{},"","",6);
      objCfgPersistence.put(ocp.key, ocp);

      ocp = new Config.ObjConfigPersistence(SchedRun.class,
                                     new String []{},"","",7);
      objCfgPersistence.put(ocp.key, ocp);

      ocp = new Config.ObjConfigPersistence(OpcPanel.class,
                                     new String []{},"","",8);
      objCfgPersistence.put(ocp.key, ocp);

      ocp = new Config.ObjConfigPersistence(ReportCard.class,
                                     new String []{},"","",9);
      objCfgPersistence.put(ocp.key, ocp);

      ocp = new Config.ObjConfigPersistence(CommentCard.class,
                                     new String []{},"","",10);
      objCfgPersistence.put(ocp.key, ocp);

      ocp = new Config.ObjConfigPersistence(ProposalSummaryDBFields.class,
                                     new String []{},"","",11);
      objCfgPersistence.put(ocp.key, ocp);

      ocp = new Config.ObjConfigPersistence(Phase1Target.class,
                                      new String []{},"","",12);
      objCfgPersistence.put(ocp.key, ocp);
  }
}
