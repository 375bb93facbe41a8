/*
 * Reads a keyword file in which each non-comment line holds an identifier followed by an optional
 * double-quoted value, and lets callers look the entries up by keyword. A value may continue over
 * later lines. Parsing runs once from a constructor: initIdentifierList fills an ordered list of
 * PafData entries and a keyword-to-value table. Only if it set no compile error are the header
 * fields and the list of absent mandatory keywords filled. After a failed parse the entry array
 * stays null, so the lookups that walk it need a successful parse first; a separate constructor
 * mode instead opens the path for writing.
 */
package org.renvivel.ohs.utilities;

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

import org.apache.log4j.Category;

public class PafFile
{
    /**
     * The thirteen keywords that isPafFile and initPafLinesMissing check for; PAF.VERSION is read
     * into version_ but is not among them.
     */
    private final String mandatoryPafKeywords_[] =
    {
        "PAF.HDR.START", "PAF.TYPE", "PAF.ID", "PAF.NAME", "PAF.DESC", "PAF.CRTE.NAME", "PAF.CRTE.DAYTIM", "PAF.LCHG.NAME", "PAF.LCHG.DAYTIM", "PAF.CHCK.NAME", "PAF.CHCK.DAYTIM", "PAF.CHCK.CHECKSUM",
        "PAF.HDR.END"
    };
    /**
     * Log4j category used only by report() to log the report at debug level.
     */
    private static Category stdlog_ = Category.getInstance(PafFile.class);
    private int numQuotes_;
    private StreamTokenizer pafToken_;
    private String pafName_;
    private String pafDescription_;
    private String pafIdentifier_;
    private String pafType_;
    private String version_;
    /**
     * Every parsed entry in file order, duplicates kept; null until a parse finishes without a
     * compile error or read failure.
     */
    private PafData[] identifierList_;
    private LineNumberReader fReader_;
    private PrintWriter out_;
    /**
     * Mandatory keywords that have no entry at all, in the order of mandatoryPafKeywords_.
     */
    private Vector pafLinesMissing_;
    private Vector idList_;
    /**
     * Null or empty means the parse succeeded; otherwise it holds a message naming the identifier
     * and its starting line when a quoted value never closes.
     */
    private String compileErrorMsg_;
    private String shortFilename_;
    /**
     * Maps each keyword to its value; a keyword that appears twice maps to its later value because
     * put replaces the earlier one.
     */
    private Hashtable uniqueKeywords_;

    public PafFile(String fileName)
        throws IOException, FileNotFoundException
    {
        identifierList_ = null;
        pafLinesMissing_ = new Vector();
        idList_ = new Vector();
        compileErrorMsg_ = null;
        uniqueKeywords_ = new Hashtable();
        // A null name leaves an object with no entries and no error, so identifierList_ stays
        // null.
        if(fileName != null)
            initialise(fileName);
    }

    /**
     * Shares pf's entry array and keyword table by reference, so setKeywordValue on either object
     * changes the entry both see. pf must hold a parsed entry list because both init steps walk
     * it. The file name, reader and writer are not carried over.
     */
    public PafFile(PafFile pf)
    {
        identifierList_ = null;
        pafLinesMissing_ = new Vector();
        idList_ = new Vector();
        compileErrorMsg_ = null;
        uniqueKeywords_ = new Hashtable();
        identifierList_ = pf.getIdentifierList();
        uniqueKeywords_ = pf.getUniqueKeywordList();
        initPafHeaderValues();
        initPafLinesMissing();
    }

    /**
     * Writes each entry as its identifier, a space and its value in double quotes, one per line;
     * an entry without a value gets an empty pair of quotes.
     */
    public String toFileString()
    {
        StringBuffer pafBuf = new StringBuffer();
        for(int i = 0; i < identifierList_.length; i++)
            if(identifierList_[i].hasValue())
                pafBuf.append(identifierList_[i].getIdentifier() + " " + "\"" + identifierList_[i].getValue() + "\"" + "\n");
            else
                pafBuf.append(identifierList_[i].getIdentifier() + " \"\"\n");

        return pafBuf.toString();
    }

    /**
     * Changes only the first entry with that identifier; uniqueKeywords_ and cached header fields
     * such as pafName_ keep their old values, and an unknown keyword is ignored.
     */
    public void setKeywordValue(String keyword, String newValue)
    {
        for(int i = 0; i < identifierList_.length; i++)
            if(identifierList_[i].getIdentifier().equals(keyword))
            {
                identifierList_[i].setValue(newValue);
                return;
            }

    }

    public Hashtable getUniqueKeywordList()
    {
        return uniqueKeywords_;
    }

    /**
     * Reads the table, so for a repeated keyword this gives the last value while readLine gives
     * the first; null when the keyword never appeared.
     */
    public String getValueForKeyword(String keyword)
    {
        Object value = uniqueKeywords_.get(keyword);
        return (String)value;
    }

    public boolean keyExists(String keyword)
    {
        return uniqueKeywords_.containsKey(keyword);
    }

    public PafFile(String fn, boolean openForWrite)
        throws IOException
    {
        identifierList_ = null;
        pafLinesMissing_ = new Vector();
        idList_ = new Vector();
        compileErrorMsg_ = null;
        uniqueKeywords_ = new Hashtable();
        // Write mode creates or truncates the file through FileWriter after checking that the
        // parent directory is writable; nothing is read, so the lookup methods have no entries.
        if(openForWrite)
        {
            File newFile = new File(fn);
            // getAbsoluteFile is needed so that a bare name such as "x.paf" still has a parent
            // directory to test.
            File dir = newFile.getAbsoluteFile().getParentFile();
            if(!dir.canWrite())
                throw new IOException((new StringBuffer()).append("Error no rights to write this file in directory ").append(dir.getName()).toString());
            out_ = new PrintWriter(new BufferedWriter(new FileWriter(fn)));
        } else
        {
            initialise(fn);
        }
    }

    public PafFile(Reader reader)
        throws IOException
    {
        identifierList_ = null;
        pafLinesMissing_ = new Vector();
        idList_ = new Vector();
        compileErrorMsg_ = null;
        uniqueKeywords_ = new Hashtable();
        // No file name is known here, so getShortFilename returns null for this instance.
        fReader_ = new LineNumberReader(reader);
        init();
    }

    public void initialise(String fp)
        throws IOException, FileNotFoundException
    {
        File fpToCheck = new File(fp);
        // The bare name is stored before the checks, so it is set even when the file turns out to
        // be missing.
        shortFilename_ = fpToCheck.getName();
        if(!fpToCheck.exists())
            throw new FileNotFoundException((new StringBuffer()).append("File does not exist: ").append(fp).toString());
        if(!fpToCheck.canRead())
        {
            throw new IOException((new StringBuffer()).append("Permission denied - can't open file for read: ").append(fp).toString());
        } else
        {
            fReader_ = new LineNumberReader(new FileReader(fp));
            init();
            return;
        }
    }

    /**
     * The reader is closed even after a compile error, since initIdentifierList returns normally
     * in that case; header values and missing lines are skipped then because identifierList_ is
     * still null.
     */
    private void init()
        throws IOException
    {
        initIdentifierList();
        if(!compileError() && identifierList_ != null)
        {
            initPafHeaderValues();
            initPafLinesMissing();
        }
        fReader_.close();
    }

    public String getCompileErrorMsg()
    {
        return compileErrorMsg_;
    }

    public boolean compileError()
    {
        // Both null and an empty string count as no error.
        if(compileErrorMsg_ == null || compileErrorMsg_.length() <= 0)
            return false;
        return true;
    }

    /**
     * True only when every mandatory keyword occurs and the first PAF.NAME entry has a value; with
     * identifierList_ null, as after a compile error, it is false.
     */
    public boolean isPafFile()
    {
        if(identifierList_ == null)
            return false;
        for(int k = 0; k < mandatoryPafKeywords_.length; k++)
        {
            boolean containsKey = false;
            for(int j = 0; j < identifierList_.length; j++)
                if(identifierList_[j].getIdentifier().equals(mandatoryPafKeywords_[k]))
                {
                    containsKey = true;
                    // Because of the break only the first matching entry is judged, so an empty
                    // first PAF.NAME fails even if a later one has a value.
                    if(identifierList_[j].getIdentifier().equals("PAF.NAME") && !identifierList_[j].hasValue())
                        containsKey = false;
                    break;
                }

            if(!containsKey)
                return false;
        }

        return true;
    }

    public String getShortFilename()
    {
        return shortFilename_;
    }

    /**
     * Only works on an instance built with openForWrite true; otherwise out_ is null and the
     * declared NullPointerException is thrown. Output goes through a BufferedWriter and may stay
     * buffered until closeWriter.
     */
    public void writeLine(String str)
        throws NullPointerException
    {
        out_.println(str);
    }

    public void closeWriter()
        throws NullPointerException
    {
        out_.close();
    }

    /**
     * Walks every entry without stopping, so for a repeated header keyword the last occurrence
     * wins; a keyword that is not present leaves its field null.
     */
    private void initPafHeaderValues()
    {
        int len = identifierList_.length;
        for(int i = 0; i < len; i++)
        {
            PafData pd = identifierList_[i];
            String id = pd.getIdentifier();
            if(id.equals("PAF.NAME"))
                pafName_ = pd.getValue();
            if(id.equals("PAF.DESC"))
                pafDescription_ = pd.getValue();
            if(id.equals("PAF.ID"))
                pafIdentifier_ = pd.getValue();
            if(id.equals("PAF.TYPE"))
                pafType_ = pd.getValue();
            if(id.equals("PAF.VERSION"))
                version_ = pd.getValue();
        }

    }

    /**
     * Unlike isPafFile, presence alone counts here, so a PAF.NAME with an empty value is not
     * listed as missing.
     */
    private void initPafLinesMissing()
    {
        for(int k = 0; k < mandatoryPafKeywords_.length; k++)
        {
            boolean containsKey = false;
            for(int j = 0; j < identifierList_.length; j++)
                if(identifierList_[j].getIdentifier().equals(mandatoryPafKeywords_[k]))
                    containsKey = true;

            if(!containsKey)
                pafLinesMissing_.addElement(mandatoryPafKeywords_[k]);
        }

    }

    /**
     * Returns the live Vector rather than a copy; the array from getIdentifierList is a separate
     * container holding the same entries.
     */
    public Vector getIdVector()
    {
        return idList_;
    }

    /**
     * Copies into a new array, so callers cannot alter the recorded list.
     */
    public String[] getPafLinesMissing()
    {
        String tmp[] = new String[pafLinesMissing_.size()];
        pafLinesMissing_.copyInto(tmp);
        return tmp;
    }

    /**
     * Returns the first matching entry's value, or null if none matches.
     */
    public String readLine(String keyword)
    {
        for(int i = 0; i < identifierList_.length; i++)
            if(identifierList_[i].getIdentifier().equals(keyword))
                return identifierList_[i].getValue();

        return null;
    }

    /**
     * Collects every matching entry's value in file order; returns an empty array when none match.
     */
    public String[] readKeywordValues(String keyword)
    {
        Vector matchedKeys = new Vector();
        for(int i = 0; i < identifierList_.length; i++)
            if(identifierList_[i].getIdentifier().equals(keyword))
                matchedKeys.addElement(identifierList_[i].getValue());

        String tmp[] = new String[matchedKeys.size()];
        matchedKeys.copyInto(tmp);
        return tmp;
    }

    /**
     * Gives the line of the first match as counted by LineNumberReader, starting at 1; returns -1
     * when the keyword is absent.
     */
    public int getLineNumber(String keyword)
    {
        for(int i = 0; i < identifierList_.length; i++)
            if(identifierList_[i].getIdentifier().equals(keyword))
                return identifierList_[i].getLineNumber();

        return -1;
    }

    public String getPafName()
    {
        return pafName_;
    }

    public String getVersion()
    {
        return version_;
    }

    public String getPafDescription()
    {
        return pafDescription_;
    }

    public String getPafIdentifier()
    {
        return pafIdentifier_;
    }

    public String getPafType()
    {
        return pafType_;
    }

    public PafData[] getIdentifierList()
    {
        return identifierList_;
    }

    /**
     * These setters change only the cached fields read by the getters and toString; the entries
     * and the toFileString output keep the parsed values.
     */
    public void setPafName(String pafName)
    {
        pafName_ = pafName;
    }

    public void setVersion(String ver)
    {
        version_ = ver;
    }

    public void setPafDescription(String pafDescription)
    {
        pafDescription_ = pafDescription;
    }

    public void setPafIdentifier(String pafIdentifier)
    {
        pafIdentifier_ = pafIdentifier;
    }

    public void setPafType(String pafType)
    {
        pafType_ = pafType;
    }

    private void initIdentifierList()
    {
        Object obj = null;
        String line = "";
        // Reset so that each parse starts from an empty ordered list.
        idList_ = new Vector();
        try
        {
            while((line = fReader_.readLine()) != null)
            {
                line = line.trim();
                // The reader has already consumed this line, so this is its 1-based number;
                // continuation lines read later do not change the number used in error messages.
                int lineNumber = fReader_.getLineNumber();
                StringTokenizer st = new StringTokenizer(line);
                // Blank lines and lines whose first non-space character is '#' or ';' are skipped
                // whole.
                if(!line.startsWith("#") && !line.startsWith(";") && st.countTokens() > 0)
                {
                    // The identifier is the first whitespace-separated token; for `PAF.NAME "My
                    // file"` it is PAF.NAME.
                    String identifier = st.nextToken();
                    // The first double quote anywhere on the line opens the value.
                    int startValue = line.indexOf('"');
                    String valueAsString = "";
                    if(startValue != -1)
                    {
                        numQuotes_++;
                        int endValue = -1;
                        // look for the closing quote, skipping backslash-escaped characters
                        boolean escaped = false;
                        for(int j = startValue + 1; j < line.length(); j++)
                        {
                            // The character after a backslash is skipped. In `X "a\"b"`, with the
                            // opening quote at index 2, index 5 is passed over and the closing
                            // quote is found at index 7.
                            if(escaped)
                            {
                                escaped = false;
                                continue;
                            }
                            char c = line.charAt(j);
                            if(c == '\\')
                                escaped = true;
                            else
                            if(c == '"')
                            {
                                endValue = j;
                                break;
                            }
                        }

                        boolean isParsed = false;
                        // Three cases: a closed non-empty value, an empty pair of quotes, or no
                        // closing quote on this line. For `X "a\"b"`, start 2 and end 7 take
                        // `a\"b`, which is then passed to TextUtils.revertEscapedString.
                        if(endValue > startValue + 1)
                        {
                            numQuotes_++;
                            valueAsString = line.substring(startValue + 1, endValue).trim();
                            valueAsString = TextUtils.revertEscapedString(valueAsString);
                            isParsed = true;
                        } else
                        if(startValue + 1 == endValue)
                        {
                            valueAsString = "";
                            isParsed = true;
                        } else
                        {
                            // With no closing quote, the text after the quote starts the value (`X
                            // "ab` gives "ab"), and the continuation loop below must close it.
                            if(line.length() - 1 > startValue + 1)
                                valueAsString = line.substring(startValue + 1, line.length());
                            isParsed = false;
                        }
                        // value spans several lines: append continuation lines until the closing quote
                        while(!isParsed && fReader_.ready())
                        {
                            // The loop stops early when ready() reports no more input or the file
                            // ends; the check after the loop then records the error.
                            String nextWholeLine = fReader_.readLine();
                            if(nextWholeLine == null)
                                break;
                            nextWholeLine = nextWholeLine.trim();
                            int endQuote = -1;
                            int q = nextWholeLine.indexOf('"');
                            int comment = nextWholeLine.indexOf(';');
                            // A line with neither a quote nor a ';' is plain continuation text and
                            // is appended after a space.
                            if(q == -1 && comment == -1)
                            {
                                valueAsString = valueAsString + " " + nextWholeLine;
                                continue;
                            }
                            numQuotes_++;
                            // A '#' after both the quote and the ';' starts a trailing comment and
                            // is cut off before the end tests.
                            int lastComment = nextWholeLine.lastIndexOf('#');
                            if(lastComment != -1 && lastComment > q && lastComment > comment)
                                nextWholeLine = nextWholeLine.substring(0, lastComment);
                            nextWholeLine = nextWholeLine.trim();
                            // The value ends when the quote is now the last character, so `end of
                            // text"` appends "end of text"; a line ending in ';' with no quote
                            // also ends it.
                            if(q == nextWholeLine.length() - 1)
                            {
                                endQuote = q;
                                isParsed = true;
                                valueAsString += " " + nextWholeLine.substring(0, endQuote).trim();
                            } else
                            if(q == -1 && comment == nextWholeLine.length() - 1)
                            {
                                endQuote = comment;
                                isParsed = true;
                                valueAsString += " " + nextWholeLine.substring(0, endQuote).trim();
                            }
                            // A line ending in `";` also closes the value, dropping both
                            // characters: `more text";` has q 9 and length 11 and appends "more
                            // text". The continue skips the error check below.
                            if(q == nextWholeLine.length() - 2 && comment == nextWholeLine.length() - 1)
                            {
                                isParsed = true;
                                endQuote = q;
                                valueAsString += " " + nextWholeLine.substring(0, endQuote).trim();
                                continue;
                            }
                            // A quote anywhere but the last position, as in `text" more`, stops
                            // the whole parse with an error and leaves identifierList_ unset.
                            if(q != -1 && q != nextWholeLine.length() - 1)
                            {
                                compileErrorMsg_ = (new StringBuffer()).append("Id ").append(identifier).append(" has  no terminating quote at line number ").append("(").append(lineNumber).append(")").toString();
                                return;
                            }
                            // A ';' inside the text, with no quote, does not end the value.
                            if(!isParsed)
                                valueAsString = valueAsString + " " + nextWholeLine;
                        }
                        // Reached when the file or the buffered input ran out before a closing
                        // line.
                        if(!isParsed)
                        {
                            compileErrorMsg_ = (new StringBuffer()).append("Id ").append(identifier).append("  has  no terminating quote at line number").append("(").append(lineNumber).append(")").toString();
                            return;
                        }
                    } else
                    if(identifier.indexOf(';') != -1)
                        identifier = identifier.substring(0, identifier.indexOf(';'));
                    PafData pd = new PafData();
                    pd.setIdentifier(identifier);
                    pd.setValue(valueAsString);
                    pd.setLineNumber(lineNumber);
                    // Every entry is kept in idList_ in file order, while the table keeps only the
                    // last value per identifier.
                    uniqueKeywords_.put(identifier, valueAsString);
                    idList_.addElement(pd);
                }
            }
            // The array is built only after the whole file has parsed, so any early return leaves
            // it null.
            identifierList_ = new PafData[idList_.size()];
            idList_.copyInto(identifierList_);
        }
        catch(IOException ex)
        {
            // A read failure ends the parse with no error message and identifierList_ left null,
            // so compileError stays false while isPafFile is false.
            return;
        }
    }

    public String toString()
    {
        StringBuffer text = new StringBuffer();
        text.append("Paf Name=");
        text.append(pafName_);
        text.append("\n");
        text.append("Paf Description=");
        text.append(pafDescription_);
        text.append("\n");
        text.append("Paf Identifier=");
        text.append(pafIdentifier_);
        text.append("\n");
        text.append("Paf Type=");
        text.append(pafType_);
        text.append("\n");
        text.append("Paf Version=");
        text.append(version_);
        text.append("\n");
        return text.toString();
    }

    /**
     * Command-line entry: it needs a file path as the first argument and exits with status 1
     * without one.
     */
    public static void main(String args[])
    {
        if(args.length < 1)
        {
            System.out.println("Missing paf file to test!");
            System.out.println("command <path to PAF file>");
            System.exit(1);
        }
        report(args[0]);
    }

    /**
     * Any exception from opening or parsing is printed and no report follows; a compile error does
     * not throw, so in that case the report is printed and shows it.
     */
    public static void report(String pafFilePath)
    {
        PafFile pafFile = null;
        try
        {
            pafFile = new PafFile(pafFilePath);
        }
        catch(Exception e)
        {
            System.out.println((new StringBuffer()).append("Error reading paf file: ").append(e.toString()).toString());
        }
        if(pafFile != null)
            System.out.println(pafFile.reportToString());
    }

    public void report()
    {
        stdlog_.debug(reportToString());
    }

    public String reportToString()
    {
        StringBuffer text = new StringBuffer();
        text.append((new StringBuffer()).append("Compile Error: ").append(compileError()).append("\n").toString());
        text.append((new StringBuffer()).append("Compile Msg  : ").append(getCompileErrorMsg()).append("\n").toString());
        text.append((new StringBuffer()).append("Is PAF File  : ").append(isPafFile()).append("\n").toString());
        text.append("=================toString()=================\n");
        text.append((new StringBuffer()).append(toString()).append("\n").toString());
        text.append("=================Identifier List============\n");
        PafData id[] = getIdentifierList();
        // The null check keeps the report working after a failed parse, when the entry list is
        // null.
        for(int i = 0; id != null && i < id.length; i++)
        {
            PafData pd = id[i];
            text.append((new StringBuffer()).append("").append(i).append("\t<").append(pd.getIdentifier()).append(">\t\t<").append(pd.getValue()).append(">").append("\n").toString());
        }

        text.append("============================================\n");
        return text.toString();
    }
}
