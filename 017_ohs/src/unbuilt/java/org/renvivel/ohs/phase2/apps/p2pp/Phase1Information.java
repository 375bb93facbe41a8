/*
 * Lists Phase 1 observing runs from the Phase 1 database and copies chosen runs into local
 * storage. Each copied run gets its own local directory and a Folder bound to the run and named
 * after it. An optional listener receives progress and error messages; without one, errors go to
 * the log. Persistence.getInstance() must already be set, because every method goes through it.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.InstrumentException;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.p2pp.Folder;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

public class Phase1Information
{
    private static Logger stdlog_ = Logger.getLogger( Phase1Information.class );

    /**
     * Returns summaries of observing runs whose "period" property equals the given value; -1
     * selects every run, including those without a period. For period 75, a run with period 75 is
     * kept and one with period 74 is not. Summaries of other classes are always skipped.
     */
    public static Summary[] obsRunsForPeriod (int period)
    throws ObjectIOException
    {
         Persistence dbm = Persistence.getInstance();
         DirectoryNode root = dbm.getRoot(Media.PHASE1_DB);
         Summary[] allObjects = dbm.listObjects(Media.PHASE1_DB, root);
         Vector result = new Vector();

         for (int i=0; i<allObjects.length; ++i) {
             Class c = allObjects[i].getObjectClass();

             if (ObservingRun.class.equals(c)) {
                 Number p = (Number)allObjects[i].getPropertyValue("period");

                 if (p != null &&
                     p.intValue() == period ||
                     period == -1)
                 {
                     result.addElement(allObjects[i]);
                 }
             }
         }

         Summary[] runs = new Summary[result.size()];
         result.copyInto(runs);

         return runs;
    }

    public static boolean refreshObsRuns (Summary[] runs )
    throws ObjectNotFoundException, ObjectIOException
    {
        return refreshObsRuns( runs,null);
    }

    /**
     * Summaries that are not observing runs are skipped, but they still count in the progress
     * messages ("Downloading Observing Run 3 of 5..."). Returns true if at least one run was
     * processed.
     */
    public static boolean refreshObsRuns (Summary[] runs,
                                          MessageListener listener )
    throws ObjectNotFoundException, ObjectIOException
    {
        Persistence dbm = Persistence.getInstance();
        DirectoryNode local = dbm.getRoot(Media.LOCAL);
        boolean neededWork = false;
        boolean refreshInstrLookups = false;

        boolean instrVersionEnabled = AppConfig.getAppConfig().isIPVersioningEnabled();
        boolean onlyOneVersion = AppConfig.getAppConfig().isIPVersioningSingleIPMode();
        Hashtable instrToVersion = new Hashtable();

        for (int i=0; i<runs.length; ++i) {
            Class c = runs[i].getObjectClass();

            if( listener!=null){
                listener.infoMessage( "Downloading Observing Run " + (i+1)+
                                      " of " + runs.length + "..." );
            }
            if (ObservingRun.class.equals(c)) {
                ObservingRun p1Run =
                    dbm.getObservingRun(runs[i].getId());

                // A run whose id is already registered keeps that entry's directory. Otherwise a
                // new directory is made under the local root, and an id of 0 is treated as
                // failure.
                DirectoryNode runDir = subdirForObsRun(p1Run.getId());

                if (runDir == null) {
                    long runDirId = dbm.createDirectory(Media.LOCAL,
                                                        local);

                    if (runDirId == 0L)
                        throw new ObjectIOException("Cannot create local directory for observing run: " +
                                                    p1Run.getId());

                    runDir = local.getDirectory(runDirId);
                }
                ObservingRun amLocal = null;

                try {
                    // An existing local copy gets the Phase 1 run's simple properties. If none
                    // exists, the run is deep-copied into its directory under the same id.
                    amLocal = (ObservingRun)
                              dbm.getBusObj(Media.LOCAL,
                                            runs[i].getId(),
                                            ObservingRun.class);

                    p1Run.copyProperties(amLocal.simpleProperties(),
                                         amLocal);
                } catch (ObjectNotFoundException ex) {
                    amLocal = (ObservingRun)dbm.deepCopy
                                (Media.LOCAL, runDir,
                                 p1Run, p1Run.getId());
                } catch (IllegalAccessException ex) {
                    throw new ObjectIOException(ex);
                } catch (InvocationTargetException ex) {
                    throw new
                        ObjectIOException(ex.getTargetException());
                } catch (NoSuchMethodException ex) {
                    throw new ObjectIOException(ex);
                }

                Folder f = FolderFactory.getFolder(Media.LOCAL, runDir);
                f.setObsRun(amLocal);
                // report a run whose instrument package version is not available
                if( instrVersionEnabled && !onlyOneVersion &&
                        !InstrumentList.getInstance().instrumentExists( amLocal.getInstCode(),amLocal.getIPVersion()) &&
                        !Persistence.getInstance().isInstrumentWithNoIP(  amLocal.getInstCode()))
                {
                    String errmsg = "Error downloading IP for Observing Run: " +
                        amLocal.getName() + " IP: " + amLocal.getInstCode() +
                        " v" + amLocal.getIPVersion();
                    if( listener ==null)
                        stdlog_.error( errmsg);
                    else
                        listener.errorMessage(errmsg );
                }
                // The Folder takes the run's name, so the local directory shows under the run's
                // name.
                f.setName(amLocal.getName());
                neededWork = true;
            }
        }

        if( refreshInstrLookups){
            if( listener!=null)
                listener.infoMessage( "Reading Instrument data..." );
            try {
                InstrumentList.reloadInstrumentList();
            } catch (InstrumentException ex) {
                throw new ObjectIOException( ex.getMessage());
            }
         }

        return neededWork;
    }

    /**
     * Returns null when the id has no registry entry, which makes refreshObsRuns create a new
     * directory.
     */
    private static DirectoryNode subdirForObsRun (long id)
    {
        Persistence dm = Persistence.getInstance();

        if (dm.isInRegistry(id))
            return dm.getDirectoryFor(id);
        else
            return null;
    }

    /**
     * Receives progress text through infoMessage and per-run errors through errorMessage during
     * refreshObsRuns.
     */
    public static interface MessageListener{
        public void errorMessage(String msg);
        public void infoMessage(String msg);
    }
}
