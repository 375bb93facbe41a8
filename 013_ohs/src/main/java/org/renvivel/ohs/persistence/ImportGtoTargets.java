/*
 * Reads a comma-separated text file of GTO observation targets, one target per line, checks every
 * field and turns each valid line into a GtoObservations tied to the manager and its cycle.
 * importGtoTargets first builds a table from instrument code to allowed mode names using the two
 * DAOs taken from the Spring context. Each line then goes through parseLine, which checks field
 * order and values and returns the accepted strings, and through createGtoTarget, which maps those
 * positions onto the domain object and looks up the matching InstrumentConfig. Errors are
 * collected per line, and the import fails as a whole if any line failed.
 */
package org.renvivel.ohs.persistence;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.domain.phase1.Cycle;
import org.renvivel.ohs.domain.phase1.GtoInstruments;
import org.renvivel.ohs.domain.phase1.GtoManagers;
import org.renvivel.ohs.domain.phase1.GtoObservations;
import org.renvivel.ohs.domain.phase1.InstrumentConfig;
import org.renvivel.ohs.domain.phase1.Offered;
import org.renvivel.ohs.persistence.dao.GtoInstrumentsDAO;
import org.renvivel.ohs.persistence.dao.InstrumentConfigDAO;
import org.springframework.context.ApplicationContext;
import org.springframework.dao.DataAccessException;

public class ImportGtoTargets{
	
	public static final String SEPARATOR = ",";
	
	/**
	 * The regex pieces leave group 1 open across the whole expression, so in the RA forms group 2
	 * is hours, group 3 minutes and group 4 seconds with any fraction. The Dec forms add a sign
	 * group, so group 2 is the sign, 3 degrees, 4 minutes and 5 seconds; parseRA and parseDEC
	 * depend on this numbering.
	 */
	private static final String RA_HOURS   = "((0*[0-1]?[0-9]|0*2[0-3])";
	private static final String DEC_DEGREES = "((\\+|-)?(0*[0-8]?[0-9]|0*90)";
	private static final String MINUTES = "(0*[0-5]?[0-9])";
	private static final String SECONDS = "((0*[0-5]?[0-9])(\\.[0-9]*)?))";
	
	/**
	 * Colon form, e.g. 12:30:15.5; hours 0-19 come from the first alternative and 20-23 from the
	 * second, each allowing leading zeros.
	 */
	public static final String RA_EXPR = RA_HOURS + ":" + MINUTES 
								  			  + ":" + SECONDS;

	public static final String RA_EXPR2 = RA_HOURS + " " + MINUTES 
																	+ " " + SECONDS;
	/**
	 * Unit-letter form, e.g. 12h 30m 15.5s; the two other forms separate fields with colons or
	 * single spaces.
	 */
	public static final String RA_EXPR3 = RA_HOURS + "h " + MINUTES 
																	+ "m " + SECONDS + "s";
	public static final String DEC_EXPR = DEC_DEGREES + ":" + MINUTES 
								  			   + ":" + SECONDS; 
	public static final String DEC_EXPR2 = DEC_DEGREES + " " + MINUTES 
																	+ " " + SECONDS; 
	public static final String DEC_EXPR3 = DEC_DEGREES + "d " + MINUTES 
																	+ "m " + SECONDS + "s";
	
	public static final String EQUINOX_EXPR  = "((J|B)?([1-9]([0-9]{3})))?";
	
	public static final String PI_NAME_EXPR = "(([a-zA-Z0-9(\\-)*( *)(\\.)(\\')*])*)";
	
	public static final String TARGET_NAME_EXPR = "(([a-zA-Z0-9(\\+)*(\\-)*( *)(\\.)*])*)";
	
	public static final String INVALID_PROPER_MOTION_FORMAT_ERROR_MSG = "Invalid proper motion format";
	
	public static final String INVALID_PI_NAME_ERROR_MSG = "Invalid characters in the PI Surname";
	
	public static final String INVALID_RA_FORMAT_ERROR_MSG = "Invalid RA format or value out of range"
																												   +	" (00:00:00.000 - 23:59:59.999): ";

	public static final String INVALID_TARGET_NAME_ERROR_MSG = "Invalid Target name";

	public static final String INVALID_DEC_FORMAT_ERROR_MSG = "Invalid DEC format or value out of range"
																												+ " (-90:00:00.000 - +90:00:00.000): ";
	public static final String INVALID_LINE_FORMAT_ERROR_MSG =  "Invalid line format. A valid line must have no less than 10"
																												+ " and no more than 11, comma separated, parameters" +
																												" (don't use commas in the comments field) ";

	public static final String INVALID_INSTRUMENT_ERROR_MSG = "Invalid instrument ";

	public static final String INVALID_MODE_ERROR_MSG = "Invalid mode ";

	public static final String INVALID_PARAMETER_ERROR_MSG = "Invalid parameter";

	public static final String INVALID_EXPTIME_ERROR_MSG = "Invalid exptime, it must be a positive integer";

	public static final String INVALID_MOVING_TARGET_ERROR_MSG =  "In the moving target field, valid values are \"yes\" or \"no\"";

	public static final String INVALID_GTO_LP_ERROR_MSG =  "In the GTOLP field, valid values are \"yes\" or \"no\"";

	public static final String INVALID_EQUINOX_FORMAT_ERROR_MSG = "Invalid equinox format";
	
	public static final String DEFAULT_EQUINOX = "J2000";
	
	public static final String DEFAULT_EPOCH  = "2000";
	
	private int userId_ = -1;

	public GtoObservations[] importGtoTargets(File inputFile, 
																						GtoManagers gtoManager, 
																						ApplicationContext context)
																					  throws IOException, 
																					  				 GtoTargetImportException {
		GtoObservations[] res = null;

		// Kept as a String because createGtoTarget parses it again for each target's Cycle and
		// Offered ids.
		String cycleId = gtoManager.getCycleId().toString();
		InstrumentConfigDAO  instrumentConfigDAO = (InstrumentConfigDAO)context.getBean("instrumentConfigDAO");
		GtoInstrumentsDAO  gtoInstrumentDAO  = (GtoInstrumentsDAO)context.getBean("gtoInstrumentsDAO");
		// Built once before reading, so every line is checked against the same table; if the
		// manager's instruments cannot be loaded the table is empty and every data line fails the
		// instrument check.
		Hashtable<String,List<String>> validInstrumentModes = getInstrumentModeTable(gtoManager, gtoInstrumentDAO, instrumentConfigDAO);
				
		LinkedList<GtoObservations> targetList =  new LinkedList<GtoObservations>();
		// getLineNumber after readLine gives the 1-based number of the line just read, e.g. 3
		// after the third readLine, which is what the error messages report.
		LineNumberReader reader = new LineNumberReader(new FileReader(inputFile));
		String line = reader.readLine();
		int lineNumber = reader.getLineNumber();
		Vector<String> gtoErrorList = new Vector<String>();
		while(line != null){
			try{
				String[] values = parseLine(line, validInstrumentModes);
				// parseLine returns null for '#' lines and an empty array for empty lines; both
				// are skipped without an error.
				if (values != null && values.length > 0){
					GtoObservations gtoTarget =  createGtoTarget(values, 
																											 gtoManager,  
																											 instrumentConfigDAO, 
																											 cycleId);					
					targetList.add(gtoTarget);
				}
			}catch(GtoTargetImportException e){
				System.out.println("Error at line: " + lineNumber + " : " + e.getMessage());
				gtoErrorList.add("Error at line: " + lineNumber + " : " + e.getMessage());
			}
			line = reader.readLine();
			lineNumber = reader.getLineNumber();
		}
		
		// All or nothing: if any line failed, no targets are returned and the collected messages
		// travel on the thrown exception.
		if (gtoErrorList.size() > 0){
			System.out.println("There have been errors");
			GtoTargetImportException gtoExceptions =  new GtoTargetImportException("Errors --- Errors --- Errors");
			gtoExceptions.setErrorList(gtoErrorList);
			System.out.println("Throw the exception list");
			throw gtoExceptions;
		}
			
		res = targetList.toArray(new GtoObservations[targetList.size()]);

		return res;
	}

	private void setCycleId(String cycleIdString){
		Integer cycleIdInteger = new Integer(cycleIdString);
		cycleIdInteger.intValue();
	}

	/**
	 * Returns the accepted field strings in file order, null for a comment line, or an empty array
	 * for an empty line, and throws on the first bad field.
	 */
	protected String[] parseLine(String line, Hashtable validInstrumentModes) throws GtoTargetImportException{
		String[] values = null;
		String trimmedLine = line.trim();
		// The '#' test uses the trimmed line, but tokenizing below uses the untrimmed line, so
		// tokens keep any surrounding spaces.
		if(trimmedLine.startsWith("#")){
			return values;
		}
		LinkedList<String> valueList = new LinkedList<String>();
		// StringTokenizer skips empty fields, so a,,b gives two tokens and every later field
		// shifts left instead of being seen as empty.
		StringTokenizer tok = new StringTokenizer(line, SEPARATOR);
		// Only an empty line or one of commas alone gives zero tokens; a line of spaces is one
		// token and fails the count check.
		if(tok.countTokens() == 0){
			return new String[0];
		}else if(tok.countTokens() > 11 || tok.countTokens() < 10){
			throw new GtoTargetImportException(INVALID_LINE_FORMAT_ERROR_MSG);
		}
		if(tok.hasMoreTokens()){
			String piName = tok.nextToken();
			// Compiled anew on each call; matchPatterns takes an array so one field could accept
			// several patterns.
			Pattern pattern[] = new Pattern[1];
			pattern[0] = Pattern.compile(PI_NAME_EXPR);
			matchPatterns(valueList, pattern, piName, INVALID_PI_NAME_ERROR_MSG);
		}
		if(tok.hasMoreTokens()){
			String targetName = tok.nextToken();
			Pattern pattern[] = new Pattern[1];
			pattern[0] = Pattern.compile(TARGET_NAME_EXPR);
			matchPatterns(valueList, pattern, targetName, INVALID_TARGET_NAME_ERROR_MSG);
		}
		if(tok.hasMoreTokens()){
			String raString = tok.nextToken();
			// RA is checked by Convert.isValidRA rather than the RA_EXPR patterns, and the
			// original text is kept.
			if (!Convert.isValidRA(raString)){
				throw new GtoTargetImportException(INVALID_RA_FORMAT_ERROR_MSG + raString + " has an invalid format.");
			}else{
				valueList.add(raString);
			}
		}
		if(tok.hasMoreTokens()){
			String decString = tok.nextToken();
			if (!Convert.isValidDec(decString)){
				throw new GtoTargetImportException(INVALID_DEC_FORMAT_ERROR_MSG + decString + " has an invalid format.");
			}else{
				valueList.add(decString);
			}
		}

		//check the instrument
		String instrument = "";
		if(tok.hasMoreTokens()){
			instrument = tok.nextToken();
			// Table keys are trimmed instrument codes, so the token must match exactly, case and
			// spaces included.
			if (!validInstrumentModes.containsKey(instrument)){
				String validInstruments = getValidInstruments(validInstrumentModes);
				throw new GtoTargetImportException(INVALID_INSTRUMENT_ERROR_MSG + 
																					 instrument + " " +
				 																	"Valid instruments are: " + validInstruments);
			}else{
				valueList.add(instrument);
			}
		}

		//Check if this is a valid value
		if(tok.hasMoreTokens()){
			String mode = tok.nextToken();
			// The instrument check above has passed, so instrument is a key here and modeList
			// comes from the table; the mode must match one entry exactly.
			List modeList = (List)validInstrumentModes.get(instrument);
			if (!modeList.contains(mode)){
				String validModes = getValidModes(modeList);
				throw new GtoTargetImportException(INVALID_MODE_ERROR_MSG + mode + " " +
																					 "Valid modes are: " + validModes);
			}else{
				valueList.add(mode);
			}
		}

		//Check if this is a valid value
		if(tok.hasMoreTokens()){
			String parameter = tok.nextToken();
			if (parameter.equals("")){
				throw new GtoTargetImportException(INVALID_PARAMETER_ERROR_MSG);
			}else{
				valueList.add(parameter);
			}
		}
		
		//Check if this is a valid value
		if(tok.hasMoreTokens()){
			String exptime = tok.nextToken();
			Integer exposureTime = null;
			try{
				// Text that is not a plain int, such as a decimal or a value beyond int range,
				// gets the same message as a non-positive value; the original text, e.g. 0300, is
				// stored and converted later to 300.
				exposureTime = new Integer(exptime);
			}catch(NumberFormatException e){
				throw new GtoTargetImportException(INVALID_EXPTIME_ERROR_MSG);
			}
			if (exposureTime.intValue() <= 0){
				throw new GtoTargetImportException(INVALID_EXPTIME_ERROR_MSG);
			}else{
				valueList.add(exptime);
			}
		}
		
		//Check if this is a valid value
		if(tok.hasMoreTokens()){
			String moving = tok.nextToken();
			// Accepted in any case and stored lowercased, so createGtoTarget can compare with
			// "yes" exactly.
			if (!moving.toLowerCase().equals("yes") && !moving.toLowerCase().equals("no")){
				throw new GtoTargetImportException(INVALID_MOVING_TARGET_ERROR_MSG);
			}else{
				valueList.add(moving.toLowerCase());
			}
		}
		
		//Check if this is a valid value
		if(tok.hasMoreTokens()){
			String gtolp = tok.nextToken();
			if (!gtolp.toLowerCase().equals("yes") && !gtolp.toLowerCase().equals("no")){
				throw new GtoTargetImportException(INVALID_GTO_LP_ERROR_MSG);
			}else{
				valueList.add(gtolp.toLowerCase());
			}
		}
		
		//Comments are not checked.
		if(tok.hasMoreTokens()){
			String comments = tok.nextToken();
			valueList.add(comments);
		}

		// Index order is 0 PI surname, 1 target, 2 RA, 3 Dec, 4 instrument, 5 mode, 6 parameter, 7
		// exposure time, 8 moving flag, 9 GTOLP flag and the optional 10 comments.
		Object[] obj = valueList.toArray();
		values = new String[obj.length];
		for(int i = 0; i < values.length; i++){
			values[i] = (String)obj[i];
		}

		return values;
	}
	
	/**
	 * Joins the modes with a trailing space, e.g. [A, B] gives "A B ".
	 */
	public String getValidModes(List modeList){
		StringBuffer stringBuffer = new StringBuffer();
		for(int i = 0; i< modeList.size(); i++){
			stringBuffer.append(modeList.get(i));
			stringBuffer.append(" ");
		}		
		String validModes = stringBuffer.toString();
		return validModes;
	}

	/**
	 * The order follows Hashtable key enumeration, not insertion order.
	 */
	public String getValidInstruments(Hashtable instrumentModes){
		StringBuffer stringBuffer = new StringBuffer();
		Enumeration e = instrumentModes.keys();
		while (e.hasMoreElements()){
			String instrument = (String)e.nextElement();
			stringBuffer.append(instrument);
			stringBuffer.append(" ");
		}		
		String validInstruments = stringBuffer.toString();
		return validInstruments;
	}

	/**
	 * The first matching pattern wins and the value is added unchanged; if none matches, nothing
	 * is added and the given message is thrown.
	 */
	private void matchPatterns(LinkedList<String> valueList, 
										         Pattern[] patterns,
										         String value,
										         String errorMessage) 
											   throws GtoTargetImportException{
		boolean matched = false;
		for(int i = 0; i < patterns.length; i++){
			Matcher matcher = patterns[i].matcher(value);
			if(matcher.matches()){
				matched = true;
				break;
			}
		}
		if(matched){
			valueList.add(value);
		}else{
			throw new GtoTargetImportException(errorMessage);
		}
	}

	/**
	 * Relies on the index positions and checks made by parseLine, so the number parses here do not
	 * fail on a line it accepted.
	 */
	private GtoObservations createGtoTarget(String[] values, 
																				  GtoManagers gtoManager, 
																				  InstrumentConfigDAO instrumentConfigDAO, 
																				  String cycleId){
		GtoObservations target = new GtoObservations();
		
		target.setGtoManagers(gtoManager);		
		Cycle cycle = new Cycle();
		cycle.setId(new Integer(cycleId));
		target.setCycle(cycle);
	
		String name = values[0];
		target.setPiSurname(name);
		
		String targetName = values[1];
		target.setTargetName(targetName);
		
		String raString = values[2];
		// Both the converted numeric value and the text as typed are kept on the target.
		int ra = Convert.HHMMSSToMilliarcsec(raString);
		target.setRa(new Integer(ra));
		target.setStandardFormatRa(raString);
		
		String decString = values[3];
		int dec = Convert.DDMMSSToMilliarcsec(decString);
		target.setDec(new Integer(dec));
		target.setStandardFormatDec(decString);

		String instrument = values[4];
		String mode = values[5];
		//For the key you need the offered
		//---------------------------------
		Offered offeredInst = new Offered();
		// The Offered key joins the cycle and the instrument code; the InstrumentConfig built with
		// it and the mode is only a probe handed to the DAO's find.
		org.renvivel.ohs.domain.phase1.Offered.Id offeredId = new org.renvivel.ohs.domain.phase1.Offered.Id();
		offeredId.setCycleId(new Integer(cycleId));
		offeredId.setInstrumentCode(instrument);
		offeredInst.setId(offeredId);		
		//---------------------------------
		InstrumentConfig instConfig = new InstrumentConfig();
		instConfig.setMode(mode);
		instConfig.setOffered(offeredInst);
		InstrumentConfig instrumentConfigFromDb = null;
		instrumentConfigFromDb = instrumentConfigDAO.find(instConfig);

		// The looked-up configuration is stored as find returned it.
		target.setInstrumentConfig(instrumentConfigFromDb);
		
		String parameter = values[6];
		target.setParameter(parameter);

		String exptimeString = values[7];
		Integer exptimeInteger = new Integer(exptimeString);
		int exptime = exptimeInteger.intValue();
		target.setExposureTime(new Integer(exptime));

		String movingTargetString = values[8];
		// Stored as a byte flag: 1 for "yes", 0 for "no".
		byte movingTarget = 0;
		if (movingTargetString.equals("yes")){
			movingTarget = 1;
		}
		target.setMovingFlag(new Byte(movingTarget));
		
		String gtoLpString = values[9];
		byte gtoLp = 0;
		if (gtoLpString.equals("yes")){
			gtoLp = 1;
		}
		target.setGtolpFlag(new Byte(gtoLp));
		
		//the comments field is optional
		String comments = values.length > 10 ? values[10] : null;
		target.setComments(comments);		
		
		return target;
	}	

	/**
	 * Tries the colon, space and unit-letter forms in turn and joins groups 2-4 of the matching
	 * one into colon form, e.g. 12h 30m 15.5s gives 12:30:15.5 before Convert.HHMMSSToMillisec.
	 */
	protected int parseRA(String ra){
		Pattern[] patterns = getRAPatterns();
		Matcher matcher = null;
		for(int i = 0; i < patterns.length; i++){
			matcher = patterns[i].matcher(ra);
			if(matcher.matches()){
				break;
			}
		}
		String hours = matcher.group(2);
		String minutes = matcher.group(3);
		String seconds = matcher.group(4);
		String s = hours + ":" + minutes + ":" + seconds;
		int result = Convert.HHMMSSToMillisec(s);
		return result;
	}

	/**
	 * Like parseRA, but group 2 holds an optional sign that is joined back onto the degrees, e.g.
	 * -45d 10m 05s gives -45:10:05 before Convert.DDMMSSToMilliarcsec.
	 */
	protected int parseDEC(String dec){
		Pattern[] patterns = getDECPatterns();
		Matcher matcher = null;
		for(int i = 0; i < patterns.length; i++){
			matcher = patterns[i].matcher(dec);
			if(matcher.matches()){
				break;
			}
		}		
		String hours = null;
		if(matcher.group(2) != null){
			hours = matcher.group(2) + matcher.group(3);
		}else{
			hours = matcher.group(3);	
		}
		String minutes = matcher.group(4);
		String seconds = matcher.group(5);
		String s = hours + ":" + minutes + ":" + seconds;
		int result = Convert.DDMMSSToMilliarcsec(s);
		return result;
	}
	
	/**
	 * Compiled on each call; the order (colon, space, unit letters) sets which form is tried
	 * first.
	 */
	private Pattern[] getRAPatterns(){
		Pattern[] patterns =  new Pattern[3];
		patterns = new Pattern[3];
		patterns[0] = Pattern.compile(RA_EXPR);
		patterns[1] = Pattern.compile(RA_EXPR2);
		patterns[2] = Pattern.compile(RA_EXPR3);
		return patterns;
	}
	
	private Pattern[] getDECPatterns(){
		Pattern[] patterns =  new Pattern[3];
		patterns = new Pattern[3];
		patterns[0] = Pattern.compile(DEC_EXPR);
		patterns[1] = Pattern.compile(DEC_EXPR2);
		patterns[2] = Pattern.compile(DEC_EXPR3);
		return patterns;
	}
		
	public int getUserId() { 
		return userId_; 
	}	
	
	/**
	 * Maps each of the manager's trimmed instrument codes to the mode names configured for it in
	 * the manager's cycle.
	 */
	private Hashtable getInstrumentModeTable(GtoManagers gtoManager, GtoInstrumentsDAO  gtoInstrumentDAO, InstrumentConfigDAO instrumentConfigDAO){
		Hashtable<String,List<String>> instrumentModeTable = new Hashtable<String,List<String>>(); 
		Integer cycleId = gtoManager.getCycleId();
		List gtoInstrumentList = null;
		try {
			System.out.println("Retrieving instruments for the manager");
			// A database error or an IllegalArgumentException returns an empty table, which makes
			// every data line fail the instrument check.
			gtoInstrumentList = (List<GtoInstruments>)gtoInstrumentDAO.find(gtoManager);
		} catch (DataAccessException e1) {
			System.out.println("Database error");
			return instrumentModeTable;
		} catch (IllegalArgumentException e2){
			System.out.println("Instruments not found");
			return instrumentModeTable;
		}
		for(int i = 0; i < gtoInstrumentList.size() ; i++ ){
			GtoInstruments instrumentObj = (GtoInstruments)gtoInstrumentList.get(i);
			String instrument = instrumentObj.getId().getInstrument();
			try {
				// The code is trimmed both for the lookup and as the key; a database error for one
				// instrument leaves it out, so its lines are rejected, and a repeated code
				// replaces the earlier entry.
				List instrumentConfigList =(List<InstrumentConfig>)instrumentConfigDAO.findByCycleIdInstrument(cycleId, instrument.trim());
				List<String> modeList = getModeList(instrumentConfigList);
				instrumentModeTable.put(instrument.trim(), modeList);
			} catch (DataAccessException e) {
				//instrument is skipped
			}
		}
		return instrumentModeTable;
	}
	
	/**
	 * Keeps the modes in list order, duplicates included.
	 */
	private List<String> getModeList(List instrumentConfigList){
		Vector<String> modeVector = new Vector<String>();
		for (int i = 0 ; i < instrumentConfigList.size(); i++){
			InstrumentConfig instrumentConfig = (InstrumentConfig)instrumentConfigList.get(i);
			String mode = instrumentConfig.getMode();
			modeVector.add(mode);
		}
		return modeVector;
	}

}
