/*
 * Keeps the observation tool's queue and execution-sequence tables in the database in step with
 * user actions, and records OB status and grade changes. Most database writers take a pooled
 * connection, build plain SQL text and send it in fixed-size chunks. They then hand the connection
 * back through closeConnection, which restores auto-commit and rethrows any captured SQLException
 * as ObjectIOException. Status and grade changes go through the OBEventManager set with
 * setObController, which updates OBs and stores events built by its phase 2 service; some paths
 * also notify registered OBListeners. setObController, setAudit and setObrepDbName must be called
 * before the methods that read those fields.
 */
package org.renvivel.ohs.phase2.apps.ot;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.CalendarWrapper;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.OBDService;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.dfs.phase1.ObservingRun;
import org.renvivel.ohs.dfs.phase2.Queue;
import org.renvivel.ohs.dfs.phase2.QueueItem;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.ObEvent;
import org.renvivel.ohs.domain.phase2.ObReport;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.gui.obreport.ObIdType;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.persistence.dbase.phase2.DbaseHandlerQueue;
import org.renvivel.ohs.persistence.dbase.phase2.Phase2SelectStmt;
import org.renvivel.ohs.phase2.apps.ot.configreport.AuditInterface;
import org.renvivel.ohs.phase2.apps.ot.gui.ExecutionSequenceBView;
import org.renvivel.ohs.phase2.apps.ot.gui.OT;
import org.renvivel.ohs.phase2.apps.ot.gui.OTViewManager;
import org.renvivel.ohs.phase2.apps.ot.gui.QueueView;
import org.renvivel.ohs.phase2.apps.ot.gui.SchedInfo;
import org.renvivel.ohs.phase2.apps.ot.interactor.ObReportData;

public class QueueManager {

	/**
	 * Number of insert statements sent to the database in one update call.
	 */
	private static final int MAX_IN_OBS = 300;
	/**
	 * Table name used for the per-queue exec rows that appendOBsToMaskExecSequence inserts and
	 * deleteOBsFromQueueTable clears; createExecSequenceTmpTable and dropExecSequenceTmpTable
	 * build their DDL from the same value.
	 */
	public static String exec_tmp = "#tmp_exec_sequences";
	/**
	 * Database name prefixed to the obs_blocks and schedules tables in the reportReferencingQueues
	 * query; it stays null until setObrepDbName is called.
	 */
	protected static String obrepDbName;

	/** rt-obreport database name */
	public static void setObrepDbName(String dbName) {
		obrepDbName = dbName;
	}

	/**
	 * Shared by every caller in the process; EventListenerList stores its entries as alternating
	 * class and listener slots, which fireObPropertyChange relies on when it steps by two.
	 */
	private static EventListenerList listenerList = new EventListenerList();
	private static Logger LOG = Logger.getLogger(QueueManager.class);
	/**
	 * Set through setObController; the status, concatenation, execution-sequence and OBD methods
	 * all dereference it, so it must be assigned before any of them runs.
	 */
	private static OBEventManager obController;
	private static String hostname;

	static {
		// Resolved once when the class loads; a lookup failure leaves the literal "unknown", which
		// is then written into every event this class creates.
		if (hostname == null) {
			try {
				hostname = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException uhe) {
				LOG.error("unknown hostname: " + uhe.getMessage());
				hostname = "unknown"; // unknown host
			}
		}
	}

	private static AuditInterface audit;

	public static AuditInterface getAudit() {
		return audit;
	}

	/**
	 * Besides storing the audit sink, re-resolves the local hostname and records a start entry
	 * naming the application, the configured user and this host. insertObsExecutionList calls
	 * getAudit without a null check, so this must run before any OBs are appended to the execution
	 * sequence.
	 */
	public static void setAudit(AuditInterface audit) {
		QueueManager.audit = audit;
		try {
			hostname = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException uhe) {
			hostname = "unknown";
		}
		audit.record(
				AuditInterface.AuditCategory.START_CATEGORY.getName(),
				OTAppConfig.getAppConfig().getAppName(), Config.getCfg()
						.getUsername(), "Start of OT from host " + hostname);
	}

	/**
	 * Walks every slot of the listener array, class entries included, and adds the listener only
	 * if no slot equals it, so registering the same listener twice logs a warning and keeps a
	 * single entry.
	 */
	public static void addOBListener(OBListener l) {
		Object[] listenerListObj = listenerList.getListenerList();
		boolean found = false;
		for (int i = 0; i < listenerListObj.length; i++) {
			Object currListener = listenerListObj[i];
			if (currListener.equals(l)) {
				LOG.warn("Listener " + l.toString()
						+ " already added to the list.");
				found = true;
				break;
			}
		}
		if (!found) {
			listenerList.add(OBListener.class, l);
		}
	}

	public static void removeOBListener(OBListener l) {
		listenerList.remove(OBListener.class, l);
	}

	/**
	 * Calls each listener synchronously on the caller's thread in the order they were added; an
	 * exception from one listener stops the loop and reaches the caller.
	 */
	protected static void fireObPropertyChange(OBEvent e) {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		OBListener lnr = null;

		// The array holds class/listener pairs; notify every listener
		for (int i = 0; i < listeners.length; i += 2) {
			lnr = (OBListener) listeners[i + 1];
			lnr.obPropertyChange(e);
		}
	}

	/**
	 * Renumbers the sequence column of one queue's rows in tableName to follow the iteration order
	 * of obsIds, using the caller's statement and batching the UPDATEs. Ids equal to -1 are
	 * skipped and use up no number: for {-1, 5, 9} in that order, OB 5 gets sequence 0 and OB 9
	 * gets 1. The queue id is converted with uniqueToTableId before it goes into the WHERE clause.
	 */
	private static void updateOBsSequences(Statement stmt, Set<Integer> obsIds,
			long queueId, String tableName) throws SQLException {
		Config cfg = Config.getCfg();

		StringBuilder sqlText = new StringBuilder();
		int j = 0;
		int i = 0;
		for (Iterator<Integer> iterator = obsIds.iterator(); iterator.hasNext();) {
			Integer obId = iterator.next();
			if (obId != -1) {

				sqlText.setLength(0);
				sqlText.append("\nUPDATE ").append(tableName).append(
						" SET sequence = ").append(i).append(
						" WHERE ob_id = ").append(obId).append(
						" AND sch_id = ").append(cfg.uniqueToTableId(queueId));
				String sql = sqlText.toString();
				LOG.info(sql);
				stmt.addBatch(sql);
				j++;
				i++;
				// Flushes every 200 queued statements, so 450 ids become batches of 200 and 200,
				// with the last 50 sent after the loop.
				if (j >= 200) {
					j = 0;
					LOG.info("*****************\nrun batch\n ***************");
					stmt.executeBatch();
				}
			}
		}
		// Sends the remainder; when the set is empty or holds only -1 no batch is executed.
		if (j > 0) {
			LOG.info("*****************\nfinal batch\n ***************");
			stmt.executeBatch();
		}

	}

	/**
	 * Builds an event for one OB through the phase 2 service, stamped with the site code, this
	 * host, the current account and the application name. It stores the event through obController
	 * and then tells listeners that the OB's Status property changed.
	 */
	public static void notifyUpdateOBStatus(int obId, String newStatus,
			Date time) throws ServiceException {
		StringBuffer text = new StringBuffer();
		text.append(" notify obId ").append(obId).append(" status ").append(
				newStatus).append(" date:").append(time);
		LOG.debug(text);
		Integer[] obIds = new Integer[1];
		obIds[0] = obId;
		Character sitecode = Configuration.getCharParam("SITECODE").getValue();
		ObEvent event = obController.getPhase2Service().createEvent(sitecode,
				hostname, Config.getCfg().getAccountId(),
				OBStatus.Status.fromCode(newStatus),
				OTAppConfig.getAppConfig().getAppName(), null, obId, time);
		obController.addEvent(event);
		fireObPropertyChange(new OBEvent("QueueManager", obIds, "Status",
				newStatus));
	}

	/**
	 * Same event path as the three-argument overload, but attaches an ObReport copied field by
	 * field from obReport; unlike that overload it does not notify OBListeners.
	 */
	public static void notifyUpdateOBStatus(int obId, String status,
			ObReportData obReport, Date time) throws ServiceException {
		Integer[] obIds = new Integer[1];
		obIds[0] = obId;
		Character sitecode = Configuration.getCharParam("SITECODE").getValue();
		ObReport report = new ObReport(obReport.getInternalComment(),
				obReport.getPublicComment(), obReport.getGrade(), obReport
						.getSeeing(), obReport.getSkyTransparency(), obReport
						.getAirmass(), obReport.getFli(), obReport
						.getMoonDistance(), obReport.getStrehlRatio(),
				obReport.getSeeingConstr(), obReport.getSkyConstr(), obReport
						.getAirmassConstr(), obReport.getFliConstr(), obReport
						.getMoonConstr(), obReport.getTwilightConstr(),
				obReport.getWaterVapourConstr(), obReport.getStrehlConstr(),
				obReport.getAtmConstr(), obReport.getLstConstr(), obReport
						.getFringeQualityConstr(), obReport
						.getEllipticityConstr(), obReport.getIqVariationConstr()

		);
		ObEvent event = obController.getPhase2Service()
				.createEventWithReport(sitecode, hostname,
						Config.getCfg().getAccountId(),
						OBStatus.Status.fromCode(status),
						OTAppConfig.getAppConfig().getAppName(), null, obId,
						time, report);
		obController.addEvent(event);
	}

	/**
	 * Rewrites the global execution sequence so each OB's sequence equals its index in obIds. The
	 * UPDATE statements are joined into one SQL text and sent every 100 entries, so 250 ids
	 * produce three executeUpdate calls holding 100, 100 and 50 statements. Numbering runs on
	 * across chunks: the 101st id gets sequence 100.
	 */
	public static void updateExecOBsSequences(Integer[] obIds)
			throws ObjectIOException {
		Connection con = null;
		Statement stmt = null;
		SQLException error = null;
		try {
			con = ConnectionPool.getPool().acquireConnection(
					OTAppConfig.getAppConfig().getUrl(),
					OTAppConfig.getAppConfig().getDbUserName(),
					OTAppConfig.getAppConfig().getDbPassword());
			stmt = con.createStatement();
			StringBuilder sqlText = new StringBuilder();
			int j = 0;
			for (int i = 0; i < obIds.length; i++) {
				sqlText.append("\nUPDATE ");
				sqlText.append(Phase2SelectStmt.onlineExecSeqTable);
				sqlText.append(" SET sequence = ");
				sqlText.append(i);
				sqlText.append(" WHERE ob_id = ");
				sqlText.append(obIds[i]);
				if (++j >= 100) {
					String sql = sqlText.toString();
					LOG.info(sql);

					j = 0;
					LOG.info("*****************\nrun update\n ***************");
					sqlText.setLength(0);
					stmt.executeUpdate(sql);
				}
			}
			// Sends the statements left after the last full chunk; an empty array leaves the
			// buffer empty and nothing is executed.
			if (sqlText.length() > 0) {
				String sql = sqlText.toString();
				LOG.info(sql);

				stmt.executeUpdate(sql);
				LOG.info("*****************\nrun update\n ***************");
			}
		} catch (SQLException se) {
			se.printStackTrace();
			error = se;
			try {
				con.rollback();
			} catch (SQLException e) {

			}
		} finally {
			// Always returns the connection to the pool; an error caught above is rethrown here as
			// ObjectIOException.
			closeConnection(con, stmt, error);
		}

	}

	public static void updateOBsSequences(long[] obsId) throws ObjectIOException {
		Connection con = null;
		Statement stmt = null;
		SQLException error = null;
		try {
			con = ConnectionPool.getPool().acquireConnection(
					OTAppConfig.getAppConfig().getUrl(),
					OTAppConfig.getAppConfig().getDbUserName(),
					OTAppConfig.getAppConfig().getDbPassword());

			stmt = con.createStatement();
		} catch (SQLException se) {
			se.printStackTrace();
			error = se;
			try {
				con.rollback();
			} catch (SQLException e) {

			}
		} finally {
			closeConnection(con, stmt, error);
		}

	}

	/**
	 * Opens its own pooled connection and statement and delegates to the batching overload. Any
	 * SQLException is wrapped into ObjectIOException by closeConnection after the connection is
	 * released.
	 */
	public static void updateOBsSequences(Set<Integer> obsId, long queueId,
			String tableName)
			throws ObjectIOException {
		Connection con = null;
		Statement stmt = null;
		SQLException error = null;
		try {
			con = ConnectionPool.getPool().acquireConnection(
					OTAppConfig.getAppConfig().getUrl(),
					OTAppConfig.getAppConfig().getDbUserName(),
					OTAppConfig.getAppConfig().getDbPassword());
			stmt = con.createStatement();

			updateOBsSequences(stmt, obsId, queueId, tableName);

		} catch (SQLException se) {
			se.printStackTrace();
			error = se;
			try {
				con.rollback();
			} catch (SQLException e) {

			}
		} finally {
			closeConnection(con, stmt, error);
		}

	}

	/**
	 * Removes the OBs of one queue from tableName and from the exec_tmp table inside one
	 * transaction, so both deletes are committed together or rolled back together when either
	 * fails.
	 */
	public static void deleteOBsFromQueueTable(Integer[] OBIDs, long queueId,
			String tableName) throws ObjectIOException {
		Connection con = null;
		Statement stmt = null;
		SQLException error = null;
		LOG.info("Requested to remove: " + OBIDs.length + " OBs");
		try {
			con = ConnectionPool.getPool().acquireConnection(
					OTAppConfig.getAppConfig().getUrl(),
					OTAppConfig.getAppConfig().getDbUserName(),
					OTAppConfig.getAppConfig().getDbPassword());
			con.setAutoCommit(false);
			stmt = con.createStatement();
			delete(OBIDs, queueId, tableName, stmt);
			delete(OBIDs, queueId, exec_tmp, stmt);
			con.commit();
		} catch (SQLException se) {
			se.printStackTrace();
			error = se;
			try {
				con.rollback();
			} catch (SQLException e) {

			}
		} finally {
			LOG.debug("Running Close COnnection");

			closeConnection(con, stmt, error);
		}

	}

	/**
	 * Single-table variant of deleteOBsFromQueueTable: one transaction that deletes only from
	 * tableName.
	 */
	public static void deleteOBsFromTable(Integer[] OBIDs, long queueId,
			String tableName) throws ObjectIOException {
		Connection con = null;
		Statement stmt = null;
		SQLException error = null;
		LOG.info("Requested to remove: " + OBIDs.length + " OBs");
		try {
			con = ConnectionPool.getPool().acquireConnection(
					OTAppConfig.getAppConfig().getUrl(),
					OTAppConfig.getAppConfig().getDbUserName(),
					OTAppConfig.getAppConfig().getDbPassword());
			con.setAutoCommit(false);
			stmt = con.createStatement();
			delete(OBIDs, queueId, tableName, stmt);
			con.commit();
		} catch (SQLException se) {
			se.printStackTrace();
			error = se;
			try {
				con.rollback();
			} catch (SQLException e) {

			}
		} finally {

			closeConnection(con, stmt, error);
		}

	}

	/**
	 * Shared cleanup for every pooled-connection method here. Close failures are only printed and
	 * do not stop the release. Auto-commit is set back to true before the connection goes back to
	 * the pool, so the next borrower does not start inside a manual transaction. Only after the
	 * release is the captured error, if any, thrown as ObjectIOException.
	 */
	public static void closeConnection(Connection con, Statement stmt,
			SQLException error) throws ObjectIOException {

		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (con != null) {
			try {
				con.setAutoCommit(true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ConnectionPool.getPool().releaseConnection(con);
		}

		if (error != null) {
			throw new ObjectIOException(error);
		}

	}

	/**
	 * Builds the DELETE prefix for one queue, with the queue id converted through uniqueToTableId
	 * and the IN list left open, and lets deleteOBs append the ids and the closing parenthesis.
	 */
	public static void delete(Integer[] OBIDs, long queueId, String tableName,
			Statement stmt) throws SQLException {
		String sqlText = " DELETE " + tableName + " WHERE sch_id  = "
				+ Config.getCfg().uniqueToTableId(queueId) + " AND ob_id IN ( ";
		deleteOBs(OBIDs, stmt, sqlText);
	}

	/**
	 * Sends one DELETE per chunk of up to 50 ids so that the IN list stays bounded: 120 ids give
	 * three statements with 50, 50 and 20 ids. An empty array sends nothing.
	 */
	private static void deleteOBs(Integer[] OBIDs, Statement stmt,
			String sqlText) throws SQLException {
		StringBuffer inExpr;
		String sql;
		for (int i = 0; i < OBIDs.length;) {
			inExpr = new StringBuffer();
			// Clamps the chunk end so the last chunk stops at the end of the array.
			int nextChunk = i + 50;
			if (nextChunk > OBIDs.length)
				nextChunk = OBIDs.length;
			while (i < nextChunk) {
				if (inExpr.length() > 0)
					inExpr.append(", ");
				inExpr.append(OBIDs[i]);
				i++;
			}
			sql = sqlText + inExpr.toString() + " )";
			LOG.info(sql);
			stmt.executeUpdate(sql);
		}
	}

	/**
	 * Deletes the OBs from the execution sequence table and then calls sqlStartAction on the
	 * execution sequence view so that it reloads from the database.
	 */
	public static void deleteOBFromOTExecSequence(Integer[] OBIDs)
			throws ObjectIOException, ServiceException {

		deleteFromExecSequence(OBIDs);
		ExecutionSequenceBView.getInstance().sqlStartAction();

	}

	public static void deleteOBFromExecSequence(Integer obId)
			throws ObjectIOException, ServiceException {

		Integer[] obIdArray = { obId };
		deleteFromExecSequence(obIdArray);
		ExecutionSequenceBView.getInstance().sqlStartAction();

	}

	/**
	 * Adds obId to obList and returns the same set; when the OB's parent is a Concatenation, every
	 * OB of that concatenation is added instead. Ids already present are skipped without a parent
	 * lookup. For a concatenation all members are added, not only the observable ones that
	 * appendOBsToExecSequence uses.
	 */
	public static TreeSet<Integer> addContainerOBToList(
			TreeSet<Integer> obList, Integer obId) throws ServiceException {
		if (!obList.contains(obId)) {
			SchedNode parentNode = obController.loadParent(obId);
			// Casting to Object first keeps the instanceof test legal even if the compiler treats
			// SchedNode and Concatenation as unrelated types.
			if (parentNode != null && (Object) parentNode instanceof Concatenation) {
				TreeSet<ObIdType> obTmpList = addConcatenationOBs(parentNode);
				for (ObIdType obIdType : obTmpList) {
					obList.add(obIdType.getId());
				}
			} else {
				obList.add(obId);
			}
		}
		return obList;
	}

	/**
	 * Counts the matching rows first and issues the DELETE only when at least one of the OBs is in
	 * the execution sequence. Rows are matched for every hostname.
	 */
	private static void deleteFromExecSequence(Integer[] obIdArray)
			throws ObjectIOException {
		String integersToString = TextUtils.arrayOfIntegersToString(obIdArray,
				",");
		int obInExec = DBdataHelper.getInstance().readIntValue(
				" SELECT count(*) " + "\nfrom "
						+ Phase2SelectStmt.onlineExecSeqTable
						+ " where ob_id in  (" + integersToString + ")");
		if (obInExec > 0) {
			String sqlText = " DELETE " + Phase2SelectStmt.onlineExecSeqTable
					+ " where ob_id in (" + integersToString + ")";
			DBdataHelper.getInstance().execUpdate(sqlText);
		}
	}

	/**
	 * Expands the selected OBs into the set that actually goes into this host's execution
	 * sequence, then appends that set. If an OB sits in a TimeLink and is already EXECUTED, the
	 * time link is rolled back first. An OB inside a Concatenation is replaced by the
	 * concatenation's observable OBs, and any other OB is added as given. The TreeSet drops
	 * repeats, so selecting two OBs of one concatenation adds its members once.
	 */
	public static void appendOBsToExecSequence(ObIdType[] OBIDs,
			String hostname) throws ObjectIOException, ServiceException {
		TreeSet<ObIdType> obList = new TreeSet<ObIdType>();
		for (ObIdType obIdType : OBIDs) {
			if (!obList.contains(obIdType)) {

				// Case OB TimeLink
				SchedNode parentNode = obController.loadParent(obIdType
						.getId());
				if (parentNode != null && parentNode instanceof TimeLink) {
					ObsBlock ob = obController.loadOB(obIdType.getId()
							.intValue());
					// Roll back the time link only if the OB status is EXECUTED
					if (ob.getStatus().equals(OBStatus.Status.EXECUTED)) {
						obController.rollBackTimeLink(ob,
								(TimeLink) parentNode);
					}
				}
				// case Concatenation
				if (parentNode != null && (Object) parentNode instanceof Concatenation) {
					TreeSet<ObIdType> obTmpList = addObservableConcatenationOBs(parentNode);
					obList.addAll(obTmpList);

				} else {
					obList.add(obIdType);

				}
			}
		}
		insertObsExecutionList(hostname, obList);
	}

	/**
	 * Asks obController for only the observable OBs of the concatenation, the subset used when
	 * building execution lists.
	 */
	private static TreeSet<ObIdType> addObservableConcatenationOBs(
			SchedNode parentNode) throws ServiceException {
		TreeSet<ObIdType> obConcatenation = obController
				.getObservableConcatenationOB((Concatenation) (Object) parentNode);
		return obConcatenation;
	}

	/**
	 * Appends each OB after the highest sequence already stored for this hostname, in the
	 * TreeSet's order: with a current maximum of 7, three OBs get 8, 9 and 10. Each INSERT is a
	 * separate execUpdate, and a failure stops the loop; rows inserted before it are not removed
	 * here. The audit entry listing all OB ids is written only after every insert has succeeded.
	 */
	private static void insertObsExecutionList(String hostname,
			TreeSet<ObIdType> obList) throws ObjectIOException {
		StringBuffer sb = new StringBuffer();
		int j = 1;
		sb.append("SELECT max(sequence) FROM ").append(
				Phase2SelectStmt.onlineExecSeqTable).append(
				"\n WHERE hostname = '").append(
				TextUtils.quoteSqlString(hostname)).append("'");
		int maxSeq;
		try {
			maxSeq = DBdataHelper.getInstance().readIntValue(sb.toString());
		} catch (ObjectIOException e) {
			LOG.error("cannot read max of execution sequence", e);
			throw new ObjectIOException(e,
					"cannot read max of execution sequence");
		}

		StringBuffer description = new StringBuffer();
		description.append("Num OBs to exec:").append(obList.size());
		for (Iterator iterator = obList.iterator(); iterator.hasNext();) {
			ObIdType obIdType = (ObIdType) iterator.next();
			description.append("\n OB id:").append(obIdType.getId());
			sb.setLength(0);
			sb.append("INSERT INTO ").append(
					Phase2SelectStmt.onlineExecSeqTable).append(
					" (ob_id, sequence,hostname)").append(" VALUES (");
			sb.append(obIdType.getId());
			sb.append(",");
			sb.append(maxSeq + j);
			sb.append(",'");
			sb.append(TextUtils.quoteSqlString(hostname));
			sb.append("') \n");
			try {
				DBdataHelper.getInstance().execUpdate(sb.toString());
				j++;
			} catch (ObjectIOException e) {
				String msg = "cannot insert OB " + obIdType + ", hostname "
						+ hostname
						+ " in  execution sequence.\n Is the OB already" +
								" added from another location? ";
				LOG.error(msg, e);
				throw new ObjectIOException(e, msg);
			}
		}
		getAudit().record(
				AuditInterface.AuditCategory.EXEC_SEQ_CATEGORY.getName(),
				description.toString());
	}

	/**
	 * Unlike addObservableConcatenationOBs, returns every OB of the concatenation.
	 */
	public static TreeSet<ObIdType> addConcatenationOBs(SchedNode parentNode)
			throws ServiceException {
		TreeSet<ObIdType> obConcatenation = obController
				.getAllConcatenationOB((Concatenation) (Object) parentNode);
		return obConcatenation;
	}

	/**
	 * Inserts one exec_tmp row per OB, with sequence startSequenceValue + i and one executeUpdate
	 * each. The return in the catch does not skip the finally block, so closeConnection still
	 * releases the connection and rethrows the SQLException as ObjectIOException.
	 */
	public static void appendOBsToMaskExecSequence(long[] OBIDs, long queueId,
			int startSequenceValue) throws ObjectIOException {
		Connection con = null;
		Statement stmt = null;
		SQLException error = null;
		try {
			con = ConnectionPool.getPool().acquireConnection(
					OTAppConfig.getAppConfig().getUrl(),
					OTAppConfig.getAppConfig().getDbUserName(),
					OTAppConfig.getAppConfig().getDbPassword());
			stmt = con.createStatement();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < OBIDs.length; i++) {
				sb.setLength(0);
				sb.append(queueId);
				sb.append(",");
				sb.append(OBIDs[i]);
				sb.append(",");
				sb.append(startSequenceValue + i);
				String sqlText = "INSERT INTO " + exec_tmp
						+ " (sch_id,ob_id, sequence)" + " VALUES (" + sb + ")";
				LOG.info(sqlText);
				stmt.executeUpdate(sqlText);
			}
		} catch (SQLException sqle) {
			error = sqle;
			return;
		} finally {
			closeConnection(con, stmt, error);
		}
	}

	/**
	 * Empties the temporary schedule-items table of one queue, using the caller's statement so the
	 * delete joins that statement's transaction.
	 */
	public static void deleteAll(long queueId, Statement stmt)
			throws SQLException {
		String sqlText = " DELETE " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS
				+ " WHERE sch_id  = " + Config.getCfg().uniqueToTableId(queueId);
		LOG.debug(sqlText);
		stmt.executeUpdate(sqlText);
	}

	/**
	 * Replaces a queue's rows in the temporary schedule-items table within one transaction.
	 * deleteAll runs first, then one INSERT per queue item with sequence equal to its list index,
	 * zero start and end times, and the quoted rank. Statements are joined and sent every
	 * MAX_IN_OBS items, so 700 items take three executeUpdate calls (300, 300, 100). Any
	 * SQLException rolls back both the delete and the inserts.
	 */
	public static void deleteAndInsertObs(Queue queue) throws ObjectIOException {
		Config cfg = Config.getCfg();
		Connection con = null;
		Statement stmt = null;
		SQLException error = null;
		try {
			con = ConnectionPool.getPool().acquireConnection(
					OTAppConfig.getAppConfig().getUrl(),
					OTAppConfig.getAppConfig().getDbUserName(),
					OTAppConfig.getAppConfig().getDbPassword());
			con.setAutoCommit(false);
			stmt = con.createStatement();
			deleteAll(queue.getId(), stmt);
			StringBuilder sb = new StringBuilder();
			List<QueueItem> queueItems = queue.getQueueList();
			int j = 0;
			// The converted queue id is written into every INSERT; it is computed once here
			// instead of once per row.
			long queueId = cfg.uniqueToTableId(queue.getId());
			for (int i = 0; i < queueItems.size(); i++) {
				QueueItem queueItem = queueItems.get(i);
				sb.append("\nINSERT INTO ").append(
						DbaseHandlerQueue.TMP_SCHEDULE_ITEMS).append(
						" (sch_id, ob_id, sequence, start_time,end_time,rank)")
						.append(" VALUES (").append(queueId).append(",").append(
								queueItem.getObId()).append(",").append(i)
						.append(",").append(0).append(",").append(0).append(
								",'").append(
								TextUtils.quoteSqlString(queueItem.getRank()))
						.append("'").append(")");

				if (++j >= MAX_IN_OBS) {
					String sql = sb.toString();
					LOG.info(sql);
					stmt.executeUpdate(sql);
					sb.setLength(0);
					j = 0;
					LOG
							.info("*****************\nrun update\n ***************");
				}
			}

			if (sb.length() > 0) {
				String sql = sb.toString();
				LOG.info(sql);
				stmt.executeUpdate(sql);
				LOG
						.info("*****************\nrun update\n ***************");
			}
			con.commit();
		} catch (SQLException sqle) {
			error = sqle;
			try {
				con.rollback();
			} catch (SQLException e) {

			}
		} finally {
			closeConnection(con, stmt, error);
		}
	}

	/**
	 * Like deleteAndInsertObs(Queue), but first sorts the list from getQueueList in place by rank
	 * and then OB id. It writes only the first numElements items, sent in chunks of 500. With 10
	 * items and numElements 4, the four lowest-ranked items get sequences 0 to 3. A numElements of
	 * zero or less leaves the queue's rows deleted and inserts nothing.
	 */
	public static void deleteAndInsertObs(Queue queue, final int numElements)
			throws ObjectIOException {
		Config cfg = Config.getCfg();
		Connection con = null;
		Statement stmt = null;
		SQLException error = null;
		try {
			con = ConnectionPool.getPool().acquireConnection(
					OTAppConfig.getAppConfig().getUrl(),
					OTAppConfig.getAppConfig().getDbUserName(),
					OTAppConfig.getAppConfig().getDbPassword());
			con.setAutoCommit(false);
			stmt = con.createStatement();
			deleteAll(queue.getId(), stmt);
			StringBuilder sb = new StringBuilder();
			List<QueueItem> queueItems = queue.getQueueList();
			Collections.sort(queueItems, new Comparator<QueueItem>() {
				public int compare(QueueItem obEvent1, QueueItem obEvent2) {
					int compareTo = (obEvent1).getRank().compareTo(
							(obEvent2).getRank());
					// Ties on rank fall back to OB id, so items with the same rank always keep a
					// fixed order.
					if (compareTo == 0) {
						compareTo = (obEvent1).getObId().compareTo(
								(obEvent2).getObId());
					}
					return compareTo;
				}
			});
			int queueSize = queueItems.size();
			if (numElements < queueSize) {
				queueSize = numElements;
			}
			int j = 0;
			long queueId = cfg.uniqueToTableId(queue.getId());
			for (int i = 0; i < queueSize; i++) {
				QueueItem queueItem = queueItems.get(i);
				sb.append("\nINSERT INTO ").append(
						DbaseHandlerQueue.TMP_SCHEDULE_ITEMS).append(
						" (sch_id, ob_id, sequence, start_time,end_time,rank)")
						.append(" VALUES (").append(queueId).append(",").append(
								queueItem.getObId()).append(",").append(i)
						.append(",").append(0).append(",").append(0).append(
								",'").append(
								TextUtils.quoteSqlString(queueItem.getRank()))
						.append("'").append(")");

				if (++j >= 500) {
					String sql = sb.toString();
					LOG.info(sql);
					stmt.executeUpdate(sql);
					sb.setLength(0);
					j = 0;
					LOG
							.info("*****************\nrun update\n ***************");
				}
			}
			if (sb.length() > 0) {
				String sql = sb.toString();
				LOG.info(sql);
				stmt.executeUpdate(sql);
				LOG
						.info("*****************\nrun update\n ***************");
			}
			con.commit();
		} catch (SQLException sqle) {
			error = sqle;
			try {
				con.rollback();
			} catch (SQLException e) {

			}
		} finally {
			closeConnection(con, stmt, error);
		}
	}

	/**
	 * Adds OBs to the end of a queue's temporary schedule items. When the queue is marked as
	 * updated, its existing rows are first renumbered from obsIds on the same statement. Each id
	 * in appendIds is then inserted with sequence startSequenceValue + i and an empty rank; for
	 * example, start 10 with three ids gives 10, 11 and 12. INSERTs are joined and sent every 200.
	 */
	public static void appendObsToQueue(Queue queue, Set<Integer> obsIds,
			Set<Integer> appendIds, int startSequenceValue)
			throws ObjectIOException {
		Config cfg = Config.getCfg();
		Connection con = null;
		Statement stmt = null;
		SQLException error = null;
		try {
			con = ConnectionPool.getPool().acquireConnection(
					OTAppConfig.getAppConfig().getUrl(),
					OTAppConfig.getAppConfig().getDbUserName(),
					OTAppConfig.getAppConfig().getDbPassword());
			stmt = con.createStatement();

			// first update all the obs sequences
			if (queue.isUpdate()) {
				updateOBsSequences(stmt, obsIds, queue.getId(),
						DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);
			}

			StringBuffer sb = new StringBuffer();
			int j = 0;
			long queueId = cfg.uniqueToTableId(queue.getId());
			int i = 0;
			for (Iterator iterator = appendIds.iterator(); iterator.hasNext();) {
				Integer obId = (Integer) iterator.next();

				sb.append("INSERT INTO ").append(
						DbaseHandlerQueue.TMP_SCHEDULE_ITEMS).append(
						" (sch_id, ob_id, sequence, start_time,end_time,rank)")
						.append(" VALUES (").append(queueId).append(",").append(
								obId).append(",").append(startSequenceValue + i)
						.append(",").append(0).append(",").append(0).append(
								",").append("''").append(")").append("\n");
				i++;
				j++;
				if (j >= 200) {
					String sqlText = sb.toString();
					LOG.info(sqlText);
					j = 0;
					LOG
							.info("*****************\nrun batch\n ***************");
					sb.setLength(0);
					stmt.executeUpdate(sqlText);
				}
			}

			if (sb.length() > 0) {
				String sql = sb.toString();
				LOG.info(sql);
				stmt.executeUpdate(sql);
				LOG
						.info("*****************\nrun update\n ***************");
			}

		} catch (SQLException sqle) {
			error = sqle;
			// Returning from the catch still runs finally, where the error is rethrown as
			// ObjectIOException after the connection is released.
			return;
		} finally {
			closeConnection(con, stmt, error);
		}
	}

	/**
	 * First removes the OBs from every open queue view, then deletes their queue references in the
	 * database. Each queue's update flag is read before removeOBs and written back with
	 * setUpdateAndFire afterwards, so the removal leaves the flag as it was while still firing a
	 * change. Any failure of the database step is shown to the user and rethrown as
	 * ObjectIOException.
	 */
	public static void removeOBsFromAllQueues(Integer[] obIdArray)
			throws ObjectIOException {
		Vector<ObjectSelector> queueViewMgrVector = OTViewManager
				.getOTViewMgr().getQueueViews();
		for (int i = 0; i < queueViewMgrVector.size(); i++) {
			QueueView mgr = (QueueView) queueViewMgrVector.elementAt(i);
			org.renvivel.ohs.dfs.Queue queue = mgr.getQueue();
			boolean update = queue.isUpdate();
			mgr.getQueueItemsView().removeOBs(obIdArray);
			queue.setUpdateAndFire(update);
		}

		try {
			deleteQueueReferences(obIdArray);
		} catch (Exception e) {
			ErrorMessages.announceError(null, "Error deleting queue references", e);
			throw new ObjectIOException(e);
		}
	}

	/**
	 * Sends the deletions in groups of at most 300 ids. A group is flushed when it reaches 300 or
	 * when the last id has been added, so 650 ids give groups of 300, 300 and 50. An empty array
	 * runs no statement.
	 */
	private static void deleteQueueReferences(Integer[] obIds)
			throws ObjectIOException {
		final int maxInList = 300;
		List<Integer> tmpObList = new ArrayList<Integer>();
		int remainingNodes = obIds.length;
		int j = 0;
		for (int i = 0; i < obIds.length; i++) {
			remainingNodes--;
			tmpObList.add(obIds[i]);
			if (++j == maxInList || remainingNodes == 0) {

				DBdataHelper.getInstance().execUpdate(
						Phase2SelectStmt.deleteQueueReference(tmpObList));
				j = 0;
				// The list is reused for the next group, so it must be emptied after each flush.
				tmpObList.clear();
			}
		}
	}

	/**
	 * Returns, without running it, a DELETE of every row for the given OBs in tableName, whatever
	 * the queue. The array needs at least one id because the last one is appended outside the
	 * loop: {4, 7} gives "... in ( 4 , 7 ) ", while an empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String deleteFromAll(Integer[] obsId, String tableName) {
		StringBuffer sqlText = new StringBuffer();
		sqlText.append("DELETE FROM ").append(tableName).append(
				" WHERE ob_id  in ( ");
		final int N = obsId.length - 1;
		for (int i = 0; i < N; i++) {
			sqlText.append(obsId[i]).append(" , ");
		}
		sqlText.append(obsId[N]).append(" ) ");
		return sqlText.toString();
	}

	/**
	 * Builds a tab-separated report of which queues reference each OB, running one query per OB
	 * against the schedule-items table. The vector v is shared by all OBs, so each (OB, queue)
	 * pair appears once in the report even when several query rows match it.
	 */
	public static String reportReferencingQueues(Integer[] obsId)
			throws ObjectIOException {
		StringBuffer text = new StringBuffer();
		text.append("obsBlock\tProgrammeId\tQueueId\tQueueName")
				.append("\n-----------------------------------------------------")
				.append("----------------\n");

		Vector<Long> v = new Vector<Long>();
		for (int i = 0; i < obsId.length; i++)

			text.append(reportReferencingQueues(obsId[i].intValue(),
					Phase2SelectStmt.scheduleItemsTable.get(), v));
		return text.toString();
	}

	/**
	 * Joins the OB, its schedule record in the phase 1 database named from ObservingRun's suffix,
	 * the schedule-items table and the schedules table. It reads four string columns: OB id,
	 * programme id, queue id and item name. Rows whose (OB, queue) pair is already in v are
	 * skipped; new pairs are appended to both v and the returned text.
	 */
	private static String reportReferencingQueues(long obId, String tableName,
			Vector<Long> v) throws ObjectIOException {
		String phase1db = Config.getCfg().getDbName(ObservingRun.getSuffix());
		StringBuffer sqlText = new StringBuffer();

		sqlText.append("SELECT DISTINCT ").append(tableName).append(".ob_id, ")
				.append(phase1db).append(".dbo.sched_rep.progid, ").append(
						tableName).append(".sch_id, ").append(obrepDbName)
				.append("..schedules.item_name ").append("FROM ").append(
						obrepDbName).append("..obs_blocks, ").append(phase1db)
				.append(".dbo.sched_rep,").append(tableName).append(" , ")
				.append(obrepDbName).append("..schedules ").append(" WHERE ")
				.append(obrepDbName).append("..obs_blocks.sched_rep_id = ")
				.append(phase1db).append(".dbo.sched_rep.id ").append(" AND ")
				.append(obrepDbName).append("..obs_blocks.ob_id = ").append(
						tableName).append(".ob_id  ").append(" AND ").append(
						obrepDbName).append("..schedules.sch_id = ").append(
						tableName).append(".sch_id ").append(" AND ").append(
						obrepDbName).append("..obs_blocks.ob_id = ").append(
						obId);

		LOG.info(sqlText);
		String[][] resultArray = null;
		resultArray = DBdataHelper.getInstance().readMultipleStringArray(
				sqlText.toString(), 4);

		StringBuffer txt = new StringBuffer();
		long obID;
		String progID;
		long queueID;
		String itemName;
		for (int i = 0; i < resultArray.length; i++) {

			// The id columns come back as strings and are parsed with Long.valueOf, which throws
			// NumberFormatException on a non-numeric value.
			obID = Long.valueOf(resultArray[i][0]).longValue();
			progID = resultArray[i][1];
			queueID = Long.valueOf(resultArray[i][2]).longValue();
			itemName = resultArray[i][3];

			if (!contains(v, obID, queueID)) {

				// v holds (obId, queueId) pairs
				v.addElement(new Long(obID));
				v.addElement(new Long(queueID));
				txt.append(obID).append("\t\t").append(progID).append("\t")
						.append(queueID).append("\t").append(itemName).append(
								"\n");
			}
		}

		return txt.toString();
	}

	/**
	 * Scans v as consecutive (obId, queueId) pairs, stepping by two; the bound max - 1 keeps i + 1
	 * inside the vector. An empty vector returns false.
	 */
	private static boolean contains(Vector<Long> v, long nObID, long nQueueID) {
		int max = v.size();
		Long obId;
		Long queueId;

		for (int i = 0; i < max - 1; i += 2) {

			obId = v.elementAt(i);
			queueId = v.elementAt(i + 1);

			if (obId.longValue() == nObID && queueId.longValue() == nQueueID) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Creates both temporary tables, exec sequence first. An ObjectIOException is taken to mean
	 * the tables already exist and is only logged; if the first create fails, the second is not
	 * attempted.
	 */
	public static void createTmpTables() {

		try {
			LOG.debug("Creating... tables "
					+ DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " " + exec_tmp);
			createExecSequenceTmpTable();
			createScheduleItemsTmpTable();
			LOG.debug("tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " "
					+ exec_tmp + "created");

		} catch (ObjectIOException e) {
			LOG.debug("....tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS
					+ " " + exec_tmp + " already defined into the DB");
			e.printStackTrace();

		}

	}

	/**
	 * Drops both temporary tables, exec sequence first; as in createTmpTables, a failure on the
	 * first skips the second and is only logged.
	 */
	public static void dropTmpTables() {

		try {
			LOG.debug("Dropping... tables "
					+ DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " " + exec_tmp);
			dropExecSequenceTmpTable();
			dropScheduleItemsTmpTable();
			LOG.debug("tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " "
					+ exec_tmp + " dropped");

		} catch (ObjectIOException e) {
			LOG.debug("....tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS
					+ " " + exec_tmp + " not defined into the DB");

		}

	}

	/**
	 * The three columns match the INSERT in appendOBsToMaskExecSequence and the sch_id and ob_id
	 * filter used by delete.
	 */
	public static void createExecSequenceTmpTable() throws ObjectIOException {

		String sqlText = new StringBuilder().append("create table ").append(
				exec_tmp)
				.append(" ( ")
				.append("sch_id      int not null, ")
				.append("ob_id       int not null, ")
				.append("sequence    int not null )").toString();
		execSql(sqlText);

	}

	public static void dropExecSequenceTmpTable() throws ObjectIOException {

		String sqlText = "drop table " + exec_tmp;
		execSql(sqlText);

	}

	/**
	 * The six columns match the INSERT column lists of deleteAndInsertObs, appendObsToQueue and
	 * appendQueueItemsToQueue; rank defaults to an empty string.
	 */
	public static void createScheduleItemsTmpTable() throws ObjectIOException {

		String sqlText = new StringBuilder().append("create table ").append(
				DbaseHandlerQueue.TMP_SCHEDULE_ITEMS).append(" ( ").append(
				" sch_id      int not null, ").append(
				" ob_id       int not null, ").append(
				" sequence    int not null, ").append(
				" start_time  int not null, ").append(
				" end_time    int not null,  ").append(
				" rank  varchar(255) default '' )").toString();
		execSql(sqlText);
	}

	public static void dropScheduleItemsTmpTable() throws ObjectIOException {

		String sqlText = "drop table "
				+ DbaseHandlerQueue.TMP_SCHEDULE_ITEMS;
		execSql(sqlText);

	}

	/**
	 * The table DDL runs through DBdataHelper rather than through a connection taken from
	 * ConnectionPool.
	 */
	private static void execSql(String sqlText) throws ObjectIOException {
		DBdataHelper.getInstance().execUpdate(sqlText);
	}

	/**
	 * Inserts every item of the queue into the temporary schedule-items table with sequence equal
	 * to its list index, without deleting existing rows first; deleteAndInsertObs is the variant
	 * that clears them. Statements are sent 200 at a time.
	 */
	public static void appendQueueItemsToQueue(Queue queue)
			throws ObjectIOException {
		Config cfg = Config.getCfg();
		Connection con = null;
		Statement stmt = null;
		SQLException error = null;
		try {
			con = ConnectionPool.getPool().acquireConnection(
					OTAppConfig.getAppConfig().getUrl(),
					OTAppConfig.getAppConfig().getDbUserName(),
					OTAppConfig.getAppConfig().getDbPassword());
			stmt = con.createStatement();

			StringBuffer sb = new StringBuffer();
			List<QueueItem> queueList = queue.getQueueList();
			int j = 0;
			for (int i = 0; i < queueList.size(); i++) {
				QueueItem currQueueItem = queueList.get(i);
				sb.append("INSERT INTO ").append(
						DbaseHandlerQueue.TMP_SCHEDULE_ITEMS).append(
						" (sch_id, ob_id, sequence, start_time,end_time,rank)")
						.append(" VALUES (").append(
								cfg.uniqueToTableId(queue.getId())).append(",")
						.append(currQueueItem.getObId()).append(",").append(i)
						.append(",").append(0).append(",").append(0).append(
								",'").append(
								TextUtils.quoteSqlString(currQueueItem
										.getRank())).append("')").append("\n");

				if (++j >= 200) {
					String text = sb.toString();
					sb.setLength(0);
					j = 0;
					LOG.info(text);
					stmt.executeUpdate(text);
				}
			}

			if (sb.length() > 0) {
				String sql = sb.toString();
				LOG.info(sql);
				stmt.executeUpdate(sql);
				LOG
						.info("*****************\nrun update\n ***************");
			}
		} catch (SQLException sqle) {
			error = sqle;
			return;
		} finally {
			closeConnection(con, stmt, error);
		}
	}

	public static OBEventManager getObController() {
		return obController;
	}

	public static void setObController(OBEventManager obController) {
		QueueManager.obController = obController;
	}

	/**
	 * Returns the OB set to act on. An OB inside a Concatenation is replaced by the
	 * concatenation's observable OBs; any other OB is wrapped as an ObIdType of type UNDEFINED
	 * with -1 for its two numeric fields. obIntegerList records the ids already covered, so a
	 * second OB of the same concatenation causes no further parent lookup.
	 */
	public static TreeSet<ObIdType> loadConcatenationOBs(Integer[] OBIDs)
			throws ServiceException {
		TreeSet<ObIdType> obList = new TreeSet<ObIdType>();
		TreeSet<Integer> obIntegerList = new TreeSet<Integer>();

		for (int i = 0; i < OBIDs.length; i++) {
			Integer obId = OBIDs[i];

			if (!obIntegerList.contains(obId)) {

				// Case Concatenation
				SchedNode parentNode = obController.loadParent(obId);
				if (parentNode != null && (Object) parentNode instanceof Concatenation) {
					TreeSet<ObIdType> obTmpList = addObservableConcatenationOBs(parentNode);
					obList.addAll(obTmpList);
					for (ObIdType obIdType : obTmpList) {
						obIntegerList.add(obIdType.getId());
					}

				} else {
					obList.add(new ObIdType(obId, SchedEdge.Type.UNDEFINED, -1, -1));
					obIntegerList.add(obId);
				}
			}
		}

		return obList;
	}

	/**
	 * Logs one event per OB, all with the same report, through obController.addEvent, then
	 * notifies listeners once for the whole array. The ObReport is built from obReport at call
	 * time, so later changes to obReport do not affect these events.
	 */
	public static void notifyUpdateChangeOBStatus(Integer[] obIdArray,
			String newStatus, ObReportData obReport, Date time)
			throws ServiceException {

		Character sitecode = Configuration.getCharParam("SITECODE").getValue();
		ObReport report = new ObReport(obReport.getInternalComment(),
				obReport.getPublicComment(), obReport.getGrade(), obReport
						.getSeeing(), obReport.getSkyTransparency(), obReport
						.getAirmass(), obReport.getFli(), obReport
						.getMoonDistance(), obReport.getStrehlRatio(),
				obReport.getSeeingConstr(), obReport.getSkyConstr(), obReport
						.getAirmassConstr(), obReport.getFliConstr(), obReport
						.getMoonConstr(), obReport.getTwilightConstr(),
				obReport.getWaterVapourConstr(), obReport.getStrehlConstr(),
				obReport.getAtmConstr(), obReport.getLstConstr(), obReport
						.getFringeQualityConstr(), obReport
						.getEllipticityConstr(), obReport.getIqVariationConstr()

		);
		ObEvent[] events = new ObEvent[obIdArray.length];
		for (int i = 0; i < obIdArray.length; i++) {
			Integer obId = obIdArray[i];

			ObEvent event = obController.getPhase2Service()
					.createEventWithReport(sitecode, hostname,
							Config.getCfg().getAccountId(),
							OBStatus.Status.fromCode(newStatus),
							OTAppConfig.getAppConfig().getAppName(), null, obId,
							time, report);
			events[i] = event;
			obController.addEvent(event);
		}
		fireObPropertyChange(new OBEvent("QueueManager", obIdArray, "Status",
				newStatus));

	}

	/**
	 * Notifies listeners first, then stores one event per OB in a single addEvents call; all
	 * events share one timestamp taken once from CalendarWrapper.
	 */
	public static void notifyUpdateChangeOBStatus(Integer[] obIdArray,
			String newStatus) throws ServiceException {

		Character sitecode = Configuration.getCharParam("SITECODE").getValue();
		fireObPropertyChange(new OBEvent("QueueManager", obIdArray, "Status",
				newStatus));
		ObEvent[] events = new ObEvent[obIdArray.length];
		Date time = CalendarWrapper.getCalendarTime();
		for (int i = 0; i < obIdArray.length; i++) {
			Integer obId = obIdArray[i];

			ObEvent event = obController.getPhase2Service().createEvent(
					sitecode, hostname, Config.getCfg().getAccountId(),
					OBStatus.Status.fromCode(newStatus),
					OTAppConfig.getAppConfig().getAppName(), null, obId, time);

			events[i] = event;

		}
		obController.addEvents(events);

	}

	/**
	 * Loads the light form of the OBs, sets the status on each and saves them all in one
	 * updateObsLight call; no event is logged and no listener is notified.
	 */
	public static void saveStatus(Integer[] obIdArray, OBStatus.Status status)
			throws ServiceException {

		List<ObsBlock> obsBlocks = obController.loadObLightList(obIdArray);
		for (int i = 0; i < obsBlocks.size(); i++) {
			ObsBlock block = obsBlocks.get(i);
			block.setStatus(status);
		}
		obController.getPhase2Service().updateObsLight(obsBlocks);

	}

	/**
	 * Delegates to obController.updateSchedContainer with the status the OB had before the caller
	 * changed it, and returns the list of ids it produces.
	 */
	public static List<Integer> updateOBData(ObsBlock ob, OBStatus.Status oldStatus)
			throws ServiceException {

		return obController.updateSchedContainer(ob, oldStatus);

	}

	/**
	 * List form of updateOBData; validate is passed through unchanged to updateSchedContainerList.
	 */
	public static List<Integer> updateOBData(List<ObsBlock> obList,
			OBStatus.Status oldStatus, Boolean validate) throws ServiceException {
		return obController.updateSchedContainerList(obList, oldStatus,
				validate);
	}

	public static SchedInfo loadParentStructure(Integer obId)
			throws ServiceException {
		return obController.loadParentStructure(obId);
	}

	/**
	 * Returns the status implied by the grade for an EXECUTED OB; any other
	 * status is returned unchanged.
	 * 
	 * @param status
	 * @param grade
	 * @return the resulting status
	 */
	public static OBStatus.Status statusFromGrade(OBStatus.Status status,
			String grade) {
		// Only EXECUTED is mapped: grades A, B and D give COMPLETED, while C and X give
		// MUST_REPEAT, so EXECUTED with C returns MUST_REPEAT. Any other grade keeps EXECUTED and
		// logs a warning. For a status other than EXECUTED the grade is never read.
		OBStatus.Status newStatus = status;
		if (status.equals(OBStatus.Status.EXECUTED)) {
			if (grade.equals("A") || grade.equals("B") || grade.equals("D")) {
				newStatus = OBStatus.Status.COMPLETED;
			} else if (grade.equals("C") || grade.equals("X")) {
				newStatus = OBStatus.Status.MUST_REPEAT;
			} else {
				LOG.warn("Should never happen. Grade change not considered: "
						+ grade);
			}
		}
		return newStatus;

	}

	/**
	 * Sets the grade of the OB and the status derived from it, then saves the
	 * OB.
	 * 
	 * @param ob
	 * @param grade
	 * @return always false
	 * @throws ServiceException
	 */
	public static boolean changeStatusFromGrade(ObsBlock ob, String grade)
			throws ServiceException {
		// The new status is derived from the OB's status before the change. That old status is
		// then passed to updateOBData so the container update can see the transition.
		boolean actionPerformed = false;
		OBStatus.Status oldStatus = ob.getStatus();
		ob.setObsGrade(grade);
		OBStatus.Status newStatus = statusFromGrade(oldStatus, grade);
		ob.setStatus(newStatus);
		updateOBData(ob, oldStatus);
		return actionPerformed;
	}

	/**
	 * Accepts only grade C together with status MUST_REPEAT, and throws ServiceException
	 * otherwise. For an OB inside a Concatenation, every OB of it is reclassified. Otherwise only
	 * this OB is set to MUST_REPEAT, saved through updateOBData and logged as an event with the
	 * report, stamped with one current time.
	 */
	public static void completedToMustrepeatUsingGrade(ObsBlock ob,
			ObReportData obData) throws ServiceException, ObjectIOException {
		if (!obData.getGrade().equals("C")
				|| !obData.getStatus().equals(OBStatus.Status.MUST_REPEAT)) {
			throw new ServiceException(
					"Grade should be C and status must repeat: "
							+ "grade " + obData.getGrade() + " status "
							+ obData.getStatus());
		}
		Date currentTime = CalendarWrapper.getCalendarTime();
		SchedNode parentNode = getObController().loadParent(ob.getObId());
		if (parentNode != null && (Object) parentNode instanceof Concatenation) {
			concatenationAllStatusChangeFromSingleOB(currentTime, ob, obData,
					parentNode);

		} else {
			OBStatus.Status oldStatus = ob.getStatus();
			ob.setStatus(OBStatus.Status.MUST_REPEAT);
			updateOBData(ob, oldStatus);

			notifyUpdateOBStatus(ob.getObId().intValue(), obData.getStatus()
					.toString(), obData, currentTime);

		}

	}

	/**
	 * Applies obData's status and grade to every OB of the concatenation, the given OB included.
	 * All OBs are loaded and checked before any update starts, so a STARTED member aborts the
	 * change before any OB is written. All members are then removed from the execution sequence
	 * and events are logged. Event-log failures are logged and not rethrown; by then the status
	 * updates are already saved.
	 */
	private static void concatenationAllStatusChangeFromSingleOB(Date time,
			ObsBlock ob, ObReportData obData, SchedNode parentNode)
			throws ServiceException, ObjectIOException {
		OBStatus.Status newStatus = obData.getStatus();
		String newGrade = obData.getGrade();
		String msg = "Concatenation reclassified; grade "
				+ newGrade + " assigned to OB " + ob.getObId()
				+ " triggered QC grade and status change.";

		TreeSet<Integer> otherConcatenationObSet = new TreeSet<Integer>();
		Integer[] otherConcatenationObArray = new Integer[1];

		// all OBs of the concatenation, including this one
		TreeSet<ObIdType> obTmpSet = addConcatenationOBs(parentNode);
		List<ObsBlock> concatenationObList = new ArrayList<ObsBlock>();
		for (ObIdType obIdType : obTmpSet) {
			if (!obIdType.getId().equals(ob.getObId())) {
				otherConcatenationObSet.add(obIdType.getId());
			}
			// Check for STARTED

			ObsBlock obsBlockLight = getObController().getPhase2Service()
					.findObsBlockLight(obIdType.getId());
			if (obsBlockLight.getStatus().equals(OBStatus.Status.STARTED)) {
				throw new ServiceException(
						"OB "
								+ obsBlockLight.toString()
								+ " in status (S)tarted. Cannot modify the Concatenation.");
			}
			obsBlockLight.setStatus(newStatus);
			obsBlockLight.setObsGrade(newGrade);
			concatenationObList.add(obsBlockLight);
		}

		for (ObsBlock obsBlockLight : concatenationObList) {
			getObController().updateObLight(obsBlockLight);
		}

		Integer[] allObConcatenationId = new Integer[obTmpSet.size()];
		int i = 0;
		for (ObIdType obIdType : obTmpSet) {
			allObConcatenationId[i] = obIdType.getId();
			i++;
		}

		otherConcatenationObArray = otherConcatenationObSet
				.toArray(new Integer[otherConcatenationObSet.size()]);

		// delete also from the exec sequence
		deleteOBFromOTExecSequence(allObConcatenationId);

		try {
			// Changes the caller's obData: the reason stays prepended to its internal comment, and
			// its public comment is left empty after this method.
			obData.setInternalComment(msg + "\n" + obData.getInternalComment());

			Integer[] obIdModified = { ob.getObId() };
			notifyUpdateChangeOBStatus(obIdModified, obData.getStatus()
					.toString(), obData, time);
			// Cleared before the second call so that the public comment is recorded only on the OB
			// the user changed.
			obData.setPublicComment("");
			notifyUpdateChangeOBStatus(otherConcatenationObArray,
					obData.getStatus().toString(), obData, time);
		} catch (Exception e) {
			String msg1 = "OB '" + ob.getObId()
					+ "' event log not saved.\n" + e.getMessage();
			LOG.error(msg1, e);
		}
	}

	/**
	 * Reclassifies the OB (or its whole concatenation) to COMPLETED using a
	 * grade A, B or D, and removes it from the execution sequence.
	 * 
	 * @param ob
	 * @param obData
	 * @throws ServiceException
	 * @throws ObjectIOException
	 */
	public static void reclassificationToCompletedUsingGrade(ObsBlock ob,
			ObReportData obData) throws ServiceException, ObjectIOException {

		// Accepts grade A, B or D together with status COMPLETED; any other combination throws
		// ServiceException before anything is changed.
		if ((obData.getGrade().equals("A") || obData.getGrade().equals("B") || obData
				.getGrade().equals("D"))
				&& obData.getStatus().equals(OBStatus.Status.COMPLETED)) {
			// nothing to do here
		} else {
			throw new ServiceException(
					"Grade should be either A,B,D and status C: instead "
							+ "found grade " + ob.getObsGrade() + ". Status: "
							+ obData.getStatus());
		}

		// CONCATENATIONS
		Date currentTime = CalendarWrapper.getCalendarTime();
		SchedNode parentNode = getObController().loadParent(ob.getObId());
		if (parentNode != null && (Object) parentNode instanceof Concatenation) {
			concatenationAllStatusChangeFromSingleOB(currentTime, ob, obData,
					parentNode);
		} else {

			OBStatus.Status oldStatus = ob.getStatus();
			ob.setStatus(OBStatus.Status.COMPLETED);
			updateOBData(ob, oldStatus);
			notifyUpdateOBStatus(ob.getObId().intValue(), obData.getStatus()
					.toString(), obData, currentTime);
		}
		// Runs on both branches. In the concatenation case the OB was already removed, so
		// deleteFromExecSequence finds no row and skips the DELETE.
		deleteOBFromExecSequence(ob.getObId());
	}

	/**
	 * Generates the OBD text for one OB through the OBD service held by obController.
	 */
	public static String toOBD(ObsBlock ob, String descr)
			throws ServiceException {
		OBDService obdescService = obController.getObdescService();

		return obdescService.generateOBD(ob, descr);
	}

	/**
	 * Generates one OBD text for the whole collection, reporting progress to mon.
	 */
	public static String toOBD(Collection<ObsBlock> obList, String descr,
			ProgressMon mon) throws ServiceException {
		OBDService obdescService = obController.getObdescService();

		return obdescService.generateOBD(obList, "", mon);
	}

	/**
	 * return the OBD paf file header
	 * 
	 * @param desc
	 *            the description that will go in name field of the paf header.
	 * @return the header text
	 */
	public static String getOBDHeader(String desc) {
		// The creation and last-change timestamps both use the single value read here, so they are
		// always equal. Only desc is filled in; the other name, check and checksum fields stay
		// empty strings.
		StringBuffer text = new StringBuffer();
		String dateTime = TextUtils.currentISODateTime();
		text.append("PAF.HDR.START;                             # Marks start of header")
				.append("\nPAF.TYPE           \"OB Description\"; # Type of param file")
				.append("\nPAF.ID             \"\"")
				.append("\nPAF.NAME           \"\"")
				.append("\nPAF.DESC           \"\"")
				.append("\nPAF.CRTE.NAME      \"")
				.append(desc)
				.append("\";  # Creator")
				.append("\nPAF.CRTE.DAYTIM    \"")
				.append(dateTime)
				.append("\";      # Creation date")
				.append("\nPAF.LCHG.NAME      \"\";                   # Who did last change")
				.append("\nPAF.LCHG.DAYTIM    \"")
				.append(dateTime)
				.append("\";      # Time of last change")
				.append(
						"\nPAF.CHCK.NAME      \"\";                   # Applic checking file")
				.append(
						"\nPAF.CHCK.DAYTIM    \"\";                   # Date of last check")
				.append(
						"\nPAF.CHCK.CHECKSUM  \"\";                   # Param file checksum")
				.append("\nPAF.HDR.END").append("\n\n");

		return text.toString();
	}

	/**
	 * Stored and returned as given by setOT and getOT; no other method here reads it.
	 */
	private static OT otObj;

	public static void setOT(OT ot) {
		otObj = ot;
	}

	public static OT getOT() {
		return otObj;

	}

	/**
	 * Loads the OBs of the concatenation that contains obId and checks them with areAllExec.
	 */
	public static boolean areAllConcatenationOBsExec(Integer obId)
			throws ServiceException {
		List<ObsBlock> obConcatenation = getObController()
				.getConcatenationByObId(obId);

		return areAllExec(obConcatenation);
	}

	/**
	 * Returns false at the first OB whose status is set and differs from EXECUTED. Null OBs and
	 * OBs without a status are ignored, so an empty list, or one holding only nulls, gives true.
	 */
	public static boolean areAllExec(List<ObsBlock> obs) {
		boolean allExec = true;
		for (Iterator iterator = obs.iterator(); iterator.hasNext();) {
			ObsBlock ob = (ObsBlock) iterator.next();
			if (ob != null && ob.getStatus() != null
					&& !ob.getStatus().equals(OBStatus.Status.EXECUTED)) {
				allExec = false;
				break;
			}
		}
		return allExec;
	}
	/**
	 * Same rule as areAllExec, tested against COMPLETED instead.
	 */
	public static boolean areAllCompleted(List<ObsBlock> obs) {
		boolean allCompleted = true;
		for (Iterator iterator = obs.iterator(); iterator.hasNext();) {
			ObsBlock ob = (ObsBlock) iterator.next();
			if (ob != null && ob.getStatus() != null
					&& !ob.getStatus().equals(OBStatus.Status.COMPLETED)) {
				allCompleted = false;
				break;
			}
		}
		return allCompleted;
	}

	public static List<String> findAllBaselineNames() throws ServiceException {
		List<String> baselineNames = obController.findAllBaselinesName();
		return baselineNames;
	}

	/**
	 * True when no OB has a parent scheduling node. It asks the phase 2 service once per OB and
	 * stops at the first OB that has a parent; an empty list gives true.
	 */
	public static boolean areAllLooseObs(List<ObsBlock> obs)
			throws ServiceException {
		boolean allLooseObs = true;
		for (Iterator iterator = obs.iterator(); iterator.hasNext();) {
			ObsBlock ob = (ObsBlock) iterator.next();
			SchedNode parent = obController.getPhase2Service()
					.findParent(ob.getObId());
			if (parent != null) {
				allLooseObs = false;
				break;
			}
		}
		return allLooseObs;
	}

}
