package org.renvivel.ohs.utilities;

import gnu.regexp.RE;
import gnu.regexp.REException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.Writer;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.StringTokenizer;

/**
 *  This class implements a new paramfile format simplified with respect to
 *  existing ones.  The goal is to allow the user to include any printable
 *  ASCII character in the value fields, thus hiding the details of internal
 *  paramfile format to the user.
 *
 *@version    $Revision: 1.23 $
 */
public class Paramfile {
    /**
     *  Version control identifier.
     *
     */
    private final static String rcsid = "$Id: Paramfile.java,v 1.23 2002/03/14 16:23:47 devuser Exp $";

    /*
     *  The regular expression (class RE) we use to find out keywords
     *  and associated values
     */
    private static RE reKeyword_ = null;

    /*
     *  The default maximum number of lines we read from an input file,
     *  in case no such number is provided
     */
    private final static int defaultMaxNumLines_ = 100;

    /*
     *  Number of characters we use for our ASCII test
     */
    private final static int asciiTestLength_ = 256;

    /*
     *  Maximum number of lines we read from an input file looking for
     *  paramfile entries
     */
    private int maxNumLines_;

    /*
     *  Table where the association keyword=value is kept
     */
    private AssocList kvPairs_;

    /*
     *  Pathname of this paramfile
     */
    private String pathname_ = "<unknown>";

    /**
     *  Creates an empty new Paramfile object.
     *
     */
    public Paramfile() {
        // No file is read here, so pathname_ stays "<unknown>" and maxNumLines_ stays 0; entries
        // come only from put().
        kvPairs_ = new AssocList();
    }

    /**
     *  Creates a new Paramfile object and reads the file whose name is
     *  passed as an argument. By default, <code>maxNumLines = 100</code> .
     *
     *@param  pathname                   pathname of the file to read in
     *@exception  IOException            if the parameters cannot be read.
     *
     * @exception  NotASCIIException
     */
    public Paramfile(String pathname) throws IOException, NotASCIIException {
        // Uses the 100-line default, so keywords further down a longer file are not read.
        this(pathname, defaultMaxNumLines_);
        // delegate to the same constructor, only different number of lines
    }

    /**
     *  Creates a new Paramfile object and reads from a reader passed as an
     *  argument. By default, <code>maxNumLines = 100</code> .
     *
     *@param  reader                     the reader where the parameters are read
     *      from.
     *@exception  IOException            if the parameters cannot be read.
     *
     * @exception  NotASCIIException       if the file is not "mostly" ASCII
     */
    public Paramfile(Reader reader) throws IOException, NotASCIIException {
        this(reader, defaultMaxNumLines_);
        // delegate to the same constructor, only different number of lines
    }

    /**
     *  Creates a new Paramfile object and reads from a reader passed as an
     *  argument. The number of lines looked through is limited to
     *  <code>maxNumLines</code> .
     *
     *@param  reader                     The reader where the parameters are read
     *      from.
     *@param  maxNumLines                the maximum number of lines the file is
     *      scanned for.
     *@exception  IOException            if the parameters cannot be read.
     *
     * @exception  NotASCIIException       if the file is not "mostly" ASCII
     */
    public Paramfile(Reader reader, int maxNumLines) throws IOException, NotASCIIException {
        StringBuffer text;
        String line;

        // initialize regular expressions if necessary
        if (reKeyword_ == null) {
            // reKeyword_ is static: the first reading constructor builds it and every later
            // instance shares it.
            initRegExps();
        }

        maxNumLines_ = maxNumLines;
        kvPairs_ = new AssocList();

        // read file into a string buffer (slow, but hey)
        text = new StringBuffer();
        line = null;
        // readLine strips "\n", "\r\n" or "\r", and each line is re-terminated with "\n", so
        // matchLines sees one separator whatever the source used.
        LineNumberReader lnr = new LineNumberReader(reader);

        while ((line = lnr.readLine()) != null) {
            text.append(line + "\n");   // readLine removes the newline char
        }
        // parse this info
        lnr.close();
        // The reader is already closed here (closing the LineNumberReader closes the wrapped
        // reader), so the caller cannot reuse it.
        matchLines(text.toString());
    }

    /**
     *  Creates a new Paramfile object and reads the file whose name is
     *  passed as an argument. The number of lines looked through is limited
     *  to <code>maxNumLines</code> .
     *
     *@param  filename                   pathname of the file to read in
     *@param  maxNumLines                the maximum number of lines the file
     *      is scanned for.
     *@exception  IOException            if the parameters cannot be read.
     *
     * @exception  NotASCIIException       if the file is not "mostly" ASCII
     */
    public Paramfile(String filename, int maxNumLines) throws IOException, NotASCIIException {
        // initialize regular expressions if necessary
        if (reKeyword_ == null) {
            initRegExps();
        }

        maxNumLines_ = maxNumLines;

        kvPairs_ = new AssocList();

        // Only this constructor records a pathname; the others leave "<unknown>".
        pathname_ = filename;
        matchLines(FileIOUtils.fileToString(filename));

    }

    /*
     *  Initializes the regular expressions used for keyword matching
     *
     */
    private void initRegExps() {
        // Group 1 is the dotted keyword, which must be followed by at least one whitespace char.
        // For "det.win1 12;x" group 1 is "det.win1"; a line holding a keyword alone does not
        // match.
        String ident = "\\w+";
        String keyword = "(" + ident + "(\\." + ident + ")*)";
        String space = "\\s";
        String sp = space + "+";
        String value = ".*";
        String regexp = keyword + sp + value;

        try {
            reKeyword_ = new RE(regexp);
        }
        catch (REException rex) {
            System.out.println(rex.getMessage());
            DebugUtils.stackTrace("Invalid regexp");
        }
    }

    /**
     *  Returns the limit of searched lines for a Paramfile object. The
     *  default is <code>maxNumLines = 100</code> . Additional information
     *  is lost if the file contains a number of lines larger then the limit
     *  and a specific value is not set with the constructor.
     *
     *@return    the limit of searched lines for this object.
     */
    public int getMaxNumLines() {
        return maxNumLines_;
    }

    /**
     *  The default number of lines we scan looking for entries, in case a
     *  specific number is not provided.
     *
     * @return    The defaultMaxNumLines value
     */
    public int getDefaultMaxNumLines() {
        return defaultMaxNumLines_;
    }

    /**
     *  Takes a keyword as an argument and returns the read values. This
     *  returns the same text of <code>readLine</code> .
     *
     *@param  keyword    the identifier of the element whose associated value
     *      is returned.
     *@return    the String associated to the keyword, or an empty string if
     *      there is none.
     */
    public String getValue(String keyword) {
        // A parsed empty quoted value ("") is stored, so "" can mean either absent or empty.
        String value = (String) kvPairs_.get(keyword);
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     *  Trivially returns the same value as <code>getValue(keyword)</code> ,
     *  the ESO paramfile class compatibility.
     *
     *@param  key  the identifier of the element to be read.
     *@return      the String read from the parameter.
     */
    public String readLine(String key) {
        return getValue(key);
    }

    /**
     *  Returns the value associated with <code>key</code> in an array of
     *  String. BEWARE: In this implementation, the array will be of length
     *  <code>1</code> if the element is found, of length <code>0</code> if
     *  not.
     *
     *@param  key  the String to be looked for.
     *@return      The array containing the associated values.
     */
    public String[] readKeywordValues(String key) {
        String[] retval = null;

        String val = (String) kvPairs_.get(key);

        if (val != null) {
            retval = new String[1];
            retval[0] = val;
        }
        else {
            // not even one
            retval = new String[0];
        }
        return retval;
    }

    /**
     *  Returns an array of Strings containing the identifiers of the
     *  read-in elements.
     *
     *@return    an array containing the identifiers of the successfully
     *      read-in elements, eventually of size <code>0</code> .
     */
    public String[] getKeywords() {
        return kvPairs_.keys();
    }

    /**
     *  Returns the number of elements in the Paramfile object.
     *
     *@return    The number of successfully read elements.
     */
    public int getKeywordNumber() {
        return kvPairs_.size();
    }

    /**
     *Further compatibility with ESO Paramfile class
     *
     * @return   The identifierList value
     */
    public String[] getIdentifierList() {
        return kvPairs_.keys();
    }

    /**
     *  Parses a single line of the form <code>keyword value</code> and stores
     *  the pair. Empty lines and lines starting with hash mark
     *  '<code>#</code>' are ignored. A value enclosed in double quotes ends at
     *  the first unescaped double quote; otherwise it ends at the first
     *  unescaped '<code>;</code>' or at the end of the line.
     *
     *@param  line              the string to be parsed
     *@param  lineNumber        the line order index inside the file, to be
     *      reported in error messages.
     *@return                   true if a keyword/value pair was stored, false
     *      otherwise.
     *@exception  NotASCIIException  if a quoted value has no closing double
     *      quote.
     */
    private boolean matchLine(String line, int lineNumber) throws NotASCIIException {
        String keyword, rest, value;

        // Trim before the '#' test so indented comment lines are also skipped.
        line = line.trim();
        value = null;
        rest = null;
        char ch = 0;

        // special cases:
        if (line.length() == 0 || line.charAt(0) == '#') {
            return false;
        }

        // RE expression for string matching
        if (!reKeyword_.isMatch(line)) {
            // Non-matching lines, such as a bare keyword, are ignored without error.
            return false;
        }

        // else
        keyword = reKeyword_.getMatch(line).toString(1);
        // isMatch needs the whole line to match, so the keyword starts at index 0 and everything
        // after its length is the separator plus value.
        rest = line.substring(keyword.length());

        // do not take in account leading spaces
        rest = rest.trim();

        // we possibly have a quoted string here
        int length = rest.length();
        int endIdx = -1;

        // rest cannot be empty: the line is trimmed and the pattern needs whitespace after the
        // keyword, so something non-blank must follow.
        if (rest.charAt(0) != '"') {
            // find first unescaped ';' from left to right.
            for (int i = 0; i < length; i++) {
                ch = rest.charAt(i);
                // The i == 0 test keeps charAt(i - 1) in range. For "a\;b;c" the value is "a\;b".
                if (ch == ';' && (i == 0 || rest.charAt(i - 1) != '\\')) {
                    endIdx = i;
                    break;
                }
            }
            if (endIdx < 0) {
                value = rest; // default, to the end of line
            }
            else {
                value = rest.substring(0, endIdx);
            }
        }
        else {
            // Start at 1 so the opening quote is not taken as the closing one. Text after the
            // closing quote is dropped: "\"x y\" z" gives "x y".
            for (int i = 1; i < length; i++) {
                ch = rest.charAt(i);

                /*
                 *  The closing char could be preceded by the escape char '\'
                 */
                if (ch == '"' && rest.charAt(i - 1) != '\\') {
                    endIdx = i;
                    break;
                }
            }

            if (endIdx < 0) {
                // didn't find closing double-quote char
                String msg = "No closing double-quote char at line " + lineNumber;
                // Aborts the whole read, not just this line, so the constructor throws.
                throw new NotASCIIException(msg);
            }
            else {
                value = rest.substring(1, endIdx);
            }
        }

        // Escapes are left in place while searching for the end, so "\;" and "\"" do not end the
        // value; they are reverted only on the extracted value.
        kvPairs_.put(keyword, TextUtils.revertEscapedString(value));

        //Everything went fine
        return true;
    }

    /**
     *  Scans lines for keyword/value pairs, up to the maximum number of lines
     *  set for this object.
     *
     *@param  lines              The lines to be parsed, separated by a '\n'
     *      char.
     * @exception  NotASCIIException
     */
    private void matchLines(String lines) throws NotASCIIException {

        /*
         *  If the first nn characters are not ASCII, better fail now
         */
        int nonACSIIchar = TextUtils.isASCIIPrintable(lines, maxNumLines_);

        // A non-negative result is the index of the first character that failed the check.
        if (nonACSIIchar >= 0) {
            throw new NotASCIIException("at char " + nonACSIIchar);
        }

        /*
         *  Scan lines, separated by the '\n' matching string
         */
        int numLine = 0;
        // Delimiters are returned as tokens so blank lines show up. "a\n\nb" gives "a", "\n",
        // "\n", "b": the first "\n" only ends line 1, the second is parsed as empty line 2, and
        // "b" is line 3.
        StringTokenizer stok = new StringTokenizer(lines, "\n", true);
        boolean keywordFound = false;

        while (stok.hasMoreTokens()) {

            String lineString = stok.nextToken();

            /*
             *  Count empty lines as one
             */
            if (keywordFound && lineString.equals("\n")) {
                // Skip the newline that terminates the line just parsed, so numLine follows the
                // file's own line numbers.
                keywordFound = false;
                continue;
            }

            keywordFound = true;
            // Empty "\n" tokens reach matchLine too and count as lines, though they store nothing.
            matchLine(lineString, ++numLine);

            // Checked after parsing, so at least one line is read even when maxNumLines_ is 0 or
            // negative.
            if (numLine >= maxNumLines_) {
                break;
            }
        }
    }

    /**
     *  Checks if <code>s</code> is a valid paramfile keyword. A valid
     *  keyword is one made of letters, digits, and periods.
     *
     *@param  s  string to be tested.
     *@return    true if s is a valid keyword; false otherwise.
     */
    public static boolean isValidKeyword(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }

        boolean retval = true;

        for (int i = 0; retval && i < s.length(); i++) {
            char ch = s.charAt(i);
            // isLetterOrDigit also accepts non-ASCII letters and digits; underscores are rejected,
            // and dots may appear anywhere, so ".." passes.
            retval = Character.isLetterOrDigit(ch) || ch == '.';
        }
        return retval;
    }

    /**
     *  A main for testing purposes
     *
     *@param  args  the command-line parameter names.
     */
    public static void main(String[] args) {
        Paramfile p = null;

        for (int i = 0; i < args.length; i++) {
            try {
                // A large limit so the test reads whole files.
                p = new Paramfile(args[i], 100000);
            }
            catch (Exception exc) {
                exc.printStackTrace();
                continue;
            }

            String[] keys = p.getKeywords();

            for (int j = 0; j < keys.length; j++) {
                String k = keys[j];
                String v = p.getValue(k);
                System.out.println(j + "/" + p.getKeywordNumber() + " " + k + " " + v);
            }

        }
        // Reports only the last file that was read successfully.
        if (p != null) {
            p.report();
        }
    }

    /**
     *  Outputs the parameter keywords and values
     *
     */
    public void report() {
        System.out.println("=================Identifier List============");
        String[] list = getIdentifierList();

        for (int i = 0; i < list.length; i++) {
            String id = list[i];
            String value = getValue(id);
            System.out.println(i + "\t<" + id + ">\t\t<" + value + ">");
        }
        System.out.println("============================================");
    }

    /**
     *  Reads a paramfile and reports on its content
     *
     *@param  paramfile  The paramfile to report on
     */
    public static void report(String paramfile) {
        Paramfile param = null;
        try {
            // Uses the 100-line default; errors are printed, not thrown.
            param = new Paramfile(paramfile);
        }
        catch (Exception exc) {
            System.out.println("Error reading param file: " + exc.toString());
        }
        if (param != null) {
            param.report();
        }
    }

    /**
     *  Gets the pathname attribute of the Paramfile object
     *
     *@return    The pathname value
     */
    public String getPathname() {
        return pathname_;
    }

    /**
     *  True if the given String includes any whitespace character.
     *
     *@param  s  The string to be tested.
     *@return    true if s contains a whitespace character, false otherwise.
     */
    private boolean includesWhitespace(String s) {
        StringCharacterIterator sci = new StringCharacterIterator(s);
        // An empty string yields DONE at once and so false.
        for (char c = sci.first(); c != CharacterIterator.DONE; c = sci.next()) {
            if (Character.isWhitespace(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     *  True if the given paramfile has the same keywords with the same
     *  values as this one.
     *
     *@param  that  the object to be compared.
     *@return       true if that is equivalent to this object, false otherwise.
     */
    public boolean equals(Paramfile that) {
        // Takes a Paramfile parameter, so it is chosen only when the argument's static type is
        // Paramfile; calls through Object use Object.equals.
        String[] keys1 = this.getKeywords();
        String[] keys2 = that.getKeywords();
        // Equal counts plus every key of this being present in that, with an equal value, means
        // both hold the same pairs as long as keys are unique.
        if (keys1.length != keys2.length) {
            return false;
        }
        for (int i = 0; i < keys1.length; i++) {
            String k1 = keys1[i];
            boolean foundKey1 = false;
            for (int j = 0; j < keys2.length; j++) {
                if (k1.equals(keys2[j])) {
                    foundKey1 = true;
                    break;
                }
            }
            if (!foundKey1) {
                return false;
            }
            String v1 = this.getValue(k1);
            String v2 = that.getValue(k1);
            if (!v1.equals(v2)) {
                return false;
            }
        }
        return true;
    }

    /**
     *  Returns a textual representation of this object.
     *
     *@return    the String representation of this object.
     */
    public String toString() {
        StringBuffer retval = new StringBuffer();
        String[] keys = this.getKeywords();
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            String val = this.getValue(key);
            // Quoting keeps whitespace inside the value, including leading and trailing blanks
            // that trimming would drop when read back. '"' and '\' are preceded by '\', and so
            // is ';' outside quotes, so the value reads back the same.
            boolean tags = includesWhitespace(val) || val.indexOf('"') >= 0;
            retval.append(key);
            retval.append('\t');
            if (tags) {
                retval.append('"');
            }
            for (int j = 0; j < val.length(); j++) {
                char c = val.charAt(j);
                if (c == '"' || c == '\\' || (!tags && c == ';')) {
                    retval.append('\\');
                }
                retval.append(c);
            }
            if (tags) {
                retval.append('"');
            }
            retval.append('\n');
        }

        return retval.toString();
    }

    /**
     *  Returns a textual representation of this object, including a comment
     *  header.
     *
     *@param  header  text of the comment header (can be null, can have '\n'
     *      inserted)
     *@return         the String representation of this object, with header if
     *      present.
     */
    public String toString(String header) {
        if (header == null) {
            return toString();   // delegate, no need for canonicalization
        }

        // build comment header
        StringBuffer head = new StringBuffer();
        // Empty header lines are dropped: "a\n\nb" becomes "# a\n# b\n". The '#' prefix makes the
        // parser skip the header on re-read.
        StringTokenizer tok = new StringTokenizer(header, "\n", false);
        while (tok.hasMoreTokens()) {
            head.append("# ");
            head.append(tok.nextToken());
            head.append('\n');
        }

        // return header + body
        head.append(this.toString());
        return head.toString();
    }

    /**
     *  Writes the contents of this paramfile to a file.
     *
     *@param  pathname       pathname of the file to write
     *@exception  IOException  if the file cannot be written.
     */
    public void toFile(String pathname) throws IOException {
        toFile(pathname, null);
    }

    /**
     *  Writes the contents of this paramfile to a file, including a comment
     *  header.
     *
     *@param  pathname       pathname of the file to write
     *@param  header         text of the comment header (can be null, can have
     *      '\n' inserted)
     *@exception  IOException  if the file cannot be written.
     */
    public void toFile(String pathname, String header) throws IOException {
        FileOutputStream os = new FileOutputStream(pathname);
        // getBytes uses the platform default charset.
        os.write(toString(header).getBytes());
        os.close();
    }

    /**
     *  Writes the contents of this paramfile to the given Writer.
     *
     *@param  writer         the Writer used to send data to the receiving
     *      end.
     *@exception  IOException  if writing fails.
     */
    public void writeTo(Writer writer) throws IOException {
        writeTo(writer, null);
    }

    /**
     *  Writes the contents of this paramfile to the given Writer, including a
     *  comment header.
     *
     *@param  writer         the Writer used to send data to the receiving
     *      end.
     *@param  header         text of the comment header (can be null, can have
     *      '\n' inserted)
     *@exception  IOException  if writing fails.
     */
    public void writeTo(Writer writer, String header) throws IOException {
        writer.write(toString(header));
        // Flushed but not closed; the writer stays with the caller.
        writer.flush();
    }

     /**
     * Associates a keyword with a value. If the keyword or the value is null
     * or an empty string, nothing is stored.
     */
    public void put (String key, String value) {
        // Unlike parsing, no keyword syntax is enforced: any non-empty key is accepted.
        if (key != null && key.length() > 0 &&
            value != null && value.length() > 0) {
                kvPairs_.put (key, value);
        }
    }
}
