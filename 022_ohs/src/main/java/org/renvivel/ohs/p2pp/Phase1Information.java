/*
 * Finds observing runs in the phase-1 database and mirrors them into local storage.
 * obsRunsForPeriod scans the phase-1 root listing for observing-run summaries and filters them by
 * their "period" property. refreshObsRuns takes such summaries and, for each run, makes sure a
 * local subdirectory exists, puts a local copy of the run there, and binds that directory's folder
 * to it. Both methods go through the Persistence singleton, so its instance must be set before
 * either is called.
 */
package org.renvivel.ohs.p2pp;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjectIOException;

public class Phase1Information {

    /**
     * An Id of -1 selects every observing run; otherwise only runs whose period equals Id are
     * kept, e.g. Id 5 keeps a summary with period 5 and drops one with no period.
     */
    public static Summary[] obsRunsForPeriod(int Id) throws ObjectIOException {
        ObjectManager om = Persistence.getInstance();
        DirectoryNode dir = om.getRoot(Media.PHASE1_DB);

        Summary[] list = om.listObjects(Media.PHASE1_DB, dir);
        Vector resultVector = new Vector();
        for (int i = 0; i < list.length; i++) {
            Class cls = list[i].getObjectClass();

            if (ObservingRun.class.equals(cls)) {
                // The period is read as a Number, so any numeric type is compared through
                // intValue.
                Number idForRun = (Number) list[i].getPropertyValue("period");
                if ((idForRun != null) && (idForRun.intValue() == Id))
                    resultVector.addElement(list[i]);
                else if (Id == -1) resultVector.addElement(list[i]);
            }
        }
        // When nothing matches, the result is an empty array, not null.
        Summary[] resultArray = new Summary[resultVector.size()];
        resultVector.copyInto(resultArray);
        return resultArray;
    }

    /**
     * Summaries that are not observing runs are skipped. The result is true as soon as any
     * observing run is processed; old and new values are never compared.
     */
    public static boolean refreshObsRuns(Summary[] list)
            throws ObjectNotFoundException, ObjectIOException {
        Persistence om = Persistence.getInstance();
        DirectoryNode dir = om.getRoot(Media.LOCAL);
        boolean isChanged = false;

        for (int i = 0; i < list.length; i++) {
            Class cls = list[i].getObjectClass();
            if (ObservingRun.class.equals(cls)) {

                //get the instance from PHASE1
                ObservingRun unboundVersion = (om.getObservingRun(list[i].getId()));

                //if there is no subfolder
                DirectoryNode obsRunSub = subdirForObsRun(unboundVersion.getId());
                // When the run has no registered directory, a new one is made under the local
                // root; a returned id of 0 is treated as failure.
                if (obsRunSub == null) {
                    long newSubdir = om.createDirectory(Media.LOCAL, dir);
                    if (newSubdir == 0L)
                        throw new ObjectIOException("Cannot create local directory for observing run: "
                                + unboundVersion.getId());
                    obsRunSub = dir.getDirectory(newSubdir);
                }

                ObservingRun temp;
                try {
                    temp = (ObservingRun)
                            om.getBusObj(Media.LOCAL,
                                    list[i].getId(),
                                    ObservingRun.class);
                    unboundVersion.copyProperties(temp.simpleProperties(), temp);
                }
                catch (ObjectNotFoundException ex) {
                    // When there is no local copy yet, the phase-1 run is deep-copied into the
                    // run's subdirectory under the same id.
                    temp =
                            (ObservingRun)
                            om.deepCopy(Media.LOCAL, obsRunSub, unboundVersion, unboundVersion.getId());
                }
                catch (IllegalAccessException e) {
                    throw new ObjectIOException(e);
                }
                catch (InvocationTargetException e) {
                    throw new ObjectIOException(e.getTargetException());
                }
                catch (NoSuchMethodException e) {
                    throw new ObjectIOException(e);
                }
                // The subdirectory's folder is bound to the local run and takes its name.
                org.renvivel.ohs.p2pp.Folder newFolder = FolderFactory.getFolder(Media.LOCAL, obsRunSub);

                newFolder.setObsRun(temp);
                newFolder.setName(temp.getName());

                isChanged = true;
            } //ENDIF this is an obsRun
        } //ENDFOR each summary in the list
        return isChanged;
    }

    /**
     * Get the subdirectory for an observing run ID.
     * If the subdirectory is not found, then null is returned.
     */
    private static DirectoryNode subdirForObsRun(long runId) {
        Persistence om = Persistence.getInstance();
        // The registry is checked first because getDirectoryFor throws IllegalArgumentException
        // for unregistered ids.
        return (om.isInRegistry(runId)) ? om.getDirectoryFor(runId) : null;
    }
}
