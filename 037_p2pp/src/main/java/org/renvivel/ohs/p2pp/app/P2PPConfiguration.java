/*
 * The configuration loader takes the two file lists and the map of expected keys, each key paired
 * with the parameter class that parses its value. getImage reads the string value of a key and
 * loads the icon found at that path through the class loader.
 */
package org.renvivel.ohs.p2pp.app;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import org.renvivel.ohs.core.gui.utilities.ImageUtils;
import org.renvivel.ohs.dal.utils.configuration.BooleanParameter;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.dal.utils.configuration.ExpectedConfiguration;
import org.renvivel.ohs.dal.utils.configuration.IntParameter;
import org.renvivel.ohs.dal.utils.configuration.StringListParameter;
import org.renvivel.ohs.dal.utils.configuration.StringParameter;

/**
 * The settings P2PP reads: p2pp.properties on the class path, overridden by config/p2pp.properties
 * in the working directory.
 */
public class P2PPConfiguration implements ExpectedConfiguration {

	public String[] getClasspathfiles() {
		return new String[] { "p2pp.properties" };
	}

	public String[] getFilesystemFiles() {
		return new String[] { "config/p2pp.properties" };
	}

	/**
	 * A new map on every call. Keys must match the property names exactly, and the paired class
	 * decides whether a value is read as a boolean, an int, a string or a list of strings.
	 */
	public Map<String, Class<?>> getExpectedParams() {
		Map<String, Class<?>> expectedParams = new HashMap<String, Class<?>>();
		expectedParams.put("REMEMBERME", BooleanParameter.class);
		expectedParams.put("OFFLINEMODE", BooleanParameter.class);
		expectedParams.put("READONLY", BooleanParameter.class);
		expectedParams.put("STOREOBHISTORY.ENABLED", BooleanParameter.class);
		expectedParams.put("INSTRUMENTS.SINGLEIPMODE", BooleanParameter.class);
		expectedParams.put("INSTRUMENTS.DIRECTORY", StringParameter.class);
		expectedParams.put("INSTRUMENTS.WITHNOIP", StringListParameter.class);
		expectedParams.put("MAX_FCHARTS", IntParameter.class);
		expectedParams.put("MAX_FCHARTS_SIZE", IntParameter.class);
		expectedParams.put("CACHE.DIRECTORY", StringParameter.class);
		// the save and print buttons of the report dialogs
		expectedParams.put("save.icon", StringParameter.class);
		expectedParams.put("print.icon", StringParameter.class);
		// where Submit Run's mail goes
		expectedParams.put("SUBMIT.TO_ADDRESS", StringParameter.class);
		return expectedParams;
	}

	/**
	 * imageName is a key, such as save.icon or print.icon, not a path; that key's value is the
	 * path given to the class loader.
	 */
	public Icon getImage(String imageName) {
		return ImageUtils.getImageIconFromClassLoader(Configuration.getStringParam(imageName).getValue());
	}
}
