/*
 * Parses a Paf text file into PafData entries, one per identifier, each holding the text found
 * between double quotes and the line on which the entry starts; a value may run over several
 * lines. Reading goes constructor, initialise, init, initIdentifierList. Only when that finds no
 * unterminated quote are the header fields filled and the absent mandatory keywords recorded, and
 * the reader is then closed. Opening with forWriting true skips parsing entirely and only prepares
 * a PrintWriter for writeLine and closeWriter.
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
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.StringTokenizer;
import java.util.Vector;

/** This is the bean which manages the Paf data structures.
 *
 */
public class PafFile
{
  /**
   * The thirteen keywords every Paf file must contain, used by isPafFile and initPafLinesMissing.
   */
  private final String[] mandatoryPafKeywords_ = {
     "PAF.HDR.START" ,
     "PAF.TYPE" ,
     "PAF.ID" ,
     "PAF.NAME" ,
     "PAF.DESC" ,
     "PAF.CRTE.NAME" ,
     "PAF.CRTE.DAYTIM" ,
     "PAF.LCHG.NAME" ,
     "PAF.LCHG.DAYTIM" ,
     "PAF.CHCK.NAME" ,
     "PAF.CHCK.DAYTIM" ,
     "PAF.CHCK.CHECKSUM",
     "PAF.HDR.END"
  };
  private int numQuotes_;
  private StreamTokenizer pafToken_;

  private String pafName_;
  private String pafDescription_;
  private String pafIdentifier_;
  private String pafType_;
  private String version_;
  private PafData[] identifierList_;

  private LineNumberReader fReader_;
  private PrintWriter out_;

  // lines that are not in the paf file
  private Vector pafLinesMissing_ = new Vector();
  /**
   * Entries in read order; getIdVector hands out this Vector, which holds the same PafData objects
   * as identifierList_.
   */
  private Vector idList_ = new Vector();
  /**
   * Set only when a quoted value has no proper closing quote; after that identifierList_ stays
   * null.
   */
  private String compileErrorMsg_;
  private String shortFilename_;

  public PafFile(String associatedFullFilename)
    throws FileNotFoundException,IOException
  {
    initialise(associatedFullFilename);
  }
  public PafFile(String associatedFullFilename,boolean forWriting)
    throws IOException
    {
      if(forWriting)
      {
        File file = new File(associatedFullFilename);
        File parent = file.getAbsoluteFile().getParentFile();
        // The parent directory must be writable before the writer is opened, so a read-only
        // directory fails with IOException before any file is created.
        if(!parent.canWrite())
        {
          throw new IOException("Error no rights to write this file in directory "+parent.getName());
        }
        out_=new PrintWriter(new BufferedWriter(new FileWriter(associatedFullFilename)));
      }
      else
      {
        initialise(associatedFullFilename);
      }
    }

  /**
   * Parses text already in memory; shortFilename_ stays null on this path.
   */
  public PafFile(StringReader reader) throws IOException
  {
    fReader_ = new LineNumberReader(reader);
    init();
  }

  public  void initialise(String associatedFullFilename)
    throws IOException, FileNotFoundException
  {
    File file = new File(associatedFullFilename);
    shortFilename_ = file.getName();
    if(!file.exists())
    {
      throw new FileNotFoundException("File does not exist "+associatedFullFilename);
    }
    if(!file.canRead())
    {
      throw new IOException("Error no writes to read this files "+associatedFullFilename);
    }
    fReader_ = new LineNumberReader(new FileReader(associatedFullFilename));
    init();
  }
  private void init() throws IOException
  {
    initIdentifierList(); // check for compilation errors

    if(!compileError())
    {
      // identifierList_ is null here when reading hit an IOException, so the header fields then
      // stay null too.
      if(identifierList_ != null)
      {
        initPafHeaderValues();
        initPafLinesMissing();
      }
    }
    // The reader is closed after parsing, whether or not a compile error was found.
    fReader_.close();
  }
  public String getCompileErrorMsg()
  {
    return compileErrorMsg_;
  }
  public boolean compileError()
  {
    if(compileErrorMsg_ != null && compileErrorMsg_.length() > 0)
    {
      return true;
    }
    return false;
  }

  public boolean isPafFile()
  {
    boolean isPaf = true;
    // Files opened for writing, or whose parse failed, have no list and never count as Paf files.
    if(identifierList_ == null)
    {
      isPaf = false;
    }
    else
    {
      for(int i = 0; i < mandatoryPafKeywords_.length;i++)
      {
        boolean keywordFound = false;
        for(int j = 0; j < identifierList_.length;j++)
        {
          if(identifierList_[j].getIdentifier().equals(mandatoryPafKeywords_[i]) )
          {
            keywordFound = true;
            break;
          }
        }
        if(!keywordFound)
        {
          isPaf = false;
          break;
        }
      }
    }
    return isPaf;
  }
  public String getShortFilename()
  {
    return shortFilename_;
  }
  /**
   * Only valid after the forWriting constructor; on a PafFile opened for reading, out_ is null.
   */
  public void writeLine(String line) throws NullPointerException
  {
    out_.println(line);
  }
  public void closeWriter() throws NullPointerException
  {
    out_.close();
  }
  private void initPafHeaderValues()
  {
    int numElements = identifierList_.length;
    System.out.println(numElements);
    for(int i = 0; i <  numElements;i++)
    {
      PafData pd = identifierList_[i];
      String idName = pd.getIdentifier();

      // These checks run for every entry, so when an identifier appears twice the later value
      // wins, unlike readLine, which returns the first match.
      if(idName.equals("PAF.NAME"))
      {
        pafName_=pd.getValue();
      }
      if(idName.equals("PAF.DESC"))
      {
        pafDescription_=pd.getValue();
      }
      if(idName.equals("PAF.ID"))
      {
        pafIdentifier_=pd.getValue();
      }
      if(idName.equals("PAF.TYPE"))
      {
        pafType_=pd.getValue();
      }
      if(idName.equals("PAF.VERSION"))
      {
        version_=pd.getValue();
      }
    }

  }
  private void initPafLinesMissing()
  {

    for(int i = 0; i < mandatoryPafKeywords_.length;i++)
    {
      boolean keywordFound = false;
      for(int j = 0; j < identifierList_.length;j++)
      {
         if(identifierList_[j].getIdentifier().equals(mandatoryPafKeywords_[i]) )
         {
           keywordFound = true;
         }
      }
      if(!keywordFound)
      {
        pafLinesMissing_.addElement(mandatoryPafKeywords_[i]);
      }
    }
  }
  public Vector getIdVector()
  {
    return idList_;
  }
  public String[] getPafLinesMissing()
  {
    String[] lines = new String[pafLinesMissing_.size()];
    pafLinesMissing_.copyInto(lines);
    return lines;
  }
  /**
   * Returns the value of the first matching entry, or null if there is none; it needs a successful
   * parse, since identifierList_ is otherwise null.
   */
  public String readLine(String identifier)
  {
    for(int i = 0; i <  identifierList_.length;i++)
    {
       if(identifierList_[i].getIdentifier().equals(identifier))
       {
         return identifierList_[i].getValue();
       }
    }
    return null;
  }

  /**
   * Line numbers come from LineNumberReader and start at 1; -1 means the identifier is absent.
   */
  public int getLineNumber(String identifier)
  {
  for(int i = 0; i <  identifierList_.length;i++)
    {
       if(identifierList_[i].getIdentifier().equals(identifier))
       {
        return identifierList_[i].getLineNumber();
       }
    }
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
  public void setPafName(String value)
  {
    pafName_=value;
  }
  public void setVersion(String value)
  {
    version_=value;
  }
  public void setPafDescription(String value)
  {
    pafDescription_=value;
  }
  public void setPafIdentifier(String value)
  {
    pafIdentifier_=value;
  }
  public void setPafType(String value)
  {
    pafType_=value;
  }

private void initIdentifierList()
  {
    String line="";
    PafData pd;
    idList_ = new Vector();
    try
    {
      while((line=fReader_.readLine())!=null)
      {
        line=line.trim();
        // After readLine, LineNumberReader reports the number of the line just read, so this is
        // the line the entry starts on even when its value continues below.
        int currLineNum = fReader_.getLineNumber();
        StringTokenizer st = new StringTokenizer(line);
        // Whole-line comments start with # or ; and are checked after trimming; blank lines are
        // skipped just below.
        if(line.startsWith("#") || line.startsWith(";"))
        {
          continue;
        }
        if(st.countTokens()<=0)
        {
          continue;
        }
        String identifier=st.nextToken();
        // Only quoted text becomes a value; a line with no double quote stores an empty value.
        int start=line.indexOf('"');
        String value="";
        if(start!=-1)
        {
          numQuotes_++;
          int end=-1;
          start++;
          for(int i=start;i<line.length();i++)
          {
            // A quote preceded by a backslash is treated as part of the text, not as the closing
            // quote.
            if(line.charAt(i)=='"' && line.charAt(i-1)!='\\')
            {
              end = i;
              break;
            }
          }
          boolean lastToken=false;
          if(end>start)
          {
            lastToken = true;
            numQuotes_++;
            value=line.substring(start,end).trim();
          }
          else if(start == end)
          {
            // Empty quotes: the search starts on the character after the opening quote, so ""
            // makes end equal start and gives an empty value.
            value = "";
            lastToken=true;
          }
          else // quote still open if brkt at end then fine
          {
            // Quote left open: the rest of the line is kept only if at least two characters follow
            // the opening quote, and later lines are then appended to it.
            if(line.length()-1 > start)
            {
             value=line.substring(start,line.length());
            }
          }
          // Continuation: a line with neither a quote nor a ; is appended whole, after a space.
          while(!lastToken && fReader_.ready())
          {
            line = fReader_.readLine();
            if(line == null) break;
            line = line.trim();
            int quote=-1;
            quote=line.indexOf('"');

            int bracket=-1;
            bracket = line.indexOf(';');
            if(quote!=-1 || bracket !=-1)
            {
              numQuotes_++;
            }
            else
            {
              value+=" "+line;
              continue;
            }
            // A trailing # comment is cut off only when it follows both the quote and the ;.
            int b=line.lastIndexOf('#');
            if(b!=-1&&b>quote&&b>bracket)
            {
              // is comment line
              line=line.substring(0,b);
            }
            line=line.trim();
            // A closing quote as the last character ends the value; for example, PAF.DESC "first
            // followed by a line second" gives the value first second.
            if(quote==(line.length()-1))
            {
              lastToken=true;
              value+=" "+line.substring(0,quote).trim();
            }
            else if(quote==-1 && bracket==(line.length()-1))
            {
              lastToken=true;
              value+=" "+line.substring(0,bracket).trim();
            }
            // A line ending in a quote followed by ; also ends the value; a quote anywhere else on
            // a continuation line is a compile error.
            if(quote==(line.length()-2) && bracket==(line.length()-1))
            {
             lastToken=true;
             value+=" "+line.substring(0,quote).trim();
            }
            else if (quote!=-1 && quote!=(line.length()-1))
            {
              compileErrorMsg_ = "Id "+identifier+" has "+
              " no terminating quote at line number " +"("+currLineNum+")";
              return;
            }
            else if(!lastToken)
            {
              // a ; inside the text does not end the value
              value+=" "+line;
            }
          }
          // The input ran out while the quote was still open.
          if(!lastToken)
          {
              compileErrorMsg_ = "Id "+identifier+" "+
              " has  no terminating quote at line number"+"("+currLineNum+")";
              return;
          }
        }
        else if(identifier.indexOf(';')!=-1)
        {
          // For an unquoted line such as PAF.HDR.START; the ; and anything after it are dropped
          // from the identifier.
          identifier=identifier.substring(0,identifier.indexOf(';'));
        }
        pd = new PafData();
        pd.setIdentifier(identifier);
        pd.setValue(value);
        pd.setLineNumber(currLineNum);
        idList_.addElement(pd);
      }
      // The array is built only when the whole file was read without a compile error, because both
      // error paths return before this point.
      identifierList_ = new PafData[idList_.size()];
      idList_.copyInto(identifierList_);
    }
    catch(java.io.IOException e)
    {
      // A read failure is only printed; identifierList_ then stays null and compileError() still
      // reports false.
      System.out.println("Error initialising token");
    }
  }

  /**
   * Fields that were never set appear as the text null.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Paf Name=");
    sb.append(pafName_);
    sb.append("\n");

    sb.append("Paf Description=");
    sb.append(pafDescription_);
    sb.append("\n");

    sb.append("Paf Identifier=");
    sb.append(pafIdentifier_);
    sb.append("\n");

    sb.append("Paf Type=");
    sb.append(pafType_);
    sb.append("\n");

    sb.append("Paf Version=");
    sb.append(version_);
    sb.append("\n");

    return sb.toString();
  }
}
