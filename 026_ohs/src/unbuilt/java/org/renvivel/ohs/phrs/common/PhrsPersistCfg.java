/*
 * Persistence settings for this module. The database user, password, URL and name come from
 * OHSConfig keys, and the password value is passed through Encrypt.deCrypt before it is returned.
 * The mode checks treat every mode id as an operations mode and as no other kind, and
 * authentication requests are refused. initPersistenceObjInfo registers ten business-object
 * classes, each with its own order from 1 to 10. All class objects are resolved by name the first
 * time they are needed and are kept in static fields for later calls.
 */
package org.renvivel.ohs.phrs.common;

import org.renvivel.ohs.core.utilities.Encrypt;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DefaultPersistConfig;
import org.renvivel.ohs.persistence.Media;

public class PhrsPersistCfg extends DefaultPersistConfig {
    @SuppressWarnings("unused")
    private static final String rcsid = "$Id: PhrsPersistCfg.java,v 1.23 2005/02/11 11:00:29 devuser Exp $";

    /**
     * Method getVersion.
     * @return String
     */
    public String getVersion() {
        return "PanelTool 2.0";
    }

    /**
     * Method getDbUserName.
     * @return String
     */
    public String getDbUserName() {
        // Returns whatever OHSConfig holds for the key, unchanged.
        return OHSConfig.getInstance().getValue("phrs.database.userid");
    }

    /**
     * Method getDbPassword.
     * @return String
     */
    public String getDbPassword() {
        return Encrypt.deCrypt(OHSConfig.getInstance().getValue("phrs.database.password"));
    }

    /**
     * Method getUrl.
     * @param dummy
     * @return String
     */
    public String getUrl(String dummy) {
        // The argument is ignored. The URL is driver, ":", server, "/", database name, so values
        // D, S and B give "D:S/B". A null value would appear as the text null, by Java string
        // concatenation.
        OHSConfig cfg = OHSConfig.getInstance();
        return cfg.getValue("phrs.database.driver")+":"+
               cfg.getValue("phrs.database.server")+"/"+
               cfg.getValue("phrs.phase1.database");
    }

    /**
     * Method getDbName.
     * @param dummy
     * @return String
     */
    public String getDbName(String dummy) {
        // Uses the same key as the last part of getUrl, so the name and the URL always agree.
        return OHSConfig.getInstance().getValue("phrs.phase1.database");
    }

    /**
     * Method isOperationsModeId.
     * @param dbModeId
     * @return boolean
     */
    public boolean isOperationsModeId(final int dbModeId) {
        // The id is not examined, so every mode id counts as an operations mode. The engineering,
        // visitor, clone and standard checks below all answer false.
        return true;
    }

    /**
     * Method isEngineeringModeId.
     * @param dbModeId
     * @return boolean
     */
    public boolean isEngineeringModeId(final int dbModeId) {
        return false;
    }

    /**
     * Method isVisitorModeId.
     * @param dbModeId
     * @return boolean
     */
    public boolean isVisitorModeId(final int dbModeId) {
        return false;
    }

    /**
     * Method isCloneModeId.
     * @return boolean
     */
    public boolean isCloneModeId(){
        return false;
    }

    /**
     * Method isStandardModeId.
     * @param dbModeId
     * @return boolean
     */
    public boolean isStandardModeId(final int dbModeId) {
        return false;
    }

    /**
     * Method getStartPeriodForIPVersioning.
     * @return int
     */
    public int getStartPeriodForIPVersioning() {
        return 0;
    }

    /**
     * Method askForAuthentication.
     * @param type
     */
    public void askForAuthentication(final Media type)
        throws ObjectIOException {
            // Always throws, so any caller asking this configuration to authenticate must be ready
            // to handle ObjectIOException.
            throw new ObjectIOException("The PHRS doesn't authenticate");
    }

    /**
     * Method isUserLevel.
     * @param type
     * @return true for any non-null class other than DirectoryNode
     */
    public boolean isUserLevel(final Class type) {
        // Resolves DirectoryNode on first call and caches it in directoryNodeClass. The comparison
        // is by Class identity, so subclasses of DirectoryNode still count as user level.
        return (type!=null&&type!=(directoryNodeClass==null?
            directoryNodeClass=classForName(
                "org.renvivel.ohs.persistence.DirectoryNode") : directoryNodeClass)) ;
    }

    /**
     * Method initPersistenceObjInfo.
     */
    public void initPersistenceObjInfo() {

        // Each entry pairs a class with an empty String array, two empty strings and an order
        // number. It is stored under its own key, so registering the same class twice replaces the
        // earlier entry. A new class would take the next free order, 11.
        Config.ObjConfigPersistence val;

        // Note: the orders shall be unique

        val= new Config.ObjConfigPersistence(obsProgrammeClass == null ?
            obsProgrammeClass=classForName("org.renvivel.ohs.dfs.ObsProgramme")
            : obsProgrammeClass, new String[]{}, "", "", 1);
        objCfgPersistence.put(val.key, val);

        val= new Config.ObjConfigPersistence(obsRunClass == null ?
            obsRunClass=classForName(
                "org.renvivel.ohs.dfs.ObsRun") : obsRunClass, new String[]{}, "", "", 2);
        objCfgPersistence.put(val.key, val);

        val= new Config.ObjConfigPersistence(opcRefereeClass == null ?
            opcRefereeClass=classForName(
                "org.renvivel.ohs.dfs.OpcReferee") : opcRefereeClass, new String[]{}, "", "", 3);
        objCfgPersistence.put(val.key, val);

        val= new Config.ObjConfigPersistence(esoUserClass == null ?
            esoUserClass=classForName(
                "org.renvivel.ohs.dfs.EsoUser") : esoUserClass, new String[]{}, "", "", 4);
        objCfgPersistence.put(val.key, val);

        val= new Config.ObjConfigPersistence(panelObsRunClass == null ?
            panelObsRunClass=classForName(
                "org.renvivel.ohs.dfs.PanelObsRun") : panelObsRunClass, new String[]{}, "", "", 5);
        objCfgPersistence.put(val.key, val);

        val= new Config.ObjConfigPersistence(cycleClass == null ?
            cycleClass=classForName(
                "org.renvivel.ohs.dfs.Cycle") : cycleClass, new String[]{}, "", "", 6);
        objCfgPersistence.put(val.key, val);

        val= new Config.ObjConfigPersistence(schedRunClass == null ?
            schedRunClass=classForName(
                "org.renvivel.ohs.dfs.SchedRun") : schedRunClass, new String[]{}, "", "", 7);
        objCfgPersistence.put(val.key, val);

        //panel object
        val= new Config.ObjConfigPersistence(opcPanelClass == null ?
            opcPanelClass=classForName(
                "org.renvivel.ohs.dfs.OpcPanel") : opcPanelClass, new String[]{}, "", "", 8);
        objCfgPersistence.put(val.key, val);

        //report card object
        val= new Config.ObjConfigPersistence(reportCardClass == null ?
            reportCardClass=classForName(
                "org.renvivel.ohs.dfs.ReportCard") : reportCardClass, new String[]{}, "", "", 9);
        objCfgPersistence.put(val.key, val);

        //comment card object
        val= new Config.ObjConfigPersistence(commentCardClass == null ?
            commentCardClass=classForName(
                "org.renvivel.ohs.dfs.CommentCard") : commentCardClass, new String[]{}, "", "", 10);
        objCfgPersistence.put(val.key, val);

 }

    /**
     * Returns the <code>Class</code> object associated with the class or
     * interface with the given string name.
     *
     * @exception  NoClassDefFoundError  if the requested class is not found
     */
    static Class classForName(String className) {
        // Converts the checked ClassNotFoundException into NoClassDefFoundError, so the lazy
        // lookups above need no try block. When the class is missing, the cache field stays null,
        // and the lookup is tried again on the next call.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Class objects, resolved lazily on first use
    static Class directoryNodeClass;
    /**
     * Each field starts null and is filled by the first call that needs that class.
     */
    static Class obsProgrammeClass;
    static Class obsRunClass ;
    static Class opcRefereeClass;
    static Class esoUserClass;
    static Class panelObsRunClass;
    static Class cycleClass;
    static Class schedRunClass;
    static Class opcPanelClass;
    static Class reportCardClass;
    static Class commentCardClass;
}
