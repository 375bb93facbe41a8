/*
 * Reads archive bookkeeping tables over JDBC. It reports which files have not yet reached the next
 * stage of a transfer pipeline, how much bandwidth completed transfers used over time, and where a
 * single file can be found. Table names and credentials are fixed at construction, and each query
 * opens its own connection through SybaseConnectionService and closes it in a finally block. Most
 * public methods build SQL text and hand it to the private executeQuery, which turns each row into
 * a map from column name to string value. executeQuery also keeps an in-flight counter that
 * stopAllQueries raises a flag against and waits on. bandwidthUsage reads its result set directly
 * so it can spread each transfer's bytes over fixed time slots.
 */
package org.renvivel.util.dal;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class ArchiveStatisticsDAOSyb implements ArchiveStatisticsDAO {
	
	private static final Logger logger = Logger.getLogger(ArchiveStatisticsDAOSyb.class); 
	
	//Info about connection with db
	private String d_dbUrl;
	/**
	 * The URL, user and password are passed to SybaseConnectionService on every query, since no
	 * connection is kept between calls.
	 */
	private String d_dbUsername;
	private String d_dbPassword;
	
	//Info about sara tables
	private String d_dataProducts;
	/**
	 * Table names are pasted verbatim into the SQL text, so each must be a name the database
	 * accepts as written, qualifier included.
	 */
	private String d_dtsFiles;
	private String d_pastageFiles;
	private String d_paFiles;
	private String d_saFiles;
	private String d_transferRequests; 
	private String d_usbDiskFiles;
	
	//Query execution state
	private boolean stopQueries = false;
	/**
	 * Only executeQuery changes this count, incrementing on entry and decrementing in finally, so
	 * it returns to zero once every call through executeQuery has ended, whether it succeeded or
	 * threw.
	 */
	private int executingQueries = 0;
	private Object executingQueriesLock = new Object();
	
	/**
	 * These are the column aliases the stage queries give their results, so callers can read rows
	 * by these keys; FILE_ID is also the default match column in searchInTable.
	 */
	public static final String FILE_ID = "file_id";
	public static final String FILE_DATE = "file_date";
	public static final String FILE_SIZE = "file_size";
	public static final String FILE_PRIORITY = "file_priority";
		
	
	public ArchiveStatisticsDAOSyb(String dbUrl,
								   String dbUsername,
								   String dbPassword,
								   String data_products,
								   String dts_files,
								   String pastage_files,
								   String pa_files,
								   String sa_files,
								   String transfer_requests,
								   String usbDiskFiles) throws DAOException{
		
		// The constructor only stores its arguments and opens no connection, so bad URLs or table
		// names surface on the first query.
		this.d_dataProducts = data_products;
		this.d_dtsFiles = dts_files;
		this.d_pastageFiles = pastage_files;
		this.d_paFiles = pa_files;
		this.d_saFiles = sa_files;
		this.d_transferRequests = transfer_requests;
		this.d_usbDiskFiles = usbDiskFiles;
		
		this.d_dbUrl = dbUrl;
		this.d_dbUsername = dbUsername;
		this.d_dbPassword = dbPassword;	
		
	}
	
	@Override
	public List<Map<String, String>> fromOLASToDT(int days) throws DAOException{
		
		// The current time is taken in seconds as a double so it can be converted to MJD without
		// truncating the fraction.
		Double epoch = 0.001 * System.currentTimeMillis();
		
		// The window runs from days before now to one hour before now, both as MJD; with days=1,
		// the start is exactly 1.0 MJD below the current value.
		Double starting_point = epochToMjd(epoch - (days * 24 * 60 * 60));
		Double ending_point = epochToMjd(epoch - 3600d);

		String query = "SELECT dp.dp_id AS file_id, ";
		// The file date is rebuilt in SQL by the inverse of epochToMjd: (mjd − 40587) days are
		// converted to seconds and added to 01 Jan 1970.
		query += " dateadd(ss, (dp.mjd_obs- 40587.) * (24*60*60), '01 Jan 1970') AS file_date FROM "+ d_dtsFiles+" dts ";
		// The right outer join keeps every data product in the window, and the WHERE clause keeps
		// those with no matching dts row, excluding ids starting with APEX or WFCAM.
		query += " RIGHT OUTER JOIN "+d_dataProducts+" dp ON dp.dp_id = dts.file_id ";
		query += " WHERE dts.file_id = NULL AND dp.dp_id NOT LIKE 'APEX%' AND dp.dp_id NOT LIKE 'WFCAM%'";
		query += " AND dp.mjd_obs BETWEEN "+String.valueOf(starting_point)+" AND "+String.valueOf(ending_point);
		query += " ORDER BY dp.mjd_obs";
		logger.debug("ArchiveStatistics::fromOLASToDT - "+query);
		return this.executeQuery(query);
		
	}
	
	@Override
	public List<Map<String, String>> fromDTToPAStage(int days) throws DAOException{
		
		Long now = System.currentTimeMillis();
		
		// The cutoff is formatted as a two-digit day, an English three-letter month and a
		// four-digit year, in the JVM default time zone; the long literals keep days×milliseconds
		// from overflowing int.
		String expDate = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(now - (days*24L*3600L*1000L)));
		String query = "SELECT dts.file_id, dts.ingestion_date AS file_date, trq.transfer_priority AS file_priority, dts.file_size AS file_size ";
		// Files in the dts table with no pastage row are selected; the transfer_requests join only
		// adds a priority, which is null when no request exists.
		query += " FROM " + d_dtsFiles + " dts LEFT OUTER JOIN "+ d_pastageFiles +" ";
		query += " pa ON dts.file_id = pa.file_id ";
		query += " LEFT OUTER JOIN " + d_transferRequests + " trq ON dts.file_id = trq.file_id ";
		query += " WHERE pa.file_id = NULL and dts.ingestion_date > '"+ expDate +"'";
		query += " ORDER BY dts.ingestion_date";
		logger.debug("ArchiveStatistics::fromDTToPAStage - "+query);
		return this.executeQuery(query);
		
	}
	
	
	@Override
	public List<Map<String, String>> fromPAStageToPA(int days) throws DAOException{
		
		Long now = System.currentTimeMillis();
		
		String expDate = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(now - (days*24L*3600L*1000L)));
		
		String query = "SELECT dts.file_id, dts.ingestion_date AS file_date, trq.transfer_priority AS file_priority, dts.file_size AS file_size ";
		// This has the same shape as fromDTToPAStage, one stage later: the pastage table is
		// aliased dts and checked against the pa table.
		query += " FROM " + d_pastageFiles + " dts LEFT OUTER JOIN "+ d_paFiles +" ";
		query += " pa ON dts.file_id = pa.file_id ";
		query += " LEFT OUTER JOIN " + d_transferRequests + " trq ON dts.file_id = trq.file_id ";
		query += " WHERE pa.file_id = NULL and dts.ingestion_date > '"+ expDate +"'";
		query += " ORDER BY dts.ingestion_date";
		logger.debug("ArchiveStatistics::fromDTToPAStage - "+query);
		return this.executeQuery(query);
		
	}
	
	
	@Override
	public List<Map<String, String>> fromPAToSA(int days) throws DAOException{
		
		Long now = System.currentTimeMillis();
		
		String expDate = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(now - (days*24L*3600L*1000L)));
		
		String query = "SELECT pa.file_id, pa.ingestion_date AS file_date, pa.file_size AS file_size ";
		query += " FROM " + d_paFiles + " pa LEFT OUTER JOIN "+ d_saFiles +" nfs ON pa.file_id = nfs.file_id ";
		query += " WHERE nfs.file_id = NULL and pa.ingestion_date > '"+ expDate +"'";
		query += " ORDER BY pa.ingestion_date";
		logger.debug("ArchiveStatistics::fromPAToSA - "+query);
		
		// Rows whose file_id contains an underscore are dropped after the query, in Java, before
		// the list is returned.
		List<Map<String, String>> res = this.executeQuery(query);
		Iterator<Map<String, String>> iter = res.iterator();
		while(iter.hasNext()){
			Map<String, String> item = iter.next();
			if(item.get("file_id").contains("_")){
				iter.remove();
			}
		}
		
		return res;
		
	}
	

	@Override
	public SortedMap<Timestamp, Double> bandwidthUsage(Timestamp start, Timestamp stop, int step) throws DAOException{
		
		//date in the result set are complex. The result set is a sort of list of events containing the bandwidth
		// for each timestamp. Due to the number of entries to display we normalise the values in the "request" into
		// the date entries of the resulting set. The normalisation happens for each parsed "request".
		
		SortedMap<Timestamp, Double> ret_res = new TreeMap<Timestamp, Double>();
		
		// Only requests with transfer_status 6 and category too or rawfile are counted, with
		// submission_time inside the window; both bounds are passed as whole epoch seconds added
		// to 01 Jan 1970.
		String query = "SELECT submission_time, last_update_time, size, uncompressed_size ";
		query += "FROM " + d_transferRequests + " WHERE transfer_status = 6 ";
		query +=  "AND submission_time BETWEEN dateadd(ss, " + (long)(start.getTime() * 0.001)+ ", '01 Jan 1970') ";
		query += "AND dateadd(ss, " + (long)(stop.getTime() * 0.001) + ", '01 Jan 1970') ";
		query += "AND transfer_catg in ('too', 'rawfile') ORDER BY submission_time";
		
		logger.debug("ArchiveStatistics::bandwidthUsage - "+query);
		logger.debug("start time: "+start+", end time: "+stop);
		
		Connection conn = null;
		try {
			conn = SybaseConnectionService.getConnection(d_dbUrl, d_dbUsername, d_dbPassword);
			ResultSet res = SybaseConnectionService.executeStatement(conn, query);
			
			Long startTime = start.getTime();
			// The interval is in whole minutes, and interval/step slots are pre-filled with zero,
			// so a trailing partial slot is not pre-filled; step must be positive or the division
			// throws. Example: start to stop = 60 minutes with step 15 gives slots at minutes 0,
			// 15, 30 and 45.
			int interval = (int) ((stop.getTime() - start.getTime())/(60 * 1000));
			
			for(int index = 0; index < (interval/step); index ++){
				Timestamp beginDate = new Timestamp(startTime + (long) index * step * 60 * 1000);
				ret_res.put(beginDate, 0d);
			}
			
			//for each entry, populate the resulting set
			try{
				while(res.next()){
					//shift the db timestamps by the default timezone offset
					
					Long update = res.getTimestamp("last_update_time").getTime();
					// Each database timestamp is shifted by the default zone's offset at that
					// instant before it is compared with the slot times.
					Timestamp endTransmission = new Timestamp(update + TimeZone.getDefault().getOffset(update));
					Long submission = res.getTimestamp("submission_time").getTime();
					Timestamp beginTransmission = new Timestamp(submission + TimeZone.getDefault().getOffset(submission));
					logger.debug("begin transmission: " + beginTransmission +", end transmission: "+endTransmission);
					// Transfers whose begin and end coincide carry no duration and are skipped.
					if(beginTransmission.equals(endTransmission))
						continue;
					
					// The indexes are fractional slot positions from the start. Example: with step
					// 15, a transfer from minute 10 to minute 40 gives beginIndex 0.667 and
					// endIndex 2.667.
					Double beginIndex = 1.0 * (beginTransmission.getTime() - startTime)/(step * 60 *1000);
					Double endIndex = 1.0 * (endTransmission.getTime() - startTime)/(step * 60 *1000);
					
					for(long i = beginIndex.longValue(); i <= endIndex.longValue(); i++){
						
						Timestamp slotDate = new Timestamp(startTime + i * step * 60 * 1000l);
						
						Double bytes = 1.0 * res.getLong("size");
						
						// When a transfer spans several slots, each slot gets the size times the
						// share of its overlap. In the example, slots 0, 1 and 2 receive 1/6, 1/2
						// and 1/3 of the size. A transfer inside one slot adds its full size.
						if(beginIndex.longValue() != endIndex.longValue()){
						
							bytes = 1.0 * res.getLong("size")*(Math.min(endIndex, i+1) - Math.max(beginIndex, i))/(endIndex - beginIndex);
							
						}
						
						// Transfers ending past stop reach slots that were not pre-filled, so
						// those slots are created here and the map can extend beyond the requested
						// interval.
						if(ret_res.get(slotDate) == null){
							ret_res.put(slotDate, 0d);
						}
						
						ret_res.put(slotDate, ret_res.get(slotDate) + bytes);
						
					}
					
					
				}
			}catch (SQLException e) {
				throw new DAOException("Error while parsing result set. Reason: "+e.getMessage());
			}
			// The connection is closed here on the success path and in finally on every path.
			conn.close();
		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		} catch (ConnectionServiceException e) {
			throw new DAOException(e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new DAOException(e.getMessage());
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error("bandwidthUsage() - Cannot close connection: " + e.getMessage());
				}
			}
		}
		
		for(Timestamp  d : ret_res.keySet()){
			// Each slot total is divided by 1024×step×60, turning bytes per slot into bytes per
			// second divided by 1024; with step 15, the divisor is 921600.
			ret_res.put(d, ret_res.get(d)/(1024 * step * 60));
		}
		
		return ret_res;
		
	}
	

	@Override
	public List<Map<String, String>> transmissionTime(Timestamp start, Timestamp stop) throws DAOException{
		
		String query = "SELECT submission_time, last_update_time, size, uncompressed_size, transfer_priority ";
		query += "FROM " + d_transferRequests + " WHERE transfer_status = 6 AND ";
		// This uses the same filter and window as bandwidthUsage, but returns the raw rows, with
		// priority, instead of binning them.
		query += "submission_time BETWEEN dateadd(ss, " + (long)(start.getTime() * 0.001)+ ", '01 Jan 1970') ";
		query += "AND dateadd(ss, " + (long)(stop.getTime() * 0.001) + ", '01 Jan 1970') ";
		query += "AND transfer_catg in ('too', 'rawfile') ORDER BY submission_time";
		
		logger.debug("ArchiveStatistics::transmissionTime - "+query);
		return this.executeQuery(query);
	}
	
	@Override
	public String orignameToFileId(String origname) throws DAOException{
		
		// When no row matches, get(0) throws IndexOutOfBoundsException, which is rethrown as
		// DAOException; with several matches, the first returned row wins.
		String query = "SELECT dp_id from "+ d_dataProducts +" WHERE origfile=?";
		try{
			logger.debug("ArchiveStatistics::orignameToFileId - "+query);
			String res = this.executeQuery(query, origname).get(0).get("dp_id");
			logger.debug("file_id of "+origname+" is "+res);
			return res;
		} catch(IndexOutOfBoundsException e) {
			throw new DAOException(e.getMessage());
		}
		
	}
	
	@Override
	public boolean searchInOLAS(String fileId) throws DAOException {	
		return this.searchInTable(fileId, d_dataProducts);
	}
	
    @Override
    public boolean searchInPA(String fileId) throws DAOException {	
    	return this.searchInTable(fileId, d_paFiles);
	}
	
	@Override
	public boolean searchInSA(String fileId) throws DAOException {	
		return this.searchInTable(fileId, d_saFiles);
	}
	
	@Override
	public boolean searchInStagingGarching(String fileId) throws DAOException {

		String query = "SELECT file_id FROM " + d_transferRequests ;
		// A file counts as present here when a transfer request for it has status 5 or 6.
		query += " WHERE (transfer_status = 5 OR transfer_status = 6) ";
		query += " AND file_id = ?";

		logger.debug("ArchiveStatistics::searchInTable - " + query);
		List<Map<String, String>> res = this.executeQuery(query, fileId);

		logger.debug("Found " +res.size()+" records of " + fileId + " in " + d_transferRequests);
		return res.size() > 0;
	}
    
    @Override
    public boolean searchInStagingChile(String fileId) throws DAOException {	
	return this.searchInTable(fileId, d_dtsFiles);
	}
	
	
	public boolean searchInTable(String fileId, String table) throws DAOException {
		
		String field = FILE_ID;
		// This is an identity comparison, so dp_id is used only when the very field string is
		// passed in, as searchInOLAS does; every other table is matched on file_id.
		if(table == d_dataProducts) {
			field = DataProductsDAOSyb.DPID_KW;
		}
		
		String query = "SELECT * FROM "+ table +" WHERE "+ field +"=?";
		logger.debug("ArchiveStatistics::searchInTable - "+query);
		List<Map<String, String>> res = this.executeQuery(query, fileId);
		
		logger.debug("Found " +res.size()+" records of " +fileId+" in "+table);
		return res.size() > 0;
        
	}
	
	
	@Override
	public String searchInUSBDisks(String fileId) throws DAOException{
		
		String query = "SELECT logical_name FROM " + d_usbDiskFiles + " WHERE file_id = ?" ;
		logger.debug("ArchiveStatistics::searchInUSBDisks - "+query);
		List<Map<String, String>> res = this.executeQuery(query, fileId);
		
		logger.debug("Found " +res.size()+" records of " +fileId+" in "+d_usbDiskFiles);
		
		// With no rows the result is "---"; otherwise the names are joined with ", ". Example:
		// rows A and B build ", A, B", and substring(2) yields "A, B".
		if(res.size() == 0)
			return "---";
		
		String disks = "";
		for(Map<String, String> disk : res){
			disks += ", "+disk.get("logical_name");
		}
		
		return disks.substring(2);
	}

	
	public static Double epochToMjd(Double epoch){
		// 40587 is the MJD the SQL above pairs with 01 Jan 1970, and one MJD unit is 86400
		// seconds. Example: an epoch of 86400 gives 40588.0.
		return 40587d + (epoch/86400d);
	}
	
	public static Double mjdToEpoch(Double mjd){
		// This is the exact inverse of epochToMjd, so mjdToEpoch(epochToMjd(x)) equals x up to
		// floating-point rounding.
		return (mjd - 40587d) * 86400d;
	}
	
	
	/** 
	 * Sets the mode to stop all queries. Blocks the method until all Queries 
	 * actually terminate
	 */
	public void stopAllQueries() {
		String logHead = "stopAllQueries() - ";
		// Once the flag is set, each running executeQuery cancels its statement at the next row
		// and returns the rows read so far. bandwidthUsage does not use the counter, so it is
		// neither stopped nor waited for.
		stopQueries = true;

		logger.debug(logHead + "Waiting for queries to terminate ...");
		while(executingQueries > 0) {
			try {
				Thread.sleep(200);
			} catch(InterruptedException e) {
				logger.error(logHead+"Cannot sleep between pollings: "+e.getMessage());
			}
		}

		logger.debug(logHead + "All queries terminated.");
		// The flag is cleared only after the count reaches zero, so later queries run normally;
		// queries started while waiting are also stopped at their next row.
		stopQueries = false;
	}
	
	private List<Map<String, String>> executeQuery(String query, String... params) throws DAOException{
		
		// The counter is raised before any connection work, so stopAllQueries can wait on a query
		// that is still connecting.
		synchronized(executingQueriesLock) {
			executingQueries++;
		}
		String logHead = "executeQuery() - ";
		List<Map<String, String>> ret_val = null;
		Connection conn = null;
		
		try {

			conn = SybaseConnectionService.getConnection(this.d_dbUrl, this.d_dbUsername, this.d_dbPassword);
			PreparedStatement sqlStatement = conn.prepareStatement(query);
			//bind the values of the query placeholders
			for(int i = 0; i < params.length; i++) {
				sqlStatement.setString(i + 1, params[i]);
			}
			sqlStatement.execute();
			ResultSet res = sqlStatement.getResultSet();
			ret_val = new ArrayList<Map<String, String>>();

			try{


				ResultSetMetaData rsmd = res.getMetaData();
				int numColumns = rsmd.getColumnCount();
				// Column names are read once from the metadata and reused as map keys for every
				// row, so each row map has the same key set.
				List<String> columns = new ArrayList<String>();

				for(int i=1; i<numColumns+1; i++) {
					columns.add(rsmd.getColumnName(i));
				}

				while(res.next()){

					// The flag is checked before each row is stored, so a stopped query returns a
					// shorter list instead of throwing.
					if(stopQueries) {
						sqlStatement.cancel();
						logger.debug(logHead + "query and records fetching stopped for query [" + query+"].");
						break;
					}

					Map<String, String> temp = new HashMap<String, String>();

					for(String s : columns){
						temp.put(s, res.getString(s));
					}

					ret_val.add(temp);

				}

			} catch (SQLException e) {
				throw new DAOException("Error while parsing result set. Reason: "+e.getMessage());
			}

			// As in bandwidthUsage, close is called here and again in finally.
			conn.close();

		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		} catch (ConnectionServiceException e) {
			throw new DAOException(e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new DAOException(e.getMessage());
		}  finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.error(logHead + "Cannot close connection: " + e.getMessage());
				}
			}
			// The decrement sits in finally, so failures still release stopAllQueries.
			synchronized(executingQueriesLock) {
				executingQueries--;
			}
		}

		// Whenever this method returns rather than throws, the list is non-null, though it may be
		// empty.
		return ret_val;
	}
	
	public static void main(String[] args){
		
		// This sets up log4j console output so the debug SQL logged by each method is printed.
		BasicConfigurator.configure();
		
		try {
			
			ArchiveStatisticsDAO dao = new ArchiveStatisticsDAOSyb("db.example:2025", "sara", "DB_PASSWORD", "observations..data_products", 
																   "sara..dts_files", "sara..dts_files_pastage", "sara..pa_files",
																   "ngas..ngas_files_safe", "sara..transfer_requests","sara..usb_disk_files");
			
			int days = 40;
			
			List<Map<String, String>> res = null;
			
			res = dao.fromOLASToDT(days);
			if(res!=null)
				System.out.println("Not in DT: "+res.size());
			
			// Each file is counted in the first bucket whose key is at least its priority. A
			// missing priority is treated as 60 and lands in the 100 bucket, priority 35 lands in
			// 40, and a priority above 100 is counted in no bucket.
			SortedMap<Integer, Integer> files = new TreeMap<Integer, Integer>();
			files.put(10, 0);
			files.put(30, 0);
			files.put(40, 0);
			files.put(50, 0);
			files.put(100, 0);
			
			res = null;
			res = dao.fromDTToPAStage(days);
			if(res!=null){
				for(Map<String, String> map : res){
					if(map.get("file_priority") == null){
						map.put("file_priority", "60");
					}
					Integer tp = Integer.valueOf(map.get("file_priority"));
					for(Integer p : files.keySet()){
						if(tp.intValue() <= p.intValue()){
							files.put(p, files.get(p)+1);
							break;
						}
					}
				}
				System.out.println("Not in PA Stage: "+res.size());
				for(Integer p : files.keySet()){
					System.out.println("\tpriority higher than "+p+": "+files.get(p));
				}
			}
			
			res = dao.fromPAStageToPA(days);
			if(res!=null){
				for(Map<String,String> map : res){
					for(String k : map.keySet()){
						System.out.print(k+": "+map.get(k)+" ");
			
					}
					System.out.println();
				}
				
				System.out.println("Not in PA: "+res.size());
			}	
			
			res = null;	
			res = dao.fromPAToSA(days);
			if(res!=null)
				System.out.println("Not in SA: "+res.size());
			
			res = null;
			if(res!=null)
				System.out.println(res.size());
		} catch (DAOException e) {
			System.out.println(e.getMessage());
		}
		
		
	}
	
	
}
