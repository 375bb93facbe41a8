package org.renvivel.ohs.phase2.apps.p2pp;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.InstrumentException;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjectIOException;

/** This object provides information about Phase1 downloaded
 * obsRuns. Any methods involving Phase1 downloads can be moved here.
 */

public class Phase1Information {
    /** Access to Log file
     */
    private static Category stdlog_ = Category.getInstance(Phase1Information.phase1InformationClass == null ? (phase1InformationClass = loadClass("org.renvivel.ohs.phase2.apps.p2pp.Phase1Information")) : Phase1Information.phase1InformationClass);
    static Class phase1InformationClass;
    /** The observing run class to use
    */
    static Class observingRunClass;
    
    /** obsRunsForPeriod()
     * Returns an array containing the Summary objects for all observing runs
     * in the user's Phase1 box for the specified period.
     * If Period is -1, then all Observing Runs are returned.
     */
    static public Summary[] obsRunsForPeriod(int period)
            throws ObjectIOException {
        Persistence dfs = Persistence.getInstance();
        DirectoryNode topFolder = dfs.getRoot(Media.PHASE1_DB);
        Summary[] objects = dfs.listObjects(Media.PHASE1_DB, topFolder);
        Vector returnSummaries = new Vector();
        
        for(int i=0; i<objects.length; i++) {
            Class objectClass = objects[i].getObjectClass();
            
            if((observingRunClass == null ? (observingRunClass = loadClass("org.renvivel.ohs.dfs.ObservingRun")) : observingRunClass).equals(objectClass)) {
                // Summaries without a period never match a specific period, but they are still
                // returned when period is -1.
                Number periodObject = (Number)objects[i].getPropertyValue("period");
                if( (periodObject != null && periodObject.intValue() == period)
                || period == -1) {
                    returnSummaries.addElement(objects[i]);
                }
                
            }
        }
        
        // The result keeps the order of the root listing, leaving out entries that are not
        // observing runs.
        Summary[] returnArray = new Summary[returnSummaries.size()];
        returnSummaries.copyInto(returnArray);
        return returnArray;
    }
    
    /** refreshObsRuns()
     * Downloads the specified observing runs from Phase1.
    */
    static public boolean refreshObsRuns(Summary[] getSummaries) throws
    ObjectNotFoundException, ObjectIOException {
        return refreshObsRuns(getSummaries, null);
    }
    
    /** refreshObsRuns()
    * Downloads the specified observing runs from Phase1.
    * If listener is specified then progress and error messages are sent
    * to the MessageListener. If the listener is not specified, then
    * error messages are written to the log.
   */
    static public boolean refreshObsRuns(Summary[] getSummaries,
                                        MessageListener listener)
    throws ObjectNotFoundException, ObjectIOException {
        Persistence dfs = Persistence.getInstance();
        DirectoryNode obsRunFolder = dfs.getRoot(Media.LOCAL);
        boolean obsRunsDownloaded = false;
        boolean bIpsToDownload = false;

        boolean allowMultipleVersions = AppConfig.getAppConfig().isIPVersioningEnabled();
        boolean bSingleIPMode = AppConfig.getAppConfig().isIPVersioningSingleIPMode();
        // We need to keep track of the versions for each IP, if multiple
        // versions are not allowed
        Hashtable alreadyChosenVersions = new Hashtable();

        
        for(int i=0; i<getSummaries.length; i++) {
            Class objectClass = getSummaries[i].getObjectClass();
            
            if(listener != null) {
                listener.infoMessage("Downloading Observing Run " +
                (i+1) + " of " + getSummaries.length + "...");
            }
            // Only download the object if it's an ObservingRun object
            if((observingRunClass == null ? (observingRunClass = loadClass("org.renvivel.ohs.dfs.ObservingRun")) : observingRunClass).equals(objectClass)) {
                ObservingRun phase1ObsRun = dfs.getObservingRun(
                getSummaries[i].getId());
                // Each observing run is kept in its own local directory, which is reused if the
                // run is already registered.
                DirectoryNode topFolder = subdirForObsRun(phase1ObsRun.getId());
                if(topFolder == null) {
                    // create a folder for the obsrun
                    long outId = dfs.createDirectory(Media.LOCAL,
                                                     obsRunFolder);
                    // An id of 0 from createDirectory is treated as failure.
                    if(outId != 0) {
                        topFolder = obsRunFolder.getDirectory(outId);
                    } else {
                        throw new ObjectIOException("Cannot create local " +
                        "directory for observing run: " + phase1ObsRun.getId());
                    }
                }
                ObservingRun localObsRun;
                try {
                    localObsRun =
                    (ObservingRun)dfs.getBusObj(Media.LOCAL,
                    getSummaries[i].getId(),
                    (observingRunClass == null ? (observingRunClass = loadClass("org.renvivel.ohs.dfs.ObservingRun")) : observingRunClass));

                    // An existing local run is updated in place so its children and folder are
                    // kept; a missing one is deep-copied with its Phase1 id.
                    phase1ObsRun.copyProperties(localObsRun.simpleProperties(), localObsRun);
                } catch(ObjectNotFoundException onf) {
                    localObsRun =
                    (ObservingRun) dfs.deepCopy(Media.LOCAL, topFolder,
                    phase1ObsRun, phase1ObsRun.getId());
                } catch (IllegalAccessException ex) {
                    throw new ObjectIOException(ex);
                } catch (InvocationTargetException ex) {
                    throw new ObjectIOException(ex.getTargetException());
                } catch (NoSuchMethodException ex) {
                    throw new ObjectIOException(ex);
                }
                Folder folProg = FolderFactory.getFolder(Media.LOCAL, topFolder);
                folProg.setObsRun(localObsRun);
                
                // Check if the IP is already on the client
                if(!InstrumentList.getInstance().instrumentExists(localObsRun.getInstCode(),
                                                                localObsRun.getIPVersion())
                && !Persistence.getInstance().isInstrumentWithNoIP(localObsRun.getInstCode())
                                                                ) {

                    String fullMsg = "Error downloading IP for Observing Run: " +
                    localObsRun.getName() + " IP: " + localObsRun.getInstCode() +
                    " v" + localObsRun.getIPVersion();

                    if(listener == null) {
                        stdlog_.error(fullMsg);
                    } else {
                        listener.errorMessage(fullMsg);
                    }
                }
                
                folProg.setName(localObsRun.getName());
                
                obsRunsDownloaded = true;
            }
        }
        
        // Reload the InstrumentList to update the version objects if
        // there is a new IP
        if(bIpsToDownload) {
            // bIpsToDownload is never set in this method, so the instrument list is not reloaded
            // here.
            if(listener != null) {
                listener.infoMessage("Reading Instrument data...");
            }
            
            try {
                InstrumentList.reloadInstrumentList();
            } catch (InstrumentException ex) {
                throw new ObjectIOException(ex.getMessage());
            }
        }
        // True if at least one summary was an observing run, even if its package was missing.
        return obsRunsDownloaded;
    }
        
        /** subdirForObsRun()
        * Returns the DirectoryNode for the specified obsRun id
        * or null if there is no such dir.
        */
        static private DirectoryNode subdirForObsRun(long obsRunId) {
            
            // See if the obsRun is already on the folder
            Persistence dfs = Persistence.getInstance();
            // Returns null rather than throwing when the run is not registered, so the caller can
            // create the folder.
            if(dfs.isInRegistry(obsRunId)) {
                return dfs.getDirectoryFor(obsRunId);
            } else {
                return null;
            }
        }
        
        
        /**
        * Receives progress and error messages while observing runs
        * are being downloaded.
        */
        public interface MessageListener {
            public void infoMessage(String message);
            public void errorMessage(String message);
        }
        
        static Class loadClass(String className) {
            
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }
        }
    }
