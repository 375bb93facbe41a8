/*
 * Supplies this tool's persistence configuration by filling in the hooks of Config. The database
 * user, the decrypted password and the connection URL come from OHSConfig keys, the mode checks
 * give fixed answers and authentication is refused. New business objects come from the object
 * factory and are registered recursively into a folder. Errors reach the user through alertUser,
 * which hands an AlertUser task to the Swing event thread and polls its finished flag.
 */
package org.renvivel.ohs.phrs.common;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ObsRun;
import org.renvivel.ohs.dfs.OpcPanel;
import org.renvivel.ohs.dfs.OpcReferee;
import org.renvivel.ohs.dfs.PanelObsRun;
import org.renvivel.ohs.dfs.SchedRun;
import org.renvivel.ohs.persistence.AutoSaver;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.utilities.Encrypt;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.ObjectIOException;

public class PhrsPersistCfg extends Config
{
    private static final String rcsid = "$Id: PhrsPersistCfg.java,v 1.13 2002/11/22 13:18:53 jdoe Exp $";

    private static Category stdlog_ = Category.getInstance(
    PhrsPersistCfg.class.getName());

    public PhrsPersistCfg()
    {
        super();
    }

    public String getVersion()
    {
        return "PanelTool 2.0";

    }

    public String[] folderColumnProperties(Class objClass)
    {
        String[] properties = new String[] {};
        return properties;
    }

    public String getDbUserName()
    {

        return OHSConfig.getInstance().getValue("phrs.database.userid");
    }

    public String getDbPassword()
    {

        // The stored value goes through Encrypt.deCrypt, so the configuration must hold the
        // encrypted form.
        return Encrypt.deCrypt(OHSConfig.getInstance().getValue("phrs.database.password"));
    }

    public String getUrl(String dbName)
    {

        OHSConfig config = OHSConfig.getInstance();
        // The dbName argument is not used; a driver d, server s and database p give the URL
        // "d:s/p".
        return config.getValue("phrs.database.driver") + ":" + config.getValue("phrs.database.server") + "/" + config.getValue("phrs.phase1.database");
    }

    public String getDbName(String dbName)
    {
        return OHSConfig.getInstance().getValue("phrs.phase1.database");
    }

    public boolean isOperationsModeId(int id)
    {
        // Every id counts as operations mode, while the engineering, visitor, clone and standard
        // checks below always answer false.
        return true;
    }

    public boolean isEngineeringModeId(int id)
    {
        return false;
    }

    public boolean isVisitorModeId(int id)
    {
        return false;
    }

    public boolean isCloneModeId()
    {
        return false;
    }

    public boolean isStandardModeId(int id)
    {
        return false;
    }

    public void initBusObj(Media media, DirectoryNode un, BusinessObject bo)
        throws ObjectIOException
    {
    }

    public int getStartPeriodForIPVersioning()
    {
        return 0;
    }

    public void askForAuthentication(Media m)
        throws org.renvivel.ohs.core.utilities.ObjectIOException
    {
        // Always throws, so a caller asking for authentication through this configuration gets the
        // core utilities ObjectIOException instead of a login.
        throw new org.renvivel.ohs.core.utilities.ObjectIOException("The OT doesn't authenticate");
    }

    /**
     * Creates an Object of class objClass and registers it into the folder directoryNode.
     */
    public BusinessObject createAndRegister(Media m, DirectoryNode directoryNode,
                                   Class objClass)
        throws ObjectIOException
    {
        BusinessObject newObj = ObjectFactory.getFactory().create( objClass);
        // The object is registered in medium m under directoryNode before it is returned, so
        // callers receive an already registered instance.
        ObjectManager.getObjectManager().recursiveRegister(m, directoryNode,newObj );
        return newObj;
    }

    /*
     * Shows the error dialog later on the Swing event thread and waits
     * until the user has handled it.
     */
    public void alertUser(Exception exc) {
        try {

            AlertUser ts = new AlertUser( exc);
            // If called from the event thread itself, the posted task cannot run until this method
            // returns, so the loop could only end through the AutoSaver check.
            SwingUtilities.invokeLater(ts);
            while(! ts.finished) {
                // Stop waiting once the auto saver is no longer active
                if (AutoSaver.isActive() == false) {
                    // Returning here does not withdraw the queued task, so the error dialog may
                    // still appear later.
                    return;
                }
                stdlog_.debug( "AlertUser: sleeping...");
                Thread.currentThread().sleep( 500);
            }
            // delay the termination of the thread so that Swing has time to
            // destroy the window if the session was terminated.
            Thread.currentThread().sleep( 5000);

        } catch( InterruptedException ie) {
            // An interrupt is only logged, and the method returns without the remaining wait.
            stdlog_.warn( "", ie);
        }
    }

    /**
     * This is a functional class used by alertUser...
     */
    public static class AlertUser implements Runnable {

        private Exception exc_;
        /**
         * Set by run on the event thread and read by alertUser's polling loop on the calling
         * thread.
         */
        public boolean finished;

        public AlertUser( Exception exc) {
            exc_ = exc;
            finished = false;
        }

        public void run() {
            // finished turns true only after announceIOError returns, so the waiting loop resumes
            // once the error has been handled.
            ErrorMessages.announceIOError( null, exc_);
            finished = true;
        }
    }

    public boolean isUserLevel(Class objClass)
    {
        // Any non-null class except DirectoryNode counts as user level, so folders are excluded
        // and null gives false.
        return objClass != null && objClass != DirectoryNode.class;
    }

    public void initPersistenceObjInfo()
    {
        ObjConfigPersistence temp = null;

        // Each entry has no properties, two empty strings and its own id from 1 to 8, and is
        // stored under its own key. Adding a class means one more object and put, using id 9.
        temp = new ObjConfigPersistence(
            ObsProgramme.class, new String[] {}, "", ""
        , 1);
        objCfgPersistence.put(temp.key, temp);

        temp = new ObjConfigPersistence(
            ObsRun.class, new String[] {}, "", ""
        , 2);
        objCfgPersistence.put(temp.key, temp);

        temp = new ObjConfigPersistence(
            OpcReferee.class, new String[] {}, "", ""
        , 3);
        objCfgPersistence.put(temp.key, temp);

        temp = new ObjConfigPersistence(
            EsoUser.class, new String[] {}, "", ""
        , 4);
        objCfgPersistence.put(temp.key, temp);

        temp = new ObjConfigPersistence(
            PanelObsRun.class, new String[] {}, "", ""
        , 5);
        objCfgPersistence.put(temp.key, temp);
        temp = new ObjConfigPersistence(
            Cycle.class, new String[] {}, "", ""
        , 6);
        objCfgPersistence.put(temp.key, temp);

        temp = new ObjConfigPersistence(
            SchedRun.class, new String[] {}, "", ""
        , 7);
        objCfgPersistence.put(temp.key, temp);
        temp = new ObjConfigPersistence(
            OpcPanel.class, new String[] {}, "", ""
        , 8);
        objCfgPersistence.put(temp.key, temp);
    }
}
