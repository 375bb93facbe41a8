package org.renvivel.ohs.core.utilities;

import gnu.regexp.RE;
import gnu.regexp.REException;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.renvivel.ohs.utilities.AssocList;

/**
 * A parameter file made of lines
 * <pre>
 * KEYWORD VALUE
 * </pre>
 * where KEYWORD is made of words joined by dots (e.g. <code>INS.MODE.NAME</code>)
 * and VALUE runs to the first unescaped ';' or to the end of the line; a value
 * in double quotes runs to the closing unescaped double quote and keeps its
 * blanks. Blank lines and lines starting with '#' are skipped, and so is a line
 * that does not start with a keyword followed by a blank. Only the first
 * <code>maxNumLines_</code> lines are scanned (100 unless given).
 *
 * <p>A Paramfile can also be built empty, filled with {@link #put} and written
 * out with {@link #toString}, {@link #toFile} or {@link #writeTo}.
 */
public class Paramfile {

    /** Number of lines scanned when no number is given. */
    private static final int defaultMaxNumLines_ = 100;

    /** Matches a line that starts with a keyword (group 1) and a blank. */
    private static RE reKeyword_ = null;

    /** Maximum number of lines scanned for keyword/value pairs. */
    protected int maxNumLines_;

    /** Pathname of the file read, "&lt;unknown&gt;" when not read from a file. */
    protected String pathname_ = "<unknown>";

    /** Keyword/value pairs in the order they were read or put. */
    private AssocList kvPairs_ = new AssocList();

    /**
     * Creates an empty Paramfile.
     */
    public Paramfile() {
    }

    /**
     * Reads the first 100 lines of the given file.
     *
     * @param pathname the file to read
     * @throws IOException if the file cannot be read
     * @throws NotASCIIException if the file is not printable ASCII or cannot be parsed
     */
    public Paramfile(String pathname) throws IOException, NotASCIIException {
        this(pathname, defaultMaxNumLines_);
    }

    /**
     * Reads the first <code>maxNumLines</code> lines of the given file.
     *
     * @param pathname the file to read
     * @param maxNumLines number of lines scanned
     * @throws IOException if the file cannot be read
     * @throws NotASCIIException if the file is not printable ASCII or cannot be parsed
     */
    public Paramfile(String pathname, int maxNumLines) throws IOException, NotASCIIException {
        this(new FileReader(pathname), maxNumLines);
        pathname_ = pathname;
    }

    /**
     * Reads the first 100 lines from the given reader.
     *
     * @param reader where the lines are read from; it is closed afterwards
     * @throws IOException if the reader fails
     * @throws NotASCIIException if the text is not printable ASCII or cannot be parsed
     */
    public Paramfile(Reader reader) throws IOException, NotASCIIException {
        this(reader, defaultMaxNumLines_);
    }

    /**
     * Reads the first <code>maxNumLines</code> lines from the given reader.
     *
     * @param reader where the lines are read from; it is closed afterwards
     * @param maxNumLines number of lines scanned
     * @throws IOException if the reader fails
     * @throws NotASCIIException if the text is not printable ASCII or cannot be parsed
     */
    public Paramfile(Reader reader, int maxNumLines) throws IOException, NotASCIIException {
        maxNumLines_ = maxNumLines;

        StringBuffer text = new StringBuffer();
        LineNumberReader lnr = new LineNumberReader(reader);
        String line;
        try {
            while ((line = lnr.readLine()) != null) {
                text.append(line).append('\n');
            }
        } finally {
            lnr.close();
        }
        matchLines(text.toString());
    }

    private static synchronized RE keywordRE() {
        if (reKeyword_ == null) {
            String word = "\\w+";
            String keyword = "(" + word + "(\\." + word + ")*)";
            try {
                reKeyword_ = new RE(keyword + "\\s+.*");
            } catch (REException e) {
                DebugUtils.stackTrace("Invalid regexp");
            }
        }
        return reKeyword_;
    }

    /**
     * Scans the given lines, separated by '\n', up to <code>maxNumLines_</code> lines.
     *
     * @param lines the text to parse
     * @throws NotASCIIException if the text is not printable ASCII, or a quoted
     *         value lacks its closing quote
     */
    protected void matchLines(String lines) throws NotASCIIException {
        int badChar = TextUtils.isASCIIPrintable(lines, maxNumLines_);
        if (badChar >= 0) {
            throw new NotASCIIException("at char " + badChar);
        }

        int lineNum = 0;
        boolean afterLine = false;
        StringTokenizer st = new StringTokenizer(lines, "\n", true);
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            // The '\n' right after a line only ends it; any other '\n' is an empty line.
            if (afterLine && line.equals("\n")) {
                afterLine = false;
                continue;
            }
            afterLine = true;
            lineNum++;
            matchLine(line, lineNum);
            if (lineNum >= maxNumLines_) {
                break;
            }
        }
    }

    /**
     * Parses one line and stores its keyword/value pair.
     *
     * @return true if a pair was stored
     */
    private boolean matchLine(String input, int lineNumber) throws NotASCIIException {
        String line = input.trim();
        if (line.length() == 0 || line.charAt(0) == '#') {
            return false;
        }
        RE re = keywordRE();
        if (!re.isMatch(line)) {
            return false;
        }
        String keyword = re.getMatch(line).toString(1);
        String rest = line.substring(keyword.length()).trim();
        int length = rest.length();
        int endIdx = -1;
        String value;

        if (rest.charAt(0) != '"') {
            for (int i = 0; i < length; i++) {
                if (rest.charAt(i) == ';' && (i == 0 || rest.charAt(i - 1) != '\\')) {
                    endIdx = i;
                    break;
                }
            }
            value = (endIdx < 0) ? rest : rest.substring(0, endIdx);
        } else {
            boolean backslashed = false;
            for (int i = 1; i < length; i++) {
                char c = rest.charAt(i);
                if (backslashed) {
                    backslashed = false;
                } else if (c == '\\') {
                    backslashed = true;
                } else if (c == '"') {
                    endIdx = i;
                    break;
                }
            }
            if (endIdx < 0) {
                throw new NotASCIIException("No closing double-quote char at line " + lineNumber);
            }
            value = rest.substring(1, endIdx);
        }

        kvPairs_.put(keyword, TextUtils.revertEscapedString(value));
        return true;
    }

    /**
     * @return the value of the first entry with this keyword, or "" if there is none
     */
    public String getValue(String keyword) {
        String value = getValueOrNull(keyword);
        return (value == null) ? "" : value;
    }

    /**
     * @return the value of the first entry with this keyword, or null if there is none
     */
    public String getValueOrNull(String keyword) {
        return (String) kvPairs_.get(keyword);
    }

    /**
     * @return the values of all entries with this keyword, in file order (empty if none)
     */
    public List<String> getValues(String keyword) {
        List<String> result = new ArrayList<String>();
        String[] keys = kvPairs_.keys();
        Object[] values = kvPairs_.values();
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(keyword)) {
                result.add((String) values[i]);
            }
        }
        return result;
    }

    /**
     * @return true if an entry with this keyword was read or put
     */
    public boolean containsKeyword(String keyword) {
        return kvPairs_.get(keyword) != null;
    }

    /**
     * @return the value of the keyword as a one-element array
     */
    public String[] readKeywordValues(String keyword) {
        return new String[] { getValue(keyword) };
    }

    /**
     * @return the keywords of all entries, in file order
     */
    public String[] getKeywords() {
        return kvPairs_.keys();
    }

    /**
     * @return the keywords of all entries; same as {@link #getKeywords}
     */
    public String[] getIdentifierList() {
        return kvPairs_.keys();
    }

    /**
     * @return the number of entries
     */
    public int getKeywordNumber() {
        return kvPairs_.size();
    }

    /**
     * Adds a keyword/value pair; a null or empty keyword or value is ignored.
     */
    public void put(String keyword, String value) {
        if (keyword == null || keyword.length() == 0 || value == null || value.length() == 0) {
            return;
        }
        kvPairs_.put(keyword, value);
    }

    /**
     * @return true if <code>that</code> holds the same keywords with the same values
     */
    public boolean equals(Paramfile that) {
        String[] keys = getKeywords();
        String[] otherKeys = that.getKeywords();
        if (keys.length != otherKeys.length) {
            return false;
        }
        for (int i = 0; i < keys.length; i++) {
            if (!that.containsKeyword(keys[i]) || !getValue(keys[i]).equals(that.getValue(keys[i]))) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return one "KEYWORD&lt;tab&gt;VALUE" line per entry; a value holding blanks, ';', '"' or '\'
     *         is quoted, with '"' and '\' preceded by '\'
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        String[] keys = getKeywords();
        Object[] values = kvPairs_.values();
        for (int i = 0; i < keys.length; i++) {
            String value = (String) values[i];
            boolean quote = includesWhitespace(value) || value.indexOf(';') >= 0
                    || value.indexOf('"') >= 0 || value.indexOf('\\') >= 0;
            result.append(keys[i]).append('\t');
            if (quote) {
                result.append('"');
                for (int j = 0; j < value.length(); j++) {
                    char c = value.charAt(j);
                    if (c == '"' || c == '\\') {
                        result.append('\\');
                    }
                    result.append(c);
                }
            } else {
                result.append(value);
            }
            if (quote) {
                result.append('"');
            }
            result.append('\n');
        }
        return result.toString();
    }

    /**
     * @param header comment put before the entries, each of its lines prefixed by "# "; may be null
     * @return the header followed by {@link #toString()}
     */
    public String toString(String header) {
        if (header == null) {
            return toString();
        }
        StringBuffer result = new StringBuffer();
        StringTokenizer st = new StringTokenizer(header, "\n", false);
        while (st.hasMoreTokens()) {
            result.append("# ").append(st.nextToken()).append('\n');
        }
        result.append(toString());
        return result.toString();
    }

    /**
     * Writes {@link #toString()} to the given file.
     */
    public void toFile(String pathname) throws IOException {
        toFile(pathname, null);
    }

    /**
     * Writes {@link #toString(String)} to the given file.
     */
    public void toFile(String pathname, String header) throws IOException {
        FileOutputStream out = new FileOutputStream(pathname);
        try {
            out.write(toString(header).getBytes());
        } finally {
            out.close();
        }
    }

    /**
     * Writes {@link #toString(String)} to the given writer and flushes it.
     */
    public void writeTo(Writer writer, String header) throws IOException {
        writer.write(toString(header));
        writer.flush();
    }

    private static boolean includesWhitespace(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isWhitespace(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
