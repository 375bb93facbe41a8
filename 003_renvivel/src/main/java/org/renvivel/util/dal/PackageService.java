/*
 * Stores, reads and removes packages in a Sybase database, where a package is one info row plus
 * its reports, files and auxiliary files, and it also keeps older release-date bookkeeping and a
 * hotfly header check. The constructor stores the connection settings and configureTables then
 * supplies the table and procedure names that every DAO built here receives. Most public methods
 * open their own connection through SybaseConnectionService, build DAOs on it and close it in a
 * finally block. They turn connection, DAO and SQL failures into a ServiceException that carries
 * only the message. Writes run in one manual transaction that is committed at the end or rolled
 * back on a DAO failure.
 */
package org.renvivel.util.dal;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

public class PackageService {
	static final Logger logger = Logger.getLogger(PackageService.class);
	private static final String classLogName = "PackageService";
	/**
	 * Size sent as "set textsize" so that large text columns are not cut short on the connection;
	 * only insertPackage and findPackage apply it, and setMaxTextSize changes it for later calls
	 * on this instance.
	 */
	private Integer MAX_TEXT_SIZE = 10000000;

	/**
	 * Becomes true through configureTables or setConfigured; no method here reads it apart from
	 * isConfigured.
	 */
	private boolean d_configured;
	private String d_dbUrl;
	private String d_dbUsername;
	private String d_dbPassword;
	private String d_dbInfoTable;
	private String d_dbReportsTable;
	private String d_dbFilesTable;
	private String d_dbObsDataProductsTable;
	private String d_dbCalibDataProductsTable;
	private String d_dbAuxFilesTable;
	private String d_dbNgasFilesTable;
	/**
	 * Maps a run id to a number of days and is filled lazily by readSpecialPeriods on first use;
	 * it is null before the first load and again after a failed read, so the next call tries the
	 * file again.
	 */
	private Map<String, Integer> d_specialPeriods;
	/**
	 * These second connection settings and the tracking table are used only by
	 * isHeaderToBeUpdated.
	 */
	private String d_dbcmDbUrl;
	private String d_dbcmDbUserName;
	private String d_dbcmDbPassword;
	private String d_dbcmDbTrackingTable;
	private String d_dbUniqueIdProcedure;

	public PackageService(
		String dbUrl,
		String dbUsername,
		String dbPassword,
		String dbcmDbUrl,
		String dbcmDbUserName,
		String dbcmDbPassword
	) {
		// Every field is first reset to null and only the six connection settings are then stored,
		// so all table names stay null until configureTables runs.
		d_configured = false;
		d_dbUrl = null;
		d_dbUsername = null;
		d_dbPassword = null;
		d_dbInfoTable = null;
		d_dbReportsTable = null;
		d_dbFilesTable = null;
		d_dbObsDataProductsTable = null;
		d_dbCalibDataProductsTable = null;
		d_dbAuxFilesTable = null;
		d_dbNgasFilesTable = null;
		d_dbcmDbUrl = null;
		d_dbcmDbUserName = null;
		d_dbcmDbPassword = null;
		d_dbcmDbTrackingTable = null;
		d_specialPeriods = null;
		d_dbUrl = dbUrl;
		d_dbUsername = dbUsername;
		d_dbPassword = dbPassword;
		d_dbcmDbUrl = dbcmDbUrl;
		d_dbcmDbUserName = dbcmDbUserName;
		d_dbcmDbPassword = dbcmDbPassword;
	}

	/**
	 * Must be called before any method that builds a DAO, since the DAOs get these table names as
	 * they stand; the call also marks the service as configured.
	 */
	public void configureTables(
		String dbInfoTable,
		String dbReportsTable,
		String dbFilesTable,
		String dbObsDataProductsTable,
		String dbCalibDataProductsTable,
		String dbAuxFilesTable,
		String dbNgasFilesTable,
		String dbcmDbTrackingTable,
		String dbUniqueIdProcedure
	) {
		d_dbInfoTable = dbInfoTable;
		d_dbFilesTable = dbFilesTable;
		d_dbReportsTable = dbReportsTable;
		d_dbObsDataProductsTable = dbObsDataProductsTable;
		d_dbCalibDataProductsTable = dbCalibDataProductsTable;
		d_dbAuxFilesTable = dbAuxFilesTable;
		d_dbNgasFilesTable = dbNgasFilesTable;
		d_dbcmDbTrackingTable = dbcmDbTrackingTable;
		d_dbUniqueIdProcedure = dbUniqueIdProcedure;
		d_configured = true;
	}

	/**
	 * String.replace removes every ".fits" in the name, not only a trailing one, so "a.fits" is
	 * looked up as "a". A name found in the observation table is returned stripped, and otherwise
	 * the calibration DAO is asked with the unchanged name. A null filename fails before the try
	 * block.
	 */
	public String fileIdFromFilename(String filename)
		throws ServiceException
	{
		String thisMethod = classLogName + "::fileIdFromFilename()";
		logger.trace(thisMethod);
		DataProductsDAOSyb obsDao = new DataProductsDAOSyb(
			d_dbUrl,
			d_dbUsername,
			d_dbPassword,
			d_dbObsDataProductsTable);
		DataProductsDAOSyb calibDao = new DataProductsDAOSyb(
			d_dbUrl,
			d_dbUsername,
			d_dbPassword,
			d_dbCalibDataProductsTable);
		try {

			logger.debug(thisMethod + " - looking for file id of file [" + filename +"]");
			// look for the name without extension among the observation products first
			String filenameNoExt = filename.replace(".fits", "");
			if (obsDao.findDpId(filenameNoExt)) {
				return filenameNoExt;
			} else {
				return calibDao.getDpId(filename);
			}
		} catch (DAOException e) {
			throw new ServiceException(e.getMessage());
		}
	}

	/**
	 * The lookup uses the configured unique-id procedure, while insertPackage, deletePackage and
	 * findPackage pass the fixed name "archive..opc_get_key". A failure while closing throws from
	 * the finally block and replaces any DAO exception already on its way out.
	 */
	public Integer getPackageId(String runId, String instrument)
		throws ServiceException
	{
		String thisMethod = classLogName + "::fileIdFromFilename()";
		logger.trace(thisMethod);
		Integer res = null;
		Connection conn = null;
		try {
			conn = SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
		} catch (ConnectionServiceException e) {
			throw new ServiceException(e.getMessage());
		}
		try {
			PackageInfoDAO pkgInfoDAO = new PackageInfoDAOSyb(conn, d_dbInfoTable, d_dbUniqueIdProcedure);
			res = pkgInfoDAO.getPackageId(runId, instrument);
		} catch (DAOException e) {
			throw new ServiceException(e.getMessage());
		} finally {
			try {
				SybaseConnectionService.closeConnection(conn);
			} catch (ConnectionServiceException ex) {
				logger.error(thisMethod + " - " + ex.getMessage());
				throw new ServiceException(ex.getMessage());
			}
		}
		return res;
	}

	/**
	 * Writes in dependency order: info if absent, each report inserted or updated, files if
	 * absent, then auxiliary files keyed by the info's package id. Only a DAOException causes a
	 * rollback. Connection and SQL failures just record their message, and the last recorded
	 * message is thrown after cleanup.
	 */
	@SuppressWarnings("resource")
	public void insertPackage(Package pkg)
		throws ServiceException
	{
		String thisMethod = classLogName + "::insertPackage()";
		logger.trace(thisMethod);
		Connection conn = null;
		String message = null;
		try {
			conn = SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
			SybaseConnectionService.executeStatement(conn, "set textsize " + MAX_TEXT_SIZE);
			PackageInfoDAO pkgInfoDAO = new PackageInfoDAOSyb(conn, d_dbInfoTable, "archive..opc_get_key");
			PackageReportsDAO pkgReportsDAO = new PackageReportsDAOSyb(conn, d_dbReportsTable);
			PackageFilesDAO pkgFilesDAO = new PackageFilesDAOSyb(conn, d_dbFilesTable);
			PackageAuxFilesDAO pkgAuxFilesDAO = new PackageAuxFilesDAOSyb(conn, d_dbAuxFilesTable);

			// Autocommit is switched off after the DAOs are built and before the first write, so
			// all four write steps commit or roll back as one unit.
			conn.setAutoCommit(false);

			logger.debug(thisMethod + " - insert package info");
			pkgInfoDAO.insertIfNotFound(pkg.getInfo());
			logger.debug(thisMethod + " - insert package reports");
			for (PackageReport report : pkg.getReports()) {
				pkgReportsDAO.insertOrUpdate(report);
			}
			logger.debug(thisMethod + " - insert package files");
			pkgFilesDAO.insertIfNotFound(pkg.getFiles());
			logger.debug(thisMethod + " - insert package aux files");
			pkgAuxFilesDAO.insertPackageAuxFilesIfNotFound(pkg.getInfo().getPackageId(), pkg.getAuxFiles());
			logger.debug(thisMethod + "commit transaction");
			conn.commit();
		} catch (ConnectionServiceException e) {
			message = e.getMessage();
		} catch (SQLException e) {
			message = e.getMessage();
		} catch (DAOException e) {
			// If the rollback itself fails, its message replaces the DAO message in the
			// ServiceException that is thrown later.
			try {
				conn.rollback();
				message = e.getMessage();
				logger.error(thisMethod + " - " + e.getMessage());
				logger.error(thisMethod + " - rollback transaction");
			} catch (SQLException ex) {
				logger.error(thisMethod + " - " + ex.getMessage());
				message = ex.getMessage();
			}
		} finally {
			// Autocommit is restored before the connection is closed so that it leaves in its
			// default state. Any failure here overwrites the earlier message, and the exception is
			// raised only after this cleanup.
			if (conn != null) {
				try {
					conn.setAutoCommit(true);
					SybaseConnectionService.closeConnection(conn);
				} catch (ConnectionServiceException ex) {
					logger.error(thisMethod + " - " + ex.getMessage());
					message = ex.getMessage();
				} catch (SQLException ex) {
					logger.error(thisMethod + " - " + ex.getMessage());
					message = ex.getMessage();
				}
			}
			if (message != null) {
				throw new ServiceException(message);
			}
		}
	}

	/**
	 * The package is first read by findPackage on its own connection, so only files inside
	 * start..stop are deleted, together with their auxiliary files and the active reports. The
	 * method returns 0 on success; every failure it catches ends in a ServiceException instead, so
	 * callers see either 0 or an exception.
	 */
	@SuppressWarnings("resource")
	public int deletePackage(
		String run_id,
		String instrument,
		Timestamp start,
		Timestamp stop
	)
		throws ServiceException
	{
		String thisMethod = classLogName + "::deletePackage()";
		logger.trace(thisMethod);
		int res = -1;
		Package pkg = findPackage(run_id, instrument, start, stop);
		int pkgId = pkg.getInfo().getPackageId();
		Connection conn = null;
		String message = null;
		try {
			conn = SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
			PackageInfoDAO pkgInfoDAO = new PackageInfoDAOSyb(conn, d_dbInfoTable, "archive..opc_get_key");
			PackageReportsDAO pkgReportsDAO = new PackageReportsDAOSyb(conn, d_dbReportsTable);
			PackageFilesDAO pkgFilesDAO = new PackageFilesDAOSyb(conn, d_dbFilesTable);
			PackageAuxFilesDAO pkgAuxFilesDAO = new PackageAuxFilesDAOSyb(conn, d_dbAuxFilesTable);

			conn.setAutoCommit(false);

			logger.debug(thisMethod + " - delete aux files");
			pkgAuxFilesDAO.deletePackageAuxFiles(pkgId, pkg.getAuxFiles());
			logger.debug(thisMethod + " - delete package files");
			pkgFilesDAO.delete(pkg.getFiles());
			logger.debug(thisMethod + " - delete active package reports");
			pkgReportsDAO.delete(pkg.getActiveReports(false));
			// Files are re-read for the whole range from the epoch to now on the same transaction,
			// so the deletions just made are already counted. Only when nothing is left are all
			// reports and the info row removed.
			List<PackageFile> remainingFiles = pkgFilesDAO.find(pkgId, new Timestamp(0), new Timestamp(System.currentTimeMillis()));
			if (remainingFiles.size() == 0) {
				logger.info(thisMethod + " - No more file in the package: removing all reports and package information");
				logger.debug(thisMethod + " - delete all package reports");
				pkgReportsDAO.delete(pkg.getReports());
				logger.debug(thisMethod + " - delete package info");
				pkgInfoDAO.delete(pkg.getInfo());
			}
			conn.commit();
			res = 0;
		} catch (ConnectionServiceException e) {
			message = e.getMessage();
		} catch (SQLException e) {
			message = e.getMessage();
		} catch (DAOException e) {
			try {
				conn.rollback();
				// On a DAO failure the thrown message is "Rollback", and the DAO's own text is not
				// passed on.
				message = "Rollback";
			} catch (SQLException ex) {
				message = ex.getMessage();
			}
		} finally {
			if (conn != null) {
				try {
					conn.setAutoCommit(true);
					SybaseConnectionService.closeConnection(conn);
				} catch (ConnectionServiceException ex) {
					message = ex.getMessage();
				} catch (SQLException ex) {
					message = ex.getMessage();
				}
			}
			if (message != null) {
				throw new ServiceException(message);
			}
		}
		return res;
	}

	/**
	 * A read with no transaction. Files are filtered by start..stop and auxiliary files are
	 * fetched only for the ids of those files, so the returned Package covers just that window.
	 * Reports are fetched for the whole package.
	 */
	public Package findPackage(
		String run_id,
		String instrument,
		Timestamp start,
		Timestamp stop
	)
		throws ServiceException
	{
		String thisMethod = classLogName + "::findPackage()";
		logger.trace(thisMethod);

		// result variables
		Package result = new Package();

		// local variables
		Connection conn = null;
		String message = null;
		try {
			conn = SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
			SybaseConnectionService.executeStatement(conn, "set textsize " + MAX_TEXT_SIZE);
			PackageInfoDAO pkgInfoDAO = new PackageInfoDAOSyb(conn, d_dbInfoTable, "archive..opc_get_key");
			PackageReportsDAO pkgReportsDAO = new PackageReportsDAOSyb(conn, d_dbReportsTable);
			PackageFilesDAO pkgFilesDAO = new PackageFilesDAOSyb(conn, d_dbFilesTable);
			PackageAuxFilesDAO pkgAuxFilesDAO = new PackageAuxFilesDAOSyb(conn, d_dbAuxFilesTable);

			logger.debug(thisMethod + " - find package info");
			PackageInfo info = pkgInfoDAO.find(run_id, instrument);
			if (info != null) {
				logger.debug(thisMethod + " - find package reports");
				List<PackageReport> reports = pkgReportsDAO.find(info.getPackageId());
				logger.debug(thisMethod + " - find package files");
				List<PackageFile> files = pkgFilesDAO.find(info.getPackageId(), start, stop);
				List<String> fileIds = new ArrayList<String>();
				for (PackageFile file : files) {
					fileIds.add(file.getFileId());
				}
				logger.debug(thisMethod + " - find package aux files");
				Map<String, List<String>> auxFiles = pkgAuxFilesDAO.getAuxFiles(info.getPackageId(), fileIds);
				result.setInfo(info);
				result.setReports(reports);
				result.setFiles(files);
				result.setAuxFiles(auxFiles);
			} else {
				// This ServiceException is not caught by the two catch blocks below, so it passes
				// through finally, where the connection is still closed. A failure while closing
				// would replace it with a new exception.
				throw new ServiceException("No information found about run_id " + run_id + " and instrument " + instrument);
			}
		} catch (ConnectionServiceException e) {
			message = e.getMessage();
		} catch (DAOException e) {
			message = e.getMessage();
		} finally {
			if (conn != null) {
				try {
					SybaseConnectionService.closeConnection(conn);
				} catch (ConnectionServiceException ex) {
					message = ex.getMessage();
				}
			}
			if (message != null) {
				throw new ServiceException(message);
			}
		}
		return result;
	}

	/**
	 * Special periods are loaded first, and the rest runs on one connection in one transaction.
	 * Each file gets updateReleaseDate before logDownload, and that order matters:
	 * updateReleaseDate skips any file already in rel_files, and logDownload is what adds the file
	 * there. Last comes one rel_progs row for the run and reqId.
	 */
	@SuppressWarnings("resource")
	@Deprecated
	public void updateReleaseDates(String run_id, List<PackageFile> files, String reqId, String dbcmMail, String mailSubject, String propPeriodFilename) 
		throws ServiceException
	{
		// The second null check catches a read that failed, since readSpecialPeriods sets the map
		// back to null when the file cannot be read.
		if (d_specialPeriods == null) {
			readSpecialPeriods(propPeriodFilename);
			if (d_specialPeriods == null) {
				throw new ServiceException("cannot read special periods file " + propPeriodFilename);
			}
		}
		
		Connection conn = null;
		try {
			conn = SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
		} catch (ConnectionServiceException e) {
			throw new ServiceException(e.getMessage());
		}
		try {
			conn.setAutoCommit(false);
			for(PackageFile file : files) {
				updateReleaseDate(conn, run_id, file.getFileId(), dbcmMail, mailSubject);
				logDownload(conn, run_id, file.getFileId());
			}
			String query;
			query = "INSERT INTO archive..rel_progs SELECT ?, 'DBPI', ";
			// The time is stored as seconds elapsed since 1-1-1980, computed by the database when
			// the insert runs.
			query += " datediff(ss, '1-1-1980', getdate()), ?, 'FTP', 1";
			logger.debug(query);
			PreparedStatement stmt = conn.prepareStatement(query);
			stmt.setString(1, run_id);
			stmt.setString(2, reqId);
			stmt.executeUpdate();
			stmt.close();
			conn.commit();
		} catch (Exception e) {
			try {
				logger.error(e.getMessage());
				conn.rollback();
				throw new ServiceException(e.getMessage());
			} catch (SQLException ex) {
				throw new ServiceException(ex.getMessage());
			}
		} finally {
			try {
				SybaseConnectionService.closeConnection(conn);
			} catch (ConnectionServiceException e) {
				throw new ServiceException(e.getMessage());
			}
		}
	}

	/**
	 * Returns early in three cases: the run is in visitor mode ("v" in any case), the file already
	 * has a rel_files row, or the stored release date is off by more than one second from the date
	 * computed from exp_start. In the last case a mail is sent to dbcmMail. Otherwise the release
	 * date is moved to now plus the run's period.
	 */
	@Deprecated
	private void updateReleaseDate(Connection conn, String run_id, String dp_id, String dbcmMail, String mailSubject) 
		throws ServiceException, ConnectionServiceException
	{
		String query;

		// check if is visitor
		query = "SELECT obs_mode FROM opc70..obs_runs WHERE run_code=?";
		logger.debug(query);
		try {
			PreparedStatement stmt = conn.prepareStatement(query);
			stmt.setString(1, run_id);
			ResultSet res = stmt.executeQuery();
			if (res.next()) {
				if (res.getString("obs_mode").toLowerCase().equals("v")) {
					logger.debug("Visitor mode: not updating release date");
					return;
				}
			}
		} catch (SQLException e) {
			throw new ServiceException(e.getMessage());
		}

		// check if the entry is already in observations..rel_files
		query = "SELECT COUNT(*) FROM observations..rel_files WHERE dp_id=?";
		logger.debug(query);
		try {
			PreparedStatement stmt = conn.prepareStatement(query);
			stmt.setString(1, dp_id);
			ResultSet res = stmt.executeQuery();
			if (res.next()) {
				if (res.getInt(1) != 0) {
					logger.debug("Entry already present in rel_files: not updating");
					return;
				}
			}
		} catch (SQLException e) {
			throw new ServiceException(e.getMessage());
		}

		// get the release date of file
		Integer propPeriod = d_specialPeriods.get(run_id);
		if (propPeriod == null) {
			query = "SELECT dateadd(yy, 1, exp_start), ";
		} else {
			query = "SELECT dateadd(dd, " + propPeriod + ", exp_start), ";
		}
		query = query + " rel_date from observations..data_products dp LEFT OUTER JOIN observations..rel_files rf on dp.dp_id = rf.dp_id WHERE dp.dp_id=? AND rf.dp_id=NULL AND ( dp.dp_cat like 'SCIENCE%' or dp.dp_cat like 'ACQUISITION%' )";
		logger.debug(query);
		try {
			PreparedStatement stmt = conn.prepareStatement(query);
			stmt.setString(1, dp_id);
			ResultSet res = stmt.executeQuery();
			if (res.next()) {
				Date evalRelDate = res.getDate(1);
				Date relDate = res.getDate(2);
				// Example: dates 500 ms apart count as unchanged, while dates 2000 ms apart count
				// as edited by hand, send the mail and skip the update.
				if (Math.abs(evalRelDate.getTime() - relDate.getTime()) > 1000) {
					this.sendMail(
						dbcmMail,
						mailSubject,
						"Release date of file " + dp_id + " has been modified by hand, not updating it"
					);
					return;
				}
			}
		} catch (SQLException e) {
			throw new ServiceException(e.getMessage());
		}
		
		// set release date to the new value for the file.
		query = "UPDATE observations..data_products SET rel_date = dateadd(";
		if (propPeriod == null) {
			query = query + "yy, 1, getdate()) ";
		} else {
			query = query + "dd, " + d_specialPeriods.get(run_id) + ", getdate()) ";
		}
		query = query + " WHERE dp_id = ?";
		query = query + " AND rel_date > getdate() AND ( dp_cat like 'SCIENCE%' or dp_cat like 'ACQUISITION%' )";
		query = query + " AND dp_id NOT IN (select dp_id FROM observations..rel_files"; 
		query = query + " where prog_id = ? AND dp_id = ?)";
		logger.debug(query);
		try {
			PreparedStatement stmt = conn.prepareStatement(query);
			stmt.setString(1, dp_id);
			stmt.setString(2, run_id);
			stmt.setString(3, dp_id);
			stmt.executeUpdate();
			stmt.close();
		} catch (SQLException e) {
			throw new ServiceException(e.getMessage());
		}
	}

	/**
	 * Inserts the file id, a time one year from now given as seconds since 1-1-1980, and the run
	 * id into rel_files. After this row exists, updateReleaseDate skips the file.
	 */
	@Deprecated
	private void logDownload(Connection conn, String run_id, String dp_id) 
		throws ServiceException, ConnectionServiceException
	{
		String query = "INSERT INTO observations..rel_files SELECT ?,";
		query = query + " datediff(ss, '1-1-1980', dateadd(yy, 1, getdate())), ?";
		logger.debug(query);
		try {
			PreparedStatement stmt = conn.prepareStatement(query);
			stmt.setString(1, dp_id);
			stmt.setString(2, run_id);
			stmt.executeUpdate();
			stmt.close();
		} catch (SQLException e) {
			throw new ServiceException(e.getMessage());
		}
	}

	/**
	 * Lines are split on runs of spaces or tabs and must give exactly four tokens; the first is
	 * the key and the third is the period in days. Example: "R1 a 90 b" maps R1 to 90. Leading
	 * whitespace adds an empty first token and an empty line gives a single one, so both are
	 * warned about with their 1-based line number and skipped. A later duplicate key overwrites an
	 * earlier one.
	 */
	@Deprecated
	private void readSpecialPeriods(String propPeriodFilename) {
		d_specialPeriods = new HashMap<String, Integer>();
		try {
			FileReader specialPeriodsFile = new FileReader(propPeriodFilename);
			BufferedReader buf = new BufferedReader(specialPeriodsFile);
			String line;
			int counter = 0;
			while((line = buf.readLine()) != null) {
				String [] tokens = line.split("[ \\t]+");
				counter++;
				if (tokens.length == 4) {
					try {
						d_specialPeriods.put(tokens[0], Integer.valueOf(tokens[2]));
					} catch (NumberFormatException e) {
						logger.warn("PackageService::readSpecialPeriods: line " + counter + " badly formatted");
					}
				} else {
					logger.warn("PackageService::readSpecialPeriods: line " + counter + " badly formatted");
				}
			}
		} catch (FileNotFoundException e) {
			logger.fatal("PackageService::readSpecialPeriods: cannot read file " + propPeriodFilename + ", " + e.getMessage());
			// A missing or unreadable file leaves the map unset, and the caller reports the error.
			d_specialPeriods = null;
		} catch (IOException e) {
			logger.fatal("PackageService::readSpecialPeriods: cannot read file " + propPeriodFilename + ", " + e.getMessage());
			d_specialPeriods = null;
		}

	}

	/**
	 * Builds a plain-text message from a session based on the system properties, with debug output
	 * on, and sends it over SMTP to localhost without credentials. Parsing with strict set to
	 * false accepts a comma-separated list of receivers. Address and messaging failures become
	 * ServiceException.
	 */
	private void sendMail(String receiver, String subject, String body) throws ServiceException {
		try {
			logger.info("Sending e-mail to: " + receiver);
			logger.info("Subject: " + subject);
			logger.info("Body: " + body);
			Properties props;
			props = System.getProperties();
			Session session = Session.getInstance(props);
			session.setDebug(true);
			MimeMessage message = new MimeMessage(session);

			message.setFrom(new InternetAddress("noreply@mail.example"));

			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(receiver, false));

			message.setHeader("X-Mailer", "msgsend");

			message.setSentDate(new Date());

			// Send the message.
			Transport transport = session.getTransport("smtp");
			message.setSubject(subject);
			message.setText(body);

			// The transport connects before saveChanges and the send, so the headers set above are
			// final when the message goes out.
			transport.connect("localhost", null, null);
			message.saveChanges();
			transport.sendMessage(message, message.getAllRecipients());
			transport.close();
			logger.info("E-Mail successfully sent");
		} catch (AddressException e) {
			throw new ServiceException(e.getMessage());
		} catch (MessagingException e) {
			throw new ServiceException(e.getMessage());
		}
	}

	/**
	 * Adds the stored size of the package's file ids, as reported by the NGAS DAO, to the array
	 * length of each report. Example: files of 1000 and reports of lengths 20 and 30 give 1050.
	 */
	public Long getPackageSize(Package pkg) 
		throws ServiceException
	{
		String thisMethod = classLogName + "::getPackageSize()";
		logger.trace(thisMethod);
		String message = null;
		Long result = null;
		try {

			// the physical size of the package
			NgasFileDAO ngasFilesDAO = new NgasFileDAOSyb(d_dbUrl, d_dbUsername, d_dbPassword, d_dbNgasFilesTable);
			result = ngasFilesDAO.getSize(pkg.getFileIds());

			// the size of the report files
			for (PackageReport report : pkg.getReports()) {
				result += report.getReport().length;
			}

		} catch (DAOException e) {
			message = e.getMessage();
		} finally {
			if (message != null) {
				throw new ServiceException(message);
			}
		}
		return result;
	}

	/**
	 * Answers on a fresh connection by passing the query straight to the files DAO. A connection,
	 * DAO or close failure throws and never yields false.
	 */
	public boolean findByQCFilename(
		Integer pkgId, 
		String filePath, 
		String qcFilename
	)
		throws ServiceException
	{
		String thisMethod = classLogName + "::findByQCFilename()";
		logger.trace(thisMethod);

		// local variables
		Connection conn = null;
		String message = null;
		boolean result = false;
		try {
			conn = SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
			PackageFilesDAO pkgFilesDAO = new PackageFilesDAOSyb(conn, d_dbFilesTable);
			result = pkgFilesDAO.findByQCFilename(pkgId, filePath, qcFilename);
		} catch (ConnectionServiceException e) {
			message = e.getMessage();
		} catch (DAOException e) {
			message = e.getMessage();
		} finally {
			if (conn != null) {
				try {
					SybaseConnectionService.closeConnection(conn);
				} catch (ConnectionServiceException ex) {
					message = ex.getMessage();
				}
			}
			if (message != null) {
				throw new ServiceException(message);
			}
		}
		return result;
	}

	/**
	 * Calls the unique-id procedure with key "PI_REQ_ID" and formats the integer it returns. The
	 * DecimalFormat pattern takes the letters as a literal prefix and pads to five digits: 42
	 * gives "DBPI00042" and 123456 gives "DBPI123456". Here failures while closing are only
	 * logged, not thrown.
	 */
	@Deprecated
	public String getRequestId()
		throws ServiceException
	{
		Connection conn = null;
		CallableStatement cstmt = null;
		try {
			conn = SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
			// Autocommit is on, so whatever the procedure changes to issue the id is committed as
			// soon as it executes.
			conn.setAutoCommit(true);

			cstmt = conn.prepareCall("{ call " + d_dbUniqueIdProcedure + " (?,?)}");
			cstmt.setString(1, "PI_REQ_ID");
			cstmt.registerOutParameter(2, java.sql.Types.INTEGER);
			cstmt.execute();

			return (new DecimalFormat("DBPI00000")).format(cstmt.getInt(2));
		} catch (ConnectionServiceException e) {
			throw new ServiceException(e.getMessage());
		} catch (SQLException e) {
			throw new ServiceException(e.getMessage());
		} finally {
			if (cstmt != null) {
				try {
					cstmt.close();
				} catch (SQLException ex) {
					logger.error(classLogName + "::getRequestId() - " + ex.getMessage());
				}
			}
			if (conn != null) {
				try {
					SybaseConnectionService.closeConnection(conn);
				} catch (ConnectionServiceException ex) {
					logger.error(classLogName + "::getRequestId() - " + ex.getMessage());
				}
			}
		}
	}

	/**
	 * Retrieves the file hotfly data and returns true if the quality flag is below 16
	 * and the ingestion date differs from the last modification date.
	 * @param file a file in the package
	 * @return true if the hotfly header needs to be put in the package
	 * @throws ServiceException
	 */
	public Boolean isHeaderToBeUpdated(PackageFile file) 
		throws ServiceException
	{

		// inititalize
		Boolean toBeUpdated = false;
		Connection conn = null;
		String message = null;
        try {
			// Uses the second connection settings and the tracking table. A non-zero result from
			// addHotflyData raises a ServiceException that the catches below do not intercept, and
			// it goes out after the connection is closed. Example: flag 8 with differing dates
			// gives true, while flag 16 gives false whatever the dates.
			conn = SybaseConnectionService.getConnection(d_dbcmDbUrl, d_dbcmDbUserName, d_dbcmDbPassword);
			PackageFilesDAO pkgFilesDAO = new PackageFilesDAOSyb(null, null, conn, d_dbcmDbTrackingTable);
			if (pkgFilesDAO.addHotflyData(file) != 0) {
				throw new ServiceException("Could not have selective hotfly data for " + file.getFileId());
			}

			// check quality flag and whether the file was modified after ingestion
			toBeUpdated = file.getKeyRepQualityFlag() < 16 && !file.getKeyRepIngestionDate().equals(file.getKeyRepLastModificationDate());
		} catch (ConnectionServiceException e) {
			throw new ServiceException(e.getMessage());
		} catch (DAOException e) {
			throw new ServiceException(e.getMessage());
		} finally {
			if (conn != null) {
				try {
					SybaseConnectionService.closeConnection(conn);
				} catch (ConnectionServiceException ex) {
					message = ex.getMessage();
				}
			}
			if (message != null) {
				throw new ServiceException(message);
			}
		}
		return toBeUpdated;
	}

	public boolean isConfigured() {
		return d_configured;
	}

	public void setConfigured(boolean configured) {
		this.d_configured = configured;
	}

	/**
	 * Takes effect on the next insertPackage or findPackage call, which send "set textsize" with
	 * this value.
	 */
	public void setMaxTextSize(Integer size) {
		this.MAX_TEXT_SIZE = size;
	}

	public Integer getMaxTextSize() {
		return this.MAX_TEXT_SIZE;
	}
}
