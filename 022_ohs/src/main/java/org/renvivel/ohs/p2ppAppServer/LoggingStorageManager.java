package org.renvivel.ohs.p2ppAppServer;

import java.io.BufferedWriter;
import java.text.SimpleDateFormat;

import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.utilities.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * A storage manager which, wraps another storage manager and logs methods
 * called.
 *
 *
 * @see StorageManager
 */
public class LoggingStorageManager implements StorageManager {

    /**
     * Every StorageManager call is forwarded to this instance. The wrapper only adds log entries,
     * and it returns results and throws exceptions unchanged.
     */
    private StorageManager stMgr_;
    private Logger logger_;
    private SimpleDateFormat isoTimeFormat_;

    /**
     * Creates a logging wrapper that writes its log to the given writer.
     *
     * @param out - destination of the log.
     * @param stMgr - storage manager to wrap.
     */
    public LoggingStorageManager(BufferedWriter out, StorageManager stMgr) {
        // The Logger is built over the caller's writer; flushing and closing that writer stay with
        // the caller.
        logger_ = new Logger(out);
        stMgr_ = stMgr;
    }

    /**
     * Lets several wrappers share one Logger, so their entries go to a single log.
     */
    public LoggingStorageManager(Logger logger, StorageManager stMgr) {
        logger_ = logger;
        stMgr_ = stMgr;
    }

    /**
     * Sets the user id on the wrapped storage manager and on the logger.
     *
     * @param userid - authenticated user id.
     * @see #loginUser(String)
     */
    public void setUserId(int userid)
            throws ObjectIOException {
        String operation = "setUserId";
        // Every method follows the same pattern: logStart before delegating, logSuccess after it
        // returns, and logException then rethrow of the same exception object on failure. Because
        // logStart sits inside the try, a failure while building the log arguments is also logged.
        try {
            logger_.logStart(operation, String.valueOf(userid));
            // The wrapped manager is updated before the logger. If it throws, the logger keeps its
            // previous user id, so later entries are not tagged with an id the manager did not
            // accept.
            stMgr_.setUserId(userid);
            logger_.setUserId(userid);
            logger_.logSuccess(operation);
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }


    /**
     * Returns the user id of the wrapped storage manager.
     *
     * @return int- the user id.
     */
    public int getUserId() {
        String operation = "getUserId";
        try {
            // There are no arguments, so an empty string is logged in their place.
            logger_.logStart(operation, "");
            int ret = stMgr_.getUserId();
            logger_.logSuccess(operation);
            return ret;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }

    public void setAccountId(int accountId) throws org.renvivel.ohs.core.utilities.ObjectIOException {
        String operation = "setAccountId";
        try {
            logger_.logStart(operation, String.valueOf(accountId));
            stMgr_.setAccountId(accountId);
            logger_.logSuccess(operation);
        } catch (org.renvivel.ohs.core.utilities.ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }

    public int getAccountId() {
        String operation = "getAccountId";
        try {
            logger_.logStart(operation, "");
            int ret = stMgr_.getAccountId();
            logger_.logSuccess(operation);
            return ret;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }

    public void setUserName(String userName) throws org.renvivel.ohs.core.utilities.ObjectIOException {
        String operation = "setUserName";
        try {
            logger_.logStart(operation, userName);
            stMgr_.setUserName(userName);
            logger_.logSuccess(operation);
        } catch (org.renvivel.ohs.core.utilities.ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }

    public String getUserName() {
        String operation = "getUserName";
        try {
            logger_.logStart(operation, "");
            String ret = stMgr_.getUserName();
            logger_.logSuccess(operation);
            return ret;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }

    public org.renvivel.ohs.dfs.AccountInfo getAccountInfo(String userName, String password) throws org.renvivel.ohs.core.utilities.ObjectIOException {
        String operation = "getAccountInfo";
        try {
            logger_.logStart(operation, userName);
            org.renvivel.ohs.dfs.AccountInfo ret = stMgr_.getAccountInfo(userName, password);
            logger_.logSuccess(operation);
            return ret;
        } catch (org.renvivel.ohs.core.utilities.ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }

    public org.renvivel.ohs.dfs.AccountInfo getAccountInfo(int accountId, String password) throws org.renvivel.ohs.core.utilities.ObjectIOException {
        String operation = "getAccountInfo";
        try {
            logger_.logStart(operation, String.valueOf(accountId));
            org.renvivel.ohs.dfs.AccountInfo ret = stMgr_.getAccountInfo(accountId, password);
            logger_.logSuccess(operation);
            return ret;
        } catch (org.renvivel.ohs.core.utilities.ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }

    public void checkInReadme(org.renvivel.ohs.dfs.ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException {
        String operation = "checkInReadme";
        try {
            logger_.logStart(operation, String.valueOf(obsRun));
            stMgr_.checkInReadme(obsRun);
            logger_.logSuccess(operation);
        } catch (org.renvivel.ohs.core.utilities.ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }

    public String checkOutReadme(org.renvivel.ohs.dfs.ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException {
        String operation = "checkOutReadme";
        try {
            logger_.logStart(operation, String.valueOf(obsRun));
            String ret = stMgr_.checkOutReadme(obsRun);
            logger_.logSuccess(operation);
            return ret;
        } catch (org.renvivel.ohs.core.utilities.ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }

    public void usdSubmit(org.renvivel.ohs.dfs.ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException {
        String operation = "usdSubmit";
        try {
            logger_.logStart(operation, String.valueOf(obsRun));
            stMgr_.usdSubmit(obsRun);
            logger_.logSuccess(operation);
        } catch (org.renvivel.ohs.core.utilities.ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }

    public org.renvivel.ohs.dfs.Readme populateReadmeFile(org.renvivel.ohs.dfs.ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException {
        String operation = "populateReadmeFile";
        try {
            logger_.logStart(operation, String.valueOf(obsRun));
            org.renvivel.ohs.dfs.Readme ret = stMgr_.populateReadmeFile(obsRun);
            logger_.logSuccess(operation);
            return ret;
        } catch (org.renvivel.ohs.core.utilities.ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }

    public org.renvivel.ohs.dfs.Readme populateReadmeFileReplicate(org.renvivel.ohs.dfs.ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException {
        String operation = "populateReadmeFileReplicate";
        try {
            logger_.logStart(operation, String.valueOf(obsRun));
            org.renvivel.ohs.dfs.Readme ret = stMgr_.populateReadmeFileReplicate(obsRun);
            logger_.logSuccess(operation);
            return ret;
        } catch (org.renvivel.ohs.core.utilities.ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }

    public void setReadmeFileStatus(String status, long runId) throws org.renvivel.ohs.core.utilities.ObjectIOException {
        String operation = "setReadmeFileStatus";
        try {
            logger_.logStart(operation, status + " " + runId);
            stMgr_.setReadmeFileStatus(status, runId);
            logger_.logSuccess(operation);
        } catch (org.renvivel.ohs.core.utilities.ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }


    /**
     * Returns the root directory of the wrapped storage manager.
     *
     * @return root - root directory
     * @see #loginUser
     */
    public DirectoryNode getRoot()
            throws ObjectIOException {
        String operation = "getRoot";
        try {
            logger_.logStart(operation, "");
            DirectoryNode ret = stMgr_.getRoot();
            logger_.logSuccess(operation);
            return ret;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }


    /**
     * Fetches the finding charts of an observation block through the wrapped storage manager.
     *
     * @param id - id of the observation block.
     * @return FindingChart[] - the charts returned by the wrapped storage manager.
     */
    public FindingChart[] populateFindingCharts(long id) throws ObjectIOException {
        String operation = "populateFindingCharts";
        try {
            logger_.logStart(operation, String.valueOf(id));
            FindingChart[] ret = stMgr_.populateFindingCharts(id);
            logger_.logSuccess(operation);
            return ret;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }

    /**
     * Downloads an instrument package through the wrapped storage manager.
     *
     * @param instrumentName - name of the instrument.
     * @param instrumentVersion - version of the instrument package.
     * @return byte[] - the package as returned by the wrapped storage manager.
     */
    public byte[] downloadInstrumentPackage(String instrumentName, float instrumentVersion)
            throws ObjectIOException {
        String operation = "downloadInstrumentPackage";
        try {
            logger_.logStart(operation, instrumentName + " " + instrumentVersion);
            byte[] ret = stMgr_.downloadInstrumentPackage(instrumentName, instrumentVersion);
            logger_.logSuccess(operation);
            return ret;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }

    /**
     * Verifies the given template signatures through the wrapped storage manager.
     *
     * @param tmplSigs - specification of templates to be verified
     * @return String[] - verification information returned by the wrapped storage manager.
     */
    public String[] verifyTemplateSignatures(TemplateVersionInfo[] tmplSigs) throws ObjectIOException {
        String operation = "verifyTemplateSignatures";
        try {
            // tmplSigs must not be null. Reading its length for the log throws
            // NullPointerException before the wrapped manager is called; that exception is logged
            // and rethrown.
            logger_.logStart(operation, tmplSigs.length + " templates to verify");
            String[] ret = stMgr_.verifyTemplateSignatures(tmplSigs);
            logger_.logSuccess(operation);
            return ret;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }

    /**
     * Gets the storage Media object of the wrapped storage manager.
     *
     * @return Media - storage media object.
     */
    public Media getMedia() {
        String operation = "getMedia";
        try {
            logger_.logStart(operation, "");
            Media ret = stMgr_.getMedia();
            logger_.logSuccess(operation);
            return ret;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }


    /**
     * Returns a new unique id from the wrapped storage manager.
     *
     * @param idGenerator - type of id to return.
     * @param preferredId - recommendation for the id.
     * @return long - allocated id.
     */
    public long getNewId(Class idGenerator, long preferredId)
            throws ObjectIOException {
        String operation = "getNewId";
        try {
            // idGenerator must not be null, because getName() is called for the log entry before
            // delegation.
            logger_.logStart(operation, idGenerator.getName(), String.valueOf(preferredId));
            long ret = stMgr_.getNewId(idGenerator, preferredId);
            logger_.logSuccess(operation);
            return ret;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }


    /**
     * Initialises the wrapped storage manager.
     */
    public void initialise()
            throws ObjectIOException {
        String operation = "initialise";
        try {
            logger_.logStart(operation);
            stMgr_.initialise();
            logger_.logSuccess(operation);
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }


    /**
     * Logs into a user name on the wrapped storage manager; a false result is logged as a failure.
     * @param userName - simple name of the user
     * @return boolean - true, if OK.
     */
    public boolean loginUser(String userName)
            throws ObjectIOException {
        String operation = "loginUser";
        try {
            logger_.logStart(operation, userName);
            boolean ret = stMgr_.loginUser(userName);
            // A false result is not an exception. It is logged as a failure and still returned to
            // the caller unchanged.
            if (ret) {
                logger_.logSuccess(operation);
            } else {
                logger_.logFailure(operation);
            }
            return ret;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }


    /**
     * Finds the DirectoryNode which contains an object with this id of this class.
     *
     * @param id - unique id associated with object (object name)
     * @param idGenerator - Class corresponding to the object.
     * @return node - DirectoryNode corresponding to id/class.
     */
    public DirectoryNode find(long id, Class idGenerator)
            throws ObjectNotFoundException, ObjectIOException {
        String operation = "find";
        try {
            // The id is converted with String.valueOf so the Logger receives text. For example, id
            // 42 is logged as "42" next to the class name.
            logger_.logStart(operation, String.valueOf(id), idGenerator.getName());
            DirectoryNode ret = stMgr_.find(id, idGenerator);
            logger_.logSuccess(operation);
            return ret;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectNotFoundException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }


    /**
     * Reads an object from the DirectoryNode through the wrapped storage manager.
     *
     * @param directory - directory containing object with id/idGenerator.
     * @param id - unique id associated with object (object name)
     */
    public UnpackedStorableObject read(DirectoryNode directory, long id, Class idGenerator)
            throws ObjectNotFoundException, ObjectIOException {
        String operation = "read";
        try {
            // Only id and class are logged. The directory argument does not appear in the entry.
            logger_.logStart(operation, String.valueOf(id), idGenerator.getName());
            UnpackedStorableObject ret = stMgr_.read(directory, id, idGenerator);
            logger_.logSuccess(operation);
            return ret;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectNotFoundException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }


    /**
     * Writes the object to the directory through the wrapped storage manager.
     *
     * @param directory - directory to contain object.
     * @param id - unique id for this object.
     * @param idGenerator - class used to generate the id.
     * @param obj - the object to persist.
     */
    public void write(DirectoryNode directory, long id, Class idGenerator, UnpackedStorableObject obj)
            throws ObjectIOException {
        String operation = "write";
        try {
            // The stored object itself is not logged, only its id and generating class.
            logger_.logStart(operation, String.valueOf(id), idGenerator.getName());
            stMgr_.write(directory, id, idGenerator, obj);
            logger_.logSuccess(operation);
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }

    /**
     * Stores this list of objects through the wrapped storage manager.
     *
     * @param objs - list of objects to store.
     */
    public void multiStore(MultiObjSpec[] objs)
            throws ObjectIOException {
        String operation = "multiStore";
        try {
            // objs must hold at least one element, because objs[0] is read for the log before
            // delegating. With an empty array the ArrayIndexOutOfBoundsException is thrown inside
            // the try, logged and rethrown, and the wrapped manager is never called. Only the
            // first element's object appears in the entry. For example, three specs log as "3
            // elements" plus the first obj.
            logger_.logStart(operation, objs.length + " elements", objs[0].obj);
            stMgr_.multiStore(objs);
            logger_.logSuccess(operation);
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }

    /**
     * Updates the object in the directory through the wrapped storage manager.
     *
     * @param directory - directory to contain object.
     * @param id - unique id for this object.
     * @param idGenerator - class used to generate the id.
     * @param obj - the object to persist.
     */
    public void update(DirectoryNode directory, long id, Class idGenerator, UnpackedStorableObject obj)
            throws ObjectIOException {
        String operation = "update";
        try {
            logger_.logStart(operation, String.valueOf(id), idGenerator.getName());
            stMgr_.update(directory, id, idGenerator, obj);
            logger_.logSuccess(operation);
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }


    /**
     * Remove this object from the directory.
     *
     * @param directory - directory containing object with id/idGenerator.
     * @param id - unique id for this object.
     * @param idGenerator - class used to generate the id
     */
    public void delete(DirectoryNode directory, long id, Class idGenerator) throws ObjectIOException {
        String operation = "delete";
        try {
            // A null idGenerator throws here before anything is deleted.
            logger_.logStart(operation, String.valueOf(id), idGenerator.getName());
            stMgr_.delete(directory, id, idGenerator);
            logger_.logSuccess(operation);
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }


    /**
     * Move this object from one directory to the other.
     *
     * @param id - id of the object to move.
     * @param idGenerator - class used to generate the id.
     * @param from - directory containing object with id/idGenerator.
     * @param to - directory to store object in
     */
    public void move(long id, Class idGenerator, DirectoryNode from, DirectoryNode to) throws ObjectNotFoundException, ObjectIOException {
        String operation = "move";
        try {
            // The entry records the id and destination directory only; the source directory and
            // idGenerator are not logged.
            logger_.logStart(operation, String.valueOf(id), to);
            stMgr_.move(id, idGenerator, from, to);
            logger_.logSuccess(operation);
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }


    /**
     * Creates a directory in this parent, with associated unique id.
     * @param parentDir - parent directory
     * @param newDirectoryId - unique id of the new directory.
     * @return boolean - result of the wrapped storage manager.
     */
    public boolean createDirectory(DirectoryNode parentDir, long newDirectoryId) throws ObjectIOException {
        String operation = "createDirectory";
        try {
            logger_.logStart(operation, parentDir, String.valueOf(newDirectoryId));
            boolean ret = stMgr_.createDirectory(parentDir, newDirectoryId);
            // The boolean result is logged as success whether it is true or false, unlike
            // loginUser, which logs a false result as a failure.
            logger_.logSuccess(operation);
            return ret;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }


    /**
     * Moves a directory to a new parent.
     * @param oldParentDirectory - current parent directory
     * @param newParentDirectory - desired new parent directory (directory to be "moved to")
     * @return boolean - result of the wrapped storage manager.
     */
    public boolean moveDirectory(DirectoryNode oldParentDirectory, DirectoryNode newParentDirectory) throws ObjectIOException, ObjectNotFoundException {
        String operation = "moveDirectory";
        try {
            // DirectoryNode arguments are passed to the Logger as objects, so their rendering is
            // decided by the Logger.
            logger_.logStart(operation, oldParentDirectory, newParentDirectory);
            boolean ret = stMgr_.moveDirectory(oldParentDirectory, newParentDirectory);
            logger_.logSuccess(operation);
            return ret;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectNotFoundException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }


    /**
     * Delete this directory.
     * @param dir - directory to delete.
     * @return boolean - result of the wrapped storage manager.
     */
    public boolean deleteDirectory(DirectoryNode dir) throws ObjectIOException {
        String operation = "deleteDirectory";
        try {
            logger_.logStart(operation, dir);
            // The result of the wrapped manager is returned unchanged; a false value still
            // produces a success entry.
            boolean ret = stMgr_.deleteDirectory(dir);
            logger_.logSuccess(operation);
            return ret;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }


    /**
     * Lists the objects in the specified directory.
     *
     * @param dir - directory containing objects to browse.
     * @return Summary[] - summaries of the objects.
     */
    public Summary[] listObjects(DirectoryNode dir) throws ObjectIOException {
        String operation = "listObjects";
        try {
            logger_.logStart(operation, dir);
            // The summary array is not inspected or logged, so an empty listing looks the same in
            // the log as a full one.
            Summary[] ret = stMgr_.listObjects(dir);
            logger_.logSuccess(operation);
            return ret;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }


    /**
     * Verifies the stored objects through the wrapped storage manager.
     *
     * @param details - actual objects and storage location (MultiObjSpec) of the persisted object.
     * @return result of the wrapped storage manager.
     */
    public boolean verifyObject(MultiObjSpec[] details) throws ObjectIOException {
        String operation = "verifyObject";
        try {
            // Only the number of specs is logged. A null array throws NullPointerException here
            // before verification, and that exception is logged and rethrown.
            logger_.logStart(operation, String.valueOf(details.length));
            boolean ret = stMgr_.verifyObject(details);
            logger_.logSuccess(operation);
            return ret;
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }

    /**
     * Checks in the given objects through the wrapped storage manager.
     *
     * @param mmd Array of details of objects to be stored.
     */
    public void checkIn(MultiObjSpec[] mmd) throws ObjectIOException {
        String operation = "checkIn";
        try {
            // Only the count of specs is logged, not their contents. A null mmd fails here before
            // the wrapped manager is called.
            logger_.logStart(operation, String.valueOf(mmd.length));
            stMgr_.checkIn(mmd);
            logger_.logSuccess(operation);
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }

    /**
     * Checks out the given objects through the wrapped storage manager.
     */
    public void checkOut(IdType[] objs) throws ObjectNotFoundException, ObjectIOException {
        String operation = "checkOut";
        try {
            // objs must be non-empty, because the first element's id is read for the log before
            // delegating. With an empty array the exception is logged and rethrown and nothing is
            // checked out. Only that first id appears in the entry, even when several objects are
            // checked out.
            logger_.logStart(operation, String.valueOf(objs[0].id));
            stMgr_.checkOut(objs);
            logger_.logSuccess(operation);
        } catch (RuntimeException e) {
            logger_.logException(operation, e);
            throw e;
        } catch (ObjectIOException e) {
            logger_.logException(operation, e);
            throw e;
        }
    }
}
