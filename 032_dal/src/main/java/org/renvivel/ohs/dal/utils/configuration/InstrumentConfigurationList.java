/*
 * Loads and caches per-instrument settings read from each instrument's PAF configuration file, and
 * answers queries about them. The static query methods at the end call syncInstrumentInfo first,
 * so an instrument is loaded only on its first request. Loading parses keywords with the protected
 * helper methods and passes the results through the setters into one InstrumentConfig per
 * instrument name, held in instrConfMap. getInstrConf creates that entry on demand, so setters and
 * getters work on a record with default values before any file is read. During loading the unit
 * factor must be stored before the wavelength map, because the map's values are multiplied by it.
 */
package org.renvivel.ohs.dal.utils.configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;

public class InstrumentConfigurationList {

	/**
	 * Single shared instance, created on the first getInstance call; every static query method
	 * goes through it.
	 */
	private static InstrumentConfigurationList instrumentConfObj = null;

	/**
	 * Overall laser sensitivity of an instrument, taken from the first comma-separated part of
	 * LAS.SENSITIV; codes are matched case-insensitively through codeMap.
	 */
	public static enum InstrumentSensitivity {

		ALL_SENSITIVE("all"), 
		NONE_SENSITIVE("none"), 
		SOME_SENSITIVE("some");

		String code;

		InstrumentSensitivity(String code) {
			this.code = code;
		}

		/**
		 * Filled once in the static block from values(), mapping each lower-case code to its
		 * constant, e.g. "some" to SOME_SENSITIVE.
		 */
		private static Map<String, InstrumentSensitivity> codeMap = new HashMap<String, InstrumentSensitivity>();
		static {
			for (InstrumentSensitivity sensitivity : InstrumentSensitivity.values())
				codeMap.put(sensitivity.code, sensitivity);
		}

		public String getCode() {
			return code;
		}

		/**
		 * Lower-cases the input before the lookup, so "SOME" gives SOME_SENSITIVE; null gives
		 * null, while any unknown text, including an empty string, falls back to ALL_SENSITIVE.
		 */
		public static InstrumentSensitivity fromCode(String code) {
			if (code == null) {
				return null;
			}
			InstrumentSensitivity mode = codeMap.get(code.toLowerCase());
			if (mode == null) {
				mode = InstrumentSensitivity.ALL_SENSITIVE; // default if code
															// is not found
			}
			return mode;
		}
	}

	/**
	 * Static record of each instrument name that syncInstrumentInfo has been asked to load; the
	 * name is added before loading is tried, so a failed load is not repeated on later requests.
	 */
	private static ArrayList<String> instrList = new ArrayList<String>();

	public static String ANY_PARAM_VALUE = "ANY_VALUE";

	private InstrumentConfigurationList() {
	}

	Logger LOG = Logger.getLogger(InstrumentConfigurationList.class);

	/**
	 * Keyword names looked up in the instrument PAF file by syncInstrumentInfo and the parsing
	 * helpers.
	 */
	public static final String TPL_NAME = "TPL.NAME";
	public static final String TPL_WAVE = "TPL.WAVE";
	public static final String TPL_DEFAULT = "TPL.DEFAULT";
	public static final String TPL_WAVE_UNIT = "TPL.WAVE.UNIT";
	/**
	 * Wavelength value that setWavelengthValueMap skips instead of parsing as a number.
	 */
	public static final String WAVELENGTH_VALUE_DEF = "WAVELENGTH";
	public static final String FOV = "INS.FOV";
	public static final String LAS_PARAM = "LAS.PARAM";
	public static final String LAS_PARAM_VALUE = "LAS.VALUE";
	public static final String LAS_SENSITIV = "LAS.SENSITIV";
	/**
	 * Values of TPL.WAVE.UNIT recognised by setUnitConversionFactor: micron maps to factor 1000,
	 * nanometer to 1.
	 */
	static final String UNIT_MICRON = "micron";
	static final String UNIT_NANO = "nanometer";

	/**
	 * Per-instrument settings keyed by instrument name, filled on demand by getInstrConf.
	 */
	Map<String, InstrumentConfig> instrConfMap = new HashMap<String, InstrumentConfig>();

	public static InstrumentConfigurationList getInstance() {
		if (instrumentConfObj == null) {
			instrumentConfObj = new InstrumentConfigurationList();
		}
		return instrumentConfObj;
	}

	/**
	 * Chooses the multiplier applied to wavelength values: "micron" gives 1000 and "nanometer"
	 * gives 1. Any other text, including null, logs a warning and keeps 1. The match is exact and
	 * case-sensitive, so "Micron" takes the warning path.
	 */
	public void setUnitConversionFactor(String instr, String unit) {
		Integer unitConversion = 1; // default same unit

		if (UNIT_MICRON.equals(unit))
			unitConversion = 1000;
		else if (UNIT_NANO.equals(unit))
			unitConversion = 1;
		else {
			LOG.warn(instr + ".default.cf: invalid unit '" + unit + "'for TPL.WAVE.UNIT. No seeing normalization will be applied.");
		}

		InstrumentConfig instrumentConf = getInstrConf(instr);
		instrumentConf.setUnitConversionFactor(unitConversion);
	}

	/**
	 * Only "N", in either case, means not sensitive; every other value, including an empty string,
	 * counts as sensitive.
	 */
	private boolean getIsSensitiveFromCode(String value) {
		return !"N".equalsIgnoreCase(value);
	}

	/**
	 * instument key PARAMETER: Field of view - a double.
	 */
	public void setFOV(String instr, String fov) {
		InstrumentConfig instrumentConf = getInstrConf(instr);
		Double dfov = 0.0;
		// Unparsable text, or null (whose parse throws), leaves the field of view at 0.0, e.g.
		// "abc" stores 0.0 while "2.5" stores 2.5.
		try {
			dfov = Double.parseDouble(fov);
		} catch (Exception e) {
			// Keep the default.
		}
		instrumentConf.setFOV(dfov);
	}

	public void setLaserSensitivityParams(String instr, List<String> laserParams) {
		// Stores the list parsed from LAS.PARAM; InstrumentConfig keeps this same list object.
		InstrumentConfig instrumentConf = getInstrConf(instr);

		instrumentConf.setLaserParams(laserParams);
	}

	/**
	 * instument key PARAMETER: LAS.SENSITIV - a string. It needs manipulation
	 * i.e. to split into 2: comma separated global and individual
	 */
	public void setInstrumentLaserSensitivity(String instr, String sens) {
		// Both parts default to empty, so a null value, or one without exactly two comma-separated
		// parts, gives ALL_SENSITIVE and sensitive by default. For example "some, N" gives
		// SOME_SENSITIVE and not sensitive by default, while "none" on its own has one part and so
		// also gives ALL_SENSITIVE.
		String globalSens = "", defaultSens = "";
		if (sens != null) {
			String[] values = sens.split(",");
			if (values.length == 2) {
				globalSens = values[0].trim();
				defaultSens = values[1].trim();
			}
		}

		InstrumentConfig instrumentConf = getInstrConf(instr);
		InstrumentSensitivity sensitivity = InstrumentSensitivity.fromCode(globalSens);
		instrumentConf.setLaserSensitivity(sensitivity);
		instrumentConf.setLaserSensitiveByDefault(getIsSensitiveFromCode(defaultSens));
	}

	/**
	 * instument key PARAMETER: LAS.VALUE - a string. It needs manipulation
	 * i.e. a map from INS.CONF to its sensitivity
	 */
	public void setInstrumentSetupLaserSensitivity(String instr, Map<String, Boolean> insSetupSensitivity) {
		// The map comes from getNameBooleanMap: setup name to true unless its code was N.
		InstrumentConfig instrumentConf = getInstrConf(instr);
		instrumentConf.setInstSetupSensitivity(insSetupSensitivity);
	}

	/**
	 * Returns the stored factor; for an instrument that was never configured this is the
	 * InstrumentConfig default of 0, not 1.
	 */
	public Integer getUnitConversionFactor(String instr) {
		InstrumentConfig instrumentConf = getInstrConf(instr);
		return instrumentConf.getUnitConversionFactor();
	}

	/**
	 * Only the wavelength map is passed; InstrumentConfig scales it with the factor already
	 * stored, so setUnitConversionFactor has to run first.
	 */
	public void setWavelengthValueAndConversionFactor(String instr, HashMap<String, String> waveValueMap) {

		InstrumentConfig instrumentConf = getInstrConf(instr);
		instrumentConf.setWavelengthValueMap(waveValueMap);
	}

	/**
	 * Logs each template default at debug level when the map is non-empty, then stores the map,
	 * replacing any earlier one.
	 */
	public void setTplDefaultValue(String instr, HashMap<String, String> defValueMap) {

		InstrumentConfig instrumentConf = getInstrConf(instr);

		if (defValueMap != null && defValueMap.size() > 0) {
			LOG.debug("Instrument " + instr + " tpl default map:");
			Set<String> tplNameSet = defValueMap.keySet();
			for (String tplName : tplNameSet) {
				LOG.debug("Template " + tplName + " value:" + defValueMap.get(tplName));
			}
		}

		instrumentConf.setTplDefaultMap(defValueMap);
	}

	public Map<String, String> getWavelengthValueMap(String instrument) {
		InstrumentConfig instrumentConf = getInstrConf(instrument);
		return instrumentConf.getWavelengthValueMap();
	}

	public Map<String, List<String>> getTemplateParamMap(String instrument) {
		InstrumentConfig instrumentConf = getInstrConf(instrument);
		return instrumentConf.getTemplateParamMap();
	}

	/**
	 * Returns the filter chosen when the wavelength map was set, or FilterLambda.undefined if no
	 * map was set or no entry was chosen.
	 */
	public FilterLambda getBluestFilter(String instrument) {
		InstrumentConfig instrumentConf = getInstrConf(instrument);
		return instrumentConf.getBluestFilter();
	}

	/**
	 * An instrument with no loaded configuration yields 0.0, the InstrumentConfig default.
	 */
	public Double getInstFOV(String instrument) {
		InstrumentConfig instrumentConf = getInstrConf(instrument);
		if (instrumentConf == null) {
			return 0.0;
		}
		return instrumentConf.getFOV();
	}

	/**
	 * An instrument with no loaded configuration yields ALL_SENSITIVE, the InstrumentConfig
	 * default.
	 */
	public InstrumentSensitivity getInstrumentSensitivity(String instrument) {
		InstrumentConfig instrumentConf = getInstrConf(instrument);
		if (instrumentConf == null) {
			return InstrumentSensitivity.ALL_SENSITIVE;
		}
		return instrumentConf.getLaserSensitivity();
	}

	/**
	 * Yields true, the InstrumentConfig default, when nothing was loaded for the instrument.
	 */
	public boolean getDefaultInstrumentSensitivity(String instrument) {
		InstrumentConfig instrumentConf = getInstrConf(instrument);
		if (instrumentConf == null) {
			return true;
		}
		return instrumentConf.isLaserSensitiveByDefault();
	}

	/**
	 * Returns the setup-name-to-sensitivity map; it is empty when nothing was loaded, since a
	 * default InstrumentConfig starts with an empty map.
	 */
	public Map<String, Boolean> getInstrumentSetupSensitivity(String instrument) {
		InstrumentConfig instrumentConf = getInstrConf(instrument);
		if (instrumentConf == null) {
			new HashMap<String, Boolean>();
		}
		return instrumentConf.getInstSetupSensitivity();
	}

	/**
	 * Yields an empty list when nothing was loaded for the instrument.
	 */
	public List<String> getInstrumentLaserParams(String instrument) {
		InstrumentConfig instrumentConf = getInstrConf(instrument);
		if (instrumentConf == null) {
			return new ArrayList<String>();
		}
		return instrumentConf.getLaserParams();
	}

	/**
	 * Holds one instrument's parsed settings. Each field starts at a default (unit factor 0, field
	 * of view 0.0, ALL_SENSITIVE, sensitive by default, empty maps and list) until an outer setter
	 * replaces it, and the setters keep the collections they are given.
	 */
	public class InstrumentConfig {
		protected Integer unitConversionFactor = 0;
		protected HashMap<String, List<String>> templateParamMap = new HashMap<String, List<String>>();
		protected HashMap<String, String> wavelengthValueMap = new HashMap<String, String>();
		protected HashMap<String, String> tplDefaultValueMap = new HashMap<String, String>(); // map
																								// of
																								// values
		private FilterLambda filterValue = FilterLambda.undefined;
		private Double fov = 0.0;
		private boolean laserSensitiveByDefault = true;
		private InstrumentSensitivity laserSensitivity = InstrumentSensitivity.ALL_SENSITIVE;
		private List<String> laserParams = new ArrayList<String>();
		private Map<String, Boolean> instSetupSensitivity = new HashMap<String, Boolean>();

		public void setTemplateParamMap(HashMap<String, List<String>> templateParamMap) {
			this.templateParamMap = templateParamMap;
		}

		public void setLaserSensitiveByDefault(boolean defaultLaserSensitive) {
			this.laserSensitiveByDefault = defaultLaserSensitive;
		}
		
		public void setInstSetupSensitivity(Map<String, Boolean> instSetupSensitivity) {
			this.instSetupSensitivity = instSetupSensitivity;
		}

		public Map<String, Boolean> getInstSetupSensitivity() {
			return this.instSetupSensitivity;
		}

		public void setLaserParams(List<String> laserParams) {
			this.laserParams = laserParams;
		}

		public List<String> getLaserParams() {
			return this.laserParams;
		}

		public boolean isLaserSensitiveByDefault() {
			return this.laserSensitiveByDefault;
		}

		public void setLaserSensitivity(InstrumentSensitivity sensitivity) {
			this.laserSensitivity = sensitivity;
		}

		public InstrumentSensitivity getLaserSensitivity() {
			return this.laserSensitivity;
		}

		public void setFOV(Double fov) {
			this.fov = fov;
		}

		public HashMap<String, List<String>> getTemplateParamMap() {
			return templateParamMap;
		}

		public HashMap<String, String> getWavelengthValueMap() {
			return wavelengthValueMap;
		}

		public void setUnitConversionFactor(Integer unitConversion) {
			unitConversionFactor = unitConversion;
		}

		public Integer getUnitConversionFactor() {
			return this.unitConversionFactor;
		}

		public FilterLambda getBluestFilter() {
			return this.filterValue;
		}

		public Double getFOV() {
			return this.fov;
		}

		/**
		 * Stores the map, then scans its entries to choose the bluest filter, so the unit factor
		 * must already be set.
		 */
		public void setWavelengthValueMap(HashMap<String, String> waveValueMap) {
			this.wavelengthValueMap = waveValueMap;

			Collection<String> waveNameList = waveValueMap.keySet();
			// Starts from zeroValue and replaces the candidate whenever the candidate compares
			// greater than the new filter.
			filterValue = FilterLambda.zeroValue;
			for (String waveName : waveNameList) {
				String waveValue = waveValueMap.get(waveName);
				if (!waveValue.equals(WAVELENGTH_VALUE_DEF)) {
					// Each value other than WAVELENGTH is parsed as a double, multiplied by the
					// unit factor and truncated to int, e.g. "1.25" with factor 1000 gives 1250. A
					// non-numeric value throws NumberFormatException out of this call.
					Double currentFilterValue = Double.valueOf(waveValue) * unitConversionFactor;
					FilterLambda currentFilter = new FilterLambda(waveName, currentFilterValue.intValue());
					if (filterValue.compareTo(currentFilter) > 0) {
						filterValue = currentFilter;
					}
				}
			}
			// If no entry replaced the starting value, the result becomes undefined rather than
			// staying zeroValue.
			if (filterValue.equals(FilterLambda.zeroValue)) {
				filterValue = FilterLambda.undefined;
			}
		}

		public void setTplDefaultMap(HashMap<String, String> tplDefaultValue) {
			tplDefaultValueMap = tplDefaultValue;
		}

		public Map<String, String> getTplDefaultValueMap() {
			return this.tplDefaultValueMap;
		}

	}

	/**
	 * Stores the template-name-to-parameter map from getKeywordValueList, replacing any earlier
	 * one.
	 */
	public void addTemplateParam(String instr, HashMap<String, List<String>> templateParamMap) {
		InstrumentConfig instrumentConf = getInstrConf(instr);
		instrumentConf.setTemplateParamMap(templateParamMap);
	}

	/**
	 * A lookup that also inserts: the first request for a name creates and stores a default
	 * InstrumentConfig, so callers always get an entry and later setters update that same object.
	 */
	private InstrumentConfig getInstrConf(String instr) {
		InstrumentConfig instrumentConf = instrConfMap.get(instr);
		if (instrumentConf == null) {
			instrumentConf = new InstrumentConfig();
			instrConfMap.put(instr, instrumentConf);
		}
		return instrumentConf;
	}

	/**
	 * Loads the named instrument's configuration once and returns any error text. The result is
	 * empty when there is no error or the name was already requested. The PAF file comes from the
	 * instrument found in InstrumentList; if the list or the instrument is missing, nothing is
	 * stored and the instrument keeps its defaults.
	 */
	public String syncInstrumentInfo(String instr) {

		if (instrList.contains(instr)) {
			LOG.debug("Instrument " + instr + " configuration loading request: already initialized.");
			return "";
		}

		LOG.debug("Instrument " + instr + " configuration loading request.");
		// Recorded before loading, so a later call returns at once even when this attempt fails.
		instrList.add(instr);
		InstrumentList instrumentList = InstrumentList.getInstance();
		if (instrumentList == null) {
			LOG.warn("Instrument structure not initialize");
			return "";
		}
		StringBuffer errorMsg = new StringBuffer();
		Instrument instrument = instrumentList.getInstrument(instr);

		if (instrument != null) {
			PafFile pafFile = geInstrumentConfigurationPafFile(errorMsg, instrument);
			if (pafFile != null) {
				// set template parameter
				addTemplateParam(instr, getKeywordValueList(pafFile, TPL_NAME));
				String unitConf = pafFile.getValueForKeyword(InstrumentConfigurationList.TPL_WAVE_UNIT);

				// Must come before the wavelength map, whose values are multiplied by this factor.
				setUnitConversionFactor(instr, unitConf);
				setWavelengthValueAndConversionFactor(instr, getNameValueList(pafFile, InstrumentConfigurationList.TPL_WAVE));
				setTplDefaultValue(instr, getNameValueList(pafFile, InstrumentConfigurationList.TPL_DEFAULT));
				setFOV(instr, pafFile.getValueForKeyword(InstrumentConfigurationList.FOV));

				// Sensitivity keywords: LAS.VALUE gives per-setup flags, LAS.SENSITIV gives the
				// overall and default sensitivity, and LAS.PARAM gives the parameter list.
				setInstrumentSetupLaserSensitivity(instr, getNameBooleanMap(pafFile, LAS_PARAM_VALUE));
				setInstrumentLaserSensitivity(instr, pafFile.getValueForKeyword(LAS_SENSITIV));
				setLaserSensitivityParams(instr, getValueList(pafFile, LAS_PARAM));
			}
		}

		// Only a missing configuration file adds text here; the parsing helpers announce format
		// problems through ErrorMessages instead.
		if (errorMsg.length() > 0) {

			LOG.warn(errorMsg.toString());
		}

		return errorMsg.toString();
	}

	/**
	 * Returns the instrument's PAF configuration; when there is none, it appends a message naming
	 * the instrument and its version to errorMsg.
	 */
	private PafFile geInstrumentConfigurationPafFile(StringBuffer errorMsg, Instrument instrument) {
		PafFile pafFile = null;
		if (instrument != null) {
			pafFile = instrument.getInstrumentCfg();
			if (pafFile == null) {
				errorMsg.append("\nInstrument:").append(instrument.getInstrumentName()).append(" IP: ").append(instrument.getVersion())
						.append(": filter configuration file not found.");
			}
		}

		return pafFile;
	}

	/*****************************************************************************************************************
	 * Read a PAF file and parse keywords in the form KEY = NAME,VALUE onto a
	 * Hashmap of name and value pairs
	 ****************************************************************************************************************/
	protected HashMap<String, String> getNameValueList(PafFile instrumentCfg, String keyName) {
		// Each entry must split into exactly two parts, e.g. "J,1.25" stores J mapped to 1.25;
		// other entries are announced through ErrorMessages and skipped. A repeated name keeps the
		// last value read.
		HashMap<String, String> filterNameValue = new HashMap<String, String>();
		List<PafData> keyList = instrumentCfg.getPafData(keyName);
		for (PafData pafData : keyList) {
			String value = pafData.getValue();
			String[] tplParam = TextUtils.stringToStringArray(value, ",", true);
			if (tplParam.length != 2) {
				ErrorMessages.announceError(null, "Keyword " + pafData.getIdentifier() + " is not formatted properly.\n" + " Value '"
						+ value + "' skipped. " + "\nFile " + instrumentCfg.getShortFilename() + " line " + pafData.getLineNumber());
				continue;
			} else {
				filterNameValue.put(tplParam[0], tplParam[1]);
			}
		}

		return filterNameValue;
	}

	/*****************************************************************************************************************
	 * Read a PAF file and parse keywords in the form KEY = NAME,VALUE onto a
	 * Hashmap of name and boolean sensitivity pairs
	 ****************************************************************************************************************/
	protected HashMap<String, Boolean> getNameBooleanMap(PafFile instrumentCfg, String keyName) {
		// Splits on commas and trims, storing false only when the code is N, e.g. "CONF1, N" gives
		// CONF1 mapped to false and "CONF2, Y" gives true. String.split drops trailing empty
		// parts, so "CONF1," has one part and is skipped.
		HashMap<String, Boolean> map = new HashMap<String, Boolean>();
		List<PafData> keyList = instrumentCfg.getPafData(keyName);
		for (PafData pafData : keyList) {
			String value = pafData.getValue();
			String[] values = value.split(",");
			if (values.length != 2) {
				ErrorMessages.announceError(null, "Keyword " + pafData.getIdentifier() + " is not formatted properly.\n" + " Value '"
						+ value + "' skipped. " + "\nFile " + instrumentCfg.getShortFilename() + " line " + pafData.getLineNumber());
				continue;
			} else {
				map.put(values[0].trim(), this.getIsSensitiveFromCode(values[1].trim()));
			}
		}

		return map;
	}

	/*****************************************************************************************************************
	 * Read a PAF file and parse keywords in the form KEY = value1, value2,
	 * value3 etc onto a String list
	 ****************************************************************************************************************/
	protected List<String> getValueList(PafFile instrumentCfg, String keyName) {
		// Reads a single keyword value and trims each comma-separated part, e.g. "a, b ,c" gives
		// [a, b, c]. A missing keyword gives an empty list, while an empty value gives one empty
		// entry.
		List<String> paramValues = new ArrayList<String>();
		String param = instrumentCfg.getValueForKeyword(keyName);
		if (param != null) {
			String[] values = param.split(",");
			for (String val : values) {
				paramValues.add(val.trim());
			}
			return paramValues;
		} else {
			return paramValues;
		}
	}

	/*****************************************************************************************************************
	 * Read a PAF file and parse keywords in the form KEY = NAME,PARAM1,PARAM2,...
	 * onto a Hashmap of name and parameter list pairs
	 ****************************************************************************************************************/
	protected HashMap<String, List<String>> getKeywordValueList(PafFile instrumentCfg, String keyName) {
		// Groups parameters under the first part, e.g. "TPL1,P1,P2" maps TPL1 to [P1, P2], and a
		// second entry for TPL1 appends to the same list. Entries with fewer than two parts are
		// announced and skipped, and a null file yields an empty map.
		HashMap<String, List<String>> tplNameKey = new HashMap<String, List<String>>();

		if (instrumentCfg == null) {
			return tplNameKey;
		}
		List<PafData> keyList = instrumentCfg.getPafData(keyName);
		for (PafData pafData : keyList) {
			String value = pafData.getValue();
			String[] tplParam = TextUtils.stringToStringArray(value, ",", true);
			if (tplParam.length < 2) {
				ErrorMessages.announceError(null, "Keyword " + pafData.getIdentifier() + " is not formatted properly.\n" + " Value '"
						+ value + "' skipped. " + "\nFile " + instrumentCfg.getShortFilename() + " line " + pafData.getLineNumber());
			} else {
				for (int i = 1; i < tplParam.length; i++) {
					List<String> paramList = tplNameKey.get(tplParam[0]);
					if (paramList == null) {
						paramList = new ArrayList<String>();
						tplNameKey.put(tplParam[0], paramList);
					}
					paramList.add(tplParam[i]);

				}
			}
		}

		return tplNameKey;
	}

	/**
	 * Returns the key set view of the stored default map, so it follows later changes to that map.
	 */
	public Set<String> getTplDefaultValueList(String instrument) {
		InstrumentConfig instrumentConf = getInstrConf(instrument);
		Map<String, String> tplDefaultValueMap = instrumentConf.getTplDefaultValueMap();
		Set<String> tplDefaultNameList = tplDefaultValueMap.keySet();
		return tplDefaultNameList;
	}

	public Map<String, String> getTplDefaultValueMap(String instrument) {
		InstrumentConfig instrumentConf = getInstrConf(instrument);
		Map<String, String> tplDefaultValueMap = instrumentConf.getTplDefaultValueMap();
		return tplDefaultValueMap;
	}

	/**
	 * Static entry point: syncInstrumentInfo runs first so the instrument is loaded on first use,
	 * then the stored field of view is read.
	 */
	public static Double getFOV(String instrument) {
		Double fov = 0.0;

		InstrumentConfigurationList instConfig = InstrumentConfigurationList.getInstance();
		instConfig.syncInstrumentInfo(instrument);
		fov = instConfig.getInstFOV(instrument);

		return fov;
	}

	/**
	 * Same load-then-read pattern as getFOV, returning the overall laser sensitivity.
	 */
	public static InstrumentSensitivity getSensitivity(String instrument) {
		InstrumentConfigurationList instConfig = InstrumentConfigurationList.getInstance();
		instConfig.syncInstrumentInfo(instrument);
		return instConfig.getInstrumentSensitivity(instrument);
	}

	/**
	 * Loads on first use, then returns whether setups count as sensitive by default.
	 */
	public static boolean getDefaultSensitivity(String instrument) {
		InstrumentConfigurationList instConfig = InstrumentConfigurationList.getInstance();
		instConfig.syncInstrumentInfo(instrument);
		return instConfig.getDefaultInstrumentSensitivity(instrument);
	}

	/**
	 * Loads on first use, then returns the per-setup sensitivity map.
	 */
	public static Map<String, Boolean> getSetupSensitivity(String instrument) {
		InstrumentConfigurationList instConfig = InstrumentConfigurationList.getInstance();
		instConfig.syncInstrumentInfo(instrument);
		return instConfig.getInstrumentSetupSensitivity(instrument);
	}

	/**
	 * Loads on first use, then returns the LAS.PARAM parameter list.
	 */
	public static List<String> getLaserParams(String instrument) {
		InstrumentConfigurationList instConfig = InstrumentConfigurationList.getInstance();
		instConfig.syncInstrumentInfo(instrument);
		return instConfig.getInstrumentLaserParams(instrument);
	}
}
