/*
 * Loads key/value settings from a properties file into one shared static table and answers lookups
 * from it. getInstance lazily creates the single holder. loadProperties must run before
 * getProperty, which throws while nothing is loaded or when a key is absent, so callers never
 * receive null.
 */
package org.renvivel.oca.properties;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class OCAProperties {
	private static Logger logger = Logger.getLogger(OCAProperties.class);
	/**
	 * Static, so each load replaces the table seen by every caller; it is null until the first
	 * load.
	 */
	private static Properties props;
	private static OCAProperties ocaProps;
	
	private OCAProperties(){
		
	}
	
	public void loadProperties(String cfFile) throws OCAPropertiesException{
		logger.debug("Loading properties from "+cfFile);
		load(cfFile);
	}
	
	public static synchronized OCAProperties getInstance(){
		if(ocaProps == null)
			ocaProps = new OCAProperties();
		return ocaProps;
	}
	
	private boolean load(String filePath) throws OCAPropertiesException{
		// The table is replaced before the file is opened, so a failed load leaves an empty table
		// instead of the previous values.
		props = new Properties();
		boolean debug = false;
		FileInputStream fileStream = null;
		try {
			fileStream = new FileInputStream(filePath);
			props.load(fileStream);
			return true;
		} catch (IOException ioe) {
			logger.debug("Failed to read properties from "+filePath);
			throw new OCAPropertiesException("Failed to read properties from "+filePath);
		} 
	}
	
	public String getProperty(String name) throws OCAPropertiesException{
		if(props == null){
			logger.debug("Properties not initialized. Trying to get property "+name);
			throw new OCAPropertiesException("Properties not initialized");
		}
		String p = props.getProperty(name); 
		if(p == null){
			logger.debug("Failed to get property "+name);
			throw new OCAPropertiesException("Failed to get property "+name);
		}
		return p;
	}

	
}
