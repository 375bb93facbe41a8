/*
 * Runs a StagingTableProcess against the staging table name stored in a control table for that
 * process's ID. process opens its own connection, turns off auto-commit, reads the stage-table
 * column under HOLDLOCK from the row matching the process ID, passes that name to the process
 * through setActiveTable, and then calls its process method. The transaction is committed once the
 * process returns and is rolled back when the row is missing or on a SQL or connection-service
 * failure, and once opened the connection is closed in the finally block.
 */
package org.renvivel.util.dal;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/***************************************************************************/
/*
 * Writer that runs a StagingTableProcess on the staging table currently
 * registered for the process
 * 
 */
public class StagingTableWriterSyb implements StagingTableWriter {
    private final static Logger logger = Logger.getLogger(StagingTableWriterSyb.class);


    private final String dbUrl;

    private final String dbUsername;

    private final String dbPassword;

    private final String dbTable;

    /**
     * Control-table column names that the setters can change before process is called: procIdField
     * is matched against the process ID and stageTableField holds the name of the table to read.
     */
    private String stageTableField = "stagefeed_table", //name of field in table with table to read
                   odsTableField = "odsfeed_table",
                   procIdField = "ods_table";
    
    
    /**
     * Does the actual work; process calls its getProcessId, setActiveTable and process methods in
     * that order.
     */
    private StagingTableProcess stp;

   
    /*
     * public constructor
     * @param database URL
     * @param username
     * @param password
     * @param table
     * @param process to be applied to the table
     */
    public StagingTableWriterSyb(String dbUrl, String dbUsername, String dbPassword, String dbTable, 
    		                         StagingTableProcess stp) {
        super();
        this.dbUrl = dbUrl;
        this.dbUsername = dbUsername;
        this.dbPassword = dbPassword;
        this.dbTable = dbTable;
        this.stp = stp;
    }

    /*
     * Process
     * Looks up the active staging table for the process ID under a lock, hands it to the process
     * and runs the process within a single transaction
     */

    public boolean process () throws DAOException, java.sql.SQLException {
        String methodLogName = getClass().getName() + "::process() - ";
        java.sql.Connection conn;
        try {
        	logger.debug(methodLogName + "getting connection");
            conn = SybaseConnectionService.getConnection(dbUrl, dbUsername, dbPassword);
        } 
        catch (IllegalArgumentException e) {
        	throw new DAOException (e.getMessage());
        }
        catch (ConnectionServiceException e) {
            throw new DAOException (e.getMessage());
        }
        boolean res;
        String procId = stp.getProcessId();
        try {
        	logger.debug(methodLogName + "start transaction");
        	// With auto-commit off, the shared lock that HOLDLOCK takes on the control row is kept
        	// until commit or rollback, so the stored table name stays fixed while the process
        	// runs.
        	conn.setAutoCommit(false);
        	// Example: for process ID abc and the default field names this selects stagefeed_table
        	// FROM <dbTable> HOLDLOCK WHERE ods_table = 'abc'.
        	String query = "SELECT " + stageTableField + " FROM "  + dbTable + " HOLDLOCK WHERE "
        			          + procIdField + " = '" + String.valueOf(procId).replace("'", "''") + "'";
        	ResultSet rs =  SybaseConnectionService.executeStatement(conn, query);
        	// With no matching row, the rollback releases the lock before the throw; if several
        	// rows match, only the first is used.
        	if (!rs.next()) {
        		logger.debug(methodLogName + "rollback transaction");
            	conn.rollback();
        		throw new DAOException("No table information found for process " + procId);
        	}
        	String activeTable = rs.getString(stageTableField);
        	stp.setActiveTable(activeTable);
        	logger.debug(methodLogName + "start procsessing");
        	res = stp.process();
        	logger.debug(methodLogName + "commit transaction");
        	// Reached only after the process returns; if it throws an unchecked exception, neither
        	// commit nor rollback runs here and only the close in finally follows.
        	conn.commit();
        	
        }
        catch (ConnectionServiceException e) {
        	logger.debug(methodLogName + "rollback transaction");
        	conn.rollback();
        	throw new DAOException(e.getMessage());
        } 
        catch (java.sql.SQLException e) {
        	logger.debug(methodLogName + "rollback transaction");
        	conn.rollback();
        	throw new DAOException(e.getMessage());
        }
        finally {
        	// Runs on every path once the connection is open, including after a rollback and
        	// throw.
        	conn.close();
        }
        return res;
    }

	public String getStageTableField() {
		return stageTableField;
	}

	public void setStageTableField(String stageTableField) {
		this.stageTableField = stageTableField;
	}

	public String getOdsTableField() {
		return odsTableField;
	}

	public void setOdsTableField(String odsTableField) {
		this.odsTableField = odsTableField;
	}

	public String getProcIdField() {
		return procIdField;
	}

	public void setProcIdField(String procIdField) {
		this.procIdField = procIdField;
	}
	
	/**********************************************************************************/
	//for testing
	public static void main(String[] args) {
		// Builds a writer from literal strings and a null process, runs it once, and prints the
		// stack trace of any DAOException or SQLException.
		StagingTableProcess btp = null;
		StagingTableWriter btw = new StagingTableWriterSyb ("url", "username", "password", "table", btp);
        try {
			btw.process();
		} catch (DAOException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
}
