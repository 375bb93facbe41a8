/*
 * Reads a tab-separated text file of astronomical targets and turns each non-empty line into a
 * TargetPackage. importTargets reads the file line by line. parseLine splits each line on tabs,
 * checks each field against the regular expressions below, adds a default equinox and epoch where
 * they are absent, and returns 0, 4 or 7 strings. createTarget converts those strings, using
 * parseRA and parseDEC to turn sexagesimal text into integers through Convert. The first failing
 * line ends the import: its number and message go into the ImportReport, and the earlier targets
 * are still returned.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.domain.phase2.TargetPackage;

/** Class to import targets from a file.
 * */
class ImportTargets {

	/**
	 * StringTokenizer treats a run of tabs as one separator, so an empty column disappears and the
	 * fields after it shift left.
	 */
	public static final String SEPARATOR = "\t";
	

	private static final String RA_HOURS = "((0*[0-1]?[0-9]|0*2[0-3])";
	private static final String DEC_DEGREES = "((\\+|-)?(0*[0-8]?[0-9]|0*90)";
	private static final String MINUTES ="(0*[0-5]?[0-9])";
	private static final String SECONDS ="((0*[0-5]?[0-9])(\\.[0-9]*)?))";
	
	/**
	 * Hours run 0 to 23, and minutes and seconds 0 to 59, with extra leading zeros allowed and an
	 * optional fraction on the seconds. The three forms differ only in separators: "05:34:31.9",
	 * "05 34 31.9" and "05h 34m 31.9s". In each form, groups 2, 3 and 4 hold hours, minutes and
	 * seconds, which parseRA relies on.
	 */
	public static final String RA_EXPR =  "((0*[0-1]?[0-9]|0*2[0-3]):(0*[0-5]?[0-9]):((0*[0-5]?[0-9])(\\.[0-9]*)?))";
	public static final String RA_EXPR2 = "((0*[0-1]?[0-9]|0*2[0-3]) (0*[0-5]?[0-9]) ((0*[0-5]?[0-9])(\\.[0-9]*)?))";
	public static final String RA_EXPR3 = "((0*[0-1]?[0-9]|0*2[0-3])h (0*[0-5]?[0-9])m ((0*[0-5]?[0-9])(\\.[0-9]*)?))s";
	/**
	 * Group 2 is the optional sign, group 3 the degrees from 0 to 90, and groups 4 and 5 the
	 * minutes and seconds. Example forms are "-05:23:28", "-05 23 28" and "-05d 23m 28s".
	 */
	public static final String DEC_EXPR =   "((\\+|-)?(0*[0-8]?[0-9]|0*90):(0*[0-5]?[0-9]):((0*[0-5]?[0-9])(\\.[0-9]*)?))";
	public static final String DEC_EXPR2 = "((\\+|-)?(0*[0-8]?[0-9]|0*90) (0*[0-5]?[0-9]) ((0*[0-5]?[0-9])(\\.[0-9]*)?))";
	public static final String DEC_EXPR3 = "((\\+|-)?(0*[0-8]?[0-9]|0*90)d (0*[0-5]?[0-9])m ((0*[0-5]?[0-9])(\\.[0-9]*)?))s";
	/**
	 * This allows an optional J or B before a year from 1000 to 9999. A bare four-digit number
	 * such as "1234" therefore matches and is taken as an equinox, not as a proper motion.
	 */
	public static final String EQUINOX_EXPR = "((J|B)?([1-9]([0-9]{3})))?";
	/**
	 * The brackets form a single character class. A name may therefore contain letters, digits,
	 * spaces and the characters . + - * ( ), and nothing else.
	 */
	public static final String NAME_EXPR = "(([a-zA-Z0-9(\\+)*(\\-)*( *)(\\.)*])*)"; 
	/**
	 * Accepts values such as "+12", "-0.35" or "3."; ".5" fails because a digit must come before
	 * the dot.
	 */
	public static final String PROPER_MOTION_EXPR = "(\\+|-)?([0-9]+)(\\.[0-9]*)?";
	/**
	 * Accepts four digits with at most one decimal digit: "2015.5" passes, "2015.25" fails.
	 */
	public static final String EPOCH_EXPR = "([0-9]{4}(\\.[0-9]?)?)?";
	
	public static final String INVALID_PROPER_MOTION_FORMAT_ERROR_MSG = "Invalid proper motion format";
	public static final String INVALID_RA_FORMAT_ERROR_MSG = "Invalid RA format"; 
	public static final String INVALID_TARGET_NAME_ERROR_MSG = "Invalid Target name";
	public static final String INVALID_DEC_FORMAT_ERROR_MSG = "Invalid DEC format"; 
	public static final String INVALID_LINE_FORMAT_ERROR_MSG = "Invalid line format";
	public static final String INVALID_EQUINOX_FORMAT_ERROR_MSG = "Invalid equinox format"; 
	
	public static final String DEFAULT_EQUINOX = "J2000";
	public static final String DEFAULT_EPOCH = "2000";
	
	/** Imports a file with targets.
	 * */
	public TargetPackage[] importTargets(File inputFile, ImportReport importReport) throws IOException,TargetImportException {
		
		TargetPackage[] res = null;
		int lineNumber;
		TargetPackage target;
		LinkedList<TargetPackage> targetList = new LinkedList<TargetPackage>();
		// Opening the file and reading the first line happen outside the try. An IOException there
		// reaches the caller instead of the report.
		LineNumberReader reader = new LineNumberReader(new FileReader(inputFile));
		String line = reader.readLine();
		lineNumber = reader.getLineNumber();
		try{
			while(line!=null){
				String[] values = this.parseLine(line);
				if(values.length>0){
					target = this.createTarget(values);
					targetList.add(target);
				}	
				line = reader.readLine();
				lineNumber = reader.getLineNumber();
			} //while
		}catch (Exception e){
			importReport.addFailedImport(inputFile.getName(), new StringBuilder("\n Line ").append(lineNumber).append("\nError message: ").append(e.getMessage()).append("\n################\n").toString());
		}
		finally{
			reader.close();
		}
		
		res = targetList.toArray(new TargetPackage[targetList.size()]);
		return res;
	}
	
	
	/** Parses a single line from the input and split into fields using separator as delimiter.
	 * Also performs format validation.
	 * 
	 * 
	 */
	protected String[] parseLine(String line) throws TargetImportException {
		
		LinkedList<String> valueList = new LinkedList<String>();
		
		StringTokenizer tok = new StringTokenizer(line, SEPARATOR);
		
		// A line that is empty or holds only tabs gives zero tokens, so importTargets skips it.
		if(tok.countTokens()==0) return new String[0]; // Empty line 
		if(tok.countTokens()>0 && tok.countTokens()<3 ) {
			throw new TargetImportException(INVALID_LINE_FORMAT_ERROR_MSG);
		}
		
		
		if (tok.countTokens()>=3){
			Pattern[] pattern;
			String targetName = tok.nextToken();
			pattern = new Pattern[1];
			pattern[0] = Pattern.compile(NAME_EXPR);
			matchPatterns(valueList, pattern, targetName, INVALID_TARGET_NAME_ERROR_MSG);
			
			String ra = tok.nextToken();
			pattern = getRAPatterns();
			matchPatterns(valueList, pattern, ra, INVALID_RA_FORMAT_ERROR_MSG);
						
			String dec = tok.nextToken();
			pattern = getDECPatterns();
			matchPatterns(valueList, pattern, dec, INVALID_DEC_FORMAT_ERROR_MSG);
		}
		
		
		
		
		if (tok.hasMoreTokens()){
			
			boolean equinoxFound = false;
			String token; 

			token = tok.nextToken(); // read equinox for validation
			Pattern[] pattern   = new Pattern[1];
			pattern[0] = Pattern.compile(EQUINOX_EXPR);
			// Match the equinox
			try{
				matchPatterns(valueList, pattern, token, INVALID_DEC_FORMAT_ERROR_MSG);
				equinoxFound = true;
				
			}catch (TargetImportException e){
				//Add the default equinox 
				valueList.add(DEFAULT_EQUINOX);
			}

			
			if (equinoxFound){
					// When an equinox is present, both proper motions must follow it.
					if(tok.countTokens()<2){
						throw new TargetImportException(INVALID_LINE_FORMAT_ERROR_MSG);
					}
					pattern   = new Pattern[1];
					pattern[0] = Pattern.compile(PROPER_MOTION_EXPR);
					String propRA = tok.nextToken();

					matchPatterns(valueList, pattern, propRA, INVALID_PROPER_MOTION_FORMAT_ERROR_MSG);
			
			} else { //Try to use the token as proper motion
				try{
					pattern   = new Pattern[1];
					pattern[0] = Pattern.compile(PROPER_MOTION_EXPR);

					String propRA = token;

					matchPatterns(valueList, pattern, propRA, INVALID_PROPER_MOTION_FORMAT_ERROR_MSG);
				 }catch (TargetImportException e){
					throw new TargetImportException(INVALID_LINE_FORMAT_ERROR_MSG);
				}
				
			}
			
						
			// In both branches, the DEC proper motion is required, and pattern still holds
			// PROPER_MOTION_EXPR for it. Tokens after the epoch are ignored.
			if (!tok.hasMoreTokens()) {
				throw new TargetImportException(INVALID_LINE_FORMAT_ERROR_MSG);
			}
			
			String propDEC = tok.nextToken();
			matchPatterns(valueList, pattern, propDEC, INVALID_PROPER_MOTION_FORMAT_ERROR_MSG);
				
			if(tok.hasMoreTokens()){ // Epoch
				pattern   = new Pattern[1];
				pattern[0] = Pattern.compile(EPOCH_EXPR);
				String epoch = tok.nextToken();

				matchPatterns(valueList, pattern, epoch, "Invalid epoch format");
				
			} else { // add a default
				valueList.add(DEFAULT_EPOCH);
			}
		} else { // add a default
			// With exactly three fields the result has four values, and createTarget leaves the
			// proper motions and epoch unset.
			valueList.add(DEFAULT_EQUINOX);	
		}
		
		
		Object[] obj = valueList.toArray();
		String[] values = new String[obj.length];
		for(int i=0; i<values.length; i++) values[i] = (String) obj[i];
		
		return values;
		
	}
	
	/**
	 * A value must match a whole pattern; the first match wins, and the raw text is appended
	 * unchanged for later parsing.
	 */
	private void matchPatterns(LinkedList<String> valueList, Pattern[] patterns, String value, String errorMessage) throws TargetImportException{
		boolean matched = false;
		for(int i=0; i<patterns.length; i++){
			Matcher matcher = patterns[i].matcher(value);
			if(matcher.matches()) {
				matched = true;
				break;
			}
		} 
		
		if(matched) { 
			valueList.add(value);
			return;
		} else throw new TargetImportException(errorMessage);
	}
	
	
	
	/** Create the TargetPackage from the fields
	 * */
	private TargetPackage createTarget(String[] values) {
		
		TargetPackage target = new TargetPackage();
		
		target.setComments("");
		String name = values[0];
		target.setItemName(name);
		int ra = parseRA(values[1]);
		target.setRa(ra);
		int dec = parseDEC(values[2]);
		target.setDec(dec);
		String equinox = values[3];
		target.setEquinox(equinox);
		
		if (values.length>4){
			double propRA = new Double(values[4]).doubleValue();
			target.setPropra(propRA);
			
			double propDEC = new Double(values[5]).doubleValue();
			target.setPropdec(propDEC);
			
			// The epoch is parsed as a float and then widened. For example, "2015.1" becomes
			// 2015.0999755859375.
			float epoch = new Float(values[6]).floatValue();
			target.setEpoch((double)epoch);
		}
		
		return target;
	}
	
	
	
	/** Parse the text as HH:MM:SS and returns the equivalent value in milliarcseconds. 
	 * */
	protected  int parseRA(String ra){
		
		Pattern[] patterns = this.getRAPatterns();
		Matcher matcher = null;
		
		for(int i=0; i<patterns.length; i++){
			matcher = patterns[i].matcher(ra);
			if(matcher.matches()) break;
		}
		
		// The value must have passed parseLine's check. If no pattern matches, group() on the last
		// matcher throws IllegalStateException. Every form is rebuilt as "HH:MM:SS", so "05h 34m
		// 31.9s" becomes "05:34:31.9".
		String hours = matcher.group(2);
		String minutes = matcher.group(3);
		String seconds = matcher.group(4);
		
		String s = new StringBuilder(hours).append(":").append(minutes).append(":").append(seconds).toString();
		int result = Convert.HHMMSSToMilliarcsec(s);
		return result;
	}
	
	/** Parse the text as DEC and returns the equivalent value in milliarcseconds. 
	 * */
	protected  int  parseDEC(String dec){
		
		Pattern[] patterns = this.getDECPatterns();
		Matcher matcher = null;
		
		for(int i=0; i<patterns.length; i++){
			matcher = patterns[i].matcher(dec);
			if(matcher.matches()) break;
		}
		
		String hours = null;
		
		// The sign is put back in front of the degrees: "-05d 23m 28s" becomes "-05:23:28".
		if(matcher.group(2)!=null){
			hours = new StringBuilder(matcher.group(2)).append(matcher.group(3)).toString();
		} else {
			hours = matcher.group(3);
		}
		
		String minutes = matcher.group(4);
		String seconds = matcher.group(5);
		
		String s = new StringBuilder(hours).append(":").append(minutes).append(":").append(seconds).toString();
		int result = Convert.DDMMSSToMilliarcsec(s);
		return result;
	}
	
	private Pattern[] getRAPatterns(){ 
		
		Pattern[] patterns = new Pattern[3];
		
		patterns = new Pattern[3];
		patterns[0] = Pattern.compile(RA_EXPR);
		patterns[1] = Pattern.compile(RA_EXPR2);
		patterns[2] = Pattern.compile(RA_EXPR3);
		
		return patterns;
	}
	
	private Pattern[] getDECPatterns(){ 
		
		Pattern[] patterns = new Pattern[3];
		
		patterns = new Pattern[3];
		patterns[0] = Pattern.compile(DEC_EXPR);
		patterns[1] = Pattern.compile(DEC_EXPR2);
		patterns[2] = Pattern.compile(DEC_EXPR3);
		
		return patterns;
	}
	
}
