package org.renvivel.ohs.persistence.dbase;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.javamail.MailManagement;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.phase1.ObservingRun;
import org.renvivel.ohs.dfs.phase2.AccountInfo;
import org.renvivel.ohs.dfs.phase2.CalibrationBlock;
import org.renvivel.ohs.dfs.phase2.FindingChart;
import org.renvivel.ohs.dfs.phase2.ObservationBlock;
import org.renvivel.ohs.dfs.phase2.Readme;
import org.renvivel.ohs.dfs.phase2.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.persistence.dbase.phase2.FindingChartsDBIO;
import org.renvivel.ohs.persistence.dbase.phase2.ReadmeFileDBIO;

/**
Database implementation of the {@see org.renvivel.ohs.persistence.StorageManager}
interface.   This abstract class is extended with different implementations.
The object I/O is delegated to the handler classes by means of the registry.
Helper methods for dealing with database connections in particular are added.
*/
public abstract class DbaseStorageMgr implements StorageManager {
	private static final String rcsid = 
		"$Id: DbaseStorageMgr.java,v 1.32 2012/08/03 10:06:43 jdoe Exp $";

	// Instance variables;
	/** The standard logger facility */
	private static Logger stdlog_ = Logger.getLogger(DbaseStorageMgr.class);
	/** The root node of the name space */
	private DirectoryNode rootNode_;
	/** TODO: the id of the logged in user */
	private int userId_;
	
	/**
	 * This is the default, used unless the constructor that takes a Media argument replaces it.
	 */
	private Media device_ = Media.DBASE;

	private static String OPERATION_ROLE = "OPERATIONS";
	
	/** The registry linking the database interface classes to their 
	 * associated objects */
	protected HandlerRegistry registry_;
	
	private static String url;
	
	private static String user;
	
	private static String pwd;
	
	private static  String  obrepDbName;
	
	/**
	 * Mehtod setUrl
	 *
	 *
	 * @param urlLocal
	 *
	 */
	public static void setUrl(String urlLocal) {
		url = urlLocal;
	}
	
	/**
	 * Mehtod setUser
	 *
	 *
	 * @param userLocal
	 *
	 */
	public static void setUser(String userLocal) {
		user = userLocal;
	}
	
	/**
	 * Mehtod setPwd
	 *
	 *
	 * @param pwdLocal
	 *
	 */
	public static void setPwd(String pwdLocal) {
		pwd = pwdLocal;
	}
	
	/**
	 * Mehtod setObrepDbName
	 *
	 *
	 * @param dbName 
	 *
	 */
	public static void setObrepDbName(String dbName) {
		obrepDbName = dbName;
	}
	
	
	/**
	 * Constructor DbaseStorageMgr
	 *
	 *
	 * @param device 
	 *
	 */
	public DbaseStorageMgr(Media device) {
		// this() runs first so the registry and root node exist. The Media.DBASE default is then
		// replaced by the given device.
		this();
    	device_ = device;
	}

	/**
	 * Constructor DbaseStorageMgr
	 *
	 */
	public DbaseStorageMgr() {
		// The subclass's createRegistry runs here, before that subclass's own field initialisers.
		// It must not depend on them.
		createRegistry();
		// find() and getRoot() both hand out this one node.
		rootNode_ = new DirectoryNode(-2L);
	}

	/**
	 Called by the constructor to initialise the handler registry.
	 Subclasses should implement this, for example to register the
	 phase1 and phase 2 classes in addition to the persistent user
	 account information.
	 */
	protected abstract void createRegistry();


	/**
	   Sets the id of the logged in account and passes it on to the
	   handler registry.
	 */
	@Override
	public void setAccountId(int userId) {
		// Really should make sure the user name is in the USERS table,
		// and return the user id.
		
		userId_ = userId;
		
		// createRegistry must have set registry_ before this call, which the no-argument
		// constructor ensures. The id is also kept locally for getAccountId.
		registry_.setUserId(userId);
	}

	/**
	 * Method getAccountId
	 *
	 *
	 * @return 
	 *
	 */
	@Override
	public int getAccountId() {
		return userId_;
	}

	/**
	 * Method acquireConnection
	 *
	 *
	 * @param objType 
	 *
	 * @return 
	 *
	 * @throws ObjectIOException 
	 *
	 */
	protected Connection acquireConnection(Class<? extends Object> objType) throws ObjectIOException, SQLException {

		// Only the url and user name are logged, never the password.
		stdlog_.debug("The url: \""+url+"\" the user \""+user+"\" ");

		// url, user and pwd are static, so every manager instance connects with the same
		// credentials. objType does not take part in choosing the connection.
		return ConnectionPool.getPool().acquireConnection(url,user,pwd);

	}

	/**
	 Obtains a database connection from the connection pool.
	 This is a convenience method to manage the set of database connections.
	 Subclasses should implement this method to call the 
	{@see org.renvivel.ohs.core.utilities.ConnectionPool.getPool().acquireConnection} 
	method with the 
	appropriate URL for the connection.
	@see org.renvivel.ohs.core.utilities.ConnectionPool#acquireConnection
	 @returns a Connection object for the application unique URL */
	protected abstract Connection acquireConnection()
		throws ObjectIOException, SQLException;

	/**
	 Releases a database connection which was obtained from the connection pool
	 @see org.renvivel.ohs.core.utilities.ConnectionPool#releaseConnection 
	 @param con the Connection to release */
	protected void releaseConnection(Connection con) throws ObjectIOException {
		ConnectionPool.getPool().releaseConnection(con);
	}

	/**
	   Return the root "directory". The methods in this class and all subclasses
	 * can accept root as the "directory". The other operations,
	   specifically the move (), createDirectory etc. are re-implemented
	   and just return false (i.e. fail the requested operation).
	 */
	@Override
	public DirectoryNode getRoot() {
		return rootNode_;
	}

	/**
	   Verify template signatures are up to date, i.e. these are as they ought
	   to be. This implementation always returns an empty array.
	 * @param tsList A list of all the template signatures to verify for validity.
	 * @return An array of templates for which this test failed
	 */
	@Override
	public String[] verifyTemplateSignatures(TemplateVersionInfo[] tsList)
		throws ObjectIOException {
		// An empty array means no template failed the check.
		return new String[0];
	}

	
	@Override
	public FindingChart[] populateFindingCharts(long boId)
	throws ObjectIOException {
		Connection con=null;
		FindingChart[] fcs=null;
		SQLException error=null;
		try{
			con=acquireConnection(ObservationBlock.class);

			// The run or block id arrives as a unique id and is converted to a table id for the
			// query.
			fcs=FindingChartsDBIO.read( con, 
										Config.getCfg().uniqueToTableId(boId),
										true );
		}catch(SQLException e){
			// The SQL error is held until the connection is released and is then rethrown, keeping
			// only its message.
			error=e;
		}catch(IOException e){
			throw new ObjectIOException(e);
		}catch(ObjectNotFoundException e){
			throw new ObjectIOException(e);
		}finally{
			if(con!=null){
				releaseConnection(con);
			}
		}
		if(error!=null){
			// Only the message survives, and the original exception's stack trace is not attached.
			throw new ObjectIOException(error.getMessage());
		}else{
			return fcs;
		}
	}



	/**
	 * Mehtod checkInReadme
	 *
	 *
	 * @param obsRun 
	 *
	 * @throws ObjectIOException 
	 *
	 */
	@Override
	public void checkInReadme(ObservingRun obsRun) 
	throws ObjectIOException{
		Connection con=null;
		ObjectIOException error=null;
		String emailaddress = null;
		try{
			con=acquireConnection(ObservationBlock.class);
		
			emailaddress = ReadmeFileDBIO.write(con,obsRun);
			con.commit();
		}catch(SQLException e){
			e.printStackTrace();
			try{
				con.rollback();
			}catch(SQLException e1){
				e1.printStackTrace();
			}
		
			error = new ObjectIOException(e.getMessage());
		}catch(IOException e){
			e.printStackTrace();
			error = new ObjectIOException(e.getMessage());
		}catch(ObjectNotFoundException e){
			e.printStackTrace();
			error = new ObjectIOException(e.getMessage());
		}catch(ObjectIOException e){
			error=e;
		}
		// Auto-commit is restored and the connection released before any error is rethrown. This
		// way a failed check-in still hands the connection back to the pool.
		if(con!=null){
			try{
				con.setAutoCommit(true);
			}catch(SQLException e1){
				e1.printStackTrace();
			}
			releaseConnection(con);
		}
		if(error!=null){
			throw error;
		}else {
			// Mail goes out only after a successful commit and only to a non-empty address. A mail
			// failure is logged rather than thrown, because the readme is already stored by then.
			if (error == null && emailaddress != null && emailaddress.length() > 0 ) {
				try {
					this.sendEmail ( emailaddress, obsRun.getProgId() + " CHECKED IN ", "Readme file checked in please run OT for details" );
				} catch ( MessagingException e1 ) {
					stdlog_.error( e1.getMessage() );
				}
			}
		}
	}

	/**
	 * Mehtod sendEmail
	 *
	 *
	 * @param emailaddress 
	 * @param subject 
	 * @param body 
	 *
	 * @throws MessagingException 
	 *
	 */
	private synchronized void sendEmail(String emailaddress, String subject, String body) throws MessagingException {
		// Synchronized, so one manager instance sends one mail at a time. The SMTP host is read
		// from the application configuration on every call.
		MailManagement mgmt 		= new MailManagement( );
		mgmt.setSmtpHost( AppConfig.getAppConfig().getSmtpName() );
		stdlog_.debug("Seding Mail " + emailaddress );
		mgmt.postTextPlainMail(emailaddress, "", subject, body);
	}

	
	/**
	 * Mehtod usdSubmit
	 *
	 *
	 * @param obsRun 
	 *
	 * @throws ObjectIOException 
	 *
	 */
	@Override
	public void usdSubmit(ObservingRun obsRun)
	throws ObjectIOException{
		Connection con=null;
		try{
			con=acquireConnection(ObservationBlock.class);
			int countReadme = ReadmeFileDBIO.getReadmeExists(con,
									Config.getCfg().uniqueToTableId(obsRun.getId()));
			int countOBS = ReadmeFileDBIO.getHasObs(con,
									Config.getCfg().uniqueToTableId(obsRun.getId()));
			// Both counts are looked up for the run's table id. If neither OBs nor a readme exist,
			// the combined message is reported before the individual ones.
			if ( countOBS <= 0 && countReadme <= 0 )
				throw new ObjectIOException(" No OBs or Readme have been submiited for this run. p2pp-submit failed");
			else
				if ( countOBS <= 0 )
					throw new ObjectIOException(" No OBs have been submitted for this run. p2pp-submit failed");
				if ( countReadme <= 0 )
					throw new ObjectIOException(" No Readme has been submitted for this run. p2pp-submit failed");

				// This check runs only once both counts are positive. A readme that is checked out
				// and not accepted blocks the submit.
				boolean notAcceptedAndCheckedOut = ReadmeFileDBIO.notAcceptedAndCheckedOut(con,
									Config.getCfg().uniqueToTableId(obsRun.getId()));
				if ( notAcceptedAndCheckedOut ) 
					throw new ObjectIOException(" Please checkin your readme file for this run");
		}catch(SQLException e){
			e.printStackTrace();
			throw new ObjectIOException(e);
		}finally{
			if(con!=null){
				releaseConnection(con);
			}
		}
		
		// send mail to the p2pp submit address
		try {
			// Mail is sent only after every check has passed and the connection is released.
			// Unlike check-in and check-out, a mail failure here fails the whole submit, because
			// this mail is the submission itself.
			this.sendEmail( AppConfig.getAppConfig().getP2PPSubmit(),
							obsRun.getProgId(),
							""
						  );
		} catch ( MessagingException e1 ) {
			stdlog_.error( e1.getMessage() );
			throw new ObjectIOException("ESO mail server is down\nPlease try again later");
		}
	}

	
	@Override
	public String checkOutReadme(ObservingRun obsRun)
	throws ObjectIOException{
		Connection con=null;
		String readme = null;
		String emailaddress = null;
		try{
			con=acquireConnection(ObservationBlock.class);
			// The readme text and the address are both read on one connection, and the connection
			// is released before any mail is sent. A mail failure is only logged, and the readme
			// is still returned.
			readme = ReadmeFileDBIO.checkOut(con,
									Config.getCfg().uniqueToTableId(obsRun.getId()));
			emailaddress = ReadmeFileDBIO.getUSDEmailAddress(con,
									Config.getCfg().uniqueToTableId(obsRun.getId()));
		}catch(SQLException e){
			throw new ObjectIOException(e);
		}finally{
			if(con!=null){
				releaseConnection(con);
			}
		}
		
		// send mail to the USD address of the run
		
		if (emailaddress != null &&	emailaddress.length() > 0 ) {
			try {
				this.sendEmail(emailaddress, obsRun.getProgId() + " Readme Checked Out ", "");
			} catch ( MessagingException e1 ) {
				stdlog_.error( e1.getMessage() );
			}
		}
		
		
		
		
		return readme;
	}
		
		

	/**
	   Downloads an instrument package. This implementation returns null.
	 */
	@Override
	public byte[] downloadInstrumentPackage(String instrument, float version)
		throws ObjectIOException {
		// Callers must handle null, because this implementation never returns package data.
		return null;
	}

	/**
	 * Mehtod getMedia
	 *
	 *
	 * @return 
	 *
	 */
	@Override
	public Media getMedia() {
		return device_;
	}

	/**
	   Retrieve a new ID for the given class of objects.
	   Obtained from the opc_get_key stored procedure.
	 */
	@Override
	public synchronized long getNewId(Class<? extends Object> objType,long baseId)
		throws ObjectIOException {

		Connection con=null;
		CallableStatement cstmt=null;
		ResultSet rs=null;

		Config cfg=Config.getCfg();

		// A non-zero baseId needs no database call. Its table id is kept and re-encoded for
		// objType, so the same table id can carry different unique ids, one per type. A zero
		// baseId asks the database for a fresh key.
		if(baseId!=0L){
			return cfg.tableToUniqueId(cfg.uniqueToTableId(baseId),objType );
		}
	
		try{
			con=acquireConnection(ObservationBlock.class);
			// The call is built by string concatenation. obrepDbName must be set through
			// setObrepDbName before the first call. The two dots leave the owner part of the
			// procedure name empty.
			cstmt=con.prepareCall("{? = call "+obrepDbName+"..opc_get_key(?)}");
			cstmt.registerOutParameter(1,Types.INTEGER);
			cstmt.setString(2,"BUS_OBJ_ID");
			stdlog_.debug(">>>>>>>>>>>>> C Statement "+cstmt);
			cstmt.execute();
			// The procedure returns more than one result, and the key is in the third. These two
			// calls step past the first two, so removing either one reads the wrong result.
			cstmt.getMoreResults();
			cstmt.getMoreResults();
			rs=cstmt.getResultSet();
		
			if ( rs != null ) {
				rs.next();
				stdlog_.debug(" !!!!!!!!! Config "+Config.getCfg().tableToUniqueId(rs.getLong(1), objType) );
				return Config.getCfg().tableToUniqueId(rs.getLong(1), objType);
			} else 			
				throw new ObjectIOException("DbaseStorageMgr: could not generate a new database id");
		}catch (SQLException e){
			throw new ObjectIOException(e);
		}finally{
			if(con!=null){
				try{
					if(cstmt!=null)
						cstmt.close();
				}catch(SQLException e){
					e.printStackTrace();
				}finally{
					releaseConnection(con);
				}
			}
		}
	}

	/**
	   Finds an object. Since this is a database manager there is no other
	   choice than to return the entire database. This is done by returning
	 * the value of getRoot ().
	   @see getRoot
	 */
	@Override
	public DirectoryNode find(long id, Class<? extends Object> objType) {
		
		// Every id and type maps to the single root node.
		return getRoot();
	}

	/**
	 * Method loginUser
	 *
	 *
	 * @param password 
	 *
	 * @return 
	 *
	 * @throws ObjectIOException 
	 *
	 */
	@Override
	public boolean loginUser(String password) throws ObjectIOException {
		//TBD: use  Login.isValidAccount
		DBdataHelper bdataHelper = DBdataHelper.getInstance();
		// Login succeeds only when exactly one row comes back. Both no match and several matches
		// count as failure.
		Integer[] accountId = bdataHelper.readIntObjArray(Phase1SelectStmt.getUserId(getAccountId(), password));
		if(accountId.length==1){return true;}
		return false;	
	}

	/**
	 * Method getAccountInfo
	 *
	 *
	 * @param id 
	 * @param password 
	 *
	 * @return 
	 *
	 * @throws ObjectIOException 
	 *
	 */
	@Override
	public AccountInfo getAccountInfo(int id, String password) throws ObjectIOException {
		//TBD: use  Login.isValidAccount
		Connection con=null;
		PreparedStatement stmt=null;
		ResultSet rs=null;
		AccountInfo accountInfo = null;
		int accountId = -1;
		boolean activated = false;
		String username = null;
		try{
			con=acquireConnection(ObservingRun.class);
			if ( con == null ) {
				stdlog_.debug("?? Connection is NULL");
				throw new ObjectIOException("Couldn't acquire connection!");
			}

			// Trailing blanks are trimmed from username in SQL, so the name returned carries no
			// padding.
			stmt=con.prepareStatement("SELECT accounts.account_id, rtrim(username) username , accounts.activated from accounts  WHERE account_id = ? AND passwd = ? ");
			stmt.setInt(1,id);
			stmt.setString(2,password);
			stmt.execute();
			rs=stmt.getResultSet();
			// With no matching row, accountId stays at -1 and the method returns null. Null
			// therefore means an unknown id or a wrong password.
			if(!rs.next()){
				accountId = -1;
			}else{
				accountId = rs.getInt("account_id");
				activated = rs.getBoolean("activated");
				username=rs.getString("username");
			}

			if(accountId!=-1){
				accountInfo = createAccountInfo(username, password, accountId, activated);
			}

			return accountInfo;
		}catch(SQLException e){
			// This may throw a login-specific ObjectIOException. If it does, the generic one on
			// the next line is never reached.
			handleSQLException(e);
			throw new ObjectIOException(e);
		}finally{
			if(con!=null){
				try{
					if(stmt!=null)
						stmt.close();
				}catch(SQLException e){
					throw new ObjectIOException(e);
				}finally{
					releaseConnection(con);
				}
			}
		}
	}
	
	/**
	 * Method handleSQLException
	 *
	 *
	 * @param e 
	 *
	 * @throws ObjectIOException 
	 *
	 */
	private void handleSQLException(SQLException e)throws ObjectIOException{
			
		stdlog_.info("SQLException", e);
		final String msg0 = "Cannot connect to the database server:\n";
		final String msg2 = " in configuration file.";

		final String msgLogin = msg0 + "invalid user ID or password" + msg2;
		final String msgPasswd = msg0 + "password" + msg2;
		//ERR_LOGIN =         4002    No database access: ("user")
		//ERR_PASSWD =        4067    Corrupt user password
			
		for (SQLException e2 = e; e2 != null; e2 = e2.getNextException()) {
			if (e2.getErrorCode()==4002 ) {
				throw new ObjectIOException(e, msgLogin);
			} else if (e2.getErrorCode()==4067 ) {
				throw new ObjectIOException(e, msgPasswd);
			}
			
		}
		stdlog_.error(e);
	}

	
	/**
	 * Method getAccountInfo
	 *
	 *
	 * @param username 
	 * @param password 
	 *
	 * @return 
	 *
	 * @throws ObjectIOException 
	 *
	 */
	@Override
	public AccountInfo getAccountInfo(String username, String password) throws ObjectIOException {
		//TBD: use  Login.isValidAccount
		DBdataHelper bdataHelper = DBdataHelper.getInstance();
		String[][] data = bdataHelper.readDoubleStringArray(Phase1SelectStmt.getActivatedUserInfo(username,password));
		AccountInfo accountInfo = null;
		int accountId = -1;
		boolean isActivated = false;
		// Only the first row is used. Column 0 is the account id and column 1 is the activation
		// flag, where any value above zero counts as activated. Both are parsed as integers, so a
		// non-numeric value throws NumberFormatException.
		if(data!= null && data.length>0){
			accountId = Integer.valueOf(data[0][0]).intValue();
			if(Integer.valueOf(data[0][1]).intValue()>0) isActivated=true;
			accountInfo = createAccountInfo(username, password, accountId, isActivated);
		}
		if(accountInfo != null){
			List<String> roles = bdataHelper.readStringVector(Phase1SelectStmt.getAccountRoles(accountInfo.getAccountId()));
			if(roles.contains(this.OPERATION_ROLE)){
			}
		}
		return accountInfo;
	}


	/**
	 * Mehtod createAccountInfo
	 *
	 *
	 * @param username 
	 * @param password 
	 * @param accountId 
	 * @param activated 
	 *
	 * @return
	 * 
	 */
	private AccountInfo createAccountInfo(String username, String password, int accountId, boolean activated){
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setAccountId(accountId);
		accountInfo.setUsername(username);
		accountInfo.setPasswd(password);
		accountInfo.setActivated(activated);
		return accountInfo;
		
	}

	/**
	 * Mehtod findRoles
	 *
	 *
	 * @param con 
	 * @param accountId 
	 *
	 * @return 
	 *
	 * @throws SQLException 
	 *
	 */
	private List<String> findRoles(Connection con, Integer accountId)throws SQLException{
		PreparedStatement stmt=null;
		List<String> roles = new ArrayList<String>();
		stmt=con.prepareStatement("SELECT rtrim(upper(role_name)) as role_name FROM accounts,accounts_roles,roles   WHERE accounts.account_id = accounts_roles.account_id AND   accounts_roles.role_id = roles.role_id AND accounts.account_id = ?");
		try{
			stmt.setInt(1,accountId.intValue());
			stmt.execute();
			ResultSet rs=stmt.getResultSet();
			while(rs.next()){
				roles.add(rs.getString("role_name").toUpperCase());
			}
			rs.close();
		}finally{
			stmt.close();
		}
		return roles;
	}

	////////////////////////////////////////////////////////////////
	// SAVE OBJECT METHODS 
	////////////////////////////////////////////////////////////////

	/** 
	    Reads a single object from the database.
	    @param node Unused here; the argument is here to facilitate a 
		   future implementation for multiple root objects.
		@param id The ID of the object to read
		@param objType The object type to read
	*/
	@Override
	public UnpackedStorableObject read(DirectoryNode node, long id, Class<? extends Object> objType)
		throws ObjectNotFoundException, ObjectIOException {
		
		stdlog_.debug("read DirectoryNode");
		
		return read(id, objType);
	}
	
	/** 
	    Reads a single object from the database, and returns the object
		and some additional information, including the version and the name
		(number) and the object type.
		@param id The ID of the object to read
		@param objType The object type to read
	*/
	public UnpackedStorableObject read(long id, Class objType)
		throws ObjectNotFoundException, ObjectIOException {
		stdlog_.debug("read");
		stdlog_.debug("Reading handler " + objType);
		DbaseIOHandler handler = registry_.getHandler(objType);
		stdlog_.debug(" handler is " + handler.getClass().getName());
		UnpackedStorableObject uso;
		Connection con = null;
		Statement stmt = null;
		uso = null;

		// From here on the id is a table id. readDbTable skips this step, so its callers must
		// already pass a table id.
		id = Config.getCfg().uniqueToTableId(id);
		stdlog_.debug(">>>>>>>>>>> Id "+id);
		try {
			stdlog_.debug(" Id "+id);
			con = acquireConnection();
			stmt = con.createStatement();
			stdlog_.debug(" Id 2"+id);
			uso = handler.read(con, id);
		} catch (Exception e) {
			stdlog_.error("Exception when reading data: ", e);
			throw new ObjectIOException(e);
		} finally {
			if (con != null) {
				try{
					if ( stmt != null )
						stmt.close();
				} catch ( SQLException e ) {
					stdlog_.error("", e);
					throw new ObjectIOException(e);
				} finally {
					releaseConnection(con);			
				}
			}
			
		}
		return uso;
	}
	
	/** 
	    Reads a single object from the database, and returns the object, based
		on its table id AND NOT ITS UNIQUE ID.
		@param id The ID of the object to read
		@param objType The object type to read
	*/
	public UnpackedStorableObject readDbTable(long id, Class objType)
		throws ObjectNotFoundException, ObjectIOException {
		stdlog_.debug("read");
		stdlog_.debug("Reading handler " + objType);
		DbaseIOHandler handler = registry_.getHandler(objType);
		stdlog_.debug(" handler is " + handler.getClass().getName());
		UnpackedStorableObject uso;
		Connection con = null;
		Statement stmt = null;
		uso = null;

		stdlog_.debug(">>>>>>>>>>> Id "+id);
		try {
			stdlog_.debug(" Id "+id);
			con = acquireConnection();
			stmt = con.createStatement();
			stdlog_.debug(" Id 2"+id);
			uso = handler.read(con, id);
		} catch (Exception e) {
			stdlog_.error("Exception when reading data: ", e);
			throw new ObjectIOException(e);
		} finally {
			if (con != null) {
				try{
					if ( stmt != null )
						stmt.close();
				} catch ( SQLException e ) {
					stdlog_.error("", e);
					throw new ObjectIOException(e);
				} finally {
					releaseConnection(con);			
				}
			}
			
		}
		return uso;
	}

	/** 
	    Performs many secondary queries, based on an SQL WHERE clause for the
		primary query.
		@param node Unused here; the argument is here to facilitate a 
		   future implementation for multiple root objects.
		@param otherTables a string which can be appended to the WHERE 
		clause. It must start with a ",". For example a comma 
		separated list of the table() names fired by the linked
		server.
		@param whereClause An SQL WHERE query. To execute this query, an entire
		select statement is formed by adding SELECT * FROM foo , bar and
		appending the WHERE clause. This query may not return any rows, one row
		or many rows.
		@param objType The object type to read
	*/
    public UnpackedStorableObject[] read(DirectoryNode node,
								String otherTables, String whereClause, Class objType)
			throws ObjectNotFoundException, ObjectIOException {
		
			return read(otherTables, whereClause, objType);
    }
	
    /** 
	    Performs many secondary queries, based on an SQL WHERE clause for the
		primary query.
		@param otherTables  a string which can be appended to the WHERE 
		clause. It must start with a ",". For example a comma 
		separated list of the table() names fired by the linked
		server.
		@param whereClause An SQL WHERE query. To execute this query, an entire
		select statement is formed by adding SELECT * FROM foo , bar and
		appending the WHERE clause. This query may not return any rows, one row
		or many rows.
		@param objType The object type to read
	*/
	public UnpackedStorableObject[] read(String otherTables, String whereClause, Class objType)
		throws ObjectNotFoundException, ObjectIOException {
		stdlog_.debug("WhereSql:"+whereClause+"; type="+objType);
		DbaseIOHandler handler = registry_.getHandler(objType);

		UnpackedStorableObject[] usoArray = null;
		Connection con = null;
		Statement stmt = null;
		
		try {
			con = acquireConnection();
			stmt = con.createStatement();
			usoArray=handler.read(stmt,whereClause, otherTables);
		} catch (IOException e) {
			throw new ObjectIOException(e);
		} catch (SQLException e) {
			throw new ObjectIOException(e);
		} catch ( IllegalArgumentException e) {
			throw new ObjectIOException(e);
		}  finally {
			if (con != null) {
				try{
					if ( stmt != null)
						stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
					throw new ObjectIOException(e);
				}finally{
					releaseConnection(con);
				}
			}	
		}
		return usoArray;
	}


	/** 
	    Writes a single object into the database.
	    A unique ID was previously assigned to this object by using the
	    getNewId() method
	    @param node Unused here; the argument is here to facilitate a 
		   future implementation for multiple root objects.
		@param id The ID that was assigned to this object using the getId
		method
		@param objType The object type to read
		@param obj The object to write
		@see getNewId
	*/
	@Override
	public void write(DirectoryNode node, long id, Class<? extends Object> objType,
					  UnpackedStorableObject obj) throws ObjectIOException {
		Connection con = null;
		boolean committed = false;
		stdlog_.debug("WRITE: id=" + id + "("+Config.getCfg().uniqueToTableId(id)+
					  "); type=" + objType);
		try {
			con = acquireConnection();
			// Auto-commit is switched off so that all statements the handler issues for one object
			// commit or roll back together. The finally block switches it back on before the
			// connection returns to the pool, so the next borrower gets the usual mode.
			con.setAutoCommit(false);
			store(con, true, id, objType, obj);
			con.commit();
			committed = true;
		} catch (SQLException e) {
			try{
				if (con != null) con.rollback();
			}catch ( SQLException exc ) {
				exc.printStackTrace();
			}
			e.printStackTrace();
			throw new ObjectIOException(e);
		}  finally {
			if (con != null) {
				try{
					if (!committed) con.rollback();
				}catch( SQLException e){
					e.printStackTrace();
				}
				try{
					con.setAutoCommit(true);
				}catch( SQLException e){
					e.printStackTrace();
				}
				releaseConnection(con);
			}
		}

	}

	/**
	 * Mehtod store
	 *
	 *
	 * @param con 
	 * @param isNew 
	 * @param id 
	 * @param objType 
	 * @param obj 
	 *
	 * @throws ObjectIOException 
	 *
	 */
	private void store(Connection con, boolean isNew,
							long id, Class<? extends Object> objType,
							UnpackedStorableObject obj)
                       throws ObjectIOException {

		DbaseIOHandler handler = registry_.getHandler(objType);
		stdlog_.debug("Got DB handler for " + handler.getManagedClass());
		Statement stmt=null;
		stdlog_.debug("id in store method ------------------------------> "+id);
		// Callers pass unique ids and the conversion to a table id happens only here. Converting
		// before calling store would convert the id twice.
		id = Config.getCfg().uniqueToTableId(id);
		try{
			stdlog_.debug("IS NEW " + isNew);
			if (isNew) {
				handler.write(con,  id, obj);
			} else {
				handler.update(con, id, obj);
			}
		}catch(SQLException e){
			stdlog_.debug("URL: "+url + " user: "+user);
			try{
				// Rolling back here undoes everything done on this connection since the last
				// commit. In multiStore that includes every object stored earlier in the same
				// batch. The SQLException then leaves as an ObjectIOException, so the caller's
				// SQLException handler does not run for it.
				con.rollback();
			}catch( SQLException exc ) {
				throw new ObjectIOException(exc);
			}
						
			throw new ObjectIOException(e);
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try{
				if( stmt != null )
					stmt.close();
			}catch ( SQLException e ){
				throw new ObjectIOException(e);
			}
		}

	}

	/**
	    Writes or updates multiple objects.
		This method tries to use single transaction to write them, but may not
		be successful
		@param mos Objects to process
	*/
	@Override
	public void multiStore(MultiObjSpec[] mos) throws ObjectIOException {
		Connection con = null;
		boolean committed = false;

		stdlog_.debug("MULTISTORE: #objs = " + mos.length);

		try {
			con = acquireConnection();
			// Every object in the batch shares this connection and one transaction. The commit
			// below runs only after every store has succeeded.
			con.setAutoCommit(false);
			
			for (int j = 0; j < mos.length; j++) {
				stdlog_.debug("**************** mos index *********** "+j);
				MultiObjSpec m = (MultiObjSpec) mos[j]; 
				if ( m.obj == null )
					System.out.println("***************** There is a problem in multi *************");
				if ( m.obj.getObject() == null )
					System.out.println("***************** There is a problem in multi *************");
				long id=m.obj.getObject().getId();
				stdlog_.debug("multistore: obj " + j + " = " + id);
				store(con,m.isNew(),id,m.getCls(),m.obj);
			}

			con.commit();
			committed = true;

		} catch (SQLException e) {
			try{
				con.rollback();
			}catch ( SQLException exc ) {
				exc.printStackTrace();
			}
			
			throw new ObjectIOException(e);
		}finally{
			if (con != null) {
				try{
					if (!committed) con.rollback();
				}catch( SQLException e){
					e.printStackTrace();
				}
				try{
					con.setAutoCommit(true);
				}catch( SQLException e){
					e.printStackTrace();
				}
				releaseConnection(con);
			}
		}
		getCalBlk(mos);


	}
	
	private CalibrationBlock getCalBlk(MultiObjSpec[] mos){
	  for(int j=0;j<mos.length;j++){
	  	if(mos[j].getCls().equals(CalibrationBlock.class) ||
		   mos[j].getCls().equals(ObservationBlock.class) ){
		   	// The first block in the batch whose class is CalibrationBlock or ObservationBlock is
		   	// returned, or null if there is none. The object is cast to CalibrationBlock in both
		   	// cases.
		   	CalibrationBlock cb = (CalibrationBlock)mos[j].obj.getObject();
			return cb;
		}	
	  }
	  return null;
	}

	/** 
	    Updates a single object into the database.
	    @param node Unused here; the argument is here to facilitate a 
		   future implementation for multiple root objects.
		@param id The ID that was assigned to this object using the getId
		method
		@param objType The object type to read
		@param obj The object to write
		@see getNewId
	*/
	@Override
	public void update(DirectoryNode node, long id, Class<? extends Object> objType,
					   UnpackedStorableObject obj) throws ObjectIOException {
		Connection con = null;
		boolean committed = false;
		stdlog_.debug("UPDATE: id=" + id + "("+Config.getCfg().uniqueToTableId(id)+
					  "); type=" + objType);
		
		try {
			con = acquireConnection();
			con.setAutoCommit(false);
			store(con,false, id, objType, obj);
			con.commit();
			committed = true;
		} catch (SQLException e) {
			try{
				if (con != null) con.rollback();
			}catch( SQLException exc ) {
				throw new ObjectIOException(exc);
			}
			throw new ObjectIOException(e);
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		}  finally {
			if (con != null) {
				try{
					if (!committed) con.rollback();
				}catch( SQLException e){
					e.printStackTrace();
				}
				try{
					con.setAutoCommit(true);
				}catch( SQLException e){
					e.printStackTrace();
				}
				releaseConnection(con);
			}
		}
	}

	/**
	   Delete a single object from the database
	    @param node Unused here; the argument is here to facilitate a 
		   future implementation for multiple root objects.
		@param id The ID to delete
	 */
	@Override
	public void delete(DirectoryNode node, long id, Class<? extends Object> objType) throws ObjectIOException {
		IdType idt=new IdType(id,objType);
		stdlog_.debug("DELETE: id=" + id + "("+Config.getCfg().uniqueToTableId(id)+
					  "); type=" + objType);
		// A single delete goes through multiDelete to reuse its transaction and rollback handling.
		multiDelete( new IdType[] { idt } );
	}

	/**
	    Delete a single object from the database
		@param obj The object to delete
		@param objType The object type to read
	*/
	protected void delete(StorableObject obj, Class<? extends Object> objType)
	throws ObjectIOException {
		
		Connection con = null;
		Statement stmt = null;

		try {
			con = acquireConnection();
			stmt = con.createStatement();
			DbaseIOHandler handler = registry_.getHandler(objType);
			handler.delete(stmt, obj);
			con.commit();
		} catch (SQLException e) {
			try{
				con.rollback();
			}catch( SQLException exc ) {
				exc.printStackTrace();
			}
			throw new ObjectIOException(e);
		}finally{
			if(con!=null){
				try{
					if(stmt!=null) stmt.close();	
				}catch(SQLException e){
					e.printStackTrace();
				}finally{
					releaseConnection(con);
				}
			}
		}
	}

	/**
	    Delete multiple objects from the database
		@param idTypes The ids and object types to delete
	*/
	protected void multiDelete(IdType[] idTypes)
	throws ObjectIOException {

		Config cfg=Config.getCfg();
		Connection con = null;
		Statement stmt = null;
		
		try {
			con = acquireConnection();
			con.setAutoCommit(false);
			stmt = con.createStatement();

			for(int j=0; j<idTypes.length; j++){
				// Every id is converted from a unique id to a table id. All deletions share one
				// transaction and are committed together after the loop.
				long id=cfg.uniqueToTableId(idTypes[j].id);
				
				DbaseIOHandler handler=registry_.getHandler(idTypes[j].objType);
				
				handler.delete(stmt, id);
			}
			con.commit();
		} catch (SQLException e) {
			try{
				if (con != null) con.rollback();
			}catch( SQLException exc ) {
				exc.printStackTrace();
			}
			throw new ObjectIOException(e);
		} finally{
			if(con!=null){
				try{
					con.setAutoCommit(true);
					if(stmt!=null) stmt.close();	
				}catch(SQLException e){
					e.printStackTrace();
				}finally{
					releaseConnection(con);
				}
			}
		}
	}

	////////////////////////////////////////////////////////////
	// JUST FILL IN THE NAME SPACE METHODS WITH SOMETHING
	////////////////////////////////////////////////////////////
	/**
	    Move an object from one "directory" in the name space to another.
		This dummy implementation does nothing.
	    @param id The ID of the object to move
		@param objType The object type to move
		@param from The node to move from
		@param to The node to move to.
	*/
	@Override
	public void move(long id, Class<? extends Object> objType, DirectoryNode from, DirectoryNode to)
		throws ObjectNotFoundException, ObjectIOException {
	}
	
	@Override
	public void initialise() {
	}

	/** 
	    Create a new directory with one entry.
		This dummy implementation returns false.
	    @param parent The parent node. This "directory" is assumed not to 
		yet exist.
		@param id The ID of the first object to add to the "directory"
		@return true on success, false on failure.
	*/
	@Override
	public boolean createDirectory(DirectoryNode parent, long id) {
		// Always false, because the name space here has only the root node.
		return false;
	}

	/** 
	    Moves an entire "directory" to another name in the name space.
		Subdirectories are moved, too.
		This dummy implementation returns false
	    @param from The node to move from
		@param to The node to move to.
		@return true on success, false on failure.
	*/
	@Override
	public boolean moveDirectory(DirectoryNode from, DirectoryNode to)
		throws ObjectNotFoundException {
		// Always false, because the name space here has only the root node.
		return false;
	}

	/** 
	    Deletes an entire "directory" and its subdirectories.
		This dummy implementation returns false.
	    @param node The node to delete
	*/
	@Override
	public boolean deleteDirectory(DirectoryNode node) {
		// Always false, because the name space here has only the root node.
		return false;
	}

	/** 
	    Lists all (top level) objects
	    @param node Unused here; the argument is here to facilitate a 
		   future implementation for multiple root objects.
	*/
	@Override
	public Summary[] listObjects(DirectoryNode node) throws ObjectIOException {
		// This collects a summary of every object in the db.
		Enumeration e = registry_.objectTypes();
		Vector vec = new Vector();
		
		Connection con = null;
		Statement stmt = null;
		DbaseIOHandler handler=null;
		Class objType=null;
		
		while (e.hasMoreElements()) {
			objType = (Class) e.nextElement();

			try {
				// Each object type gets its own connection, released at the end of the iteration.
				// The first SQL failure aborts the whole listing, and summaries gathered so far
				// are dropped.
				con = null;
				con = acquireConnection();
				stmt = con.createStatement();
				handler = registry_.getHandler(objType);
				Summary[] summ = handler.listObjects(stmt);
				for (int j = 0; j < summ.length; j++) {
					vec.addElement(summ[j]);
				}
				stmt.close();
				stmt = null;
			} catch (SQLException ee) {
				ee.printStackTrace();
				throw new ObjectIOException(ee);
			}finally{
				if(con!=null){
					try{
						if(stmt!=null) stmt.close();	
					}catch(SQLException exc){
						exc.printStackTrace();
					}finally{
						releaseConnection(con);
					}
				}
			}
		}
		// Summaries follow the registry's enumeration order, with each type's entries kept
		// together.
		Summary[] sums = new Summary[vec.size()];
		vec.copyInto(sums);
		return sums;
	}
	
	/** 
	    Returns a short description.
	*/
	@Override
	public String toString() {
		return "DbaseStorageMgr[rootNode=" + getRoot() + "]";
	}


	////////////////////////////////////////////////////////////////
	// THE REGISTRY
	////////////////////////////////////////////////////////////////


	/** The handler registry ensuring that there is one registered
	    handler for each class that can be handled.
	    To avoid static data such as form data in the individual 
		templates being part of this code, the registry is initialised 
		here by telling each handler object to register itself with here.
		This hierarchical arrangement facilitates extension of the set
		of supported classes, and avoids using some means of broadcasting.
		Because the handlers are retrieved here, these have to be "getters".
		Although this datatype is an inner class of the storage manager, 
		it can be instantiated on its own.
		@see DbaseIOHandler
		@see DbaseStorageMgr
	 */
	public static class HandlerRegistry {
		
		private int userId_;
		
		/** The registry mapping of object classes to handlers */
		private Hashtable<Class, DbaseIOHandler> ioHandlers_;
		
		public HandlerRegistry() {
			ioHandlers_ = new Hashtable<Class, DbaseIOHandler>();
			initialiseRegistry();
		}

		/**
		 * Method setUserId
		 *
		 *
		 * @param userId 
		 *
		 */
		public void setUserId(int userId){
			userId_=userId;
		}

		/**
		 * Method getUserId
		 *
		 *
		 * @return 
		 *
		 */
		public int getUserId(){
			return userId_;
		}

		/** 
		    Register the static data such as templates and favourites.
		    StorageManager subclasses may override this.
	    */
		protected void initialiseRegistry() {
			stdlog_.debug("dbase.DbaseStorageMgr initialiseRegistry");
			// This registers at least one handler, so the registry is never empty after
			// construction.
			register(new DbaseHandlerUnknown());
		}
		
		/** This method can be used for listing objects in the 
		    database */
		public Enumeration<Class> objectTypes() {
			// Hashtable key order is unspecified, so callers must not rely on types coming back in
			// registration order.
			return ioHandlers_.keys();
		}
		
		/** Register (called from inititialiseRegistry, i.e. by the
		    handler to register itself registry with the corresponding
		    StorableObject class */
		protected void register(DbaseIOHandler handler) {
			stdlog_.debug(" register handler : "+handler.getClass().getName());
			stdlog_.debug("Registering class " + handler.getManagedClass() );
			// There is one handler per managed class. Registering a second handler for the same
			// class replaces the first.
			ioHandlers_.put(handler.getManagedClass(), handler);
			stdlog_.debug(" done ");
		}
		
		/** Look up a previously registered handler class */
		private DbaseIOHandler lookup(Class<? extends Object> objType) {
			if (objType == null) {
				stdlog_.error("null class parameter");
				throw new NullPointerException("lookup method: class obj is null"); 
			}
			// Matching is by exact class. A subclass does not pick up its superclass's handler.
			return (DbaseIOHandler) ioHandlers_.get(objType);
		}
			
		/** Get the specific handler that can deal with a given class.
		    If one can't be found, return the dummy handler which
			supports regular java objects. */
		
		
		public DbaseIOHandler getHandler(Class<? extends Object> objType) {
			// This method is not static because it may be dependent on the 
			// user id
			stdlog_.debug("!!!!!!!!!!!!!!!!!!!!!! Lookup Class !!!!!!!!!!!!!!!! "+objType);
			 
			DbaseIOHandler handler=lookup(objType);
			
			// When no handler is registered for the exact class, this falls back to the one
			// registered for Object.class. If that is missing too, handler stays null and the next
			// line throws NullPointerException.
			if (handler == null) {
				handler = lookup(Object.class);
			}
			// Handlers are shared between calls, so the current user id is pushed on every lookup.
			// A change made through setAccountId therefore reaches the handler on its next use.
			handler.setUserId(getUserId());
			
			return handler;
		}		
	}
	
	
	public void update(StorableObject obj, Class<? extends Object> objType) throws ObjectIOException {
		CalibrationBlock cb = null;
		String oldStatus = null;
		if(obj instanceof CalibrationBlock){
			cb = (CalibrationBlock)obj;
			oldStatus = cb.getStatus();
		}
		// The handler is looked up by the given type, not by obj's runtime class.
		DbaseIOHandler handler = registry_.getHandler(objType);
		Connection con = null;
		Statement stmt = null;
		try {
			con = acquireConnection();
			con.setAutoCommit(false);
			stmt = con.createStatement();

			// The handler's statements run in one transaction, which is committed below.
			handler.update(stmt, obj);

			con.commit();
		} catch (SQLException e) {
			try{
				con.rollback();
			}catch( SQLException exc ) {
				throw new ObjectIOException(exc);
			}
			throw new ObjectIOException(e);
		} catch (RuntimeException e) {
			e.printStackTrace();
			try{
				if (con != null) con.rollback();
			}catch( SQLException exc ) {
				exc.printStackTrace();
			}
			throw e;
		}  finally {
			try{
				if( stmt != null )
					stmt.close();
			}catch ( SQLException e ){
				e.printStackTrace();
			}
			if (con != null) {
				try{
					con.setAutoCommit(true);
				}catch( SQLException e){
					e.printStackTrace();
				}
				releaseConnection(con);
			}
		}
	}
	
	/**
	 * Mehtod populateReadmeFile
	 *
	 *
	 * @param obsRun 
	 *
	 * @return 
	 *
	 * @throws ObjectIOException 
	 *
	 */
	@Override
	public Readme populateReadmeFile(ObservingRun obsRun, Integer schedId) 
	throws ObjectIOException{
		Connection con=null;
		Readme readme= null;
		try{
			con=acquireConnection(ObservationBlock.class);
			readme= ReadmeFileDBIO.read(con, obsRun, schedId);
		}catch(Exception e){
			throw new ObjectIOException(e);
		}finally{
			if(con!=null){
				releaseConnection(con);
			}
		}
		return readme;
	}
	
	@Override
	public Readme populateReadmeFileReplicate(ObservingRun obsRun, Integer schedId) 
	throws ObjectIOException{
		Connection con=null;
		try{
			con=acquireConnection(ObservationBlock.class);
			return ReadmeFileDBIO.readReadmeReplicate(con, obsRun, schedId);
		}catch(Exception e){
			throw new ObjectIOException(e);
		}finally{
			if(con!=null){
				releaseConnection(con);
			}
		}		
	}
	
	/**
	 * Mehtod setReadmeFileStatus
	 *
	 *
	 * @param status 
	 * @param runId 
	 *
	 * @throws ObjectIOException 
	 *
	 */
	@Override
	public void setReadmeFileStatus(String status, long runId) 
	throws ObjectIOException{
		Connection con = null;
		Readme readme = null;
		ObjectIOException error = null;
		try {
			con = acquireConnection(ObservationBlock.class);
			ReadmeFileDBIO.setReadmeFileStatus(con, status, runId);
			con.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			try{
				con.rollback();
			}catch(SQLException e1){
				e1.printStackTrace();
			}
		
			error = new ObjectIOException(e.getMessage());
		}catch(ObjectIOException e){
			error=e;
		}
		// The connection is handed back before the error is rethrown, and auto-commit is restored
		// first.
		if(con!=null){
			try{
				con.setAutoCommit(true);
			}catch(SQLException e1){
				e1.printStackTrace();
			}
			releaseConnection(con);
		}
		if(error!=null){
			throw error;
		}

	}
	

	
}
