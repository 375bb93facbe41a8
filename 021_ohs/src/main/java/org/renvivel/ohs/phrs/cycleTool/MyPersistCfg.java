/*
 * Supplies the CycleTool's persistence settings on top of DefaultPersistConfig. Database name,
 * user, password and URL are read from OHSConfig, and the password is passed through
 * Encrypt.deCrypt before it is returned. Folder column properties come from AppConfig. Requests to
 * authenticate a Media are refused with an ObjectIOException. initPersistenceObjInfo registers
 * three persisted classes in the inherited objCfgPersistence collection.
 */
package org.renvivel.ohs.phrs.cycleTool;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Encrypt;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DefaultPersistConfig;
import org.renvivel.ohs.persistence.Media;

/**
 * A class defining the information specific to the CycleTool.
 *
 */
public class MyPersistCfg extends DefaultPersistConfig{


	   private static Logger stdlog_ = Logger.getLogger(MyPersistCfg.class);

	
	/**
	 * @param cls
	 * @return String[]
	 */
	public String[] folderColumnProperties(Class cls)
	{
	 	return AppConfig.getAppConfig().folderColumnProperties(cls);
	}
	/**
	 * @param media
	 */

	public void askForAuthentication(Media media)
	  throws ObjectIOException
	{
	   // This always throws, so no credentials are ever gathered for any Media through this
	   // configuration.
	   throw new ObjectIOException("CycleTool doesn't authenticate");
	}
	
	
	/**
	 * @param cls
	 */
	public String getDbName(String cls)
	{
		// The cls argument is ignored, so every class maps to the one database named by this key.
		return OHSConfig.getInstance().getValue("phrs.phase1.database"); //allows selection of database

	}
	
	public String getDbUserName()
	{
		return OHSConfig.getInstance().getValue("phrs.database.userid");

	}

	public String getDbPassword()
	{
		return Encrypt.deCrypt( OHSConfig.getInstance().getValue("phrs.database.password"));

	}

	public String getUrl(String cls)
	{
		   // The URL is built as driver:server/database. For example, driver "d", server "s" and
		   // database "db" give "d:s/db". The database part uses the same key as getDbName, so the
		   // two stay in step.
		   OHSConfig config = OHSConfig.getInstance();
		return config.getValue("phrs.database.driver") 
				+ ":" + config.getValue("phrs.database.server") 
				+ "/" + config.getValue("phrs.phase1.database");
	}
	
	
	
	public void initPersistenceObjInfo() {
	      // Each entry has an empty property array and two empty strings, and the last argument
	      // counts up 1, 2, 3 across the three classes. Each entry is stored under its own key
	      // field.
	      Config.ObjConfigPersistence usrLigne = new Config.ObjConfigPersistence(EsoUser.class, new String[0], "", "", 1);
	      objCfgPersistence.put(usrLigne.key, usrLigne);
	      Config.ObjConfigPersistence refLigne = new Config.ObjConfigPersistence(OpcReferee.class, new String[0], "", "", 2);
	      objCfgPersistence.put(refLigne.key, refLigne);
	      Config.ObjConfigPersistence cyLigne = new Config.ObjConfigPersistence(Cycle.class, new String[0], "", "", 3);
	      objCfgPersistence.put(cyLigne.key, cyLigne);
	   }

}
