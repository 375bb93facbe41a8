/*
 * Prepares the local database at startup by reading JDBC metadata and running SQL scripts loaded
 * from the classpath through a JdbcTemplate. init first looks for the main schema and runs the
 * creation script when it is absent. It then looks for a CHAR PASSWD column longer than 32 in an
 * accounts table and runs the alter script when none is found. Schema names come from the injected
 * TableSchemaConf, and the template, the configuration and both script paths must be set before
 * init is called. Each check opens its own connection from the template's DataSource and closes it
 * before returning.
 */
package org.renvivel.ohs.dal.phase2.local;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.dal.TableSchemaConf;
import org.springframework.jdbc.core.JdbcTemplate;

public class LocalDBImpl implements LocalDB {
	
	/**
	 * Both getSchemaName and getUserPortalSchemaName read this key, so when it is set they return
	 * the same name.
	 */
	private static final String SCHEMA_NAME_PROP = "localdb.SCHEMA";
	private static final String DEFAULT_SCHEMA_NAME = "obrep2";
    private static final String USER_PORTAL_SCHEMA_NAME = "user_portal";
    private static Logger LOG = Logger.getLogger(LocalDBImpl.class);
	private TableSchemaConf tableSchemas;
	private String dbCreationScript;
	/**
	 * Classpath path of the SQL that init runs when dbUserPortalCheck finds no suitable PASSWD
	 * column.
	 */
	private String dbAterTableAccountScript;
	/**
	 * Executes both scripts and supplies the DataSource whose connections the metadata checks
	 * open.
	 */
	private JdbcTemplate jdbcTemplate;

	@Override
	public void init() throws Exception {
		// createEmptyDB throws when the schema is already present, so it is called only after a
		// negative check.
		if (!dbCheck() ) {
			createEmptyDB();
			dbCheck();
		}
        // This check runs whether or not the schema was just created, so an existing database
        // whose accounts table lacks the long CHAR PASSWD column is altered as well.
        if (!dbUserPortalCheck() ) {
            alterAccountTableDB();
        }

	}

	

	@Override
	public void createEmptyDB() throws Exception {
	    String schemaName = getSchemaName();
		if (dbCheck()) throw new Exception("Database already exists");
		LOG.info("Preparing to create local " + schemaName + " using script " +
				dbCreationScript);
        
	   ClassLoader cloader = getClass().getClassLoader();
       InputStream reader = cloader.getResourceAsStream(dbCreationScript);
       // getResourceAsStream returns null for a missing resource, so the missing path is reported
       // as an IOException before any SQL runs.
       if (reader == null)
           throw new IOException("Local DB creation script not found: " + dbCreationScript);
       // The whole script is read into one string and passed to a single JdbcTemplate.execute
       // call.
       String sql = FileIOUtils.fileToString(reader);
       LOG.debug(sql);
    
       // Execute the script
       jdbcTemplate.execute(sql);

       LOG.info("Local " + schemaName + " created sucessfully");
		
		
	}
	
	/**
	 * With the property unset this yields obrep2, and dbCheck then accepts a schema listed as
	 * OBREP2 or obrep2.
	 */
	private String getSchemaName() {
	    String schemaName = tableSchemas.getProperty(SCHEMA_NAME_PROP);
	    if (schemaName == null) {
	        schemaName = DEFAULT_SCHEMA_NAME;
	    }
	    return schemaName;
	}
    /**
     * Differs from getSchemaName only in its fallback, user_portal.
     */
    private String getUserPortalSchemaName() {
        String schemaName = tableSchemas.getProperty(SCHEMA_NAME_PROP);
        if (schemaName == null) {
            schemaName = USER_PORTAL_SCHEMA_NAME;
        }
        return schemaName;
    }
	/**
	 * Checks the local DB.
	 */
	
	public boolean dbCheck() throws Exception {
		boolean dbOK = false;
		 
		Connection conn = null;
	       try {
	            String schemaName = getSchemaName();
		        LOG.debug("Check if local " + schemaName + " exists...");
	    	    conn = jdbcTemplate.getDataSource().getConnection();
		        DatabaseMetaData metaData = conn.getMetaData();
		        ResultSet schemas = metaData.getSchemas();
		        List<String> schemaList = new ArrayList<String>();
		        while (schemas.next()) {
		        	String schm = schemas.getString("TABLE_SCHEM");
		        	schemaList.add(schm);
		        }
		        // Test against both upper and lower case because HSQL and Postgresql 
		        // appear treat them differently; HSQL upper case,  PostgreSql is lowercase
		        String schemaNameDown = schemaName.toLowerCase();
		        String schemaNameUp = schemaName.toUpperCase();
		        // Only the all-upper and all-lower forms are compared, so a schema listed in mixed
		        // case such as Obrep2 does not match.
		        dbOK = schemaList.contains(schemaNameUp) || schemaList.contains(schemaNameDown);
		        if (dbOK) {
			        LOG.debug("Found = " + dbOK);
		        	dbOK = checkTables(metaData);
		        }
		    }
	        finally {
	    	    // The connection is released even when a metadata call throws, and the exception
	    	    // still reaches the caller.
	    	    if (conn != null)
	    	    	conn.close();
	    	}
		return dbOK;
	}
	
 
	private boolean checkTables(DatabaseMetaData metaData) throws Exception {
		return true;
	}
	
	public void alterAccountTableDB() throws Exception {
	    String schemaName = getUserPortalSchemaName();
        // Mirrors the guard in createEmptyDB, and the same classpath lookup and single execute
        // call follow.
        if (dbUserPortalCheck()) throw new Exception("UserPortal already modified");
        LOG.info("Preparing to alter table local " + schemaName + " using script " +
                dbAterTableAccountScript);
        
       ClassLoader cloader = getClass().getClassLoader();
       InputStream reader = cloader.getResourceAsStream(dbAterTableAccountScript);
       if (reader == null)
           throw new IOException("Alter table script not found: " + dbAterTableAccountScript);
       String sql = FileIOUtils.fileToString(reader);
       LOG.debug(sql);
    
       // Execute the script
       jdbcTemplate.execute(sql);

       LOG.info("Table " + schemaName + " alterated sucessfully");
        
        
    }
	
	public boolean dbUserPortalCheck() throws Exception {
	    // Stays false unless one column meets every condition of the loop test, including when the
	    // database reports no columns at all.
	    boolean passwdOK = false;
       
        Connection conn = null;
        
        try {
             String schemaName = getUserPortalSchemaName();
             LOG.debug("Check if local " + schemaName + " exists...");
             conn = jdbcTemplate.getDataSource().getConnection();
             DatabaseMetaData metaData = conn.getMetaData();
             ResultSet schemas = metaData.getSchemas();
             List<String> schemaList = new ArrayList<String>();
             while (schemas.next()) {
                 String schm = schemas.getString("TABLE_SCHEM");
                 schemaList.add(schm);
             }
             // Test against both upper and lower case because HSQL and Postgresql 
             // appear treat them differently; HSQL upper case, PostgreSql is lowercase
             String schemaNameDown = schemaName.toLowerCase();
             String schemaNameUp = schemaName.toUpperCase();
             
             // The table may be stored as "accounts" or ACCOUNTS, and a CHAR column is reported
             // as CHAR, CHARACTER or bpchar, so the name is matched in any case and the JDBC type
             // is compared.
             ResultSet columns = metaData.getColumns(null, null, null, null);
             // getColumns with all-null filters walks every column of every table in every visible
             // schema.
             while (columns .next()) {
                 String table = columns.getString("TABLE_NAME");
                 String name = columns.getString("COLUMN_NAME");
                 int type = columns.getInt("DATA_TYPE");
                 int size = columns.getInt("COLUMN_SIZE");
                 // Example: a PASSWD column of type CHAR(64) in a table named accounts or
                 // ACCOUNTS, with the user-portal schema listed, sets the flag. CHAR(32) or a
                 // VARCHAR of any size does not, so init then runs the alter script.
                 if (((schemaList.contains(schemaNameUp) || schemaList.contains(schemaNameDown)) && table.equalsIgnoreCase("accounts") && name.equalsIgnoreCase("PASSWD")) && 
                         (type == Types.CHAR) && (size > 32)) {
                     
                     passwdOK = true;
                 }
            }
           
        }
        finally {
            if (conn != null)
                conn.close();
        }
    return passwdOK;
}

	public String getDbCreationScript() {
		return dbCreationScript;
	}

	public void setDbCreationScript(String dbCreationScript) {
		this.dbCreationScript = dbCreationScript;
	}


	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}


	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}



	public TableSchemaConf getTableSchemas() {
		return tableSchemas;
	}



	public void setTableSchemas(TableSchemaConf tableSchemas) {
		this.tableSchemas = tableSchemas;
	}



    public String getDbAterTableAccountScript() {
        return dbAterTableAccountScript;
    }



    public void setDbAterTableAccountScript(String dbAterTableAccountScript) {
        this.dbAterTableAccountScript = dbAterTableAccountScript;
    }


}
