/*
 * Implements StorageManager on a relational database. Each operation takes a pooled Connection and
 * passes the SQL work to a DbaseIOHandler looked up by object class in registry_, or to the
 * ReadmeFileDBIO and FindingChartsDBIO helpers. It then commits or rolls back and returns the
 * connection to the pool. Subclasses must fill registry_ in createRegistry and supply the
 * no-argument acquireConnection. Store and delete paths for calibration and observation blocks add
 * an OBHistory event after the database work. Logins and account lookups go through an
 * Authenticator and the accounts and roles tables, and readme check-in, check-out and submit send
 * plain-text mail.
 */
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

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.javamail.MailManagement;
import org.renvivel.ohs.dfs.AccountInfo;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.esoAuthenticator.Authenticator;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.phase2.FindingChartsDBIO;
import org.renvivel.ohs.persistence.dbase.phase2.OBHistory;
import org.renvivel.ohs.persistence.dbase.phase2.ReadmeFileDBIO;
import org.jdom.JDOMException;

/**
 * Abstract, so concrete subclasses choose the handler registry and the default database. The user
 * id set here is pushed into registry_, which stamps it on each handler it returns.
 */
public abstract class DbaseStorageMgr implements StorageManager {
    // CVS/RCS Information
    private static final String rcsid = "$Id: DbaseStorageMgr.java,v 1.8.4.8 2007-12-04 12:35:13 devel Exp $";

    private static Logger stdlog_ = Logger.getLogger(DbaseStorageMgr.class);

    /**
     * The single directory node for every caller; find always returns it, because directories are
     * not stored in the database. The no-argument constructor creates it with id -2L.
     */
    private DirectoryNode rootNode_;

    /**
     * Account id given through setAccountId or setUserId; the delete paths use it as the user
     * recorded in OB history events.
     */
    private int userId_;

    /**
     * Name given through setUserName; getUserName returns it only when Config reports that no
     * impersonation was requested.
     */
    private String userName_;

    /**
     * Defaults to Media.DBASE; only the Media constructor changes it, and getMedia reports it.
     */
    private Media device_ = Media.DBASE;

    /**
     * Set once an authentication has copied impersonation details into Config, so later logins
     * through this same manager leave those Config values as they are.
     */
    private boolean touched = false;

    /*
     * The registry of the supported classes and their handlers.
     */
    protected HandlerRegistry registry_;

    /**
     * Create a new DbaseStorageMgr specifying the <code>device_</code> the
     * <code>Storage Manager</code> is to supply. The default value for
     * <code>device_</code> if the default constructor is used, is
     * <code>DBASE</code>. The way to instantiate a database implementation is
     * through a subclass constructor. This constructor is included as a
     * placeholder, to indicate that implementations can be extended to
     * support storage backends to other devices.
     */
    public DbaseStorageMgr(Media device) {
        // Runs the no-argument constructor first, so the registry and root node are set up before
        // the device is replaced.
        this();
        device_ = device;
    }

    /**
     * Create a new DbaseStorageMgr. The <code>device</code> the storage
     * manager is to supply is always <code>DBASE</code>. Use subclass
     * constructor to create an implementation.
     */
    public DbaseStorageMgr() {
        // createRegistry is an abstract call made from a constructor, so it runs before any
        // subclass field initialisers; whatever it builds must not rely on subclass fields already
        // holding their values.
        createRegistry();
        rootNode_ = new DirectoryNode(-2L);
    }

    /**
     * Create and initialise the handler registry <code>registry_</code>,
     * shared with the <code>DbaseIOHandler</code>s. This method must be
     * implemented by subclasses to set up a handler registry appropriate for
     * the implementation.
     */

    protected abstract void createRegistry();

    @Override
    public void setAccountId(int userId) {
        // Stores the id locally and forwards it to registry_, so each handler later obtained
        // through getHandler carries this id.
        userId_ = userId;
        registry_.setUserId(userId);
    }

    @Override
    public int getAccountId() {
        return userId_;
    }

    public void setUserId(int userId) {
        // Delegates to setAccountId, so the registry is updated in the same way.
        setAccountId(userId);
    }

    public int getUserId() {
        return userId_;
    }

    @Override
    public void setUserName(String userName) {
        userName_ = userName;
        // The registry keeps its own copy of the name; getUserName below does not read it back
        // from there.
        registry_.setUserName(userName);
    }

    @Override
    public String getUserName() {
        String username;
        // When Config says impersonation is requested, the configured user name wins over the one
        // set here. The authentication check further down sets that flag, so the result can change
        // after a login.
        if (Config.getCfg().isImpersonationRequested()) {
            username = Config.getCfg().getUsername();
        } else {
            username = userName_;
        }

        return username;
    }

    /**
     * Acquires a <code>Connection</code> instance to the database from the
     * connection pool and returns it to the caller. The url is the one
     * configured in the <code>Config</code> instance for the suffix of
     * <code>objType</code>; the configured database user name and password
     * are used.
     * 
     * @throws SQLException on SQL Error
     * @throws ObjectIOException on Configuration file related errors.
     * @return a <code>Connection</code> instance to the database.
     */
    protected Connection acquireConnection(Class objType)
            throws ObjectIOException, SQLException {
        // Connection settings come from Config. The url is chosen per object-type suffix from
        // BusinessObject.getSuffix, while user name and password are the same for every type.
        Config cfg = Config.getCfg();
        String suffix = BusinessObject.getSuffix(objType);
        String url = cfg.getUrl(suffix);
        String user = cfg.getDbUserName();
        String pwd = cfg.getDbPassword();
        stdlog_.debug("The url: \"" + url + "\" the user \"" + user + "\" ");
        // The pool owns the connection; each caller must hand it back through releaseConnection,
        // which the methods below do in finally blocks or after their catch blocks.
        return ConnectionPool.getPool().acquireConnection(url, user, pwd);
    }

    /**
     * Default connection for the generic read, write, update, delete and listing paths; the
     * subclass decides which database it reaches.
     */
    protected abstract Connection acquireConnection()
            throws ObjectIOException, SQLException;

    protected void releaseConnection(Connection con) throws ObjectIOException {
        ConnectionPool.getPool().releaseConnection(con);
    }

    //
    // Implementation of StorageManager abstract methods
    //
    @Override
    public DirectoryNode getRoot() {
        return rootNode_;
    }

    /**
     * No signatures are verified here; always returns an empty array.
     */
    @Override
    public String[] verifyTemplateSignatures(TemplateVersionInfo[] tsList)
            throws ObjectIOException {
        return new String[0];
    }

    @Override
    public FindingChart[] populateFindingCharts(long boId)
            throws ObjectIOException {
        // Reads the finding charts of a block from the observation block database. The id goes
        // through uniqueToTableId before the read, and the trailing true is passed straight on to
        // FindingChartsDBIO.read.
        FindingChart[] fcs;
        Connection con = null;
        SQLException error = null;

        try {
            con = acquireConnection(ObservationBlock.class);
            fcs = FindingChartsDBIO.read(con, Config.getCfg()
                    .uniqueToTableId(boId), true);

            return fcs;
        } catch (SQLException e) {
            // SQL errors are held and rethrown after the finally block, so the connection is
            // released first and only the message text is kept.
            error = e;
        } catch (IOException e) {
            throw new ObjectIOException(e);
        } catch (ObjectNotFoundException e) {
            throw new ObjectIOException(e);
        } finally {
            if (con != null) {
                releaseConnection(con);
            }
        }
        // Reached only after an SQLException, because otherwise the try either returns or throws.
        throw new ObjectIOException(error.getMessage());
    }

    @Override
    public void checkInReadme(ObservingRun obsRun) throws ObjectIOException {
        // Errors are collected into error instead of being thrown at once, so that auto-commit is
        // reset and the connection is released before the exception leaves the method.
        Connection con = null;
        ObjectIOException error = null;
        String emailaddress = null;
        try {
            con = acquireConnection(ObservationBlock.class);

            // ReadmeFileDBIO.write returns the mail address to notify; null or empty means no mail
            // is sent.
            emailaddress = ReadmeFileDBIO.write(con, obsRun);
            con.commit();
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                // Rolls back the partial readme write. A failed rollback is only printed, so the
                // original SQL error is the one reported.
                con.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            error = new ObjectIOException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            error = new ObjectIOException(e.getMessage());
        } catch (ObjectNotFoundException e) {
            e.printStackTrace();
            error = new ObjectIOException(e.getMessage());
        } catch (ObjectIOException e) {
            // An ObjectIOException from acquireConnection or the write is kept as it is, not
            // wrapped again.
            error = e;
        }

        if (con != null) {

            try {
                // Sets auto-commit back on before the pooled connection is returned, so the next
                // user of the connection starts in the default mode.
                con.setAutoCommit(true);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            releaseConnection(con);
        }
        if (error != null) {
            throw error;
        }

        // Mail is sent only after a successful commit. A mail failure is logged and does not undo
        // or fail the check-in.
        if (error == null && emailaddress != null && emailaddress.length() > 0) {
            try {

                sendEmail(emailaddress, obsRun.getProgId() + " CHECKED IN ",
                        "Readme file checked in please run OT for details");

            } catch (MessagingException e1) {

                stdlog_.error(e1.getMessage());
            }
        }

    }

    /**
     * Synchronized on this manager, so concurrent check-ins, check-outs and submits on one
     * instance send their mail one at a time. The SMTP host comes from AppConfig, and the second
     * argument to postTextPlainMail is an empty string.
     */
    private synchronized void sendEmail(String emailaddress, String subject,
            String body) throws MessagingException {

        MailManagement mgmt = new MailManagement();

        mgmt.setSmtpHost(AppConfig.getAppConfig().getSmtpName());
        stdlog_.debug("Seding Mail " + emailaddress);
        mgmt.postTextPlainMail(emailaddress, "", subject, body);

    }

    @Override
    public void usdSubmit(ObservingRun obsRun) throws ObjectIOException {

        // Before mailing the configured submit address, checks that the run has at least one OB
        // and a readme, and that the readme is not left checked out without acceptance. Each
        // failed check throws with its own message.
        Connection con = null;
        try {
            con = acquireConnection(ObservationBlock.class);

            int countReadme = ReadmeFileDBIO.getReadmeExists(con, Config
                    .getCfg().uniqueToTableId(obsRun.getId()));

            int countOBS = ReadmeFileDBIO.getHasObs(con, Config.getCfg()
                    .uniqueToTableId(obsRun.getId()));

            // Order matters: the combined case is tested first, so with zero OBs and zero readmes
            // the caller sees the one message that names both, not the OB-only message.
            if (countOBS <= 0 && countReadme <= 0) {
                throw new ObjectIOException(
                        " No OBs or Readme have been submiited for this run. p2pp-submit failed");
            }

            if (countOBS <= 0) {
                throw new ObjectIOException(
                        " No OBs have been submitted for this run. p2pp-submit failed");
            }
            if (countReadme <= 0) {
                throw new ObjectIOException(
                        " No Readme has been submitted for this run. p2pp-submit failed");
            }

            // Runs only when both counts are positive; a true result blocks the submit until the
            // readme is checked in.
            boolean notAcceptedAndCheckedOut = ReadmeFileDBIO
                    .notAcceptedAndCheckedOut(con, Config.getCfg()
                            .uniqueToTableId(obsRun.getId()));
            if (notAcceptedAndCheckedOut) {
                throw new ObjectIOException(
                        " Please checkin your readme file for this run");
            }

        } catch (SQLException e) {
            e.printStackTrace();
            throw new ObjectIOException(e);

        } finally {
            if (con != null) {
                releaseConnection(con);
            }
        }
        // Runs after the connection is released. Unlike check-in, a mail failure here fails the
        // whole submit with a server-down message.
        try {

            // The subject is the run's getProgId value and the body is empty.
            sendEmail(AppConfig.getAppConfig().getP2PPSubmit(), obsRun
                    .getProgId(), "");

        } catch (MessagingException e1) {

            stdlog_.error(e1.getMessage());
            throw new ObjectIOException(
                    "ESO mail server is down\nPlease try again later");
        }
    }

    @Override
    public String checkOutReadme(ObservingRun obsRun) throws ObjectIOException {
        // Checks out the readme and fetches the notification address over the same connection,
        // then sends mail after release. The readme text is returned even when the mail fails.
        Connection con = null;
        String readme = null;
        String emailaddress = null;

        try {
            con = acquireConnection(ObservationBlock.class);

            readme = ReadmeFileDBIO.checkOut(con, Config.getCfg()
                    .uniqueToTableId(obsRun.getId()));

            emailaddress = ReadmeFileDBIO.getUSDEmailAddress(con, Config
                    .getCfg().uniqueToTableId(obsRun.getId()));

        } catch (SQLException e) {
            throw new ObjectIOException(e);
        } finally {
            if (con != null) {
                releaseConnection(con);
            }
        }

        if (emailaddress != null && emailaddress.length() > 0) {

            try {
                sendEmail(emailaddress, obsRun.getProgId()
                        + " Readme Checked Out ", "");

            } catch (MessagingException e1) {
                stdlog_.error(e1.getMessage());
            }

        }
        return readme;
    }

    @Override
    public byte[] downloadInstrumentPackage(final String instrument,
            final float version) throws ObjectIOException {
        return null;
    }

    @Override
    public Media getMedia() {
        return device_;
    }

    @Override
    public synchronized long getNewId(Class objType, long baseId)
            throws ObjectIOException {
        // Synchronized, so concurrent callers on one manager do not interleave key requests. A
        // non-zero baseId gives an id without touching the database; zero asks the stored
        // procedure for a fresh key.
        Connection con = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;
        Config cfg = Config.getCfg();

        if (baseId != 0L) {
            // Derives the id from baseId alone by passing it through uniqueToTableId and then
            // tableToUniqueId with objType; no database key is used up.
            long id = cfg.tableToUniqueId(cfg.uniqueToTableId(baseId), objType);
            return id;
        }

        try {
            String obrepDbName = Config.getCfg().getDbName(
                    ObservationBlock.getSuffix());
            con = acquireConnection(ObservationBlock.class);
            // The procedure is called by its qualified name in the observation block database. The
            // key name BUS_OBJ_ID is the input, and an integer return value is registered as
            // parameter 1.
            cstmt = con.prepareCall("{? = call " + obrepDbName
                    + "..opc_get_key(?)}");
            cstmt.registerOutParameter(1, Types.INTEGER);
            cstmt.setString(2, "BUS_OBJ_ID");

            stdlog_.debug(">>>>>>>>>>>>> C Statement " + cstmt);
            cstmt.execute();
            // skip ahead to the result set holding the generated key
            cstmt.getMoreResults();
            cstmt.getMoreResults();
            // The key is taken from the first column of the first row of this result set, not from
            // the registered out parameter.
            rs = cstmt.getResultSet();
            if (rs != null) {
                rs.next();

                stdlog_.debug(" !!!!!!!!! Config "
                        + Config.getCfg().tableToUniqueId(rs.getLong(1),
                                objType));
                return Config.getCfg().tableToUniqueId(rs.getLong(1), objType);
            }

        } catch (SQLException e) {
            throw new ObjectIOException(e);
        } finally {
            if (con != null) {
                try {
                    if (cstmt != null) {
                        cstmt.close();
                        cstmt = null;
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    releaseConnection(con);
                }
            }
        }
        // Reached when the procedure gave no result set on that third result.
        throw new ObjectIOException(
                "DbaseStorageMgr: could not generate a new database id");
    }

    @Override
    public DirectoryNode find(long id, Class objType) {
        // Every id maps to the single root node, whatever its type.
        return getRoot();
    }

    @Override
    public boolean loginUser(String password) throws ObjectIOException {
        // There are two login paths. With no user name set, the numeric user id and password are
        // looked up in the users table; otherwise the Authenticator decides. Any exception,
        // including the empty-name one, is wrapped again in a new ObjectIOException.
        try {

            String username_ = getUserName();
            // With no user name set (the OT and MaskTracker sign in by their numeric user id
            // only), the id and password are checked in the users table; an empty name gets the
            // explicit message.
            if (username_ == null) {
                return loginUserId(password);
            }
            if (username_.isEmpty()) {
                throw new ObjectIOException("Username is Null!");
            }

            // Login succeeds when the authenticator reports a non-empty user name; null and empty
            // both give false.
            String authUsername = checkESOAuthentication(username_, password);
            if (!StringUtils.isNotEmpty(authUsername)) {
                return false;
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            stdlog_.error("!! GET CLASS " + e.getClass());
            throw new ObjectIOException(e);
        }
    }

    @Override
    public AccountInfo getAccountInfo(final int id, String password)
            throws ObjectIOException {

        // Authenticates the current user name with the password, then loads the account id,
        // activation flag and roles for the given numeric id. Null is returned when no account row
        // has that id.
        Connection con = null;
        PreparedStatement stmt = null;
        AccountInfo accountInfo = null;

        int accountId = -1;
        boolean activated = false;
        String username = null;

        try {

            String authUsername = checkESOAuthentication(getUserName(),
                    password);
            if (StringUtils.isEmpty(authUsername)) {

                stdlog_.debug("?? Username is  empty");
                throw new ObjectIOException("Could not authenticate user!");
            }

            con = acquireConnection(ObservingRun.class);

            if (con == null) {
                stdlog_.debug("?? Connection is NULL");
                throw new ObjectIOException("Couldn't acquire connection!");
            }

            // rtrim strips trailing padding from the stored username column.
            stmt = con
                    .prepareStatement("SELECT accounts.account_id, rtrim(username) username , accounts.activated from accounts  WHERE account_id = ? ");
            stmt.setInt(1, id);
            stmt.execute();
            java.sql.ResultSet rs = stmt.getResultSet();

            // accountId stays -1 when no row matches, which skips the role lookup and leaves
            // accountInfo null.
            if (!rs.next()) {

                accountId = -1;

            } else {

                accountId = rs.getInt("account_id");
                activated = rs.getBoolean("activated");
                username = rs.getString("username");

            }

            if (accountId != -1) {

                List<String> roles = findRoles(con, accountId);

                boolean engineering = false;
                boolean operations = false;

                // Configured role names are upper-cased because findRoles returns upper-case
                // names; for example, a configured engineering role matches a stored Engineering
                // row.
                String engineeringRoleName = AppConfig.getAppConfig()
                        .getEngineeringRoleName().toUpperCase();
                String operationsRoleName = AppConfig.getAppConfig()
                        .getOperationsRoleName().toUpperCase();
                if (roles.size() > 0) {

                    if (roles.contains(engineeringRoleName)) {
                        engineering = true;
                    }
                    if (roles.contains(operationsRoleName)) {
                        operations = true;
                    }
                }

                // give some detail about this account
                accountInfo = createAccountInfo(authUsername, password,
                        accountId, activated, engineering, operations);

            }

            return accountInfo;

        } catch (SQLException e) {
            // handleSQLException throws its own ObjectIOException for the two known login error
            // codes; otherwise it only logs, and the generic wrapper below is thrown.
            handleSQLException(e);
            throw new ObjectIOException(e);

        } catch (Exception e) {
            // Also catches the ObjectIOExceptions thrown inside the try, so callers receive those
            // wrapped a second time.
            throw new ObjectIOException(e);
        } finally {
            if (con != null) {
                try {

                    if (stmt != null) {

                        stmt.close();
                        stmt = null;

                    }
                } catch (SQLException e) {
                    // An exception thrown from this finally block replaces any exception already
                    // leaving the try.
                    throw new ObjectIOException(e);

                } finally {
                    releaseConnection(con);
                }
            }
        }
    }

    /**
     * Walks the chain of SQLExceptions and turns the first code 4002 into the login message and
     * the first 4067 into the password message. With neither code present, it logs and returns
     * normally, and the caller throws.
     */
    private void handleSQLException(SQLException e) throws ObjectIOException {
        stdlog_.error("SQLException", e);

        //
        // cannot authenticate to dbase
        //
        String msg0 = "Cannot connect to the database server:\n";
        String msg2 = " in configuration file.";
        String msgLogin = msg0 + "invalid user ID or password" + msg2;
        String msgPasswd = msg0 + "password" + msg2;

        SQLException e2 = e;
        while (e2 != null) {
            if (e2.getErrorCode() == 4002) {
                // invalid user
                throw new ObjectIOException(e, msgLogin);
            } else if (e2.getErrorCode() == 4067) {
                // invalid passwd
                throw new ObjectIOException(e, msgPasswd);
            }
            e2 = e2.getNextException();
        }
        stdlog_.error(e);
    }

    @Override
    public AccountInfo getAccountInfo(String username, String password)
            throws ObjectIOException {

        // Same lookup as the id-based version, but keyed by the authenticated name. An empty
        // authenticated name returns null instead of throwing.
        Connection con = null;
        PreparedStatement stmt = null;
        AccountInfo accountInfo = null;

        int accountId = -1;
        boolean activated = false;

        try {
            String authUsername = checkESOAuthentication(username, password);
            if (authUsername.equals("")) {
                return null;
            }

            con = acquireConnection(ObservingRun.class);
            if (con == null) {
                stdlog_.debug("?? Connection is NULL");
                throw new ObjectIOException("Couldn't acquire connection!");
            }

            String sql = "SELECT account_id, activated "
                    + "from accounts  WHERE upper(username) = ? ";

            stmt = con.prepareStatement(sql);

            // Both sides are upper-cased, so the match ignores case; an authenticated name abc is
            // bound as ABC and matches a stored Abc.
            stmt.setString(1, authUsername.toUpperCase());

            stdlog_.debug(stmt.toString());

            stmt.execute();

            java.sql.ResultSet rs = stmt.getResultSet();

            if (!rs.next()) {
                accountId = -1;
            } else {

                accountId = rs.getInt("account_id");
                activated = rs.getBoolean("activated");

            }

            if (accountId != -1) {
                List<String> roles = findRoles(con, accountId);
                boolean engineering = false;
                boolean operations = false;
                String engineeringRoleName = AppConfig.getAppConfig()
                        .getEngineeringRoleName().toUpperCase();
                String operationsRoleName = AppConfig.getAppConfig()
                        .getOperationsRoleName().toUpperCase();

                if (roles.size() > 0) {
                    if (roles.contains(engineeringRoleName)) {
                        engineering = true;
                    }
                    if (roles.contains(operationsRoleName)) {
                        operations = true;
                    }
                }
                accountInfo = createAccountInfo(authUsername, password,
                        accountId, activated, engineering, operations);

            }
            return accountInfo;

        } catch (SQLException e) {
            handleSQLException(e);
            throw new ObjectIOException(e);

        } catch (Exception e) {
            throw new ObjectIOException(e);
        } finally {
            if (con != null) {
                try {

                    if (stmt != null) {
                        stmt.close();
                        stmt = null;
                    }
                } catch (SQLException e) {
                    throw new ObjectIOException(e);

                } finally {
                    releaseConnection(con);
                }
            }
        }

    }

    private boolean loginUserId(String password) throws ObjectIOException,
            SQLException {
        // Checks the numeric user id and password directly against the users table of the
        // observing run database; the result is true when any row matches. The connection goes
        // back to the pool in the finally block.
        Connection con = acquireConnection(ObservingRun.class);
        // The table is named as database..table, with the database name taken from the
        // configuration for the observing run suffix.
        String users = Config.getCfg().getDbName(
                BusinessObject.getSuffix(ObservingRun.class)) + "..eso_users";
        try {
            PreparedStatement stmt = con.prepareStatement("SELECT item_password FROM "
                    + users + " WHERE id = ? AND item_password = ?");
            stmt.setInt(1, getUserId());
            stmt.setString(2, password);
            ResultSet rs = stmt.executeQuery();
            boolean found = rs.next();
            stmt.close();
            return found;
        } finally {
            releaseConnection(con);
        }
    }

    private String checkESOAuthentication(String username, String password)
            throws Exception {

        // Builds a new Authenticator for each call, with the credentials and the authentication
        // database settings from AppConfig, runs the check and returns the user name it reports.
        // When impersonation is requested, the logged-in user and the other user are copied into
        // Config only on the first such call for this manager.
        Authenticator esoAuth = new Authenticator();

        esoAuth.setUsername(username);
        esoAuth.setPassword(password);
        esoAuth.setUrl(AppConfig.getAppConfig().getEsoAuthDbUrl());
        esoAuth.setDbUsername(AppConfig.getAppConfig().getEsoAuthDbUsername());
        esoAuth.setDbPassword(AppConfig.getAppConfig().getEsoAuthDbPassword());

        esoAuth.checkAuthentication();

        String authUsername = esoAuth.getAuthenticatedUser();

        if (esoAuth.isImpersonationRequested()) {

            String loggedInUser = esoAuth.getLoggedInUserName();
            if (!touched) {
                Config.getCfg().setLoggedInUser(loggedInUser);
                Config.getCfg().setImpersonationRequested(true);
                Config.getCfg().setOtherUser(esoAuth.getOtherUser());
                touched = true;
            }

        }

        return authUsername;

    }

    private AccountInfo createAccountInfo(String username, String password,
            int accountId, boolean activated , boolean engineering , boolean operations) {
        
        // Copies the given values into a new AccountInfo; the password is stored exactly as it was
        // passed in.
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccountId(accountId);
        accountInfo.setUsername(username);
        accountInfo.setPasswd(password);
        accountInfo.setActivated(activated);
        accountInfo.setEngineering(engineering);
        accountInfo.setOperations(operations);
        return accountInfo;
        
    }

    /**
     * Private method which finds all the roles held by the person having the
     * supplied <code>Account ID</code>
     * 
     * @param con open database <code>Connection</code>
     * @param accountId the id of the user account to search
     * @return a <code>List</code> of <code>Strings</code>.
     *         Each string representing a roles held by that user.
     * @throws SQLException
     *  
     */
    private List<String> findRoles(Connection con, Integer accountId)
            throws SQLException {

        PreparedStatement stmt = null;
        List<String> roles = new ArrayList<String>();

        // The statement is prepared before the try, so a failure in prepareStatement leaves
        // nothing to close; after that point, finally always closes it.
        stmt = con
                .prepareStatement("SELECT rtrim(upper(role_name)) as role_name "
                        + "FROM accounts,accounts_roles,roles  "
                        + " WHERE accounts.account_id = accounts_roles.account_id AND "
                        + "  accounts_roles.role_id = roles.role_id AND "
                        + "accounts.account_id = ?");
        try {
            stmt.setInt(1, accountId.intValue());

            stmt.execute();

            java.sql.ResultSet rs = stmt.getResultSet();

            while (rs.next()) {
                // Names are upper-cased again after the SQL upper and rtrim, so contains checks
                // against upper-cased configuration names match.
                roles.add(rs.getString("role_name").toUpperCase());
            }
            rs.close();
        } finally {
            stmt.close();
        }

        return roles;
    }

    @Override
    public StorageManager.UnpackedStorableObject read(DirectoryNode node,
            long id, Class objType) throws ObjectNotFoundException,
            ObjectIOException {
        // The node is ignored; reads go by id and type only.
        stdlog_.debug("read DirectoryNode");
        return read(id, objType);
    }

    public StorageManager.UnpackedStorableObject read(long id, Class objType)
            throws ObjectNotFoundException, ObjectIOException {
        stdlog_.debug("read");
        stdlog_.debug("Reading handler " + objType);

        // Gets the handler for objType, or the Object handler when there is none, converts id with
        // uniqueToTableId and lets the handler read over the default connection.
        DbaseIOHandler handler = registry_.getHandler(objType);
        stdlog_.debug(" handler is " + handler.getClass().getName());
        StorageManager.UnpackedStorableObject uso = null;
        Connection con = null;
        Statement stmt = null;
        id = Config.getCfg().uniqueToTableId(id);
        stdlog_.debug(">>>>>>>>>>> Id " + id);
        try {
            stdlog_.debug(" Id " + id);
            con = acquireConnection();
            stmt = con.createStatement();
            stdlog_.debug(" Id 2" + id);
            uso = handler.read(con, id);
            return uso;
        } catch (IOException e) {
            stdlog_.error("", e);
            throw new ObjectIOException(e);
        } catch (SQLException e) {
            stdlog_.error("", e);
            throw new ObjectIOException(e);
        } catch (IllegalArgumentException e) {
            stdlog_.error("", e);
            throw new ObjectIOException(e);
        } finally {
            if (con != null) {
                try {
                    if (stmt != null) {
                        stmt.close();
                        stmt = null;
                    }
                } catch (SQLException e) {
                    stdlog_.error("", e);
                    throw new ObjectIOException(e);
                } finally {
                    releaseConnection(con);
                }
            }
        }
    }

    public StorageManager.UnpackedStorableObject[] read(DirectoryNode node,
            String otherTables, String whereClause, Class objType)
            throws ObjectNotFoundException, ObjectIOException {
        return read(otherTables, whereClause, objType);
    }

    public StorageManager.UnpackedStorableObject[] read(String otherTables,
            String whereClause, Class objType) throws ObjectNotFoundException,
            ObjectIOException {
        stdlog_.debug("WhereSql:" + whereClause + "; type=" + objType);

        // Reads every object of objType that matches whereClause, with otherTables for the
        // handler's query; both strings go to the handler unchanged.
        DbaseIOHandler handler = registry_.getHandler(objType);

        StorageManager.UnpackedStorableObject[] usoArray = null;

        Connection con = null;
        Statement stmt = null;

        try {
            con = acquireConnection();
            stmt = con.createStatement();
            usoArray = handler.read(stmt, whereClause, otherTables);
            return usoArray;
        } catch (IOException e) {
            e.printStackTrace();
            throw new ObjectIOException(e);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new ObjectIOException(e);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new ObjectIOException(e);
        } finally {
            if (con != null) {
                try {
                    if (stmt != null) {
                        stmt.close();
                        stmt = null;
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    throw new ObjectIOException(e);
                } finally {
                    releaseConnection(con);
                }
            }
        }
    }

    @Override
    public void write(DirectoryNode node, long id, Class objType,
            StorageManager.UnpackedStorableObject obj) throws ObjectIOException {

        // Inserts a new object in one transaction: auto-commit is turned off, store writes through
        // the handler, then commit. committed stays false on any failure, so the finally block
        // rolls back before restoring auto-commit and releasing the connection.
        Connection con = null;
        boolean committed = false;
        stdlog_.debug("WRITE: id=" + id + "("
                + Config.getCfg().uniqueToTableId(id) + "); type=" + objType);

        try {
            con = acquireConnection();
            con.setAutoCommit(false);
            store(con, true, id, objType, obj);
            con.commit();
            committed = true;
        } catch (SQLException e) {
            // SQL errors here come from acquireConnection, setAutoCommit or commit, because store
            // reports its own failures as ObjectIOException.
            try {
                if (con != null) con.rollback();
            } catch (SQLException exc) {
                exc.printStackTrace();
            }
            e.printStackTrace();
            throw new ObjectIOException(e);
        } finally {
            if (con != null) {
                try {
                    if (!committed) {
                        con.rollback();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    con.setAutoCommit(true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                releaseConnection(con);
            }
        }
    }

    private void store(Connection con, boolean isNew, long id, Class objType,
            StorageManager.UnpackedStorableObject obj) throws ObjectIOException {

        // Shared by write, update and multiStore. isNew picks handler.write or handler.update, and
        // id is converted with uniqueToTableId first. The caller owns the transaction, but an SQL
        // error here rolls it back at once before it is wrapped.
        DbaseIOHandler handler = registry_.getHandler(objType);

        System.out.println(handler.getManagedClass());
        Statement stmt = null;

        stdlog_.debug("id in store method ------------------------------> "
                + id);

        id = Config.getCfg().uniqueToTableId(id);

        try {
            try {
                stdlog_.debug("IS NEW " + isNew);
                if (isNew) {
                    handler.write(con, id, obj);
                } else {
                    handler.update(con, id, obj);
                }
            } catch (SQLException e) {
                stdlog_.debug("URL: " + Config.getCfg().getUrl("OR")
                        + " user: " + Config.getCfg().getDbUserName());
                try {
                    con.rollback();
                } catch (SQLException exc) {
                    throw new ObjectIOException(exc);
                }
                throw new ObjectIOException(e);
            } catch (RuntimeException e) {
                e.printStackTrace();
                throw e;
            }
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (SQLException e) {
                throw new ObjectIOException(e);
            }
        }
    }

    @Override
    public void multiStore(StorageManager.MultiObjSpec[] mos)
            throws ObjectIOException {
        // Stores a batch of objects in one transaction: either all are committed or, through the
        // committed flag, all are rolled back. After release, the first calibration or observation
        // block in the batch gets an OB history event with its owner and status.
        Connection con = null;
        boolean committed = false;
        stdlog_.debug("MULTISTORE: #objs = " + mos.length);
        try {
            con = acquireConnection();
            con.setAutoCommit(false);

            for (int j = 0; j < mos.length; j++) {
                stdlog_.debug("**************** mos index *********** " + j);
                MultiObjSpec m = mos[j];
                if (m.obj == null) {
                    System.out
                            .println("***************** There is a problem in multi *************");
                }
                if (m.obj.getObject() == null) {
                    System.out
                            .println("***************** There is a problem in multi *************");
                }

                // Each object's id comes from the wrapped object itself, not from a separate
                // argument.
                long id = m.obj.getObject().getId();
                stdlog_.debug("multistore: obj " + j + " = " + id);
                store(con, m.isNew(), id, m.getCls(), m.obj);
            }
            con.commit();
            committed = true;
        } catch (SQLException e) {
            try {
                con.rollback();
            } catch (SQLException exc) {
                exc.printStackTrace();
            }
            throw new ObjectIOException(e);
        } finally {
            if (con != null) {
                try {
                    if (!committed) {
                        con.rollback();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    con.setAutoCommit(true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                releaseConnection(con);
            }
        }

        // Record the status of the stored block in the OB history.
        CalibrationBlock cb = getCalBlk(mos);
        // Batches with no calibration or observation block skip the history write.
        if (cb == null) {
            return;
        }
        try {
            // History is written after the commit and outside the transaction, so a failure here
            // throws even though the objects are already stored.
            OBHistory
                    .addEvent(Config.getCfg().uniqueToTableId(cb.getId()),
                            null, OHSApplication.getShortDesc(), new Integer(cb
                                    .getOwnerId()).toString(), cb.getStatus());
        } catch (SQLException e) {
            throw new ObjectIOException(e);
        }

    }

    /**
     * Returns the first entry whose class is CalibrationBlock or ObservationBlock, cast to
     * CalibrationBlock. Later matching entries are ignored, and null means there was no match.
     */
    private CalibrationBlock getCalBlk(StorageManager.MultiObjSpec[] mos) {
        for (int j = 0; j < mos.length; j++) {
            if (mos[j].getCls().equals(CalibrationBlock.class)
                    || mos[j].getCls().equals(ObservationBlock.class)) {
                CalibrationBlock cb = (CalibrationBlock) mos[j].obj.getObject();
                return cb;
            }
        }
        return null;
    }

    @Override
    public void update(DirectoryNode node, long id, Class objType,
            StorageManager.UnpackedStorableObject obj) throws ObjectIOException {
        // Same transaction pattern as write, with isNew false. Here a failed rollback throws in
        // place of the original SQL error, and runtime errors are printed before the finally block
        // rolls back.
        Connection con = null;
        boolean committed = false;
        stdlog_.debug("UPDATE: id=" + id + "("
                + Config.getCfg().uniqueToTableId(id) + "); type=" + objType);
        try {

            con = acquireConnection();
            con.setAutoCommit(false);
            store(con, false, id, objType, obj);
            con.commit();
            committed = true;

        } catch (SQLException e) {
            try {
                if (con != null) con.rollback();
            } catch (SQLException exc) {
                throw new ObjectIOException(exc);
            }
            throw new ObjectIOException(e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (con != null) {
                try {
                    if (!committed) {
                        con.rollback();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    con.setAutoCommit(true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                releaseConnection(con);
            }
        }
    }

    /**
     * Delete an object specified by <code>id</code> and <code>objType</code>
     * from the Database. Foreign constraints may prevent the delete to succeed.
     */
    @Override
    public void delete(DirectoryNode node, long id, Class objType)
            throws ObjectIOException {
        // A single delete is a one-element multiDelete, so it uses the same transaction and OB
        // history handling.
        IdType idt = new IdType(id, objType);
        stdlog_.debug("DELETE: id=" + id + "("
                + Config.getCfg().uniqueToTableId(id) + "); type=" + objType);

        multiDelete(new IdType[] { idt });
    }

    protected void delete(StorableObject obj, Class objType)
            throws ObjectIOException {

        // Deletes by passing the whole object to the handler over a plain statement. For
        // calibration and observation blocks, a history event with this manager's account id and
        // status P is added after the connection is released.
        Config cfg = Config.getCfg();
        Connection con = null;
        Statement stmt = null;
        try {
            con = acquireConnection();
            stmt = con.createStatement();
            cfg.uniqueToTableId(obj.getId());
            DbaseIOHandler handler = registry_.getHandler(objType);
            handler.delete(stmt, obj);
            con.commit();
        } catch (SQLException e) {
            try {
                con.rollback();

            } catch (SQLException exc) {
                exc.printStackTrace();
            }
            throw new ObjectIOException(e);
        } finally {
            if (con != null) {
                try {
                    if (stmt != null) {
                        stmt.close();
                        stmt = null;
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    releaseConnection(con);
                }
            }
        }
        try {

            if (objType.equals(CalibrationBlock.class)
                    || objType.equals(ObservationBlock.class)) {
                OBHistory.addEvent(Config.getCfg().uniqueToTableId(obj.getId()),
                        null, OHSApplication.getShortDesc(), new Integer(
                                getAccountId()).toString(), "P");
            }
        } catch (SQLException e) {
            throw new ObjectIOException(e);
        }
    }

    protected void multiDelete(IdType[] idTypes) throws ObjectIOException {
        // Deletes every id in one transaction, converting each one with uniqueToTableId and using
        // the handler for its type; one failed delete rolls back all of them.
        Config cfg = Config.getCfg();
        Connection con = null;
        Statement stmt = null;
        try {
            con = acquireConnection();
            con.setAutoCommit(false);
            stmt = con.createStatement();

            for (int j = 0; j < idTypes.length; j++) {
                long id = cfg.uniqueToTableId(idTypes[j].id);
                DbaseIOHandler handler = registry_.getHandler(idTypes[j].objType);

                handler.delete(stmt, id);
            }
            con.commit();
        } catch (SQLException e) {
            try {
                if (con != null) con.rollback();
            } catch (SQLException exc) {
                exc.printStackTrace();
            }
            throw new ObjectIOException(e);
        } finally {
            if (con != null) {
                try {
                    // Auto-commit is restored before the statement is closed and the connection
                    // released.
                    con.setAutoCommit(true);
                    if (stmt != null) {
                        stmt.close();
                        stmt = null;
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    releaseConnection(con);
                }
            }
        }
        // History events are added only after the deletes are committed, one for each calibration
        // or observation block id, each with status P and this manager's account id.
        try {
            for (int i = 0; i < idTypes.length; i++) {

                if (idTypes[i].objType.equals(CalibrationBlock.class)
                        || idTypes[i].objType.equals(ObservationBlock.class)) {
                    OBHistory.addEvent(Config.getCfg().uniqueToTableId(
                            idTypes[i].id), null, OHSApplication
                            .getShortDesc(), new Integer(getAccountId())
                            .toString(), "P");
                }

            }
        } catch (SQLException e) {
            throw new ObjectIOException(e);
        }
    }

    /**
     * Persistently move an object to a different Directory node. This is a
     * <code>no-op</code> in the <code>DBaseStorageMgr</code>
     */
    @Override
    public void move(long id, Class objType, DirectoryNode fromNode,
            DirectoryNode toNode) throws ObjectNotFoundException,
            ObjectIOException {
    }

    /**
     * Initialise or attach to an already initialised device for persistent
     * storage.
     */
    @Override
    public void initialise() {
    }

    /**
     * Create a new directory specified by the supplied <code>node</code> and
     * having <code>id</code> as identifier. Directories are not persistent in
     * the DBase implementation, so the request is a do nothing
     * <code>NO_OP</code>.
     * 
     * @return always false
     * @param node a <code>DirectoryNode</code> instance to create
     * @param id the id of the <code>DirectoryNode</code>
     */
    @Override
    public boolean createDirectory(DirectoryNode node, long id) {
        return false;
    }

    /**
     * Move a directory from one position in the hierachy to another. A
     * <code>no_op</code> returning <code>false</code>in the current
     * implementation.
     */
    @Override
    public boolean moveDirectory(DirectoryNode fromNode, DirectoryNode toNode)
            throws ObjectNotFoundException {
        return false;
    }

    /**
     * Delete a <code>DirectoryNode</code> specified by <code>node</code>.
     * A <code>no_op</code> returning <code>false</code> in the current
     * implementation.
     * 
     * @param node a <code>DirectoryNode</code> instance to delete.
     * 
     */
    @Override
    public boolean deleteDirectory(DirectoryNode node) {
        return false;
    }

    /**
     * List the summaries of all objects of every registered object type.
     */
    @Override
    public Summary[] listObjects(DirectoryNode node) throws ObjectIOException {
        // Walks every registered type and asks its handler for summaries, taking and releasing a
        // new connection for each type. Results are gathered in the order the Hashtable gives its
        // keys.
        Enumeration<Class> enumeration = registry_.objectTypes();
        Vector<Summary> vec = new Vector<Summary>();
        Connection con = null;
        Statement stmt = null;
        while (enumeration.hasMoreElements()) {
            Class objType = enumeration.nextElement();
            try {
                // Reset so that, if acquireConnection fails, the finally block does not release
                // the previous type's connection a second time.
                con = null;
                con = acquireConnection();
                stmt = con.createStatement();
                DbaseIOHandler handler = registry_.getHandler(objType);
                Summary[] summ = handler.listObjects(stmt);
                for (int j = 0; j < summ.length; j++)
                    vec.addElement(summ[j]);
                // Closed and nulled inside the try, so the finally block skips a second close.
                stmt.close();
                stmt = null;
            } catch (SQLException e) {
                e.printStackTrace();
                throw new ObjectIOException(e);
            } finally {
                if (con != null) {
                    try {
                        if (stmt != null) {
                            stmt.close();
                            stmt = null;
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        releaseConnection(con);
                    }
                }
            }
        }
        Summary[] sums = new Summary[vec.size()];
        vec.copyInto(sums);
        return sums;
    }

    @Override
    public String toString() {
        return "DbaseStorageMgr[rootNode=" + getRoot() + "]";
    }

    /**
     * Instances of this class hold the classes supported by an implementation
     * as weel as their <code>DbaseIOHandler</code> instences.
     */
    public static class HandlerRegistry {
        /**
         * User id stamped onto each handler that getHandler returns.
         */
        private int userId_;

        /**
         * Only stored here; getHandler does not pass it on to handlers.
         */
        private String userName_;

        //
        // Hashtable with object types as keys
        //
        private Hashtable<Class, DbaseIOHandler> ioHandlers_ = new Hashtable<Class, DbaseIOHandler>();

        public HandlerRegistry() {
            // Calls the overridable initialiseRegistry from the constructor, so a subclass
            // override runs before the subclass's own field initialisers.
            initialiseRegistry();
        }

        public void setUserId(int userId) {
            userId_ = userId;
        }

        public int getUserId() {
            return userId_;
        }

        public void setUserName(String userName) {
            userName_ = userName;
        }

        public String getUserName() {
            return userName_;
        }

        protected void initialiseRegistry() {
            /**
             * Make sure you add all new "Instruments" supported here
             */
            stdlog_.debug("dbase.DbaseStorageMgr initialiseRegistry");
            // The base registry registers only DbaseHandlerUnknown; a subclass adds its types by
            // overriding this method and calling register.
            register(new DbaseHandlerUnknown());
        }

        public Enumeration<Class> objectTypes() {
            return this.ioHandlers_.keys();
        }

        protected void register(DbaseIOHandler handler) {
            stdlog_.debug(" register handler : "
                    + handler.getClass().getName());
            stdlog_.debug("Registering class " + handler.getManagedClass());
            // Keyed by the handler's managed class; registering a second handler for the same
            // class replaces the first.
            this.ioHandlers_.put(handler.getManagedClass(), handler);
            stdlog_.debug(" done ");
        }

        private DbaseIOHandler lookup(Class objType) {
            return this.ioHandlers_.get(objType);
        }

        public DbaseIOHandler getHandler(Class objType) {

            stdlog_.debug(
                    "!!!!!!!!!!!!!!!!!!!!!! Lookup Class !!!!!!!!!!!!!!!! "
                            + objType);
            // Only an exact class match counts; subclasses of a registered type are not matched.
            // Any type without its own entry gets the handler registered for Object.class. The
            // user id is set on the handler before return, so a shared handler carries the id of
            // the latest caller.
            DbaseIOHandler handler = lookup(objType);
            // fall back to the handler registered for Object
            if (handler == null)
                handler = lookup(Object.class);
            handler.setUserId(getUserId());

            return handler;
        }
    }

    /**
     * Updates an object in the database. If the object is a
     * <code>CalibrationBlock</code> whose status changed, an event is added
     * to the OB history.
     */
    public void update(final StorableObject obj, Class objType)
            throws ObjectIOException {
        // The block's status is read before the handler runs; a history event is added only when
        // the status after the update differs from that earlier value.
        CalibrationBlock cb = null;
        String oldStatus = null;

        if (obj instanceof CalibrationBlock) {
            cb = (CalibrationBlock) obj;
            oldStatus = cb.getStatus();
        }

        DbaseIOHandler handler = registry_.getHandler(objType);
        Connection con = null;
        Statement stmt = null;

        try {
            con = acquireConnection();
            con.setAutoCommit(false);
            stmt = con.createStatement();
            handler.update(stmt, obj);

            con.commit();
        } catch (SQLException e) {
            try {
                con.rollback();
            } catch (SQLException exc) {
                throw new ObjectIOException(exc);
            }
            throw new ObjectIOException(e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                if (con != null) con.rollback();
            } catch (SQLException exc) {
                exc.printStackTrace();
            }
            throw e;
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (con != null) {
                try {
                    con.setAutoCommit(true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                releaseConnection(con);
            }
        }

        try {
            // Example: a block at status P that the handler leaves at P adds no event. If it ends
            // at another status, that new status is logged with Config's account id, not this
            // manager's.
            if (cb != null && !oldStatus.equals(cb.getStatus())) {
                OBHistory.addEvent(Config.getCfg().uniqueToTableId(cb.getId()),
                        null, OHSApplication.getShortDesc(), new Integer(Config
                                .getCfg().getAccountId()).toString(), cb
                                .getStatus());
            }
        } catch (SQLException e) {
            throw new ObjectIOException(e);
        }
    }

    @Override
    public Readme populateReadmeFile(ObservingRun obsRun)
            throws ObjectIOException {
        // Reads the run's readme from the observation block database; JDOM errors are wrapped in
        // the same way as SQL and I/O errors.
        Connection con = null;
        Readme readme = null;
        try {
            con = acquireConnection(ObservationBlock.class);
            readme = ReadmeFileDBIO.read(con, obsRun);
            return readme;
        } catch (SQLException e) {
            throw new ObjectIOException(e);
        } catch (JDOMException e1) {
            throw new ObjectIOException(e1);
        } catch (IOException e1) {
            throw new ObjectIOException(e1);
        } finally {
            if (con != null) {
                releaseConnection(con);
            }
        }

    }

    /* Readme file replicate version */
    @Override
    public Readme populateReadmeFileReplicate(ObservingRun obsRun)
            throws ObjectIOException {
        Connection con = null;
        Readme readme = null;
        try {
            con = acquireConnection(ObservationBlock.class);
            // Same steps as populateReadmeFile, but the read goes through readReadmeReplicate.
            readme = ReadmeFileDBIO.readReadmeReplicate(con, obsRun);
            return readme;
        } catch (SQLException e) {
            throw new ObjectIOException(e);
        } catch (JDOMException e1) {
            throw new ObjectIOException(e1);
        } catch (IOException e1) {
            throw new ObjectIOException(e1);
        } finally {
            if (con != null) {
                releaseConnection(con);
            }
        }

    }

    @Override
    public void setReadmeFileStatus(String status, long runId)
            throws ObjectIOException {

        // Sets the readme status for runId and commits, with the same collect-then-throw cleanup
        // as checkInReadme. runId is passed as given, without uniqueToTableId.
        Connection con = null;
        Readme readme = null;
        ObjectIOException error = null;

        try {
            con = acquireConnection(ObservationBlock.class);
            ReadmeFileDBIO.setReadmeFileStatus(con, status, runId);
            con.commit();
        } catch (SQLException e) {
            e.printStackTrace();
            try {
                con.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            error = new ObjectIOException(e.getMessage());
        } catch (ObjectIOException e) {
            error = e;
        }

        if (con != null) {

            try {
                con.setAutoCommit(true);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
            releaseConnection(con);
        }
        if (error != null) {
            throw error;
        }
    }
}
