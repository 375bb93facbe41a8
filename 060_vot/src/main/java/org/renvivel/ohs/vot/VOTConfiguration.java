/*
 * Names the files and the typed parameters that the configuration loader reads. getImage then
 * turns an icon setting into an icon found through the class loader.
 */
package org.renvivel.ohs.vot;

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
 * The settings VOT reads: vot.properties on the class path, overridden by config/vot.properties
 * in the working directory.
 */
public class VOTConfiguration implements ExpectedConfiguration {

	public String[] getClasspathfiles() {
		return new String[] { "vot.properties" };
	}

	public String[] getFilesystemFiles() {
		return new String[] { "config/vot.properties" };
	}

	/**
	 * A new map is built on each call, so a caller may change it without affecting later calls.
	 * Each key is paired with the parameter class that its value is read as.
	 */
	public Map<String, Class<?>> getExpectedParams() {
		Map<String, Class<?>> expectedParams = new HashMap<String, Class<?>>();
		expectedParams.put("CCSENABLED", BooleanParameter.class);
		expectedParams.put("CCSSERVERNAME", StringParameter.class);
		expectedParams.put("OFFLINEMODE", BooleanParameter.class);
		expectedParams.put("STOREOBHISTORY.ENABLED", BooleanParameter.class);
		expectedParams.put("CACHE.DIRECTORY", StringParameter.class);
		expectedParams.put("INSTRUMENTS.SINGLEIPMODE", BooleanParameter.class);
		expectedParams.put("INSTRUMENTS.DIRECTORY", StringParameter.class);
		// This is the only list-valued setting.
		expectedParams.put("INSTRUMENTS.WITHNOIP", StringListParameter.class);
		// the runs tree's OBs (locked when checked in) and their finding charts
		expectedParams.put("READONLY", BooleanParameter.class);
		expectedParams.put("MAX_FCHARTS", IntParameter.class);
		// the save and print buttons of the report dialogs
		expectedParams.put("save.icon", StringParameter.class);
		expectedParams.put("print.icon", StringParameter.class);
		return expectedParams;
	}

	public Icon getImage(String imageName) {
		// imageName is a setting key such as "save.icon", not a file. The string value of that
		// setting is the resource path handed to the class loader lookup.
		return ImageUtils.getImageIconFromClassLoader(Configuration.getStringParam(imageName).getValue());
	}
}
