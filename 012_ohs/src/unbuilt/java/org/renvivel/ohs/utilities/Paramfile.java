package org.renvivel.ohs.utilities;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.REMatch;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Represents a parameter file for DICB.
 */

public class Paramfile {
  // Regular expressions used by this class
  static private RE reKeyword_ = null;

  // Default maximum number of lines examined.
  static private final int defaultMaxNumLines_ = 100;

  // Maximum number of lines examined in this particular instance.
  private int maxNumLines_;

  // Association between keyword name (string) and value (string).
  private Hashtable kwPairs_;

  // Pathname of the file from which keyword/value pairs are taken
  private String pathname_ = "<unknown>";

  /**
   * Create a Paramfile instance for reading keyword/value pairs from the
   * specified reader.
   *
   * @param reader  a {@link java.io.Reader Reader} instance.
   */
  public Paramfile(Reader reader) throws IOException {
    this(reader, defaultMaxNumLines_);
  }

  /**
   * Create a Paramfile instance for reading keyword/value pairs from the
   * specified reader.
   *
   * @param reader        a {@link java.io.Reader Reader} instance.
   * @param maxNumLines   maximum number of lines to examine.
   */
  public Paramfile(Reader reader, int maxNumLines) throws IOException {
	// The keyword pattern is compiled once, on first construction, and shared by all instances.
	if (reKeyword_ == null) {
	  initRegExps();
	}

    maxNumLines_ = maxNumLines;
    kwPairs_ = new Hashtable();
    // Lines are rejoined with "\n" so matchLines splits them the same way as for a file.
    StringBuffer buffer = new StringBuffer();
    String line = null;
    LineNumberReader lnr = new LineNumberReader(reader);
    while ((line = lnr.readLine()) != null)
      buffer.append(line+"\n");
    // The caller's reader is closed here.
    lnr.close();

    matchLines(buffer.toString());
  }

  /**
   * Create a Paramfile instance for reading keyword/value pairs from the
   * specified file.
   *
   * @param pathname  path to a parameter file.
   */
  public Paramfile(String pathname)
    throws IOException, FileNotFoundException {
    this(pathname, defaultMaxNumLines_);
  }

  /**
   * Create a Paramfile instance for reading keyword/value pairs from the
   * specified file.
   *
   * @param pathname      path to a parameter file.
   * @param maxNumLines   maximum number of lines to examine.
   */
  public Paramfile(String pathname, int maxNumLines)
    throws IOException, FileNotFoundException {
	if (reKeyword_ == null) {
	  initRegExps();
	}

    maxNumLines_ = maxNumLines;
    kwPairs_ = new Hashtable();

    pathname_ = pathname;
    matchLines(FileIOUtils.fileToString(pathname));
  }

  /** Return the default maximum number of lines of parameter file examined. */
  public int getDefaultMaxNumLines() {
    return defaultMaxNumLines_;
  }

  /** Return a list of all keywords appearing in this parameter file. */
  public String[] getIdentifierList() {
    // Keys are filled from the end of the array; the order follows the Hashtable, not the file.
    int size = kwPairs_.size();
    String[] list = new String[size];
    Enumeration e = kwPairs_.keys();
    while (e.hasMoreElements())
      list[--size] = (String)e.nextElement();

    return list;
  }

  /** Return the number of keywords read from this parameter file. */
  public int getKeywordNumber() {
    return kwPairs_.size();
  }

  /** Return an Enumeration for iterating over all keywords. */
  public Enumeration getKeywords() {
    return kwPairs_.keys();
  }

  /**
   * Return the actual number of lines of the parameter file examined.
   *
   * @see #getDefaultMaxNumLines()
   */
  public int getMaxNumLines() {
    return maxNumLines_;
  }

  /** Return the pathname of the file from which keywords/values are read. */
  public String getPathname() {
    return pathname_;
  }

  /** Return value associated with specified keyword (an empty string
      if the keyword is unknown). */
  public String getValue(String keyword) {
	// An absent keyword and an empty value both give "".
	String s = (String)kwPairs_.get(keyword);
	if (s == null) s = "";
	return s;
  }

  // Initialize all regular expressions used by this class.
  private void initRegExps() {
	// Single word: sequence of letters, digits and underscore characters
	String w = "\\w+";

	// Keyword: sequence of words separated by dots
	String kw  = "("+w+"(\\."+w+")*)";

	// Any single whitespace character
	String ws = "\\s";

	// Any single non-whitespace character
	String nws = "\\S";

	// One or more whitespace characters
	String wsPlus = ws+"+";

	// Match an entire line of text
	String line = kw+wsPlus+".*";

	// For any rule below, parentheses are only inserted around the
	// sub-expression that is used later (at run time).
    	try  {
	  reKeyword_ = new RE(line);
	} catch(REException e) {
	  System.out.println(e.getMessage());
	  DebugUtils.stackTrace("Invalid regexp");
	}
  }

  /************************** Start test driver ***************************/

  public static void main(String args[]) {
	Paramfile p = null;

	// For each args
	for (int i=0; i < args.length; i++) {
	  try {p = new Paramfile(args[i], 100000);}
	  catch (Exception e) { e.printStackTrace();}
	  Enumeration e = p.getKeywords();

	  // Iterate through all keywords, output keywords and their values
	  int count = 1;
	  while (e.hasMoreElements()) {
		String kw = (String)e.nextElement();
		String value = p.getValue(kw);
		System.out.println(count+"/"+p.getKeywordNumber()+
					       " "+kw+" "+value);
		++count;
	  }
	}

	p.report();
  }

  /*************************** End test driver ****************************/

  // Match line. 
  private boolean matchLine(String line) {
	String kw    = null;
	String kwB   = null;
	String kwE   = null;
	String value = null;
	String valueB = null;
	String valueE = null;

	// Trim line
	line = line.trim();
	kwB = null;
	kwE = null;
	value = null;

	// If line is empty or commented, skip it
	if (line.length() == 0 || line.charAt(0) == '#') {
	  return false;
	}

	if (!reKeyword_.isMatch(line)) {
	  return false;
	}

	REMatch match = reKeyword_.getMatch(line);
	kw = match.toString(1);

	// Get value. Handle quoting; escaped characters are reverted
	// before the value is stored.
	String substring = line.substring(kw.length()).trim();
	int length = substring.length();
	int k;
	int n = -1;
	// For an unquoted value, the value runs to the first ';' not preceded by a backslash and is
	// left untrimmed, e.g. "5 ; note" gives "5 ".
	if (substring.charAt(0) != '"') {
	  // No double quote at the beginning; search for next ';'
	  for (k = 0; k < length; ++k) {
		if (substring.charAt(k) == ';' && 
			(k == 0 || substring.charAt(k-1) != '\\')) {
		  n = k;
		  break;
		}
	  }
	  if (n < 0) {
		value = substring;
	  } else {
	    value = substring.substring(0, n);
	  }
	} else {
	  // There is a double quote at the beginning; search for matching '"'
	  for (k = 1; k < length; ++k) {
		if (substring.charAt(k) == '"' && 
			substring.charAt(k-1) != '\\') {
		  n = k;
		  break;
		}
	  }
	  if (n < 0) {
		return false;
	  } else {
	    value = substring.substring(1,n);
	  }
	}
	// A repeated keyword overwrites the earlier value.
	kwPairs_.put(kw,TextUtils.revertEscapedString(value));

	return true;
  }

  // Match all lines
  private void matchLines(String line) {
	// Delimiters are returned as tokens. The "\n" ending a content line is skipped; any other "\n"
	// is a blank line passed to matchLine, where it is ignored. Every physical line, blank or
	// comment, counts towards maxNumLines_, e.g. "a\n\nb\n" uses three.
	String substring = line;
	int lineNo = maxNumLines_;
	StringTokenizer tok = new StringTokenizer(substring, "\n", true);
	boolean newLine = false;

	while (tok.hasMoreTokens()) {
	  String token = tok.nextToken();
	  if (newLine && token.equals("\n")) {
		newLine = false;
		continue;
	  } else {
		newLine = true;
	  }

	  matchLine(token);
	  // The decrement follows the match, so at least one line is examined even when the limit is
	  // zero or negative.
	  if (--lineNo <= 0) {
		break;
	  }
	}
  }

  /**
   * Read the first value associated with valid keyword.
   *
   * @param keyword  the string keyword to be used.
   */
  public String[] readKeywordValues(String keyword)
  {
    String value = null;
    
    value = (String)kwPairs_.get(keyword);
 
    String[] values = null;
    if (value != null) {
      values = new String[1];
      values[0] = value;
    }
    else
      values = new String[0];

    return values;
  }

  /**
   * Method returning the value associated with a keyword, as
   * {@link #getValue(String) getValue} does.
   */
  public String readLine(String keyword)
  {
    return getValue(keyword);
  }

  /**
   * DEBUG !
   * Report the identifier list
   */
  public void report() {
    System.out.println("=================Identifier List============");
    String[] idList =  getIdentifierList();
    for (int i = 0; i < idList.length; i++)
    {
      String kw  = idList[i];
      String val = getValue(kw);
      System.out.println(i + "\t" +
      		 "<" + kw + ">" + "\t\t" +
        	 "<" + val + ">");
    }
    System.out.println("============================================");
  }

  /**
   * DEBUG !
   * Report the identifier list of the parameter file
   * @param pafFilePath  the path to the parameter file
   */
  public static void report( String pafFilePath )
  {
    Paramfile pafFile = null;

    try {
      pafFile = new Paramfile( pafFilePath );
    } catch ( Exception e )
    {
      System.out.println( "Error reading param file: " + e.toString() );
    }

    if ( pafFile != null ) {
      pafFile.report();
    }
  }

}
