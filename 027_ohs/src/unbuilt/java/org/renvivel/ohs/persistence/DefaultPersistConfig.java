package org.renvivel.ohs.persistence;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * A default/polymorphic configuration class.
 *
 */

public class
DefaultPersistConfig
    extends Config
{
    private final static String rcsid = "$Id: DefaultPersistConfig.java,v 1.1.10.1 2007-10-11 08:28:29 jdoe Exp $";
    private static Logger stdlog_ = Logger.getLogger( DefaultPersistConfig.class);

/**
 * The version of this configuration, identifies it in a unique way.
 */
public String
getVersion()
{
    // A fixed string, so every instance of this class reports the same version.
    return "Default Config";
}

/**
 * Get the column descriptions for those StorableObjects which are
 * designed to be used in lists, eg folder within an applet.
 * The result of this call should always be cloned, and the clone used
 * as the input to the setColumnProperties method of the FolderModel
 * of a folder panel.
 *
 * @param objType the type of a StorableObject, preferably a subclass of StorableObject.
 * @return a non-modifiable column list for use in a TransferObjectTableModel
 */
public String[]
folderColumnProperties( Class objType )
{
    // A new empty array is returned on each call, so cloning it as the contract asks is harmless,
    // and a folder built from it has no columns.
    return new String[0];
}


/**
 * Get the username to use when logging into the database.
 *
 * @return the username
 */
public String
getDbUserName()
{
    return AppConfig.getAppConfig().getDbUserName();
}


/**
 * Get the password for the account to use when logging into the database.
 *
 * @return the password
 */
public String
getDbPassword()
{
    return AppConfig.getAppConfig().getDbPassword();
}

/**
 * Get the url to use when making an application-level request.
 *
 * @param key the configuration key for the required url.
 * @return the corresponding url.
 */
public String
getUrl( String key )
{
    stdlog_.debug(AppConfig.getAppConfig());
    return AppConfig.getAppConfig().getUrl( key );
}

/**
* Get the name of the database accessed at the current application-level url.
*
* @param key the configuration key for the required url.
* @return the database name under that url.
*/
public String
getDbName( String key )
{
    return AppConfig.getAppConfig().getDbName(key);
}

/**
 * Flag whether the id property should be copied in a clone.
 * When set to true the same unique id will be used in the clone, when set to false
 * a new copy of the instance is given a different unique id.
 *
 * @return true if the cloned instance should be given the same unique id.
 * @todo deprecate this.
 */
public boolean
isCloneModeId()
{
    // Always false, so a clone is always given a new unique id under this configuration.
    return false;
}

/**
 * Return an integer defining from what period onwards periods are "versionable"
 * for instrument packages.
 *
 * @return the start period for instrument package versioning, 0 if versioning
 *         is not enabled
 */
public int
getStartPeriodForIPVersioning()
{
    // 0 means versioning is off. It is returned when there is no AppConfig or when versioning is
    // disabled.
    int rc = 0;
    if(AppConfig.getAppConfig()!= null && AppConfig.getAppConfig().isIPVersioningEnabled()) {
        rc = AppConfig.getAppConfig().getIPVersionStartPeriod();
    }
    return rc;
}

/**
 * Always throws, so with this configuration every authentication request ends in an
 * ObjectIOException.
 */
public void
askForAuthentication( Media device )
    throws ObjectIOException
{
    throw new ObjectIOException( "The Default Application doesn't authenticate" );
}

/**
 * Every non-null class counts as user level except DirectoryNode.
 */
public boolean
isUserLevel( Class cls )
{
    return cls != null && cls != DirectoryNode.class;
}

/**
 * Registers nothing; it only logs, so no business-object persistence info is available with this
 * configuration.
 */
public void
initPersistenceObjInfo()
{
    stdlog_.error( "The default persistence doesn't register BOs" );
}

}
