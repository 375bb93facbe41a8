package org.renvivel.ohs.utilities;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

/**
 * Class to read style parameter files.
 *
 * <p>The <code>Paramfile</code> class reads back "helpstyle" files
 * and the syntax
 * <pre>
 * KEYWORD VALUE
 * </pre>
 *
 * <p>where KEYWORD is composed by any number of letters, digits or
 * the dot character ('\056'), and VALUE can be any valid ascii
 * string, multiple words an special chars included.  The VALUE is
 * delimited by ';' or input line termination.
 * <pre>
 * SPECIAL_EXAMPLE " This kind of String; %#:*.[]{}รง@ is possible!\"!"
 * END
 * </pre>
 *
 * <p>Only the first <code>maxNumLines_</code> lines are scanned
 * (100 by default, as set by <code>defaultMaxNumLines_</code>).
 *
 * <p>Paramfile is also a class object for creating param files using
 * <code>put(String k, String v)</code> method and then to
 * save it as little text file by using <code>toString()</code> method.
 *
 * @see     java.lang.String
 * @see     org.renvivel.ohs.utilities.AssocList
 */
public class Paramfile {

    private static final String rcsid = "$Id: Paramfile.java,v 1.31 2003/05/16 12:15:57 jdoe Exp $";

    /* regular expressions used to split a line to tokens */

    private static RE reKeyword_    = null; // matching keyword

    /**
     * Default value for the max number of lines to be scanned. Used if
     * not given as argument in constructor.
     */
    private final static int defaultMaxNumLines_  = 100;

    /**
     * Constants holding the default max. length of the test string for
     * isASCII()
     */
    private    final static int asciiTestLength_ = 256;
    private static Category stdlog_ = Category.getInstance(Paramfile.class);

    /**
     * Initialize the regular expressions used to scan the input param
     * file.
     */
    private final void initRegExps() {

	final String word    = "\\w+";                // e.g.: INSTR
	// A keyword is one or more \w+ words joined by single dots, e.g. "INS.MODE.NAME"; group 1
	// captures the whole dotted keyword.
	final String keyword = "(" + word + "(\\." + word + ")*)";
	final String ws      = "\\s";                 // whitespace char
	final String notws   = "\\S";                 // non-ws char

	// reKeyword_
	// a line in this format: <Keyword>\s+.*
	final String kwEnding = "\\s+" + ".*";        // remaining part
	// The keyword must be followed by at least one whitespace char, so a line holding only a
	// keyword does not match and is skipped.
	String kwRegExp       = keyword + kwEnding;

	try {
	    // The pattern is compiled once and held in a static field, so all instances share it; the
	    // constructors only call this while it is still null.
	    reKeyword_ = new RE(kwRegExp);
	} catch (REException exc) {
	    // A bad pattern is only logged here, which leaves reKeyword_ null and makes the first
	    // matchLine call throw a NullPointerException.
	    DebugUtils.stackTrace("Invalid regexp");
	}
    } // end of initRegExps()

    private int maxNumLines_;  // max number of lines scanned

    private AssocList kvPairs_;

    // The filename that contains the keyword/value pairs
    private String pathname_;

    public int getMaxNumLines() { return maxNumLines_; }

    /**
     * Return the default max. number of lines to be scanned from
     * input file.
     */
    public int getDefaultMaxNumLines() { return defaultMaxNumLines_; }

    /**
     * Return the value given a keyword.
     *
     * <p>Return "" (an empty string) if no matching keyword is found.
     */
    public String getValue(String id) {
	// A missing keyword is returned as "", so callers cannot tell an absent keyword from one
	// stored with an empty value.
	String result = (String) kvPairs_.get(id);
	if (result == null) result = "";
	return result;
    } // end of getValue()

    /**
     * Return value given a keyword. Same as <code>getValue</code>.
     */
    public String readLine(String id) {
	return this.getValue(id);
    }

    /**
     * Return value of a keyword as a one-element array, or an empty array when the keyword
     * is absent.
     */
    public String[] readKeywordValues(String id) {

	String[] result = null;

	String value = (String) kvPairs_.get(id);

	if (value != null) {
	    result = new String[1];
	    result[0] = value;
	} else {                
	    result = new String[0];
	}

	return result;

    } // end of readKeywordValues()

    /**
     * Return all the keywords found in this param file
     */
    public String[] getKeywords() {
	return kvPairs_.keys();
    }

    /**
     * Return the number of "real" keywords, i.e. the size of the
     * keyword/value pairs.
     */
    public int getKeywordNumber() { return kvPairs_.size(); }

    /**
     * Return the list of identifiers. Same as <code>getKeywords</code>.
     */
    public String[] getIdentifierList() {
	return kvPairs_.keys();
    }

    /**
     * Scan one line and set keyword/value pair. Will skip any
     * comments ('#'), blank lines etc.
     *
     * N.B. if the line does not contain a valid keyword then this
     * line is skipped. If a double-quoted value has no closing
     * double-quote, then this function throws an exception.
     * Values can be delimited by double-quotes as in:
     * <pre>
     * KEYWORD "this is a multiword value"
     * </pre>
     * in this case any character can be included in the multiword
     * value. Whitespace at the beginning or end of the
     * double-quote-paired string are NOT trimmed.
     *
     * @throw NotASCIIException
     */
    private final boolean matchLine(String input, int lineNumber) 
	throws NotASCIIException {
	// reset
	REMatch reMatch       = null;
	String  foundKeyword  = null;
	String  fromKeyword   = null;
	String  foundValStrng = null;
	String  potentialSc   = null;

	// Trimming first lets indented comment lines ("   # x") be skipped, and lets the keyword start
	// at offset 0 of the trimmed string.
	String trimmed = input.trim();

	int lineLength    = trimmed.length();

	/* skip '#'; empty lines or zero length */
	if ( (lineLength == 0) || (trimmed.charAt(0) == '#') ) {
	    return false;
	}

	// Does this line contain a valid <Keyword>? if not return
	if ( !reKeyword_.isMatch(trimmed) ) {
	    return false;
	}

	// find keyword and its value
	reMatch      = reKeyword_.getMatch(trimmed);
	// Group 1 holds the full dotted keyword, and its length is used below to cut the keyword off
	// the front of the line.
	foundKeyword = reMatch.toString(1);  // include dots

	int keywLen   = foundKeyword.length();
	fromKeyword   = trimmed.substring(keywLen);
	// The pattern requires whitespace after the keyword, so foundValStrng is never empty here and
	// charAt(0) cannot fail.
	foundValStrng = fromKeyword.trim();  // eliminate heading spaces

	int i = 0;
	int valStrLen = foundValStrng.length();
	int semicIndex = -1;

	// find first doublequotechar before finding a semicolon
	if ( foundValStrng.charAt(0) != '"' ) {
	    for (i=0; i < valStrLen; i++) {
		// A semicolon preceded by a backslash is kept in the value; e.g. for "a\;b;c" the value
		// ends at index 4, giving "a\;b" before unescaping.
		if ( (foundValStrng.charAt(i) == ';') &&
		     (i == 0 || foundValStrng.charAt(i-1) != '\\') ) {
		    semicIndex = i;
		    break;
		}
	    }
	    if (semicIndex < 0) { // no unescaped semicolon
		potentialSc = foundValStrng; 
	    }
	    else { // semicolon found
		potentialSc = foundValStrng.substring(0, semicIndex);
	    }
	}
	else { // Double-quoted string
	    boolean backslashed = false;
	    // find the closing double quote char
	    for (i=1; i < valStrLen; i++) {
		char c = foundValStrng.charAt(i);
		// A backslash escapes the next char, so \" does not close the string; e.g. for "ab\"c" the
		// closing quote is at index 6 and the value is ab\"c.
		if ( backslashed ) {
 		    backslashed = false;
		}
		else if (c == '\\') { 
		    backslashed = true;
		}
		else if (c == '"') { // closing char
		    semicIndex = i;
		    break;
		}
	    } // end for
	    if (semicIndex < 0) {
		String msg = "No closing double-quote char at line " + lineNumber;
		// An unterminated quoted value aborts parsing of the whole input, not just this line,
		// because matchLines does not catch the exception.
		throw new NotASCIIException(msg);
	    }
	    // set to string between quotechars
	    potentialSc    = foundValStrng.substring(1, semicIndex);
	}

	// put k/v into the associative list, reverting escaped chars
	kvPairs_.put(foundKeyword, 
		     TextUtils.revertEscapedString(potentialSc));

	return true;

    } // end of matchLine()

    /**
     * Scan all lines and set keyword/values pairs.
     *
     * @throw NotASCIIException if some character is not ASCII
     */
    private final void matchLines(String content) throws NotASCIIException {

	int badCharPos;

	// check that all chars are printable ascii
	if ( (badCharPos = 
	      TextUtils.isASCIIPrintable(content,
					 maxNumLines_)) >= 0 )
	    {
		throw new NotASCIIException("at char " + badCharPos);
	    }

	String line     = null;
	int lineNum     = 0;
	
	boolean isToken = false;

	/* sequentially split lines using the newline delimiter */
	StringTokenizer lineTokenizer =
	    new StringTokenizer(content, "\n", true);

	while ( lineTokenizer.hasMoreTokens() ) {

	    line = lineTokenizer.nextToken();

	    // A "\n" token that directly follows a line only ends that line; any other token,
	    // including a second "\n", starts a new line.
	    if ( isToken && line.equals("\n") ) {
		isToken = false;
	    } else { // first time (first char)

		isToken = true;
		lineNum++;
		matchLine(line, lineNum);
	    }

	    // lineNum counts blank and comment lines too, so maxNumLines_ limits physical lines read,
	    // not keywords found.
	    if ( lineNum >= maxNumLines_ )
		break;
	    
	} // end while

    } // end of matchLines()

    /**
     * Return true if the given string is a valid keywords, i.e. one
     * composed by letters, digits and dot '.' chars.
     */
    public static boolean isValidKeyword(String s) {

	boolean result = true;
	char c;

	if (s == null || s.length() == 0) { 
	    result = false;
	} else {

	    int i = 0;
	    while (result && i < s.length()) {
		c = s.charAt(i);
		result = false; 
		// Character.isLetterOrDigit accepts non-ASCII letters, and underscore is rejected here
		// even though the parsing pattern's \w accepts it.
		if ( Character.isLetterOrDigit(c) || (c == '.') )
		    result = true;

		i++;
	    } // end while

	} // end else

	return result;

    } // end of isValidKeyword()

    /**
     * For debugging only
     */
    public static void main(String args[]) {
	Paramfile pf = null;
	for (int i=0; i < args.length; i++) {
	    try {
		pf = new Paramfile(args[i], 100000);
	    } catch (Exception exc) {
		exc.printStackTrace();
	    }
	    // If construction failed, pf still refers to the previous file's object, or is null on the
	    // first argument.
	    String[] idList = pf.getKeywords();
	    for (int k=0; k < idList.length; k++) {
		String keyword = idList[k];
		String value   = pf.getValue(keyword);
		System.out.println(
		      k + "/" + pf.getKeywordNumber() + " " + 
		      keyword + " " + value);
	    }
	}
	pf.reportToString();
    } // end of main()

    /**
     * Report all the keywords/values read from the input file
     * using log4j logging facility.
     */
    public void report() {
	stdlog_.debug(reportToString());
    } // end of report()

    /**
     * Return the Parameter report as a String for Logging.
     */
    public String reportToString() {
	StringBuffer result = new StringBuffer();
	result.append("=================Identifier List============\n");
	StringBuffer iBuf = new StringBuffer();
	String[] idList = getIdentifierList();
	for (int i=0; i < idList.length; i++) {
	    String keyword = idList[i];
	    String value   = getValue(keyword);
	    iBuf.append(i + "\t" + "<" + keyword + ">" + "\t\t" + 
			"<" + value + ">" + "\n");
	}
	result.append(iBuf.toString());
	result.append("============================================\n");

	return result.toString();
    } // end of reportToString()

    /**
     * Report all the keywords/values read from the given file to
     * stdout.
     */
    public static void report(String pathname) {

	Paramfile pf = null;
	try {
	    pf = new Paramfile(pathname);
	} catch (Exception excp) {
	    System.out.println(
		  "Error reading param file: " + excp.toString());
	}
	// After a read error pf is null, so this line throws a NullPointerException once the error
	// message has been printed.
	System.out.println( pf.reportToString() );

    } // end of report()

    /**
     * Return the pathname to the source file.
     */
    public String getPathname() { return pathname_; }

    /**
     * Return true if the string contains at least one whitespace char
     * (' ', '\t', '\n,' etc.)
     */
    private final boolean includesWhitespace(String s) {
	StringCharacterIterator iter = 
	    new StringCharacterIterator(s);
	char c = iter.first();
	while ( c != CharacterIterator.DONE ) {
	    if ( Character.isWhitespace(c) ) {
		return true;
	    }
	    c = iter.next();
	}
	return false;
    } // end of includesWhitespace()

    /**
     * Return true if the k/v pairs contained in this Paramfile object
     * are the same than the k/v of the parameter object.
     */
    public boolean equals(Paramfile pf) {

	String[] keywords      = getKeywords();
	String[] pfSrcKeywords = pf.getKeywords();
	// Keyword sets are compared as sets with an O(n*n) search, so the order of keys does not
	// matter.
	if (keywords.length != pfSrcKeywords.length) {
	    return false;
	}

	boolean found = false;
	int i = 0;
	while (i < keywords.length ) {
	    String k = keywords[i];
	    found = false;
	    for (int j=0; j < pfSrcKeywords.length; j++) {
		if (k.equals(pfSrcKeywords[j])) {
		    found = true; break;
		}
	    }
	    if (!found)  return false;

	    if ( !(getValue(k)).equals(pf.getValue(k)) )
		return false;

	    i++;
	} // end while

	return true;

    } // end of equals()

    /**
     * Return the keyword/values of this object into one string
     * ready to be written to a file.
     */
    public String toString() {

	StringBuffer result = new StringBuffer();
	String[] keywords = getKeywords();

	for (int i=0; i < keywords.length; i++) {

	    String k = keywords[i];
	    String v = getValue(k);
	    // Values containing whitespace, ';', '"' or '\' are quoted, with '"' and '\' preceded
	    // by '\', so they parse back to the same value.
	    boolean valHasWhiteSpace = includesWhitespace(v) || v.indexOf(';') >= 0
		|| v.indexOf('"') >= 0 || v.indexOf('\\') >= 0;

	    result.append(k); result.append('\t');
	    if (valHasWhiteSpace) result.append('"');
	    for (int j = 0; j < v.length(); j++) {
		char c = v.charAt(j);
		if (valHasWhiteSpace && (c == '"' || c == '\\')) result.append('\\');
		result.append(c);
	    }
	    if (valHasWhiteSpace) result.append('"');
	    result.append('\n');
	}

	return result.toString();

    } // end of toString()

    /**
     * Same as toString() but prefixes the String with a multi-line
     * header, each line starting with the '#' char. The integrity 
     * of the header String is not checked.
     *
     * @param header the (possible multi-line) header to be prefixed
     * to the returning String, if null the same as toString().
     */
    public String toString(String header) {

	if (header == null)
	    return toString();

	StringBuffer result = new StringBuffer();
	// prepend the header
	StringTokenizer st = new StringTokenizer(header, "\n", false);
	while ( st.hasMoreTokens() ) {
	    result.append("# ");
	    result.append(st.nextToken());
	    result.append('\n');
	}
	// append the param file contents
	result.append(toString());
	
	return result.toString();

    } // end of toString(String header)

    /**
     * Write the toString() of this Paramfile into the given filename.
     */
    public void toFile(String fileName) 
	throws IOException
    {
	toFile(fileName, null);
    } // end of toFile()

    /**
     * Write the toString(header) of this Paramfile into the given filename.
     * @param fileName the name of the file where to write into.
     * @param header the (possible multi-line) header to be prefixed
     * to the output, if null no header will be added
     */ 
    public void toFile(String fileName, String header)
	throws IOException
    {
	FileOutputStream fout = new FileOutputStream(fileName);
	// getBytes() uses the platform default charset.
	fout.write( toString(header).getBytes() );
	// The stream is not closed if write throws.
	fout.close();
    } // end of toFile()

    /**
     * Write the toString() of this Paramfile into the given writer.
     */
    public void writeTo(java.io.Writer w)
	throws java.io.IOException
    {
	writeTo(w, null);
    } // end of writeTo()

    /**
     * Writer the toString(header) of this Paramfile into the given writer.
     * @param header the (possible multi-line) header to be prefixed
     * to the output, if null no header will be added
     */
    public void writeTo(java.io.Writer w, String header)
	throws java.io.IOException
    {
	w.write( toString(header) );
	// The writer is flushed but not closed; the caller keeps ownership of it.
	w.flush();
    } // end of writeTo()

    /**
     * Insert the given k and v as a new k/v pair into this Paramfile
     * object
     * @param k the keyword, must be non-null and have valid length > 0
     * @param v the value, must be non-null and have valid length > 0
     */
    public void put(String k, String v) {
	// Empty or null keys and values are ignored silently, and the key is not checked with
	// isValidKeyword.
	if ( k == null || k.length() <= 0 )
	    return;
	if ( v == null || v.length() <= 0 )
	    return;
	kvPairs_.put(k, v);
    } // end of put()

    /**
     * Initialize class attributes.
     */
    private final void initDefaults() {
	// reset
	pathname_ = "<unknown>";
    } // end of initDefaults()

    /**
     * Easy constructor to build an empty Paramfile source file where
     * to put any number of keyword/value pairs and then written to
     * stream or processed.
     */
    public Paramfile() {
	initDefaults();
	kvPairs_ = new AssocList();
    } // end of constructor

    /**
     * Constructor. Will read from the file the first
     * max. 100 lines and set all the identifiers tag. Default max
     * number of lines for reading in is 100. File is text/ASCII
     * type.
     */
    public Paramfile(String pathname) 
	throws IOException, NotASCIIException
    {
	this(pathname, defaultMaxNumLines_);
    } // end of constructor

    /**
     * Constructor. Will read from the passed reader, for example
     * a StringReader, the first
     * max. 100 lines and set all the identifiers tag. Default max
     * number of lines for reading in is 100. File is text/ASCII
     * type.
     */
    public Paramfile(Reader reader) 
	throws IOException, NotASCIIException
    {
      this(reader, defaultMaxNumLines_);
    }

    /**
     * Constructor used by above constructor and by extensions classes.
     *
     * @param maxlines_ maximal number of lines to be scanned from
     * input.
     */
    public Paramfile(Reader fileReader, int maxlines_) 
	throws IOException, NotASCIIException
    {

	String fileStr = null;
	String line    = null;
	StringBuffer sb = new StringBuffer();

	initDefaults();
	// This runs only when the pattern is still null; two threads constructing at the same time may
	// each compile it.
	if (reKeyword_ == null) initRegExps();

	maxNumLines_ = maxlines_;
	kvPairs_     = new AssocList();

	LineNumberReader in = new LineNumberReader(fileReader);
	while ( (line = in.readLine()) != null ) {
	    // Line terminators are normalised to '\n', which matchLines splits on; a last line without
	    // a terminator still gets one.
	    sb.append(line + '\n');
	}
	// Closing the LineNumberReader also closes the caller's reader.
	in.close();
	fileStr = sb.toString();

	matchLines(fileStr);

    } // end of constructor

    /**
     * Constructor used by above constructor and by extensions classes.
     *
     * @param maxlines_ maximal number of lines to be scanned from
     * input file.
     */
    public Paramfile(String pathname, int maxlines_) 
	throws IOException, NotASCIIException
    {
	String fileStr = null;

	initDefaults();
	if (reKeyword_ == null) initRegExps();

	maxNumLines_ = maxlines_;
	kvPairs_     = new AssocList();

	pathname_ = pathname;

	// get whole file contents in one String
	fileStr = FileIOUtils.fileToString(pathname);

	matchLines(fileStr);

    } // end of constructor

} // end of file
