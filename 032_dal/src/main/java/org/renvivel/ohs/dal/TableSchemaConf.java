package org.renvivel.ohs.dal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 *  Uses properties file to configure the table schemas and generator keys.
 *  Reads in the from the property file with the syntax of:
 *  <pre>
 *  TABLE_NAME.SCHEMA=SCHEMA
 *  </pre>
 *
 */
public class TableSchemaConf extends Properties{
	
	private static final long serialVersionUID = 1L;
	
	protected static Logger stdlog_ = Logger.getLogger(TableSchemaConf.class);
	private static TableSchemaConf tableInstance;
	
	
	/**
	 * Constructor
	 * 
	 * @param propertiesFile the properties file to load
	 * @throws IOException 
	 */
	public TableSchemaConf(String propertiesFile) throws IOException{
		super();
		stdlog_.info("Loading property file: " + propertiesFile);
		// The file name is logged before this check, so a null name appears in the log as "null".
		if (propertiesFile == null) {
			throw new IllegalStateException("Properties file is null");
		}
		ClassLoader cloader = this.getClass().getClassLoader();
		// A missing resource gives a null stream, turned into an IOException here.
		InputStream reader = cloader.getResourceAsStream(propertiesFile);
	    if (reader == null) {
		   throw new IOException("File not found: " + propertiesFile);
	    }
		this.load(reader);
		// The most recently constructed instance wins; getInstance returns null until one has been
		// built.
		setInstance(this);
	}
	
	private void setInstance(TableSchemaConf conf) {
		tableInstance = conf;
	}
	
	/**
	 * 
	 * @return a static instance of this object
	 */
	public static TableSchemaConf getInstance(){
		return tableInstance;
	}

	/**
	 * 
	 * @param tablename
	 * @return The schema defined for this table, null if none
	 */
	public String getTableSchema(String tablename){
		// Keys are the table name plus a suffix, e.g. table FOO is looked up as FOO.SCHEMA; the
		// match is case-sensitive.
		return this.getProperty(tablename + ".SCHEMA");
	}
	
	/**
	 * 
	 * @param tablename
	 * @return The hibernate generator class defined for this table, null if none
	 */
	public String getGeneratorClassName(String tablename){
		return this.getProperty(tablename + ".GENERATOR");
	}
	
	/**
	 * 
	 * @param tablename
	 * @return Gets the key id column defined for generating id for this table
	 */
	public String getGeneratorColumnName(String tablename){
		return this.getProperty(tablename + ".ID");
	}

	/**
	 * 
	 * @param tablename
	 * @return Gets the generator key name for this table
	 */
	public String getGeneratorKeyName(String tablename){
		// Unlike the other suffixes this one is lower camel case: FOO.keyName.
		return this.getProperty(tablename + ".keyName");
	}	
}
