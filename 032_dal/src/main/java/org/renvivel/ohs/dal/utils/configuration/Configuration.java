package org.renvivel.ohs.dal.utils.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.Icon;

import org.apache.log4j.Logger;

/**
 * Configuration is a store of typed configuration key/value pairs. It
 * must be initialised before use.
 * 
 * The configured values are available via the get-Methods.
 * 
 * 
 */
public class Configuration {

	/**
	 * Configuration logger.
	 */
	private static Logger LOG = Logger.getLogger(Configuration.class);

	/**
	 * Key/ParameterValues where the parameters are kept in.
	 */
	private static Map<String, Parameter> parameters = new HashMap<String, Parameter>();

	/**
	 * The expected parameter keys and the type of their values.
	 */
	private static Map<String, Class<?>> expectedParameters = new HashMap<String, Class<?>>();

	/**
	 * The configuration description given at initialization.
	 */
	private static ExpectedConfiguration expectedConfiguration;

	/**
	 * Not instantiable; all access is static.
	 * 
	 */
	private Configuration() {
	}

	/**
	 * Initialize application: Read configuration-files and use it.
	 * 
	 * <p>
	 * The initialization may called multiple times. If so, each initialization
	 * is accumalted/added upon the existing parameters. So multiple calls of
	 * <b>init</b> are allowed.
	 * 
	 * @param expected
	 *            the files and parameters expected in the configuration
	 * @return Returns resulting info messages (Error, Warning).
	 */
	public static String init(final ExpectedConfiguration expected) {
		expectedConfiguration = expected;
		String res = init(expected.getFilesystemFiles(), expected.getClasspathfiles(), expected.getExpectedParams());
		return res;
	}

	/**
	 * If no one file exists a log comment is done.
	 * <p>
	 * Additional the expected parameters are set to the member
	 * <i>expectedParameters</i>
	 * 
	 * @param fsFiles
	 * @param classpathFiles
	 * @param expectedParams
	 * @return Returns resulting info messages (Exception, Error, Warning).
	 *         Exceptions are: FileNotFoundException, IOException
	 */
	private static String init(final String[] fsFiles, final String[] classpathFiles, final Map<String, Class<?>> expectedParams) {
		// Replaces the expected key map on every call, while loaded values in parameters
		// accumulate across calls.
		expectedParameters = expectedParams;
		StringWriter writer = new StringWriter();
		List<InputStream> files = new ArrayList<InputStream>();
		LOG.debug("Reading configuration files");

		// Classpath streams are added before filesystem streams, so in the merged Properties a
		// filesystem file overrides a classpath file with the same key.
		loadClasspathFiles(classpathFiles, writer, files);

		loadFilesystemFiles(fsFiles, writer, files);

		String res = writer.toString();

		// With no file found the parameters stay unchanged and only the not-found messages are
		// returned.
		if (files.size() != 0) {
			res = init(files, expectedParams);
		} else {
			LOG.warn("None of the expected files is found: " + res);
		}
		return res;
	}

	/**
	 * A missing file is reported in the writer and skipped; the remaining files are still read.
	 */
	private static void loadFilesystemFiles(final String[] fsFiles, StringWriter writer, List<InputStream> files) {
		for (int j = 0; j < fsFiles.length; j++) {
			File file = new File(fsFiles[j]);
			LOG.debug("Read " + file.getAbsolutePath());
			try {
				if (!file.exists()) {
					String msg = " file: " + file.getAbsolutePath() + " not in file system.";
					LOG.info(msg);
					writer.append(msg);
				} else {
					files.add(new FileInputStream(file));
				}
			} catch (FileNotFoundException e) {
				writer.append(e.getMessage());
			}
		}
	}

	private static void loadClasspathFiles(final String[] classpathFiles, StringWriter writer, List<InputStream> files) {
		for (int j = 0; j < classpathFiles.length; j++) {
			String fileName = classpathFiles[j];
			LOG.debug("Read " + fileName);
			ClassLoader cloader = Configuration.class.getClassLoader();

			// A null stream means the resource is absent; it is reported and skipped.
			InputStream stream = cloader.getResourceAsStream(fileName);
			if (stream == null) {
				String msg = " file: " + fileName + " not in the classpath.";
				LOG.info(msg);
				writer.append(msg);
			} else {
				String msg = " file: " + fileName + " in classpath.";
				LOG.info(msg);
				files.add(stream);
			}
		}

	}

	/**
	 * The properties-files are read from the files and the properties are
	 * extracted. The expected parameter are filtered from the
	 * to-be-extraced-properties.
	 * 
	 * @param propertyFiles
	 *            The property-files to be extraced.
	 * @param expectedParams
	 *            The expected parameter keys and the type of their values.
	 * @return Returns resulting info messages (Error, Warning).
	 */
	private static String init(final List<InputStream> propertyFiles, final Map<String, Class<?>> expectedParams) {
		try {
			// Guarded by the caller, but still rejected here because loading nothing would flag
			// every key as missing.
			if (propertyFiles == null || propertyFiles.size() == 0) {
				throw new IllegalArgumentException("Parameter 'propertyFiles' is null or empty");
			}
			Properties properties = loadPropertyFiles(propertyFiles);
			StringWriter writer = new StringWriter();

			Set<String> expectedParamKeys = expectedParams.keySet();
			for (String key : expectedParamKeys) {
				Class<?> clazz = expectedParams.get(key);
				// Only logs when this key is reached and does not change what is loaded.
				if (key.equals("ENGINEERINGMODE.CLONING")) {
					LOG.info("STOP STOP");
				}

				String value = properties.getProperty(key);
				// A key absent from these files keeps a value loaded by an earlier init or
				// setParam, so a later init cannot unset it.
				if (value == null) {
					if (parameters.containsKey(key)) {
						LOG.info("The file doesn't containt the key: " + key
								+ " anyway the parameter already loaded in application.");
						continue;
					}
					String msg = "Parameter " + key + " not found in configuration files";
					LOG.warn(msg);
					writer.append(msg + "\n");
				} else {
					LOG.debug("Loading Parameter '" + key + "' as value:" + value);
					try {
						// A bad value is reported and the key is skipped, so one wrong entry does
						// not stop the other keys from loading.
						Parameter param = Parameter.create(key, value, clazz);
						parameters.put(key, param);
					} catch (IllegalArgumentException e) {
						LOG.error("Error loading param: ", e);
						writer.append(e.getMessage() + "\n");
					}
				}
			}
			return writer.toString();
		} catch (FileNotFoundException e) {
			return e.toString();
		} catch (IOException e) {
			return e.toString();
		}
	}

	/**
	 * Load the property-files.
	 * 
	 * @param propertyFiles
	 * @return Returns the resulting properties.
	 * @throws IOException
	 */
	private static Properties loadPropertyFiles(final List<InputStream> propertyFiles) throws IOException {
		Properties properties = new Properties();
		for (InputStream inputStream : propertyFiles) {
			properties.load(inputStream);
		}
		return properties;
	}

	/**
	 * Return the parm and endure that it exists and is expected for the
	 * parameters.
	 * 
	 * @param key
	 * @return the parm and endure that it exists and is expected for the
	 *         parameters.
	 */
	private static Parameter getParam(final String key) {
		Class<?> cl = expectedParameters.get(key);
		if (cl == null) {
			throw new IllegalStateException("Parameter '" + key + "' not expected in configuration.");
		}
		Parameter p = getOptionalParam(key);
		if (p == null) {
			throw new IllegalStateException("Parameter '" + key + "' not found in configuration.");
		}
		return p;
	}

	/**
	 * Return the param if loaded.
	 * 
	 * @param key
	 * @return the param, or null if it is not loaded.
	 */
	private static Parameter getOptionalParam(final String key) {
		if (parameters == null) {
			throw new IllegalStateException("Configuration not initialized. ");
		}
		if (parameters.size() == 0) {
			throw new IllegalStateException("Configuration not initialized. ");
		}
		Parameter p = parameters.get(key);
		return p;
	}

	/**
	 * Return the String-param.
	 * 
	 * @param key
	 * @return the String-param.
	 */
	public static StringParameter getStringParam(final String key) {
		Parameter param = getParam(key);
		if (param instanceof StringParameter) {
			return (StringParameter) parameters.get(key);
		}
		throw new IllegalStateException("Parameter '" + key + "' is not a String.");
	}

	/**
	 * Return the String-param.
	 * 
	 * @param key
	 * @return Returns the String-param.
	 */
	public static StringParameter getStringParam(final String key, final String defaultValue) {
		Parameter param = getOptionalParam(key);
		if (param == null) {
			LOG.warn("param " + key + " not initialized. Use default " + defaultValue);
			return new StringParameter(key, defaultValue);
		}
		if (param instanceof StringParameter) {
			return (StringParameter) parameters.get(key);
		}
		throw new IllegalStateException("Parameter '" + key + "' is not a String.");
	}

	/**
	 * This add a parameter as a runtime value to the configuration.
	 * 
	 * @param param
	 */
	public static void setParam(final Parameter param) {
		LOG.debug("added runtime configuration key " + param);
		parameters.put(param.getParamKey(), param);
	}


	/**
	 * Return the Char-param.
	 * 
	 * @param key
	 * @return Returns the Char-param.
	 */
	public static CharParameter getCharParam(final String key) {
		Parameter param = getParam(key);
		if (param instanceof CharParameter) {
			return (CharParameter) parameters.get(key);
		}
		throw new IllegalStateException("Parameter '" + key + "' is not a Char.");
	}

	/**
	 * Return the Char-param.
	 * 
	 * @param key
	 * @return Returns the Char-param.
	 */
	public static CharParameter getCharParam(final String key, final String defaultValue) {
		Parameter param = getOptionalParam(key);
		if (param == null) {
			LOG.warn("param " + key + " not initialized. Use default " + defaultValue);
			return new CharParameter(key, defaultValue);
		}
		if (!(param instanceof CharParameter)) {
			throw new IllegalStateException("Parameter  is not a Char: " + param);
		}
		return (CharParameter) param;
	}

	/**
	 * Return the Integer-param.
	 * 
	 * @param key
	 * @return Returns the Integer-param.
	 */
	public static IntParameter getIntParam(final String key) {
		Parameter param = getParam(key);
		if (param instanceof IntParameter) {
			return (IntParameter) parameters.get(key);
		}
		throw new IllegalStateException("Parameter '" + key + "' is not a Integer.");
	}

	/**
	 * Return the Integer-param.
	 * <p>
	 * If the key not exists the defaultValue will be returned.
	 * 
	 * @param key
	 * @param defaultValue
	 *            Returned when the key not exists
	 * @return Returns the Integer-param.
	 */
	public static IntParameter getIntParam(final String key, final int defaultValue) {
		Parameter param = getOptionalParam(key);
		if (param == null) {
			LOG.warn("param " + key + " not initialized. Use default " + defaultValue);
			return new IntParameter(key, Integer.valueOf(defaultValue));
		}
		if (!(param instanceof IntParameter)) {
			throw new IllegalStateException("Parameter  is not a Integer: " + param);
		}
		return (IntParameter) param;
	}

	/**
	 * Return the Boolean-param.
	 * 
	 * @param key
	 * @return Returns the Boolean-param.
	 */
	public static BooleanParameter getBooleanParam(final String key, final boolean defaultValue) {
		Parameter param = getOptionalParam(key);
		if (param == null) {
			LOG.warn("param " + key + " not initialized. Use default " + defaultValue);
			return new BooleanParameter(key, Boolean.valueOf(defaultValue));
		}
		if (!(param instanceof BooleanParameter)) {
			throw new IllegalStateException("Parameter  is not a Boolean: " + param);
		}
		return (BooleanParameter) param;
	}

	/**
	 * Return the Boolean-param.
	 * 
	 * @param key
	 * @return Returns the Boolean-param.
	 */
	public static BooleanParameter getBooleanParam(final String key) {
		Parameter param = getParam(key);
		if (param instanceof BooleanParameter) {
			return (BooleanParameter) parameters.get(key);
		}
		throw new IllegalStateException("Parameter '" + key + "' is not a Boolean.");
	}

	

	/**
	 * Return the StringList-param.
	 * 
	 * @param key
	 * @return Returns the StringList-param..
	 */
	public static StringListParameter getStringListParam(final String key) {
		Parameter param = getParam(key);
		if (param instanceof StringListParameter) {
			return (StringListParameter) parameters.get(key);
		}
		throw new IllegalStateException("Parameter '" + key + "' is not a String List.");
	}

	/**
	 * @param key
	 * @return Returns true if the key is loaded else false.
	 */
	public static boolean exists(final String key) {
		return parameters.containsKey(key);
	}

	/**
	 * Throws NullPointerException if init(ExpectedConfiguration) was never called.
	 */
	public static Icon getImage(final String imageName) {
		return expectedConfiguration.getImage(imageName);
	}
}
