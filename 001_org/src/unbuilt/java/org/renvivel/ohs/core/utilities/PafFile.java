package org.renvivel.ohs.core.utilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

public class PafFile {

	private String compileErrorMsg_;
	private Hashtable uniqueKeywords_;
	
	/**This flag controls how the parsing is handled.  If set to true the import parser is used: line breaks inside
	 * multi-line values are kept and each line is unescaped.  If set to false the lines of a multi-line value are
	 * joined with spaces.
	 */
	private boolean importFile = false;
	
	/** The number of quotes encountered while parsing.*/
	private int numQuotes_;
	private StreamTokenizer pafToken_;
	private String pafName_;
	private String pafDescription_;
	private String pafIdentifier_;
	private String pafType_;
	private String version_;
	private PafData [] identifierList_ = null;
	private LineNumberReader fReader_;
	private PrintWriter out_;
	private Vector pafLinesMissing_;
	
	//The id list - this is equivalent to identifierList_ only in vector format
	private Vector idList_ ;
	
	private String shortFilename_;
	private static Logger stdlog_ = Logger.getLogger(PafFile.class);
	private final String [] mandatoryPafKeywords_ = {"PAF.HDR.START","PAF.TYPE", "PAF.ID","PAF.NAME","PAF.DESC","PAF.CRTE.NAME"
													,"PAF.CRTE.DAYTIM","PAF.LCHG.NAME","PAF.LCHG.DAYTIM","PAF.CHCK.NAME"
													,"PAF.CHCK.DAYTIM","PAF.CHCK.CHECKSUM","PAF.HDR.END"};
	
	/**
	 * Reads the given file, using the import parser if importFile is true.
	 * The second argument is not used.
	 * @param pafFileName
	 * @param unusedFlag
	 * @param importFile
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public PafFile(String pafFileName, boolean unusedFlag, boolean importFile) throws IOException, FileNotFoundException {
		idList_ = new Vector();
		pafLinesMissing_ = new Vector();
		uniqueKeywords_ = new Hashtable();
		compileErrorMsg_ = null;
		this.importFile = importFile;
		if (pafFileName != null){
			initialise(pafFileName);
		}
	}
	
	public PafFile(String pafFileName) throws IOException, FileNotFoundException {
		idList_ = new Vector();
		pafLinesMissing_ = new Vector();
		uniqueKeywords_ = new Hashtable();
		compileErrorMsg_ = null;
		if (pafFileName != null){
			initialise(pafFileName);	
		}
	
	}
	
	public PafFile(PafFile p){
		idList_ = new Vector();
		pafLinesMissing_ = new Vector();
		uniqueKeywords_ = new Hashtable();
		compileErrorMsg_ = null;
		// The arrays and table are shared with p, not copied, so changes through either object
		// affect both.
		identifierList_ = p.getIdentifierList();
		uniqueKeywords_ = p.getUniqueKeywordList();
		initPafHeaderValues();
		initPafLinesMissing();
	}
	
	
	/**
	 * Each entry becomes one line with its value in quotes; an entry without a value is written
	 * with an empty pair of quotes.
	 */
	public String toFileString(){
		StringBuffer b  = new StringBuffer();
		for (int i = 0 ; i < identifierList_.length; i++){
			if (identifierList_[i].hasValue()){
				b.append(identifierList_[i].getIdentifier() + " " + "\""+  identifierList_[i].getValue()+"\""+ "\n");
			}else{
				b.append(identifierList_[i].getIdentifier()  + " \"\"\n");
			}
			
		}
		return b.toString();
	}
	
	/**
	 * Only the first matching entry changes; uniqueKeywords_ and the header fields are not
	 * updated.
	 */
	public void setKeywordValue(String keyword,String value){
		for (int i = 0; i < identifierList_.length; i++){
			if (identifierList_[i].getIdentifier().equals(keyword)){
				identifierList_[i].setValue(value);
				return;
			}
		}
	}
	
	public Hashtable getUniqueKeywordList(){
		return uniqueKeywords_;
	}
	
	
	public String getValueForKeyword(String key){
		return (String) uniqueKeywords_.get(key);
	}
	
	public boolean keyExists(String key){
		if (uniqueKeywords_.containsKey(key)){
			return true;
		}
		return false;
	}
	
	/**
	 * File name, use write as the second parameter depending on the type of file access
	 * @param pafFileName
	 * @param write
	 * @throws IOException
	 */
	public PafFile(String pafFileName,boolean write) throws IOException{
		idList_ = new Vector();
		pafLinesMissing_ = new Vector();
		uniqueKeywords_ = new Hashtable();
		compileErrorMsg_ = null;
		// In write mode nothing is parsed and identifierList_ stays null, so lookup methods fail
		// on this object.
		if (write){
			File p = new File(pafFileName);
			// The absolute path is used so that a bare file name resolves to the current
			// directory.
			File dir = p.getAbsoluteFile().getParentFile();
			if (!dir.canWrite()){
				throw new IOException ("Error no rights to write this file in directory "+dir.getName());
			}
			out_ =  new PrintWriter(new BufferedWriter(new FileWriter(pafFileName)));
		}else{
			initialise(pafFileName);
		}
	}
	
	public PafFile(Reader pafReader) throws IOException{
		idList_ = new Vector();
		pafLinesMissing_ = new Vector();
		uniqueKeywords_ = new Hashtable();
		compileErrorMsg_ = null;
		fReader_ = new LineNumberReader(pafReader);
		init();
		
	}
	
	/**
	 * Opens the named file and parses its contents.
	 * @param pafFileName
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public void initialise(String pafFileName) throws IOException,FileNotFoundException {
		File f = new File(pafFileName);
		shortFilename_ = f.getName();
		if (!f.exists()){
			throw new FileNotFoundException("File does not exist: " + pafFileName);
		}else if (!f.canRead()){
			throw new IOException("Permission denied - can't open file for read: " + pafFileName);
		}
		fReader_ = new LineNumberReader(new FileReader(pafFileName));
		init();
		
	}
	
	private void init()throws IOException {
		if (importFile){
			initImportIdentifierList();
		}else{
			initIdentifierList();
		}
		
		// Header values and the missing-line list are filled only after a parse without error;
		// otherwise the header fields stay null.
		if (!compileError() && identifierList_ != null){
			initPafHeaderValues();
			initPafLinesMissing();
		}
		// The reader is closed here, after either parser, so a PafFile built from a Reader owns
		// that stream.
		fReader_.close();
	}
	
	public String getCompileErrorMsg(){
		return compileErrorMsg_;
	}
	
	public boolean compileError(){
		if (compileErrorMsg_ != null && compileErrorMsg_.length() > 0){
			return true;
		}
		return false;
	}
	
	
	/**
	 * True only when every mandatory keyword occurs and PAF.NAME has a value; an unparsed or
	 * failed file returns false.
	 */
	public boolean isPafFile(){
		if (identifierList_ == null){
			return false;
		}
		for (int i = 0 ;i < mandatoryPafKeywords_.length; i++){
			boolean check = false;
			for (int j = 0 ; j < identifierList_.length; j++){
				if (identifierList_[j].getIdentifier().equals(mandatoryPafKeywords_[i])){
					check = true;
					// PAF.NAME counts as present only with a value; other mandatory keywords may
					// be empty.
					if (identifierList_[j].getIdentifier().equals("PAF.NAME") && !identifierList_[j].hasValue()){
						check = false;
					}
					break;
				}
			}
			if (!check){
				return false;
			}
		}
		return true;
	}
	
	public String getShortFilename(){
		return shortFilename_;
	}
	
	/**
	 *Write a full line to the writer. The input string will be placed at the
	 *end of the current line.
	 */
	public void writeLine (String line) throws NullPointerException {
		out_.println(line);	
	}

	/**
	 *close write stream
	 */
	public void closeWriter () throws NullPointerException {
		out_.close();
	}
	

	
	private void initPafHeaderValues(){
		int len = identifierList_.length;
		for (int i = 0 ; i < len ;i++){
			PafData p = identifierList_[i];
			String id = p.getIdentifier();
			if (id.equals("PAF.NAME")){
				pafName_ = p.getValue();
			}
			
			if (id.equals("PAF.DESC")){
				pafDescription_ = p.getValue();
			}
			
			if (id.equals("PAF.ID")){
				pafIdentifier_ = p.getValue();
			}
			
			if (id.equals("PAF.TYPE")){
				pafType_ = p.getValue();
			}
			
			if (id.equals("PAF.VERSION")){
				version_ = p.getValue();
			}
		}
	}
	
	/**
	 * Lists each mandatory keyword that never appears in the parsed entries, in the order of
	 * mandatoryPafKeywords_.
	 */
	private void initPafLinesMissing(){
		int id = 0;
		for (int i = 0 ; i < mandatoryPafKeywords_.length ;i++){
			boolean foundId = false;
			for (int j = 0; j < identifierList_.length; j++){
				if (identifierList_[j].getIdentifier().equals(mandatoryPafKeywords_[i])){
					foundId = true;
				}
			}
			
			if (!foundId){
				pafLinesMissing_.addElement(mandatoryPafKeywords_[i]);
			}
		}
		
	}
	
	public Vector getIdVector(){
		return idList_;
	}
	public String[] getPafLinesMissing(){
		String [] p = new String[pafLinesMissing_.size()];
		pafLinesMissing_.copyInto(p);
		return p;
	}
	
	
	/**
	 * Returns the first value for keyword in file order, or null if the keyword is absent.
	 */
	public String readLine(String keyword) {
		for (int i = 0; i < identifierList_.length; i++){
			if (identifierList_[i].getIdentifier().equals(keyword)){
				return identifierList_[i].getValue();
			}
		}
		return null;
	}
	
	
	/**
	 * Returns every value for keyword in file order; an absent keyword gives an empty array.
	 */
	public String[] readKeywordValues(String keyword) {
		Vector v = new Vector();
		for (int i = 0; i < identifierList_.length; i++){
			if (identifierList_[i].getIdentifier().equals(keyword)){
				v.addElement(identifierList_[i].getValue());
			}
		}
		String [] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}
	
	/**
	 * Gives the line where the first matching entry starts, or -1 if none matches.
	 */
	public int getLineNumber(String keyword){
		for (int i = 0 ; i < identifierList_.length; i++){
			if (identifierList_[i].getIdentifier().equals(keyword)){
				return identifierList_[i].getLineNumber();
			}
		}
		return -1;
	}

	
	
	public String getPafName(){
		return pafName_;
	}
	
	public String getVersion(){
		return version_;
	}
	
	public String getPafDescription(){
		return pafDescription_;
	}

	public String getPafIdentifier(){
		return pafIdentifier_;
	}
	
	public String getPafType(){
		return pafType_;
	}
	
	public PafData [] getIdentifierList(){
		return identifierList_;
	}
	
	public void setPafName(String name){
		pafName_ = name;
	}
	
	public void setVersion(String version){
		version_ = version;
	}
	
	public void setPafDescription(String description){
		pafDescription_ = description;
	}
	
	public void setPafIdentifier(String identifier){
		pafIdentifier_ = identifier;
	}
	
	public void setPafType(String type){
		pafType_ = type;
	}
	

	
	/**
	 * Capture the first element of each line
	 */
	private void initIdentifierList(){
		PafData pd = null;
		String line = "";
		
		int numTokens = 0;
		idList_ = new Vector();
		String id;
		String value;
		try{
			while ((line = fReader_.readLine()) != null){
				line = line.trim();
				int lineNumber  = fReader_.getLineNumber();
				StringTokenizer tok = new StringTokenizer(line);
				id = "";
				value = "";
				int beginQuote,endQuote;  
				// Lines starting with a hash or semicolon are comments; blank lines have no tokens
				// and are skipped too.
				if (!(line.startsWith("#") || line.startsWith(";") )){
					//Code for handling terminating quotes at the end of multilines. There is no formal style in the Paf
					//regarding this.  Some keywords have terminating quotes/semicolons on the next line, some on the last line etc
					// start by just looking at the first index
					numTokens = tok.countTokens();
					if (numTokens > 0){
						id = tok.nextToken();
						beginQuote = line.indexOf('"');

						// Without a quote the value stays empty and a trailing semicolon is
						// stripped from the keyword, as in PAF.HDR.START; giving PAF.HDR.START.
						if (beginQuote == -1){
							if (id.indexOf(';') != -1){
								id = id.substring(0,id.indexOf(';'));
							}
						}else{ 
							numQuotes_++;
							endQuote = -1;
							beginQuote++;
							int scanner = beginQuote;
							boolean escapeNext = false;
							// Backslash makes the next character literal, so an escaped quote does
							// not end the value; this loop matches getEndQuote.
							while (scanner < line.length()){
								if (escapeNext){
									escapeNext = false;
									scanner++;
									continue;
								}
								char lette = line.charAt(scanner);
								if (lette == '\\'){
									escapeNext = true;
									//pass the escape character
								}else if (lette == '"'){
									endQuote = scanner;
									break;
								}
							  scanner++;	
							}
							
							//Found a quote that terminates the end of the line
							boolean done = false;
							// beginQuote already points past the opening quote, so endQuote
							// greater than it means a non-empty value closed on this line, as in A
							// "x" where beginQuote becomes 3 and endQuote 4.
							if (endQuote > beginQuote){
								numQuotes_++;
								done = true;
								value = TextUtils.revertEscapedString(line.substring(beginQuote,endQuote).trim());
							}
							else  if (beginQuote == endQuote){
								value = "";
								done = true;
							}else{
								// No closing quote on the first line: the rest of the line starts
								// the value and following lines are appended until a closing quote
								// or semicolon.
								if (line.length() - 1 > beginQuote){
									value += line.substring(beginQuote,line.length());
								}
							}

							

							// ready() is false at end of input, so an unterminated value stops the
							// loop with done still false and is reported below.
							while (!done && fReader_.ready()){
								String chunk = fReader_.readLine();
								if (chunk == null) break;
								chunk = chunk.trim();
								beginQuote = -1;
								endQuote = chunk.indexOf('"'); 
								int semiColon = chunk.indexOf(';');
								// A continuation line with neither quote nor semicolon is joined
								// to the value with a single space, so line breaks are lost in
								// this parser.
								if (endQuote == -1 && semiColon == -1){
									value = value + " " + chunk;
								}else{
									numQuotes_++;
									//Look for the last comment in order to handle an edge case like #"; mispelt
								int lastComment = chunk.lastIndexOf('#');
									// A hash after both the quote and the semicolon is a trailing
									// comment and is cut off before the end checks.
									if (lastComment != -1 && lastComment > endQuote &&
										lastComment > semiColon){
										chunk = chunk.substring(0,lastComment);
									}
									String l = chunk.trim();
									// endQuote was measured on the untrimmed chunk, but the chunk
									// was already trimmed, so the index still fits l unless a
									// comment was cut away.
									if (endQuote == l.length() - 1){
										done = true;
										value = value + " " + l.substring(0,endQuote).trim();
									}else if (endQuote == -1 && semiColon == l.length() - 1){
										done = true;
										value = value + " " +
										l.substring(0,semiColon).trim();
									}else if (endQuote == -1){
										value = value + " " + l;
									}
									
									//Catch the case where ";closes the edit
									if (endQuote != -1 && endQuote == l.length() - 2 && semiColon == l.length() - 1){
										done = true;
										value = value + " " +
										l.substring(0,endQuote).trim();
									}
									else if (endQuote != -1 && endQuote != l.length() - 1){
										compileErrorMsg_ = "Id " + id + " has " +" no terminating quote at line number " + "(" + lineNumber + ")";
										return;
									}
									
								}
							}
							if (!done){
								compileErrorMsg_ = "Id " + id + "  has " + " no terminating quote at line number" + "(" + lineNumber + ")";
								return;
							}
						}
						
						//Add the Data to the list and the value to the list
						pd = new PafData();
						pd.setIdentifier(id);
						pd.setValue(value);
						pd.setLineNumber(lineNumber);
						// A keyword that repeats overwrites the earlier value here, while idList_
						// keeps every occurrence in file order.
						uniqueKeywords_.put(id,value);
						idList_.addElement(pd);
					}
				}
			}

			// Reached only when no error returned early, so identifierList_ is set only on a clean
			// parse.
			identifierList_ = new PafData[idList_.size()];
			idList_.copyInto(identifierList_);
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Capture the first element of each line. This method is specifically for importation
	 * where we expect quite freeform lines.
	 */
	private void initImportIdentifierList(){
		PafData pd = null;
		String line = "";
		
		int numTokens = 0;
		idList_ = new Vector();
		String id;
		String value;
		try{
			while ((line = fReader_.readLine()) != null){
				line = line.trim();
				int lineNumber  = fReader_.getLineNumber();
				StringTokenizer tok = new StringTokenizer(line);
				id = "";
				value = "";
				int beginQuote,endQuote;  
				if (!(line.startsWith("#") || line.startsWith(";") )){
					//Code for handling terminating quotes at the end of multilines. There is no formal style in the Paf
					//regarding this.  Some keywords have terminating quotes/semicolons on the next line, some on the last line etc
					// start by just looking at the first index
					numTokens = tok.countTokens();
					if (numTokens > 0){
						id = tok.nextToken();
						beginQuote = line.indexOf('"');

						if (beginQuote == -1){
							if (id.indexOf(';') != -1){
								id = id.substring(0,id.indexOf(';'));
							}
						}else{ 
							numQuotes_++;
							endQuote = -1;
							beginQuote++;
							int scanner = beginQuote;
							boolean escapeNext = false;
							// Same start handling as initIdentifierList, but escapes are scanned
							// with getEndQuote and every piece is unescaped.
							endQuote = getEndQuote(line,scanner);
							
							//Found a quote that terminates the end of the line
							boolean done = false;
							if (endQuote > beginQuote){
								numQuotes_++;
								done = true;
								value = TextUtils.revertEscapedString(line.substring(beginQuote,endQuote).trim());
							}
							else  if (beginQuote == endQuote){
								value = "";
								done = true;
							}else{
								// Uses >= so that a single trailing character after the opening
								// quote is kept, unlike the > check in the plain parser.
								if (line.length() - 1 >= beginQuote){
									value += TextUtils.revertEscapedString(line.substring(beginQuote,line.length()));
								}
							}

							

							while (!done && fReader_.ready()){
								String chunk = fReader_.readLine();
								if (chunk == null) break;
								chunk = chunk.trim();
								beginQuote = -1;
								// The continuation line is scanned for an unescaped quote from
								// index 0, so escaped quotes inside the line do not close the
								// value.
								endQuote = getEndQuote(chunk,0); 
								int semiColon = chunk.indexOf(';');
								if (endQuote == -1 && semiColon == -1){
									System.out.println("Adding new line");
									// Import parsing keeps line breaks: each continuation line is
									// unescaped and appended after a newline.
									value += "\n" + TextUtils.revertEscapedString(chunk);
								}else{
									numQuotes_++;
									//Look for the last comment in order to handle an edge case like #"; mispelt
								int lastComment = chunk.lastIndexOf('#');
									if (lastComment != -1 && lastComment > endQuote &&
										lastComment > semiColon){
										chunk = chunk.substring(0,lastComment);
									}
									String l = chunk.trim();
									if (endQuote == l.length() - 1){
										done = true;
										value += "\n"  +
										TextUtils.revertEscapedString(l.substring(0,endQuote)).trim();
									}else if (endQuote == -1 && semiColon == l.length() - 1){
										done = true;
										value += "\n" + TextUtils.revertEscapedString(l.substring(0,semiColon).trim());
									}else if (endQuote == -1){
										value += "\n" + TextUtils.revertEscapedString(l);
									}
									
									//Catch the case where ";closes the edit
									if (endQuote != -1 && endQuote == l.length() - 2 && semiColon == l.length() - 1){
										System.out.println("Found "+ value);
										done = true;
										value = value + "\n" +
										TextUtils.revertEscapedString(l.substring(0,endQuote).trim());
									}
									else if (endQuote != -1 && endQuote != l.length() - 1){
										System.out.println("Compile issue "+value);
										compileErrorMsg_ = "Id " + id + " has " +" no terminating quote at line number " + "(" + lineNumber + ")";
										return;
									}
									
								}
							}
							if (!done){
								compileErrorMsg_ = "Id " + id + "  has " + " no terminating quote at line number" + "(" + lineNumber + ")";
								return;
							}
						}
						
						//Add the Data to the list and the value to the list
						pd = new PafData();
						pd.setIdentifier(id);
						pd.setValue(value);
						pd.setLineNumber(lineNumber);
						uniqueKeywords_.put(id,value);
						idList_.addElement(pd);
					}
				}
			}

			identifierList_ = new PafData[idList_.size()];
			idList_.copyInto(identifierList_);
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}
	
	
	
	
	//Returns the index of the first unescaped quote at or after start, or -1 if there is none
	private int getEndQuote(String input, int start){
		int scanner = start;
		boolean result = false;
		boolean escapeNext = false;
		while (scanner < input.length()){
			if (escapeNext){
				escapeNext = false;
				scanner++;
				continue;
			}
			char lette = input.charAt(scanner);
			if (lette == '\\'){
				escapeNext = true;
			}else if (lette == '"'){
				result = true;
				break;
			}
		  scanner++;	
		}
		if (!result){
			return -1;
		}
		return scanner;
	}
	

	
	public String toString(){
		StringBuffer b = new StringBuffer();
		b.append("Paf Name=");
		b.append(pafName_);
		b.append("\n");
		
		b.append("Paf Description=");
		b.append(pafDescription_);
		b.append("\n");
		
		b.append("Paf Identifier=");
		b.append(pafIdentifier_);
		b.append("\n");
		
		b.append("Paf Type=");
		b.append(pafType_);
		b.append("\n");
		
		b.append("Paf Version=");
		b.append(version_);
		b.append("\n");
		return b.toString();
		
	}
	
	
	public static void main(String [] args){
		if (args.length < 1){
			System.out.println("Missing paf file to test!");
			System.out.println("command <path to PAF file>");
			System.exit(1);
		}
		PafFile.report(args[0]);
	}
	
	public static void report(String pafFile){
		PafFile d = null;
		try{
			d = new PafFile(pafFile);
		}catch(Exception e){
			System.out.println("Error reading paf file: " + e.toString());
		}
		if (d != null){
			System.out.println(d.reportToString()); 
		}
	}
	
	
	public void report(){
		stdlog_.debug(reportToString());
	}
	
	
	public String reportToString(){
		StringBuffer b = new StringBuffer();
		b.append("Compile Error: " + compileError() +"\n");
		b.append("Compile Msg  : " + getCompileErrorMsg() + "\n");
		b.append("Is PAF File  : " + isPafFile() + "\n");
		b.append("=================toString()=================\n");
		b.append(toString() + "\n");
		b.append("=================Identifier List============\n");
		PafData [] p = getIdentifierList();
		if (p != null){
			for (int i = 0 ; i < p.length; i++){
				PafData pd = p[i];
				b.append("" + i + "\t" + "<" + pd.getIdentifier() + ">" + "\t\t<" + pd.getValue() + ">" + "\n");
			}
		}
		b.append("============================================\n");
		return b.toString();
	}

}
