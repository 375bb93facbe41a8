/*
 * Tells Configuration.init which property files to read from the classpath and the file system,
 * each expected key with its value type, and how to load icons by name.
 */
package org.renvivel.ohs.dal.utils.configuration;

import java.util.Map;

import javax.swing.Icon;

/**
 * 
 * Used by {@link Configuration#init(ExpectedConfiguration)}for configuring the application.
 * 
 */
public interface ExpectedConfiguration {

	String[] getClasspathfiles();

	String[] getFilesystemFiles();
 
	Map<String, Class<?>> getExpectedParams();

	 
	Icon getImage(String imageName);
}
