/*
 * Stores and retrieves file-transfer request records in a single relational table by building SQL
 * text from TransferRequest objects and running it through SybaseConnectionService. Each public
 * operation checks its arguments, assembles one statement by string concatenation, and passes it
 * to executeQuery or executeUpdateQuery. executeQuery handles selects, and toTransferRequestList
 * turns their rows back into objects; executeUpdateQuery handles inserts, updates and deletes and
 * returns the affected-row count. Every execution opens a fresh connection from the stored URL and
 * credentials and closes it in a finally block. Statuses are persisted as enum ordinals and
 * timestamps as UTC, and the writing, filtering and mapping code all rely on these two
 * conventions.
 */
package org.renvivel.util.dal;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Implements TransferRequestDAO with only final fields set in the constructor; no connection is
 * held between calls, since each statement opens and closes its own.
 */
public class TransferRequestDAOSyb implements TransferRequestDAO {

	
	/**
	 * Log4j logger that traces every generated SQL statement at debug level and reports rejected
	 * input at error level before an exception is thrown.
	 */
	final static Logger logger = Logger.getLogger(TransferRequestDAOSyb.class);
	/**
	 * Combined with a method name into tags such as TransferRequestDAOSyb::save() that start each
	 * log and exception message.
	 */
	private final static String classLogName = "TransferRequestDAOSyb";
	
	/**
	 * Column names of the transfer table. Every statement built here and every column lookup in
	 * toTransferRequestList goes through these constants, so renaming a column means changing only
	 * its constant.
	 */
	private final static String REQUEST_ID_FIELD = "request_id";
	private final static String FILE_ID_FIELD = "file_id";
	private final static String FILE_NAME_FIELD = "file_name";
	private final static String SIZE_FIELD = "size";
	private final static String UNCOMPRESSED_SIZE_FIELD = "uncompressed_size";
	private final static String CHECKSUM_FIELD = "checksum";
	private final static String COMPRESSION_METHOD_FIELD = "compression_method";
	private final static String TRANSFER_METHOD_FIELD = "transfer_method";
	private final static String TRANSFER_PRIORITY_FIELD = "transfer_priority";
	private final static String TRANSFER_CATG_FIELD = "transfer_catg";
	private final static String DEST_USER_FIELD = "dest_user";
	private final static String DEST_DIR_FIELD = "dest_dir";
	private final static String TRANSFER_STATUS_FIELD = "transfer_status";
	/**
	 * Despite the constant's name, this is the submission_time column: save writes
	 * getCreationTime() into it, both date searches filter on it, and the mapper reads it back
	 * into creation time.
	 */
	private final static String CREATION_TIME_FIELD = "submission_time";
	private final static String LAST_UPDATE_TIME_FIELD = "last_update_time";
	/**
	 * Pattern for timestamp literals embedded in SQL: abbreviated month, day, year and time to
	 * milliseconds. Each formatter built from it also gets Locale.ENGLISH, so month names don't
	 * follow the host locale, and the UTC zone, which matches how rows are read back.
	 */
	private static final String DATE_FORMAT = "MMM dd yyyy HH:mm:ss.SSS";
	
	
	
	/**
	 * Translates sort-key enum values into column names for order by clauses. Any FIELDS value
	 * used as a sort key needs an entry, because get returns null for an absent key and that null
	 * would be concatenated into the SQL as the text null.
	 */
	private final static Map<TransferRequest.FIELDS, String> TR_TABLE_FIELD_MAP = new HashMap<TransferRequest.FIELDS, String>();
	static {
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.CHECKSUM, CHECKSUM_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.COMPRESSION_METHOD, COMPRESSION_METHOD_FIELD);
		// SUBMISSION_TIME maps onto the creation-time constant, so sorting by it orders rows by
		// submission_time.
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.SUBMISSION_TIME, CREATION_TIME_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.DEST_DIR, DEST_DIR_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.FILE_ID, FILE_ID_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.FILE_NAME, FILE_NAME_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.REQUEST_ID, REQUEST_ID_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.SIZE, SIZE_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.STATUS, TRANSFER_STATUS_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.TRANSFER_CATG, TRANSFER_CATG_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.TRANSFER_METHOD, TRANSFER_METHOD_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.TRANSFER_PRIORITY, TRANSFER_PRIORITY_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.UNCOMPRESSED_SIZE, UNCOMPRESSED_SIZE_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.USER, DEST_USER_FIELD);
		TR_TABLE_FIELD_MAP.put(TransferRequest.FIELDS.LAST_UPDATE_TIME,LAST_UPDATE_TIME_FIELD);
		
	}
	
	/**
	 * Maps the sorting enum to the SQL keyword that findByDateGreaterThan and findByDate append
	 * after the order by columns.
	 */
	private final static Map<TransferRequestDAO.SortingOrder, String> SORTING_ORDER_MAP = new HashMap<TransferRequestDAO.SortingOrder, String>();
	static {
		SORTING_ORDER_MAP.put(TransferRequestDAO.SortingOrder.ASCENDING, "ASC");
		SORTING_ORDER_MAP.put(TransferRequestDAO.SortingOrder.DESCENDING, "DESC");
	} 
	
	
	
	/**
	 * Connection parameters passed unchanged to SybaseConnectionService.getConnection for every
	 * statement.
	 */
	private final String dbUrl;
	private final String dbUsername;
	private final String dbPassword;
	/**
	 * Table name inserted verbatim after from, into, update and delete from in every statement.
	 */
	private final String dbTable;
	
	/**
	 * Consulted only by isValid; save writes whatever fields are set without calling it.
	 */
	private final TransferRequestValidator transferRequestValidator;

	
	/**
	 * Rejects a null in any of the five arguments with an IllegalArgumentException after logging
	 * it, so the final fields are non-null from here on. The password is stored as given and is
	 * not logged.
	 */
	public TransferRequestDAOSyb(String dbUrl, String dbUsername, String dbPassword, String dbTable, TransferRequestValidator transferRequestValidator) {
		super();
		if ( (dbUrl == null) || (dbUsername == null) || (dbPassword == null) || (dbTable == null) || (transferRequestValidator == null) ) {
			
			String message = "Missing parameter to instantiate a TransferRequestDAOSyb object";
			logger.error(message);			
			throw new IllegalArgumentException(message);
			
		}
		this.dbUrl = dbUrl;
		this.dbUsername = dbUsername;
		this.dbPassword = dbPassword;
		this.dbTable = dbTable;	
		this.transferRequestValidator = transferRequestValidator;

	}


	// Escapes single quotes so that a value can be embedded in an SQL string literal
	private static String quote(String value) {
		// Doubles each single quote so the value stays inside its literal; for example, O'Brien
		// becomes O''Brien. Callers still add the surrounding quotes themselves, and a null value
		// throws NullPointerException, which is why callers only pass values they have already
		// checked for null.
		return value.replace("'", "''");
	}

	
	/**
	 * Removes the row whose request_id equals the request's id and ignores all other fields. It
	 * returns the count the driver reports, which is 0 when no row matched, as case 2_2 of main
	 * checks. A null request gives IllegalArgumentException and a null id gives a logged
	 * DAOException.
	 */
	@Override
	public int delete(TransferRequest transferRequest) throws DAOException {
		
		
		String methodLogName = classLogName + "::" + "delete()";
		
		// Check the references
		if (transferRequest == null) {
			throw new IllegalArgumentException(methodLogName + " - " + "Missing transfer request argument");
		}
		// This check comes before the SQL is built because quote would otherwise fail on a null
		// id.
		if (transferRequest.getRequestId() == null) {
			String message = methodLogName + " - " + "Mandatory field " + REQUEST_ID_FIELD + " is not available";
			logger.error(message);
			throw new DAOException(message);
		}
		
		// Build the query string
		String sqlStatement = "delete from " + dbTable + " where " + REQUEST_ID_FIELD + "=" + "'" + quote(transferRequest.getRequestId()) + "'";

		logger.debug(methodLogName + " - " + "Execution of query " + sqlStatement);
		
		// Execute the statement
		int nbRows = executeUpdateQuery(sqlStatement);
		
		if 	 (nbRows < 0) {
			logger.error(methodLogName + " - " +  sqlStatement + " failed");
		}

		
		return nbRows;
	}

	/**
	 * Selects every row whose stored status equals the ordinal of status; for example, the third
	 * constant produces transfer_status=2. Unlike findByDateGreaterThan, ALL gets no special case
	 * here, so it matches only rows stored with ALL's own ordinal. The list comes from
	 * toTransferRequestList and is empty when no row matches.
	 */
	@Override
	public List<TransferRequest> findByStatus(TransferRequest.Status status) throws DAOException {
		
		String methodLogName = classLogName + "::" + "findByStatus()";

		if (status == null) {
			throw new IllegalArgumentException(methodLogName + " - " + "Missing status argument");
		}
		
		List<TransferRequest> transferRequestList  = null;
		
		// Build the query string
		String sqlStatement = "select * from " + dbTable + " where " + TRANSFER_STATUS_FIELD + "=" + String.valueOf(status.ordinal());
		logger.debug(methodLogName + " - " + "Execution of query " + sqlStatement);
		
		transferRequestList = executeQuery(sqlStatement);
	
		return transferRequestList;
	}



	/**
	 * Rejects null with IllegalArgumentException and otherwise delegates entirely to the validator
	 * given to the constructor; nothing is read from the database.
	 */
	@Override
	public Boolean isValid(TransferRequest transferRequest) {
		
		String methodLogName = classLogName + "::" + "isValid()";
		if (transferRequest == null) {
			throw new IllegalArgumentException(methodLogName + " - " + "transferRequest must not be null");
		}
		return transferRequestValidator.isValid(transferRequest);
	}



	/**
	 * Inserts one row from whatever fields are set. request_id and file_id are mandatory and raise
	 * a logged DAOException when null. Every other field is added to both the column list and the
	 * value list only when non-null, so the two lists stay aligned position by position and absent
	 * fields take the table's defaults. Returns the row count from executeUpdateQuery.
	 */
	@Override
	public int save(TransferRequest transferRequest) throws DAOException {

		String methodLogName = classLogName + "::" + "save()";
		
		// Check the references
		
		// The transfer request object should not be missing
		if (transferRequest == null) {
			throw new IllegalArgumentException(methodLogName + " - " + "Missing transfer request argument");
		}
		// The request id is a mandatory field
		if (transferRequest.getRequestId() == null) {
			String message = methodLogName + " - " + "Mandatory field " + REQUEST_ID_FIELD + " is not available";
			logger.error(message);
			throw new DAOException(message);
		}
		// The file id is a mandatory field
		if (transferRequest.getFileId() == null) {
			String message = methodLogName + " - " + "Mandatory field " + FILE_ID_FIELD + " is not available";
			logger.error(message);
			throw new DAOException(message);
		}
		
		// Build the query string		
		// The Mandatory column and value lists
		String columnList = REQUEST_ID_FIELD;
		// String values are quoted after escaping, while size, uncompressed size and priority are
		// appended unquoted through their toString. For example, ids R1 and F1 with a size of 1000
		// and no creation time give columns
		// request_id,file_id,size,submission_time,last_update_time and values
		// 'R1','F1',1000,getUTCdate(),getUTCdate().
		String valueList = "'" + quote(transferRequest.getRequestId()) + "'";
		columnList = columnList + "," + FILE_ID_FIELD;
		valueList = valueList + "," + "'" + quote(transferRequest.getFileId()) + "'";

		
		// The optional column and value lists
		if ( transferRequest.getFileName() != null) {
			columnList = columnList + "," + FILE_NAME_FIELD;
			valueList = valueList + "," + "'" + quote(transferRequest.getFileName()) + "'";
		}
		if ( transferRequest.getSize() != null) {
			columnList = columnList + "," + SIZE_FIELD;
			valueList = valueList + "," + transferRequest.getSize();
		}
		if ( transferRequest.getUncompressedSize() != null) {
			columnList = columnList + "," + UNCOMPRESSED_SIZE_FIELD;
			valueList = valueList + "," + transferRequest.getUncompressedSize();
		}
		if ( transferRequest.getChecksum() != null) {
			columnList = columnList + "," + CHECKSUM_FIELD;
			valueList = valueList + "," +  "'" + quote(transferRequest.getChecksum()) + "'";
		}
		if ( transferRequest.getCompressionMethod() != null) {
			columnList = columnList + "," + COMPRESSION_METHOD_FIELD;
			valueList = valueList + "," + "'" + quote(transferRequest.getCompressionMethod()) + "'";
		}
		if ( transferRequest.getTransferMethod() != null) {
			columnList = columnList + "," + TRANSFER_METHOD_FIELD;
			valueList = valueList + "," + "'" + quote(transferRequest.getTransferMethod()) + "'";
		}
		if ( transferRequest.getTransferPriority() != null) {
			columnList = columnList + "," + TRANSFER_PRIORITY_FIELD;
			valueList = valueList + "," + transferRequest.getTransferPriority();
		}
		if ( transferRequest.getTransferCatg() != null) {
			columnList = columnList + "," + TRANSFER_CATG_FIELD;
			valueList = valueList + "," + "'"+ quote(transferRequest.getTransferCatg()) + "'";
		}
		if ( transferRequest.getUser() != null) {
			columnList = columnList + "," + DEST_USER_FIELD;
			valueList = valueList + "," + "'" + quote(transferRequest.getUser()) + "'";
		}
		if ( transferRequest.getDestDir() != null) {
			columnList = columnList + "," + DEST_DIR_FIELD;
			valueList = valueList + "," + "'" + quote(transferRequest.getDestDir()) + "'";
		}
		if ( transferRequest.getStatus() != null) {
			columnList = columnList + "," + TRANSFER_STATUS_FIELD;
			// The status is written as its ordinal, the same encoding that findByStatus,
			// updateStatus and toTransferRequestList use.
			valueList = valueList + "," + transferRequest.getStatus().ordinal();
		}						
		
		// submission_time always joins the column list, so exactly one of the two branches below
		// must append its matching value.
		columnList = columnList + "," + CREATION_TIME_FIELD;
		if (transferRequest.getCreationTime() != null) {
			// The creation time is in epoch milliseconds and is rendered in UTC with the class
			// pattern, so it reads back unchanged through the UTC calendar in
			// toTransferRequestList.
			SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			valueList = valueList + "," + "'" + dateFormat.format(new Date(transferRequest.getCreationTime())) + "'";
		} else {
			// With no creation time set, the database's getUTCdate() supplies the current UTC time
			// at insert; case 1_5 of main takes this path.
			valueList = valueList + "," + "getUTCdate()";
		}
		
		columnList = columnList + "," + LAST_UPDATE_TIME_FIELD;
		// last_update_time always comes from the database clock, never from the object, even when
		// the object carries a value.
		valueList = valueList + "," + "getUTCdate()";
		
		
		// The resulting shape is: insert into <table> (request_id,file_id,...)
		// values('R1','F1',...).
		String sqlStatement = "insert into " + dbTable + " (" + columnList + ") values(" + valueList + ")";
		
		logger.debug(methodLogName + " - " + "Execution of query " + sqlStatement);
		
		int nbRows = executeUpdateQuery(sqlStatement);
		
		if 	 (nbRows < 0) {
			logger.error(methodLogName + " - " +  sqlStatement + " failed");
		}

		
		return nbRows;
	}



	/**
	 * Sets the stored status to the ordinal of status and refreshes last_update_time from the
	 * database clock, for the row matching the request id. The passed object is not modified, so
	 * its getStatus() still returns the old value afterwards. Returns the matched row count, which
	 * is 0 when the id is absent, as case 4_2 of main expects.
	 */
	@Override
	public int updateStatus(TransferRequest transferRequest, TransferRequest.Status status) throws DAOException {

		String methodLogName = classLogName + "::" + "updateStatus()";
		
		if (transferRequest == null) {
			throw new IllegalArgumentException(methodLogName + " - " + "Missing transfer request argument");
		}
		if (status == null) {
			throw new IllegalArgumentException(methodLogName + " - " + "Missing status argument");
		}
		if (transferRequest.getRequestId() == null) {
			String message = methodLogName + " - " + "Mandatory field " + REQUEST_ID_FIELD + " is not available";
			logger.error(message);
			throw new DAOException(message);
		}
		
		Integer intStatus = status.ordinal();
		
		// For request id R1 and the second constant this gives: update <table> set transfer_status
		// = 1,last_update_time=getUTCdate() where request_id='R1'.
		String sqlStatement = "update " + dbTable + " set " + TRANSFER_STATUS_FIELD + " = " + intStatus + "," + LAST_UPDATE_TIME_FIELD + "=getUTCdate() where " + REQUEST_ID_FIELD + "=" + "'" + quote(transferRequest.getRequestId()) + "'";
		// Logged without the method tag that the other methods put in front of their statements.
		logger.debug(sqlStatement);
		
		int nbRows = executeUpdateQuery(sqlStatement);
		if 	 (nbRows < 0) {
			logger.error(methodLogName + " - " +  sqlStatement + " failed");
		}
		

	  return nbRows;
	}
	
	/**
	 * Selects rows submitted strictly after startDate, optionally narrowed by instrument prefixes
	 * and by one status, and sorted by a single column. startDate, orderBy and sortingOrder are
	 * required. A null or empty instrumentList leaves out the instrument filter, and a null status
	 * or ALL leaves out the status filter.
	 */
	@Override
	public List<TransferRequest> findByDateGreaterThan(
			Date startDate,
			String instrumentList,
			TransferRequest.Status status,
			TransferRequest.FIELDS orderBy, SortingOrder sortingOrder) throws DAOException {
	
		String methodLogName = classLogName + "::" + "findByDateGreaterThan()";

		if (startDate == null) {
			throw new IllegalArgumentException(methodLogName + " - Missing night argument");
		}

		if (orderBy == null) {
			throw new IllegalArgumentException(methodLogName + " - Missing sort by argument");
		}
		if (sortingOrder == null) {
			throw new IllegalArgumentException(methodLogName + " - Missing sorting order argument");
		}
		
		// build the instrument condition 
		String instrumentCondition = new String();
		// Each space-separated token becomes a file_id prefix match: "ABC DEF" yields AND (file_id
		// like 'ABC%' OR file_id like 'DEF%'). Two consecutive spaces produce an empty token and
		// therefore a like '%' term, which matches any file id.
		if (instrumentList != null && instrumentList.length() != 0) {
			instrumentCondition = instrumentCondition + " AND (";
			String[] instrumentArray = instrumentList.split(" ");
			for (int i = 0; i < instrumentArray.length; i++) {
				instrumentCondition = instrumentCondition + FILE_ID_FIELD + " like '" + quote(instrumentArray[i]) + "%'";
				if (i != instrumentArray.length - 1) {
					instrumentCondition = instrumentCondition + " OR ";
				}
			}
			instrumentCondition = instrumentCondition + ") ";
		}
		
		
		// Build the status condition
		String statusCondition = new String();
		// ALL means no status filter; any other status adds a single equality test on its ordinal.
		if (status != null &&  status != TransferRequest.Status.ALL) {
			statusCondition = " AND " + TRANSFER_STATUS_FIELD + "=" + status.ordinal() + " ";
		}
		
		List<TransferRequest> transferRequestList  = null;
		
		// Build the query string
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// startDate is formatted as a UTC literal, so it acts as an instant whatever the host's
		// time zone, and the comparison is strict, so a row stamped exactly at startDate is
		// excluded.
		String sqlStatement = "select * from " + dbTable + " where " + CREATION_TIME_FIELD + ">" + "'" + dateFormat.format(startDate) + "'" + instrumentCondition + statusCondition + " order by " + TR_TABLE_FIELD_MAP.get(orderBy) + " " + SORTING_ORDER_MAP.get(sortingOrder);
		logger.debug(methodLogName + " - " + "Execution of query " + sqlStatement);
		
		transferRequestList = executeQuery(sqlStatement);
	
		return transferRequestList;
	
	}

	/**
	 * Selects rows whose submission time falls in a one-day, noon-to-noon UTC window tied to
	 * obsDate, with optional filters on instrument prefix, a set of statuses and a file type, then
	 * sorts by one or more columns. obsDate, statusList, orderByList and sortingOrder must be
	 * non-null. instrumentList and fileType may be null or empty to skip their filter. The
	 * conditions are joined with AND in the order instrument, status, category, file name.
	 */
	@Override
	public List<TransferRequest> findByDate(Date obsDate, String instrumentList,List<TransferRequest.Status> statusList, String fileType, List<TransferRequest.FIELDS> orderByList, SortingOrder sortingOrder) throws DAOException {
		
	  String methodLogName = classLogName + "::" + "findByDate";
	  
	  if (obsDate == null) {
			throw new IllegalArgumentException(methodLogName + " - Missing night argument");
		}
	  if (statusList == null) {
			throw new IllegalArgumentException(methodLogName + " - Missing status argument");
		}
	  if (orderByList == null) {
		  throw new IllegalArgumentException(methodLogName + " - Missing order by argument");
	  }
	  if (sortingOrder == null) {
			throw new IllegalArgumentException(methodLogName + " - Missing sorting order argument");
		}

	  	  // build the instrument condition 
		String instrumentCondition = new String();
		if (instrumentList != null && instrumentList.length() != 0) {
			instrumentCondition = instrumentCondition + " AND (";
			String[] instrumentArray = instrumentList.split(" ");
			for (int i = 0; i < instrumentArray.length; i++) {
				instrumentCondition = instrumentCondition + FILE_ID_FIELD + " like '" + quote(instrumentArray[i]) + "%'";
				if (i != instrumentArray.length - 1) {
					instrumentCondition = instrumentCondition + " OR ";
				}
			}
			instrumentCondition = instrumentCondition + ") ";
		}

		// Build the type condition
		String fileNameExtCondition = new String();
		String fileCatgCondition = new String();
		// The type too is matched ignoring case and then rewritten to fits, and it adds a
		// transfer_catg='too' condition. So TOO selects rows in the too category whose file names
		// end in fits or fits.Z.
		String TOO_FILE_TYPE = "too";
		if (fileType != null && fileType.length() != 0) {
			if (fileType.compareToIgnoreCase(TOO_FILE_TYPE) == 0) {
				fileType = "fits";
				fileCatgCondition = " AND " + TRANSFER_CATG_FIELD + "=" + "'" + TOO_FILE_TYPE + "'" + " ";
			} 
			// The type is lowercased and matched as a name suffix, either bare or followed by .Z:
			// Fits gives (file_name like '%fits' OR file_name like '%fits.Z'). No dot is required
			// before the suffix, so any name ending in those letters matches.
			fileNameExtCondition =  fileNameExtCondition + " AND " + " (" +FILE_NAME_FIELD + " like '%" + quote(fileType.toLowerCase()) + "'" + " OR " + FILE_NAME_FIELD + " like '%" + quote(fileType.toLowerCase()) + ".Z')";
		}
		
		
				
		// Build the status condition
		String statusCondition = new String();
		// A list containing ALL disables the status filter whatever else it holds, and an empty
		// list adds nothing because the iterator has no first element. Otherwise the first two
		// constants give AND ( (transfer_status=0) OR (transfer_status=1) ), with the closing
		// parenthesis added only after the last element so the clause stays balanced.
		if (!statusList.contains(TransferRequest.Status.ALL)) {
			Iterator<TransferRequest.Status> statusIterator= statusList.iterator();
			if (statusIterator.hasNext()) {
				statusCondition = " AND (";
			}
			while (statusIterator.hasNext()) {
				statusCondition = statusCondition + " (" + TRANSFER_STATUS_FIELD + "=" + statusIterator.next().ordinal() + ") ";
				if (statusIterator.hasNext()) {
					statusCondition = statusCondition + " OR ";
				} else {
					statusCondition = statusCondition + ") ";
				}
			}
		}
		   
				
		// Build the time condition
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The start is set to 12:00:00.000 in UTC and the end to one day later, so the window runs
		// noon to noon. between includes both ends, so a row stamped exactly at noon can fall into
		// two consecutive windows.
		Calendar startDate = new GregorianCalendar();
		startDate.setTime(obsDate);
		startDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		startDate.set(Calendar.HOUR_OF_DAY, 12);
		startDate.set(Calendar.MINUTE, 0);
		startDate.set(Calendar.SECOND, 0);
		startDate.set(Calendar.MILLISECOND, 0);
		Calendar endDate = new GregorianCalendar();
		endDate.setTime(startDate.getTime());
		endDate.add(Calendar.DAY_OF_MONTH, 1);
		endDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Assembles the date bounds, all filters and the start of the order by clause; the sort
		// columns are appended by the loop below.
		String sqlStatement = "select * from " + dbTable + " where " + CREATION_TIME_FIELD + " between " + "'" + dateFormat.format(startDate.getTime()) + "'" + " AND " + "'" +  dateFormat.format(endDate.getTime())  + "'" + " " + instrumentCondition + statusCondition + fileCatgCondition + fileNameExtCondition + " order by ";
		
		// Order by condition
        Iterator<TransferRequest.FIELDS> fieldsIterator =  orderByList.iterator();
        // Columns are joined by commas and the direction keyword is added once after the last
        // column, so in SQL it applies only to that column. For example, REQUEST_ID and SIZE with
        // DESCENDING give order by request_id,size DESC, and request_id keeps the default
        // ascending order. The list needs at least one field for the clause to name a column.
        while(fieldsIterator.hasNext()) {
        	sqlStatement = sqlStatement + TR_TABLE_FIELD_MAP.get(fieldsIterator.next());
        	if (! fieldsIterator.hasNext()) {
        		// No next field
            	sqlStatement = sqlStatement + " ";
            } else {
            	sqlStatement = sqlStatement + ",";
            }
        }
       

		sqlStatement = sqlStatement + SORTING_ORDER_MAP.get(sortingOrder);
		
		logger.debug(methodLogName + " - " + "Execution of query " + sqlStatement);
		
		
		List<TransferRequest> transferRequestList = null;		
	
		transferRequestList = executeQuery(sqlStatement);
		
		return transferRequestList;
		
	}

	/**
	 * Runs a select on a new connection and maps every row through toTransferRequestList before
	 * the finally block closes the connection, so the ResultSet is read while it is still open.
	 * Any exception from connecting, executing or mapping is rethrown as a DAOException, and a
	 * failure to close also becomes a DAOException.
	 */
	private List<TransferRequest> executeQuery(String sqlStatement) throws DAOException {
		
		ResultSet rs;
		
		Connection connection = null;
		List<TransferRequest> transferRequestList = null;
		
		try {
			try {
				connection = SybaseConnectionService.getConnection(dbUrl, dbUsername, dbPassword);
				rs = SybaseConnectionService.executeStatement(connection, sqlStatement);
				transferRequestList = toTransferRequestList(rs);
			} catch (Exception e) {
				// Only the original exception's message is carried over; its type and stack trace
				// are not kept.
				throw new DAOException(e.getMessage());
		    } 
		} finally {
			try {
				SybaseConnectionService.closeConnection(connection);
			} catch (ConnectionServiceException e) {
			throw new DAOException(e.getMessage());
		  }
		}	
		return transferRequestList;
	}
	
	/**
	 * Runs an insert, update or delete on a new connection and returns the driver's affected-row
	 * count. The connection is closed in the finally block whether or not the statement succeeds.
	 * A failed statement surfaces to callers as a DAOException rather than as a returned count.
	 */
	private int executeUpdateQuery(String sqlStatement) throws DAOException  {
		
		Connection connection = null;
		int nbUpdatedRows = 0;
		
		try {
			try {
				connection = SybaseConnectionService.getConnection(dbUrl, dbUsername, dbPassword);
				nbUpdatedRows = SybaseConnectionService.executeUpdateStatement(connection, sqlStatement);
			} catch (Exception e) {			
				nbUpdatedRows = -1;
				throw new DAOException(e.getMessage());
		    } 
		} finally {
			try {
				SybaseConnectionService.closeConnection(connection);
			} catch (ConnectionServiceException e) {
			throw new DAOException(e.getMessage());
		  }
		}	
		return nbUpdatedRows;
	}
	
	
	/**
	 * Builds one TransferRequest per row in result-set order and returns an empty list when there
	 * are no rows. Per JDBC, getLong and getInt return 0 for SQL NULL, so absent sizes or
	 * priorities arrive as 0 rather than null. An SQLException while reading is rethrown as a
	 * DAOException.
	 */
	private List<TransferRequest> toTransferRequestList(ResultSet rs) throws DAOException {

		// Passed to getTimestamp so stored date-times are read as UTC, matching the UTC literals
		// and getUTCdate() values written by save and updateStatus.
		Calendar utcCal = new GregorianCalendar();
		utcCal.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		List<TransferRequest> transferRequestList = new ArrayList<TransferRequest>();
		
		// The constants are in declaration order, so the stored ordinal indexes straight into this
		// array.
		TransferRequest.Status[] statusArray = TransferRequest.Status.class.getEnumConstants();
		
		try {
			while (rs.next()) {
				
				TransferRequest transferRequest = new TransferRequest();
				
				// Set the request id
				transferRequest.setRequestId(rs.getString(REQUEST_ID_FIELD));
				
				// Set the file id
				transferRequest.setFileId(rs.getString(FILE_ID_FIELD));
				
				// set the file name
				transferRequest.setFileName(rs.getString(FILE_NAME_FIELD));
				
				// Set the size
				transferRequest.setSize(rs.getLong(SIZE_FIELD));
				
				// Set the uncompressed size
				transferRequest.setUncompressedSize(rs.getLong(UNCOMPRESSED_SIZE_FIELD));
				
				// Set the checksum
				transferRequest.setChecksum(rs.getString(CHECKSUM_FIELD));
				
				// Set the compression method
				transferRequest.setCompressionMethod(rs.getString(COMPRESSION_METHOD_FIELD));

				// Set the transfer method
				transferRequest.setTransferMethod(rs.getString(TRANSFER_METHOD_FIELD));
				
				// Set the transfer priority
				transferRequest.setTransferPriority(rs.getInt(TRANSFER_PRIORITY_FIELD));

				// Set the transfer category
				transferRequest.setTransferCatg(rs.getString(TRANSFER_CATG_FIELD));

				// Set the user of the transfer
				transferRequest.setUser(rs.getString(DEST_USER_FIELD));
				
				// Set the destination dir
				transferRequest.setDestDir(rs.getString(DEST_DIR_FIELD));
				
				// Set the transfer status
				int statusIndex = rs.getInt(TRANSFER_STATUS_FIELD);
		        // Any stored value outside the enum's range, such as -1 or a value equal to the
		        // number of constants, maps to UNKNOWN instead of throwing.
		        if (statusIndex >= 0 && statusIndex < statusArray.length && statusArray[statusIndex] != null) {
		        	transferRequest.setStatus(statusArray[statusIndex]);
		        } else {	
		        	transferRequest.setStatus(TransferRequest.Status.UNKNOWN);		        	
				}
				
				
				// Set the creation time stamp
				TimeZone oldDefaultTz = TimeZone.getDefault();
		        // The JVM-wide default time zone is switched to UTC around the two timestamp reads
		        // and restored afterwards. This default is process-wide state, so other threads
		        // see UTC while it is set.
		        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		        Timestamp curTimeStamp = rs.getTimestamp(CREATION_TIME_FIELD, utcCal);
				// Stored as epoch milliseconds, the same unit that save formats back into SQL.
				transferRequest.setCreationTime(curTimeStamp.getTime());
				
				
				// Set the last update time stamp
		        curTimeStamp = rs.getTimestamp(LAST_UPDATE_TIME_FIELD, utcCal);
				transferRequest.setLastUpdateTime(curTimeStamp.getTime());
				
				TimeZone.setDefault(oldDefaultTz);
			
				transferRequestList.add(transferRequest);
			}
		} catch (SQLException e) {
			throw new DAOException("Error while parsing result set. SQLException : " + e.getMessage());
		}
		
		return transferRequestList;
	}
	
	
	
	
	/**
	 * Runs a manual set of scenarios against a live database. It configures Log4j for console
	 * output, builds the DAO, and walks through save, delete, findByStatus and updateStatus cases,
	 * logging SUCCESSFUL or FAILED for each. Each case deletes its test row afterwards so the same
	 * request id can be inserted again by the next case.
	 */
	public static void main(String[] args) {
		
		// enabling log4j
		BasicConfigurator.configure();
		
		String dbUrl = "sybase-dev.example:6789";
		String dbUsername = "dbuser";
		String dbPassword = "<db-password>";
		String dbTable = "sara..transfer_requests";
		
		
		// instantiates a default transfer request validator
		TransferRequestValidator trValidator = new DefaultTransferRequestValidator();
		// instantiates the DAO class
		TransferRequestDAO transferRequestDAO = new TransferRequestDAOSyb(dbUrl, dbUsername, dbPassword, dbTable, trValidator);
		
		// Instantiates a transfer request object
		TransferRequest transferRequest = new TransferRequest();
		// One fully populated request is reused by every case, and cases that null a field restore
		// it afterwards so later cases see the original values. The validator passed to the
		// constructor is never exercised, since no case calls isValid.
		transferRequest.setRequestId("RequestId");
		transferRequest.setFileId("FileId");		
		transferRequest.setFileName("FileName");
		transferRequest.setSize(new Long(1000));
		transferRequest.setUncompressedSize(new Long(1000000));
		transferRequest.setChecksum("Checksum");
		transferRequest.setCompressionMethod("CompressionMethod");
		transferRequest.setTransferMethod("TransferMethod");
		transferRequest.setTransferPriority(new Integer(3));
		transferRequest.setTransferCatg("TransferCatg");
		transferRequest.setUser("DestUser");
		transferRequest.setDestDir("DestDir");
		transferRequest.setStatus(TransferRequest.Status.PROCESSED);
		// The creation time is given in epoch milliseconds, so save writes it as a formatted UTC
		// literal instead of using the database clock.
		transferRequest.setCreationTime(new Long(133259115));
		
		
		////////////////////////
		//// Test the save method 
		///////////////////////
		logger.info("Set of tests on the TransferRequestDAOSyb class");
		logger.info("Case 1 : Set of tests on the save method");
		logger.info("\t Case 1_1 : Nominal case ");
		try {		
			// The nominal save is expected to report exactly one inserted row.
			int nbInsertedRows = transferRequestDAO.save(transferRequest);
			if (nbInsertedRows == 1) {
				logger.info("\t SUCCESSFUL " + " transferRequest "  + transferRequest.getFileId() + " has been inserted ");
			} else {
				logger.error("\t FAILED " + "Number of inserted transfer requests is "  + nbInsertedRows);				
			}
		} catch (DAOException e) {
			logger.error("\t FAILED DAOException " + transferRequest.getRequestId() + " has not been saved : " + e.getMessage());
		}
		try {
			transferRequestDAO.delete(transferRequest);
		} catch (DAOException e) {
			logger.error("\t FAILED DAOException " + transferRequest.getRequestId() + " has not been deleted : " + e.getMessage());
		}
		
		
		// The same request is saved twice, and the second insert is expected to fail with a
		// DAOException.
		logger.info("\t Case 1_2 : Try to insert twice a transfer request ");
		try {
			transferRequestDAO.save(transferRequest);
			transferRequestDAO.save(transferRequest);
			logger.error("\t FAILED No DAOException has been raised");
		} catch (DAOException e) {
			logger.error("\t SUCCESSFUL DAOException has been raised : " + e.getMessage());
		} catch(Exception e) {
			logger.error("\t FAILED Unknown exception has been raised " + e.getMessage());
		}

		try {
			transferRequestDAO.delete(transferRequest);
		} catch (DAOException e) {
			logger.error("\t FAILED DAOException " + transferRequest.getFileId() + " has not been deleted : " + e.getMessage());
		}
		
		logger.info("\t Case 1_3 : request id is null ");
		// The request id is removed temporarily so save must reject it before any SQL runs, and it
		// is restored afterwards.
		String formerRequestId = transferRequest.getRequestId();
		transferRequest.setRequestId(null);
		try {
			transferRequestDAO.save(transferRequest);
			logger.error("\t FAILED No DAOException has been raised");
		} catch (DAOException e) {
			logger.info("\t SUCCESSFUL DAOException has been raised : " + e.getMessage());
		}
		// Replace the initial request id
		transferRequest.setRequestId(formerRequestId);
		
		logger.info("\t Case 1_4 : file id is null ");
		String formerFileId = transferRequest.getFileId();
		transferRequest.setFileId(null);
		try {
			transferRequestDAO.save(transferRequest);
			logger.error("\t FAILED No DAOException has been raised");
		} catch (DAOException e) {
			logger.info("\t SUCCESSFUL DAOException has been raised : " + e.getMessage());
		}
		// Replace the initial file id
		transferRequest.setFileId(formerFileId);
		
		
		// A null request must produce IllegalArgumentException, not DAOException.
		logger.info("\t Case 1_4 :  No transfer request is provided ");
		try {
			transferRequestDAO.save(null);
			logger.error("\t FAILED No DAOException has been raised");
		} catch (DAOException e) {
			logger.error("\t FAILED DAOException has been raised : " + e.getMessage());
		} catch (IllegalArgumentException e) {
			logger.info("\t SUCCESSFUL IllegalArgumentException has been raised : " + e.getMessage());
		}
		
		// With the creation time cleared, the insert depends on the database clock for
		// submission_time.
		logger.info("\t Case 1_5 : Transfer request with no creation time stamp ");
		Long oldTimeStamp = transferRequest.getCreationTime();
		
		try {		
			transferRequest.setCreationTime(null);
			int nbInsertedRows = transferRequestDAO.save(transferRequest);
			if (nbInsertedRows == 1) {
				logger.info("\t SUCCESSFUL " + " transferRequest "  + transferRequest.getFileId() + " has been inserted ");
			} else {
				logger.error("\t FAILED " + "Number of inserted transfer requests is "  + nbInsertedRows);				
			}
		} catch (DAOException e) {
			logger.error("\t FAILED DAOException " + transferRequest.getRequestId() + " has not been saved : " + e.getMessage());
		}
		try {
			transferRequestDAO.delete(transferRequest);
		} catch (DAOException e) {
			logger.error("\t FAILED DAOException " + transferRequest.getRequestId() + " has not been deleted : " + e.getMessage());
		}
		
		transferRequest.setCreationTime(oldTimeStamp);
		
		/////////////////////////////
		//// Test the delete method
		////////////////////////////
		logger.info("Case 2 : Set of tests on the delete method");
		logger.info("\t Case 2_1 : Nominal case ");
		
		// Saves and then deletes the request, expecting the delete to report one row.
		try {
			transferRequestDAO.save(transferRequest);
			int nbDeletedRows = transferRequestDAO.delete(transferRequest);
			if (nbDeletedRows == 1) {
				logger.info("\t SUCCESSFUL " + " transferRequest "  + transferRequest.getFileId() + " has been deleted ");
			} else {
				logger.error("\t FAILED " + "Number of deleted transfer requests is " + nbDeletedRows );
			}
		} catch (DAOException e) {
			logger.error("\t FAILED DAOException " + transferRequest.getFileId() + " has not been deleted : " + e.getMessage());
		}
		
		// An id with no stored row must make delete return 0 rather than throw.
		logger.info("\t Case 2_2 : try to delete a non existing transferRequest ");
		formerRequestId = transferRequest.getRequestId();
		transferRequest.setRequestId("NonExistingRid");				
		try {
			int nbDeletedRows = transferRequestDAO.delete(transferRequest);
			if (nbDeletedRows == 1) {
				logger.error("\t FAILED " + " transferRequest "  + transferRequest.getRequestId() + " has been deleted ");
			} else if (nbDeletedRows == 0) {
				logger.info("\t SUCCESSFUL " + " Number of deleted transfer requests is 0");
			} else {
				logger.info("\t FAILED " + " Number of deleted transfer requests is " + nbDeletedRows);
			}
		} catch (DAOException e) {
			logger.error("\t FAILED DAOException " + transferRequest.getRequestId() + " has not been deleted : " + e.getMessage());
		}
		// Replace the initial request id
		transferRequest.setRequestId(formerRequestId);
		
		logger.info("\t Case 2_3 : Request id is null ");
		formerRequestId = transferRequest.getRequestId();
		transferRequest.setRequestId(null);
		try {
			transferRequestDAO.delete(transferRequest);
			logger.error("\t FAILED No exception raised");			
		} catch (DAOException e) {
			logger.error("\t SUCCESSFUL DAOException has been raised " + e.getMessage());
		}
		// Replace the initial request id
		transferRequest.setRequestId(formerRequestId);
		
		// A null request must fail argument checking with IllegalArgumentException before any SQL
		// is built.
		logger.info("\t Case 2_4 : no transfer request is provided ");
		try {
			transferRequestDAO.delete(null);
			logger.error("\t FAILED No exception raised");
		} catch (IllegalArgumentException e) {
			logger.info("\t SUCCESSFUL " + " IllegalArgumentException " + " has been raised : " +  e.getMessage());
		} catch (DAOException e) {
			logger.error("\t FAILED " + " DAOException " + " has raised : " +  e.getMessage());
		} 
		
		////////////////////////////////////
		//// Test the findbystatus method
		////////////////////////////////////
		logger.info("Case 3 : Set of tests on the findbystatus method");
		logger.info("\t Case 3_1 : Nominal case ");
		// The saved row must appear among rows fetched by its status. The loop stops at the first
		// row with the same file id and succeeds only if that row also has the expected status.
		TransferRequest.Status status = transferRequest.getStatus();
		try {
			transferRequestDAO.save(transferRequest);
			List<TransferRequest> trList = transferRequestDAO.findByStatus(status);
			Iterator<TransferRequest> trIterator = trList.iterator();
			boolean trRetrieved = false;
			while (trIterator.hasNext()) {
				TransferRequest curTransferRequest = trIterator.next();
				String curTrFileId = curTransferRequest.getFileId();
				if (curTrFileId.compareTo(transferRequest.getFileId()) == 0) {
					if (curTransferRequest.getStatus() == status) {
						trRetrieved =true;
						break;
					}
					break;
				}
			}
			if (trRetrieved) {
				logger.info("\t SUCCESSFUL " + " transferRequest "  + transferRequest.getFileId() + " in status  "  + status + "  has been retrieved " );
			} else {
				logger.error("\t FAILED " + " transferRequest "  + transferRequest.getFileId() + " in status  "  + status + "  has not been retrieved " );
			}
		} catch (DAOException e) {
			logger.error("\t FAILED DAOException " + transferRequest.getFileId() + " has not been deleted : " + e.getMessage());
		}
		
		logger.info("\t Case 3_2 : Looking for a status different from the status of the test record");
		try {
			// Searches for the next constant by ordinal, which requires the test status not to be
			// the last constant or the array index goes past the end. The saved row has a
			// different status and so should not be returned.
			TransferRequest.Status retrievedStatus = TransferRequest.Status.values()[transferRequest.getStatus().ordinal() + 1]; 
			List<TransferRequest> trList = transferRequestDAO.findByStatus(retrievedStatus);
			Iterator<TransferRequest> trIterator = trList.iterator();
			boolean trRetrieved = false;
			while (trIterator.hasNext()) {
				TransferRequest curTransferRequest = trIterator.next();
				String curTrRequestId = curTransferRequest.getRequestId();
				if (curTrRequestId.compareTo(transferRequest.getRequestId()) == 0) {
					if (curTransferRequest.getStatus() == status) {
						trRetrieved =true;
						break;
					}
					break;
				}
			}
			if (trRetrieved) {
				logger.error("\t FAILED " + " transferRequest "  + transferRequest.getRequestId() + " in status  "  + retrievedStatus + "  has been retrieved " );
			} else {
				logger.info("\t SUCCESSFUL "+ " No transferRequest "  + transferRequest.getRequestId() + " in status  "  + retrievedStatus + "  has been retrieved " );
			}
		} catch (DAOException e) {
			logger.error("\t FAILED DAOException " + transferRequest.getFileId() + " has not been retrieved : " + e.getMessage());
		}
		
		logger.info("\t Case 3_3 : No status is provided");
		try {
			transferRequestDAO.findByStatus(null);
			logger.error("\t FAILED No IllegalArgumentException has been raised");
		} catch (IllegalArgumentException e) {
			logger.info("\t SUCCESSFUL IllegalArgumentException exception has been raised");
		} catch (Exception e) {
			logger.error("\t FAILED Unknown exception has been raised");
		}
			
		
		try {
			transferRequestDAO.delete(transferRequest);
		} catch (DAOException e) {
			logger.error("\t FAILED DAOException " + transferRequest.getFileId() + " has not been deleted : " + e.getMessage());
		}
		
		////////////////////////////////////////
		//// Test the updateStatus method
		///////////////////////////////////////
		logger.info("Case 4 : Set of tests on the updateStatus method");
		// Saves the request, moves it to the next status by ordinal, expects one updated row, and
		// then confirms the row is found under the new status.
		logger.info("\t Case 4_1 : Nominal case ");
		try {
			transferRequestDAO.save(transferRequest);
			TransferRequest.Status newStatus = TransferRequest.Status.values()[transferRequest.getStatus().ordinal() + 1]; 
			
			int nbUpdated = transferRequestDAO.updateStatus(transferRequest, newStatus);
			if (nbUpdated == 1) {
				logger.info("\tSUCCESSFUL Number of updated transfer request is 1");
			} else {
				logger.error("\tFAILED Number of updated transfer request is " + nbUpdated);
			}
			
			List<TransferRequest> trList = transferRequestDAO.findByStatus(newStatus);
			Iterator<TransferRequest> trIterator = trList.iterator();
			boolean trRetrieved = false;
			while (trIterator.hasNext()) {
				TransferRequest curTransferRequest = trIterator.next();
				String curTrRequestId = curTransferRequest.getRequestId();
				if (curTrRequestId.compareTo(transferRequest.getRequestId()) == 0) {
					if (curTransferRequest.getStatus() == newStatus) {
						trRetrieved =true;
						break;
					}
					break;
				}
			}
			if (trRetrieved) {
				logger.info("\t SUCCESSFUL " + " transferRequest "  + transferRequest.getRequestId() + " in status  "  + newStatus + "  has been retrieved " );
			} else {
				logger.error("\t FAILED " + " transferRequest "  + transferRequest.getRequestId() + " in status  "  + newStatus + "  has not been retrieved " );
			}
			
		} catch (DAOException e) {
			logger.error("\t FAILED DAOException " + transferRequest.getRequestId() + " has not been updated : " + e.getMessage());
		}
		
		// The row is deleted first, so updateStatus must match 0 rows and findByStatus must not
		// return it. The status is reread from the object, which updateStatus left unchanged.
		logger.info("\t Case 4_2 : The transfer request is not available ");
		try {
		  transferRequestDAO.delete(transferRequest);
		  status = transferRequest.getStatus(); 
		  int nbUpdated = transferRequestDAO.updateStatus(transferRequest, status);
		  if (nbUpdated == 0) {
			  logger.info("\tSUCCESSFUL No transfer request has been retrieved");
		  } else {
			  logger.error("\tFAILED Number of updated transfer request is " + nbUpdated);
		  }
		
		  List<TransferRequest> trList = transferRequestDAO.findByStatus(status);
		  Iterator<TransferRequest> trIterator = trList.iterator();
		  boolean trRetrieved = false;
		  while (trIterator.hasNext()) {
			TransferRequest curTransferRequest = trIterator.next();
			String curTrRequestId = curTransferRequest.getRequestId();
			if (curTrRequestId.compareTo(transferRequest.getRequestId()) == 0) {
				if (curTransferRequest.getStatus() == status) {
					trRetrieved =true;
					break;
				}
				break;
			}
		}
		if (trRetrieved) {
			logger.error("\t FAILED " + " transferRequest "  + transferRequest.getRequestId() + " in status  "  + status + "  has been retrieved " );
		} else {
			logger.info("\t SUCCESSFUL " + " transferRequest "  + transferRequest.getRequestId() + " in status  "  + status + "  has not been retrieved " );
		}
		} catch (DAOException e) {
			logger.error("\t FAILED DAOException " + transferRequest.getRequestId() + " has not been updated : " + e.getMessage());
		}
		
		// A null request must be rejected by updateStatus with IllegalArgumentException before any
		// SQL runs.
		logger.info("\t Case 4_3 : No transfer request is provided ");
		try {
			TransferRequest.Status newStatus= TransferRequest.Status.INCOMING;
			transferRequestDAO.updateStatus(null, newStatus);
			logger.error("\tFAILED No exception has been raised");
		} catch (IllegalArgumentException e) {
			logger.info("\t SUCCESSFUL IllegalArgumentException has been raised : " + e.getMessage());
		} catch (Exception e) {
			logger.error("\t FAILED Unknown Exception has been raised : " + e.getMessage());
		}
		
		// A null status must be rejected in the same way, even though the request itself is valid.
		logger.info("\t Case 4_4 : No status is provided ");
		try {
			transferRequestDAO.updateStatus(transferRequest, null);
			logger.error("\tFAILED No exception has been raised");
		} catch (IllegalArgumentException e) {
			logger.info("\t SUCCESSFUL IllegalArgumentException has been raised : " + e.getMessage());
		} catch (Exception e) {
			logger.error("\t FAILED Unknown Exception has been raised : " + e.getMessage());
		}
		
		
		// Final cleanup removes the test row left by the earlier cases.
		try {
			transferRequestDAO.delete(transferRequest);
		} catch (DAOException e) {
			e.printStackTrace();
		}
        
	}

	/**
	 * Every call throws a DAOException, and no rows are removed.
	 */
	@Override
	public void deleteByStatus(TransferRequest.Status status) throws DAOException {
		throw new DAOException("Method not implemented yet");
	}
	
}
