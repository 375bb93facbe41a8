package org.renvivel.ohs.persistence;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * Default PersistConfig data access configuration attributes that can also be used when
 * no other specific subclass is available. This class implements a minimal set of
 * access settings, mostly delegating to the AppConfig.
 */
public class DefaultPersistConfig extends Config 
{
  private static final String rcsid = "$Id: DefaultPersistConfig.java,v 1.1 2005/02/11 11:00:27 jdoe Exp $";

  private static Logger stdlog_ =
    Logger.getLogger(DefaultPersistConfig.class);

    /**
     * Return the version name of the configuration.
     * The method can be used to identify a configuration.
     * @return String  the version of the config file;
     */
    public String getVersion() {
      return "Default Config";
    }

  /**
   * Return the columns specification which defines the extensions columns
   * in the folder content view. An empty array indicates that no extension
   * columns should be created; this implementation always returns one.
   * @param objType Class Class object, e.g. The storable object class.
   * @return String String array of column specification.
   */
  public String[] folderColumnProperties(Class objType) {
     // An empty array means no extension columns are created for any object type.
     return new String[0];
  }

  /**
   * Get the Database User Name from the AppConfig
   * @return String  the database user name;
   */
  public String getDbUserName() {
      return AppConfig.getAppConfig().getDbUserName();
  }

  /**
   * Get the Database User Password from the AppConfig
   * @return String  the database password;
   */
  public String getDbPassword() {
      return AppConfig.getAppConfig().getDbPassword();
  }

   /**
    * Get the Database Url from the AppConfig
    * @return String  the database url;
    */
   public String getUrl(String key) {
      // Logs the whole AppConfig at debug level on every URL lookup.
      stdlog_.debug(AppConfig.getAppConfig());
      return AppConfig.getAppConfig().getUrl(key);
   }

   /**
    * Get the Database Name from the AppConfig
    * @return String  the database name;
    */
   public String getDbName(String key) {
       return AppConfig.getAppConfig().getDbName(key);
   }


    /**
     * The default implementation asks the AppConfig for the operations mode id
     */
    public boolean isOperationsModeId(int uid) {
      return AppConfig.getAppConfig().isOperationsModeId(uid);
    }

    /**
     * The default implementation asks the AppConfig for the engineering mode id
     */
    public boolean isEngineeringModeId(int uid) {
      return AppConfig.getAppConfig().isEngineeringModeId(uid);
    }

    /**
     * The default implementation asks the AppConfig for the visitor mode id
     */
    public boolean isVisitorModeId(int uid) {
      return AppConfig.getAppConfig().isVisitorModeId(uid);
    }

    /**
     * The default implementation asks the AppConfig for the standard mode id
     */
    public boolean isStandardModeId(int uid) {
      return AppConfig.getAppConfig().isStandardModeId(uid);
    }

    /**
     * The default implementation has no clone mode
     */
    public boolean isCloneModeId() {
      return false;
    }


    /**
     * Returns the start period for IP versioning, or 0 if IP versioning
     * is not enabled.
     */
    public int getStartPeriodForIPVersioning() {
      int rc = 0;

      // With no AppConfig, IP versioning counts as disabled and 0 is returned.
      if (AppConfig.getAppConfig() != null &&
          AppConfig.getAppConfig().isIPVersioningEnabled()) {
        rc = AppConfig.getAppConfig().getIPVersionStartPeriod();
      }

      return rc;
    }


    /**
     * Ask for authentication of a user of an ObsProg application. The
     * default implementation doesn't authenticate and always throws.
     */
    public void askForAuthentication(Media device) throws ObjectIOException {
        // Any caller needing authentication fails under this default configuration.
        throw new ObjectIOException("The Default Application doesn't authenticate");
    }


    /**
     * The default implementation finds all but DirectoryNodes as user level classes.
     * The method can be used to identify a user level Class.
     */
    public boolean isUserLevel(Class cls) {
      // Null is never user level. The comparison is by identity, so only DirectoryNode itself is
      // excluded and its subclasses count as user level.
      return (cls != null &&
              cls != DirectoryNode.class);

    }

    public void initPersistenceObjInfo() {
      // Nothing is registered; the call only logs an error.
      stdlog_.error("The default persistence doesn't register BOs");
    }

}
