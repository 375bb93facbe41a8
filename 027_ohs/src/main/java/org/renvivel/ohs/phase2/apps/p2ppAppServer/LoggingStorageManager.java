package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.io.BufferedWriter;
import java.text.SimpleDateFormat;

import org.renvivel.ohs.core.utilities.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.DecoratorStorageManager;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

/**
 * Decorator that wraps every storage call with a start entry, then a success, failure or exception
 * entry in the log, and delegates the real work to the wrapped storage manager.
 */
public class LoggingStorageManager extends DecoratorStorageManager {

	/**
	 * Receives every log entry; all overrides write through it.
	 */
	private Logger logger_;

	private SimpleDateFormat isoTimeFormat_;

	/**
	 * Builds a fresh logger over the given writer, so log output goes to that writer.
	 */
	public LoggingStorageManager(BufferedWriter wtr, StorageManager stMgr) {
		super(stMgr);

		logger_ = new Logger(wtr);
	}

	/**
	 * Shares an existing logger, so several wrappers can write into the same log.
	 */
	public LoggingStorageManager(Logger logger, StorageManager stMgr) {
		super(stMgr);

		logger_ = logger;
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: setAccountId
	//

	/**
	 * Set the user Id of the user using this storage manager. The id is a
	 * numeric identifier which is unique within the context of a database.
	 */
	@Override
	public void setAccountId(int userId) throws ObjectIOException {
		// The logged name differs from the method name, so log searches must use this label.
		String whoami = "setUserId";

		try {
			logger_.logStart(whoami, String.valueOf(userId));
			super.setAccountId(userId);
			// The logger learns the id only after the delegate accepted it; if the delegate
			// throws, later entries keep the previous id.
			logger_.setUserId(userId);
			logger_.logSuccess(whoami);
		} catch (RuntimeException e) {
			// Each catch logs and rethrows the same exception, so callers see exactly what the
			// delegate threw; logging never swallows a failure.
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: getAccountId
	//

	/**
	 * Get the user Id of the user using this storage manager. The id is the
	 * numeric identifier which is unique within the context of a database.
	 */
	@Override
	public int getAccountId() {
		String whoami = "getUserId";

		try {
			// An empty detail string keeps the start entry format uniform for calls that take no
			// arguments.
			logger_.logStart(whoami, "");
			int result = super.getAccountId();
			logger_.logSuccess(whoami);
			return result;
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: getRoot
	//

	/**
	 * Get the root node of the tree of folders.
	 * 
	 * @throws ObjectIOException
	 *             communication error to the database
	 */
	@Override
	public DirectoryNode getRoot() throws ObjectIOException {
		String whoami = "getRoot";

		try {
			logger_.logStart(whoami, "");
			DirectoryNode result = super.getRoot();
			logger_.logSuccess(whoami);
			return result;
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// /////////////////////////////////////////////////////////////////////////////
	// Method: downloadInstrumentPackage

	/**
	 * Download the instrument package for a given instrument ID and version.
	 * 
	 * @param instr_id
	 *            - The Instrument ID, which can be considered equivalent to the
	 *            instrument name.
	 * @param version
	 *            - The version of the instrument package.
	 * 
	 * @throws ObjectIOException
	 *             communication error to the database
	 */
	@Override
	public byte[] downloadInstrumentPackage(String instr_id, float version)
			throws ObjectIOException {

		// This label is shared with verifyTemplateSignatures, so log entries from the two methods
		// cannot be told apart by name.
		String whoami = "verifyTemplateSignatures";

		try {
			// The float version is concatenated as Java prints it, for example 1.5f gives "v1.5".
			logger_.logStart(whoami, "download ip for " + instr_id + " v"
					+ version);
			byte[] result = super.downloadInstrumentPackage(instr_id, version);
			logger_.logSuccess(whoami);
			return result;
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}

	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: verifyTemplateSignatures
	//

	/**
	 * Verify the signatures of the given templates.
	 * 
	 * @param tsList
	 *            templates to verify.
	 * 
	 * @return result of the verification.
	 * 
	 * @throws ObjectIOException
	 *             communication error to the database
	 */
	@Override
	public String[] verifyTemplateSignatures(TemplateVersionInfo[] tsList)
			throws ObjectIOException {

		String whoami = "verifyTemplateSignatures";

		try {
			// A null array fails here with a NullPointerException before the delegate is called;
			// it is logged as an exception and rethrown.
			logger_.logStart(whoami, tsList.length + " templates to verify");
			String[] result = super.verifyTemplateSignatures(tsList);
			logger_.logSuccess(whoami);
			return result;
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}

	}

	/**
	 * Populate a byte[] into a FindingChart object
	 * 
	 * @param boId
	 *            - the id of the observation block that the finding chart is
	 *            associated with.
	 * 
	 */
	@Override
	public FindingChart[] populateFindingCharts(long boId)
			throws ObjectIOException {
		String whoami = "populateFindingCharts";

		try {
			// The id is logged with a fixed suffix, for example 42 gives "42 finding chart binary
			// data".
			logger_.logStart(whoami, boId + " finding chart binary data");
			FindingChart[] fcCharts = super.populateFindingCharts(boId);
			logger_.logSuccess(whoami);
			return fcCharts;
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}

	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: getMedia
	//

	/**
	 * Get information of media type ( filesystem/network/database).
	 */
	@Override
	public Media getMedia() {
		String whoami = "getMedia";

		try {
			logger_.logStart(whoami, "");
			Media result = super.getMedia();
			logger_.logSuccess(whoami);
			return result;
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: getNewId
	//

	/**
	 * Return next id to be used for the given class.
	 * 
	 * @param objType
	 *            type of object an id is requested for.
	 * @param baseId
	 *            the id upon which the next Id will be generated.
	 * 
	 * @return next available id for specified object type.
	 */
	@Override
	public long getNewId(Class objType, long baseId) throws ObjectIOException {
		String whoami = "getNewId";

		try {
			// The class name and base id go to the log as two separate detail fields.
			logger_.logStart(whoami, objType.getName(), String.valueOf(baseId));
			long result = super.getNewId(objType, baseId);
			logger_.logSuccess(whoami);
			return result;
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: initialise
	//

	/**
	 * Prepare media for conducting storage operations (ie connect a database).
	 */
	@Override
	public void initialise() throws ObjectIOException {
		String whoami = "initialise";

		try {
			logger_.logStart(whoami);
			super.initialise();
			logger_.logSuccess(whoami);
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: loginUser
	//

	/**
	 * Authenticate the user identified by the userName and password of the
	 * associated storage manager.
	 * 
	 * @return boolean acknowledge success/failure of the user login. (true ->
	 *         login success).
	 */
	@Override
	public boolean loginUser(String password) throws ObjectIOException {
		String whoami = "loginUser";

		try {
			// The password never goes to the log; only an empty detail is written.
			logger_.logStart(whoami, "");
			boolean result = super.loginUser(password);
			// A false result is logged as a failure rather than a success, although no exception
			// is thrown.
			if (result) {
				logger_.logSuccess(whoami);
			} else {
				logger_.logFailure(whoami);
			}
			return result;
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: find
	//

	/**
	 * Find the node in the hierarchy containing the object specified by id and
	 * type.
	 */
	@Override
	public DirectoryNode find(long id, Class objType)
			throws ObjectNotFoundException, ObjectIOException {
		String whoami = "find";

		try {
			// A null objType throws here before the delegate runs, and the NullPointerException is
			// logged and rethrown.
			logger_
					.logStart(whoami, String.valueOf(id), objType.getName());
			DirectoryNode result = super.find(id, objType);
			logger_.logSuccess(whoami);
			return result;
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectNotFoundException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: read
	//

	/**
	 * Read an object's binary block and return a filled UnpackedStorableObject
	 */
	@Override
	public UnpackedStorableObject read(DirectoryNode node, long id,
			Class objType) throws ObjectNotFoundException, ObjectIOException {
		String whoami = "read";

		try {
			logger_
					.logStart(whoami, String.valueOf(id), objType.getName());
			UnpackedStorableObject result = super.read(node, id, objType);
			logger_.logSuccess(whoami);
			return result;
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectNotFoundException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: write
	//

	/**
	 * Write the given object's binary file to the database
	 */
	@Override
	public void write(DirectoryNode node, long id, Class objType,
			UnpackedStorableObject obj) throws ObjectIOException {
		String whoami = "write";

		try {
			logger_
					.logStart(whoami, String.valueOf(id), objType.getName());
			super.write(node, id, objType, obj);
			logger_.logSuccess(whoami);
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: multiStore
	//

	/**
	 * Write the given objects to the database atomically.
	 */
	@Override
	public void multiStore(MultiObjSpec[] mos) throws ObjectIOException {
		String whoami = "multiStore";

		try {
			// Only the first element's object is logged. An empty array throws
			// ArrayIndexOutOfBoundsException here before the store happens, and that exception is
			// logged and rethrown.
			logger_.logStart(whoami, mos.length + " elements", mos[0].obj);
			super.multiStore(mos);
			logger_.logSuccess(whoami);
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: update
	//

	/**
	 * Update the binary of the given object.
	 */
	@Override
	public void update(DirectoryNode node, long id, Class objType,
			UnpackedStorableObject obj) throws ObjectIOException {
		String whoami = "update";

		try {
			logger_
					.logStart(whoami, String.valueOf(id), objType.getName());
			super.update(node, id, objType, obj);
			logger_.logSuccess(whoami);
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: delete
	//

	/**
	 * Delete the given object.
	 */
	@Override
	public void delete(DirectoryNode node, long id, Class objType)
			throws ObjectIOException {
		String whoami = "delete";

		try {
			logger_
					.logStart(whoami, String.valueOf(id), objType.getName());
			super.delete(node, id, objType);
			logger_.logSuccess(whoami);
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: move
	//

	/**
	 * Move the indexing entry of the given object from one container to another
	 * container.
	 */
	@Override
	public void move(long id, Class objType, DirectoryNode fromNode,
			DirectoryNode toNode) throws ObjectNotFoundException,
			ObjectIOException {
		String whoami = "move";

		try {
			// Only the id and the destination node are logged; the source node is left out.
			logger_.logStart(whoami, String.valueOf(id), toNode);
			super.move(id, objType, fromNode, toNode);
			logger_.logSuccess(whoami);
		} catch (RuntimeException e) {
			// There is no separate catch for ObjectNotFoundException, so it is handled by the
			// ObjectIOException branch when it is a subtype of it and passes through unlogged
			// otherwise.
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: createDirectory
	//

	/**
	 * Create a sub folder of the given parent node, labelled with the given
	 * id.
	 */
	@Override
	public boolean createDirectory(DirectoryNode parentNode, long name)
			throws ObjectIOException {
		String whoami = "createDirectory";

		try {
			logger_.logStart(whoami, parentNode, String.valueOf(name));
			boolean result = super.createDirectory(parentNode, name);
			logger_.logSuccess(whoami);
			return result;
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: moveDirectory
	//

	/**
	 * Move a directory and its content under a different directory node in the
	 * hierarchy.
	 * 
	 * @param fromNode
	 *            directory node to be moved under to node.
	 * @param toNode
	 *            node of destination directory to which fromNode will be added
	 * 
	 * @return true if success.
	 */
	@Override
	public boolean moveDirectory(DirectoryNode fromNode, DirectoryNode toNode)
			throws ObjectIOException, ObjectNotFoundException {
		String whoami = "moveDirectory";

		try {
			logger_.logStart(whoami, fromNode, toNode);
			boolean result = super.moveDirectory(fromNode, toNode);
			logger_.logSuccess(whoami);
			return result;
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectNotFoundException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: deleteDirectory
	//

	/**
	 * Delete a directory including all files and indexes in that directory and
	 * all files in its decendent subdirectories. The directory node itself and
	 * all its subnodes will be removed from the hierarchy.
	 */
	@Override
	public boolean deleteDirectory(DirectoryNode node) throws ObjectIOException {
		String whoami = "deleteDirectory";

		try {
			logger_.logStart(whoami, node);
			boolean result = super.deleteDirectory(node);
			logger_.logSuccess(whoami);
			return result;
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: listObjects
	//

	/**
	 * List all objects contained in the directory described by the given node.
	 * 
	 * @param node
	 *            directory node to describe the server side directory to list.
	 * 
	 * @return list of objects within the directory.
	 */
	@Override
	public Summary[] listObjects(DirectoryNode node) throws ObjectIOException {
		String whoami = "listObjects";

		try {
			logger_.logStart(whoami, node);
			Summary[] result = super.listObjects(node);
			logger_.logSuccess(whoami);
			return result;
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: verifyObject
	//

	/**
	 * Verify that a set of objects can be checked out for modifications. An
	 * object is NOT eligible for checkout if it or an object uses it is already
	 * checkout. For example requirement : ts-0, st-1 - requirement is not
	 * allowed to be checkout, when st1 is already checkedout by someone.
	 */
	@Override
	public boolean verifyObject(MultiObjSpec[] moi) throws ObjectIOException {
		String whoami = "verifyObject";

		try {
			// Only the number of specs is logged, not their contents.
			logger_.logStart(whoami, String.valueOf(moi.length));
			boolean result = super.verifyObject(moi);
			logger_.logSuccess(whoami);
			return result;
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: checkIn
	//

	/**
	 * Checkin a set of objects to the database. The Server verifies that each
	 * object is eligible to be checked in. Family checkin is an atomic
	 * transaction. One cannot checkin an object without has dependencies also
	 * checked in. In the Datadictionary, a group of objects are such assoicated
	 * are called a family. In the VersionTableDirectory and Type Tables all
	 * members of the family are to flagged with the same inAll field.
	 */
	@Override
	public void checkIn(MultiObjSpec[] moi) throws ObjectIOException {
		String whoami = "checkIn";

		try {
			logger_.logStart(whoami, String.valueOf(moi.length));
			super.checkIn(moi);
			logger_.logSuccess(whoami);
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: checkInReadme
	//

	/**
	 * Checkin a Readme object along with its various iterations to the server.
	 * This means that for each Readme insert three documents - withdrawn, check
	 * in replicant, login replicate. They all have the same textual content of
	 * the input xml, but the signaturemodifier is different.
	 */
	@Override
	public void checkInReadme(ObservingRun obsRun) throws ObjectIOException {
		String whoami = "checkInReadme";

		try {
			// A null obsRun throws here before the delegate runs.
			logger_.logStart(whoami, obsRun.getProgId());
			super.checkInReadme(obsRun);
			logger_.logSuccess(whoami);
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: checkOutReadme
	//

	/**
	 * Checkout the latest checkin readme object from the server. If the checked
	 * out readme is associated with a NGAS signature contructed as follows
	 * (userId.modifier.progid.dateTime), it will compare the checkin modifier
	 * with it current user signature to deteremine if it can be checked out.
	 * Otherwise it will return the checked in object and its understood that
	 * the DAS will unpack it.
	 * 
	 * @param obsRun
	 *            Observing Run for which latest checkin is to be returned.
	 * 
	 * @return String the latest xml checkin for the readme.
	 */
	@Override
	public String checkOutReadme(ObservingRun obsRun) throws ObjectIOException {
		String whoami = "checkOutReadme";

		try {
			logger_.logStart(whoami, obsRun.getProgId());
			String xmlStr = super.checkOutReadme(obsRun);
			logger_.logSuccess(whoami);
			return xmlStr;
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: populateReadmeFile
	//

	/**
	 * Constructs a Readme object for the given observing run.
	 * 
	 * @param obsRun -
	 *            Observing run
	 * 
	 * @return Readme - which is an object handler for the Readme. It contains
	 *         sub objects for each Readme.
	 */
	@Override
	public Readme populateReadmeFile(ObservingRun obsRun)
			throws ObjectIOException {
		String whoami = "populateReadmeFile";

		try {
			logger_.logStart(whoami, obsRun.getProgId());
			Readme readme = super.populateReadmeFile(obsRun);
			logger_.logSuccess(whoami);
			return readme;
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	/**
	 * Constructs the replicate Readme object for the given observing run.
	 * 
	 * @param obsRun -
	 *            Observing run
	 * 
	 * @return Readme - which is an object handler for the Readme. It contains
	 *         sub objects for each Readme.
	 */
	@Override
	public Readme populateReadmeFileReplicate(ObservingRun obsRun)
			throws ObjectIOException {
		String whoami = "populateReadmeFileReplicate";

		try {
			logger_.logStart(whoami, obsRun.getProgId());
			Readme readme = super.populateReadmeFileReplicate(obsRun);
			logger_.logSuccess(whoami);
			return readme;
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: usdSubmit
	//

	/**
	 * Submit the observation blocks and calibration blocks of the given
	 * observing run to the USD.
	 */
	@Override
	public void usdSubmit(ObservingRun obsRun) throws ObjectIOException {
		String whoami = "usdSubmit";

		try {
			logger_.logStart(whoami, obsRun.getProgId());
			super.usdSubmit(obsRun);
			logger_.logSuccess(whoami);
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: setReadmeFileStatus
	//

	/**
	 * Method for changing the data status of a Readme
	 * 
	 * @param statusValue -
	 *            new status value
	 * @param runId -
	 *            ObservingRun id.
	 */
	@Override
	public void setReadmeFileStatus(String statusValue, long runId)
			throws ObjectIOException {
		String whoami = "setReadmeFileStatus";

		try {
			// Only the status value is logged; the run id is left out.
			logger_.logStart(whoami, statusValue);
			super.setReadmeFileStatus(statusValue, runId);
			logger_.logSuccess(whoami);
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Method: checkOut
	//

	/**
	 * Checkout a set of objects from the database. The Server verifies that
	 * each object is eligable to be checked out. Family Checkout is an atomic
	 * transaction. One cannot checkout an object without has dependencies also
	 * checkedout. In the Datadictionary, a group of objects are such assoicated
	 * are called a family. Obj All is set to true flagged. In the
	 * VersionTableDirectory and Type Tables all members of the family are
	 * flagged with the same inAll field.
	 */
	@Override
	public void checkOut(IdType[] idTypes) throws ObjectNotFoundException,
			ObjectIOException {
		String whoami = "checkOut";

		try {
			// Only the first id is logged. An empty array throws here before any checkout happens,
			// and that exception is logged and rethrown.
			logger_.logStart(whoami, String.valueOf(idTypes[0].id));
			super.checkOut(idTypes);
			logger_.logSuccess(whoami);
		} catch (RuntimeException e) {
			logger_.logException(whoami, e);
			throw e;
		} catch (ObjectIOException e) {
			logger_.logException(whoami, e);
			throw e;
		}
	}

} // end class LoggingStorageManager
