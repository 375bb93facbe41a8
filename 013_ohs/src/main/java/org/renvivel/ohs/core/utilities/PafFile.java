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
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A PafFile represents a PAF ascii file. The file is parsed into a list
 * of PafData keyword/value entries.
 * 
 */
public class PafFile {

    /* List of keywords that need to be present in the paf file */
    private final String[] mandatoryPafKeywords_ = {"PAF.HDR.START", 
	    "PAF.TYPE", "PAF.ID", "PAF.NAME", "PAF.DESC", 
	    "PAF.CRTE.NAME", "PAF.CRTE.DAYTIM", 
	    "PAF.LCHG.NAME", "PAF.LCHG.DAYTIM",
	    "PAF.CHCK.NAME", "PAF.CHCK.DAYTIM",
	    "PAF.CHCK.CHECKSUM", "PAF.HDR.END"};

    /* Logger */
    private static Logger stdlog_
            = Logger.getLogger(PafFile.class.getName());
    
    /* The number of quotes counted while parsing */
    private int numQuotes_; 

    private StreamTokenizer pafToken_;
    
    /* PAF header values */
    private String pafName_;
    private String pafDescription_;
    private String pafIdentifier_;
    private String pafType_;
    private String version_;

    /* True if values are parsed in import mode (line breaks and escapes kept) */
    private boolean importFile = false;

    /* List of keyword/value pairs in the Paf File */
    private PafData[] identifierList_ = null; 
    
    /* Util file reader used to parse Paf file */
    private LineNumberReader fReader_;
    
    /* Util file writer used to write to new Paf file */
    private PrintWriter out_;  
    
    /* List of keywords that are missing from a paf file */
    private Vector pafLinesMissing_ = new Vector();
    
    /* List of keywords contained in a paf file */
    private Vector idList_ = new Vector();
 
    /* A compilation error appearing whilst reading a Paf file */
    private String compileErrorMsg_ = null;
  
    /* Short Filename */
    private String shortFilename_;
    
    /**
     * Hashtable that contains unique keywords and associated values. This
     * list will not contain duplicate values.
     */
    private Hashtable uniqueKeywords_ = new Hashtable();

    /**
     * Construct a PafFile by filename
     * @param    filename   name of Paf file
     */
    public PafFile(String filename, boolean wrtie, boolean importFile) throws IOException, FileNotFoundException 
    {
    	// importFile must be set before initialise(), because init() chooses the parser from it.
    	this.importFile = importFile;
    	if(filename != null) 
    	{
    		initialise(filename);
    	}
    }
    
    
    /**
     * Construct a PafFile by filename
     * @param    filename   name of Paf file
     */
    public PafFile(String filename) throws IOException, FileNotFoundException 
    {
    	// With a null filename nothing is read: identifierList_ stays null, and the methods that
    	// loop over it without a null check throw NullPointerException.
    	if(filename != null) 
    	{
    		initialise(filename);
    	}
    }
    
    /**
     * The copy shares the same PafData array and Hashtable as f, so setKeywordValue on either
     * object changes both. The missing-keyword list is recomputed, idList_ starts empty, and no
     * reader or writer is set.
     */
    public PafFile(PafFile f)
    {
    	identifierList_ = f.getIdentifierList();
    	uniqueKeywords_ = f.getUniqueKeywordList();    	
    	initPafHeaderValues();
        initPafLinesMissing();
    }
    
    
    /**
     * This method returns a String version of the PafFile which can be written
     * directly to a file. No header or footer is written.
     */
    public String toFileString()
    {
        StringBuffer buf = new StringBuffer();
        // Every entry is written in file order, repeated keywords included. An entry without a
        // value is written as an empty "" pair.
        for(int i = 0; i < identifierList_.length; i++)
        {
            if(identifierList_[i].hasValue())
            {
                buf.append(identifierList_[i].getIdentifier() + " " + "\"" + 
                        identifierList_[i].getValue() 
                        + "\"" + "\n");
            }
            else
            {
                buf.append(identifierList_[i].getIdentifier() +
                        " \"\"" + "\n");
            }
        }
        
        return buf.toString();
    }

    /**
     * This method sets the value of a keyword
     */
    public void setKeywordValue(String id, String value)
    {
        // Only the first occurrence of a repeated keyword is changed. uniqueKeywords_ is not
        // updated, so getValueForKeyword and keyExists keep the parsed value. An unknown id
        // changes nothing.
        for(int i = 0; i < identifierList_.length; i++)
        {
            if(identifierList_[i].getIdentifier().equals(id))
            {
                identifierList_[i].setValue(value);
                break;
            }
        }
    }
    
    /**
     * This method returns a list of keyword and values for the given Paf file. 
     * If a keyword exists more than once (ie PAF.COMM.LINE) only the last 
     * occurrence will be stored in the Hashtable.
     */
    public Hashtable getUniqueKeywordList()
    {
        // The live table is returned, so callers' changes affect this object.
        return uniqueKeywords_;
    }

    /**
     * Get the string value associated with a given Paf keyword. The keyword
     * is case sensitive.
     */
    public String getValueForKeyword(String id)
    {
    	// Returns the last value parsed for the keyword, or null if it is absent. A null id throws
    	// NullPointerException from Hashtable.
    	return (String)this.uniqueKeywords_.get(id);
    }

    /**
     * This method checks to see whether a key/value pair exists in the
     * Paf List.
     * @param key The keyword to search for. The keyword is case sensitive.
     * @return boolean true if the keyword exists, false otherwise.
     */
    public boolean keyExists(String key)
    {
    	if(uniqueKeywords_.containsKey(key))
    	{
    		return true;
    	}
    	return false;
    }
	
	
    /**
     * Construct an empty PafFile which points to the name of the file
     * to write to. The write flag, when true will erase any previous versions
     * of the file; when false the file is read.
     * @param    filename   name of Paf file
     * @param    write   boolean set to true if the file should be written.
     */
    public PafFile(String filename, boolean write) throws IOException 
    {
        if(write)
        {
            File outFile = new File(filename);
            // The parent is taken from the absolute path, so a bare filename checks the current
            // directory. The check runs before FileWriter truncates an existing file.
            File dir = outFile.getAbsoluteFile().getParentFile();
            if(!dir.canWrite())
            {
                throw new IOException("Error no rights to write this file in directory "
                        + dir.getName());
            }
            
            // In write mode nothing is parsed: the identifier list, header values and short
            // filename stay null.
            out_ = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
        }
        else
        {
            initialise(filename);
        }
    }
    
    /**
     * Construct a PafFile from a Reader
     * @param    rdr   a Reader 
     */
    public PafFile(Reader rdr) throws IOException 
    {
        // The Reader is always parsed in normal mode and closed by init(). shortFilename_ stays
        // null.
        fReader_ = new LineNumberReader(rdr);
        init(); 
    }
  
    /**
     * This method sets up the reader and initializes all the paf values in
     * Java objects. It first checks that the filename supplied points to an
     * existing file. If the file does not exist a
     * <code>FileNotFoundException</code> is thrown. If the file may
     * not be read a <code>IOException</code> is thrown.
     * @param filename
     * @throws IOException
     * @throws FileNotFoundException
     */
    public void initialise(String filename) 
    throws IOException, FileNotFoundException 
    {
        File f = new File(filename);
        shortFilename_ = f.getName();
       
        //Check that a given file exists, if not an exception is thrown
        if(!f.exists())
        {
            throw new FileNotFoundException("File does not exist: " + filename);
        }
        
        //Check that the file may be read
        if(!f.canRead())
        {
            throw new IOException("Permission denied - can't open file for read: "
                                    + filename);
        }
        
    	fReader_ = new LineNumberReader(new FileReader(filename));
        init();
    } 
    
    /**
     * This method reads in the PafFile into memory, compiles it and initializes
     * the header values. It is used internally.
     */
  private void init() throws IOException 
  {
    if(importFile)
    {
    	initImportIdentifierList();
    }
    else
    {
    	initIdentifierList(); 
    }
    // Header values and missing keywords are filled only after a parse that succeeded.
    if((!compileError()) && (identifierList_ != null))
    {
    	initPafHeaderValues();
        initPafLinesMissing();
    }
    fReader_.close();
  }
  
  /**
   * This method returns the compile error message if the paf file did not compile
   * @return String If compile error then a string containing the error message, if
   *                   no compile error then null is returned.
   */
  public String getCompileErrorMsg()
  {
  	return compileErrorMsg_;
  }
  
  /**
   * This method returns true if there was an error whilst reading the 
   * Paf File. Compilation errors normally occur when a paf file is missing 
   * a quotation mark.
   * @return boolean True if the file did not compile, false otherwise.
   */
  public boolean compileError()
  {
  	// An empty message counts as no error.
  	if(compileErrorMsg_ != null && compileErrorMsg_.length() > 0) return true;
    else return false;	
  }
  
  /**
   * This method is used to check whether a given file is a valid Paf file 
   * or not.
   * @return boolean True if the file is a Paf File, false otherwise.
   */
  public boolean isPafFile()
  {
  	boolean isPaf = false;
  	
  	// A failed or absent parse is never a PAF file.
  	if(identifierList_ == null) return false;
  	// Every mandatory keyword must appear somewhere, in any order. The first missing one ends the
  	// search with false.
  	for(int i = 0; i < mandatoryPafKeywords_.length; i++)
  	{
  		isPaf = false;
        for(int j = 0; j < identifierList_.length; j++)
  		{
  			if(identifierList_[j].getIdentifier().equals(mandatoryPafKeywords_[i]))
  			{
  				isPaf = true;
                // Only the first PAF.NAME found is checked for a value, because of the break
                // below.
                if(identifierList_[j].getIdentifier().equals("PAF.NAME") &&
                        !identifierList_[j].hasValue())
                {
                    isPaf = false;
                }
				break;
  			}
  		} //end for
		if(!isPaf) //if we get here then this is not a Paf file
		break;
  	} //end for
  	return isPaf; //if we get here then this is a valid PAF file
  }
  
  /**
   * Returns the short form of the filename i.e. without the path. 
   * @returns The short filename for this Paf file.
   */
  public String getShortFilename()
  {
      return shortFilename_;
  }
  
  /**
   * This method writes a line to the output stream of this PafFile.
   * @param   s  the line to write
   * @throws  NullPointerException when no print writer is initialised
   */
  public void writeLine(String s) throws NullPointerException
  {
      out_.println(s);
  }
  
  /**
   * This method is used to close the writer associated with this PafFile. It 
   * simply closes the writer.
   */
  public void closeWriter() throws NullPointerException
  {
      out_.close();
  }
    
  /**
   * This method initialises the paf header values for the object.
   */
  private void initPafHeaderValues()
  {
    int size = identifierList_.length;
    // No break, so for a repeated header keyword the last occurrence wins.
    for(int i = 0; i < size; i++)
    {
      PafData paf = identifierList_[i];
      String id = paf.getIdentifier();
      if(id.equals("PAF.NAME"))
        pafName_ = paf.getValue();
      if(id.equals("PAF.DESC"))
        pafDescription_ = paf.getValue();
      if(id.equals("PAF.ID"))
        pafIdentifier_ = paf.getValue();
      if(id.equals("PAF.TYPE"))
        pafType_ = paf.getValue();
      if(id.equals("PAF.VERSION"))
        version_ = paf.getValue();
    }
  	
  }
  
  /**
   * This method is used to obtain the list of lines in 
   * the paf file. These lines can be appended to the paf file tree.
   * These keywords are missing from the paf file but are required. 
   */
  private void initPafLinesMissing()
  {  	
	boolean found = false;
  	
    for(int i = 0; i < mandatoryPafKeywords_.length; i++)
    {
    	found = false;
    	for(int j = 0; j < identifierList_.length; j++)
        {
            if(identifierList_[j].getIdentifier().equals(mandatoryPafKeywords_[i]))
            {
            	found = true;
            }
        } //end for
        if(!found)
        {
        	// Missing keywords are listed in mandatoryPafKeywords_ order, each at most once.
        	pafLinesMissing_.addElement(mandatoryPafKeywords_[i]);
        }
    } //end for
  }
  
  public Vector getIdVector()
  {
  	// Returns the live Vector. For an object built by the copy constructor it is empty.
  	return idList_;
  }
  
  /**
   * Returns the data of every line with the keyword, in file order (a keyword may occur more
   * than once); an empty list when there is none.
   * @param    keyword    Paf keyword
   */
  public List<PafData> getPafData(String keyword)
  {
    List<PafData> keywordList = new ArrayList<PafData>();
    for(int i = 0; i < idList_.size(); i++)
    {
      PafData pafData = (PafData) idList_.elementAt(i);
      if(pafData.getIdentifier().equals(keyword))
        keywordList.add(pafData);
    }
    return keywordList;
  }

  public String[] getPafLinesMissing()
  {  	
    // A copy, so callers cannot change the stored list.
    String [] pafLinesMissing = new String[pafLinesMissing_.size()];
    pafLinesMissing_.copyInto(pafLinesMissing);
    return pafLinesMissing;
  }
 
  /**
   * Returns the value associated with the supplied identifier.
   * @param    identifier    Paf identifier
   */
  public String readLine(String identifier)
  {
    // Returns the first occurrence, whereas getValueForKeyword returns the last.
    for(int i = 0; i < identifierList_.length; i++)
    {
      if(identifierList_[i].getIdentifier().equals(identifier))
        return identifierList_[i].getValue();
    }
    return null;
  }
  
  /**
   * Returns the values associated with the supplied identifier.
   * @param    identifier    Paf identifier
   * @return   String []     array of possible values i.e. values for 
   *                         COMM_LINE
   */
  public String [] readKeywordValues(String identifier)
  {
    Vector valueVec = new Vector();
   
    for(int i = 0; i < identifierList_.length; i++)
    {
      if(identifierList_[i].getIdentifier().equals(identifier))
      {
        valueVec.addElement(identifierList_[i].getValue());
      }
    }
    
    // An absent keyword gives an empty array, not null.
    String [] values = new String[valueVec.size()];
    valueVec.copyInto(values);
    
    return values;
  }
  
  
  /**
   * This method returns the line number where the PAF identifier is located
   * -1 is returned if the identifier not found.
   * @param  identifier String
   * @return int
   */
  public int getLineNumber(String identifier)
  {
    for(int i = 0; i < identifierList_.length; i++)
    {
      if(identifierList_[i].getIdentifier().equals(identifier))
        return identifierList_[i].getLineNumber();
    }
    return -1;
  }
  
  /**
   * Returns the name of the Paf file.
   */
  public String getPafName() 
  {
    return pafName_;
  }
  
  /**
   * Returns the version of the Paf file.
   */
  public String getVersion() 
  {
    return version_;
  }
  
  /**
   * Returns the description of the Paf file.
   */
  public String getPafDescription() 
  {
    return pafDescription_;  }
  
  /**
   * Returns the PafIdentifier
   */
  public String getPafIdentifier()
  {
    return pafIdentifier_;  
  }
  
  
  /**
   * Returns the PAF.TYPE for this Paf file
   */
  public String getPafType()
  {
    return pafType_;  
  }
  
  /**
   * Returns the array of PafData contained in the file
   */
  public PafData[] getIdentifierList()
  {
    return identifierList_;  
  }
  
  /**
   * Sets the name of the Paf file.
   */
  public void setPafName(String pafName) 
  {
    pafName_ = pafName;
  }

  /**
   * Sets the version of the Paf file.
   */
  public void setVersion(String version) 
  {
    version_ = version;
  }
  
  /**
   * Sets the description of the Paf file.
   */
  public void setPafDescription(String pafDescription) 
  {
    pafDescription_ = pafDescription;
  }

  /**
   * Sets the Paf file identifier.
   */
  public void setPafIdentifier(String pafIdentifier) 
  {
    pafIdentifier_ = pafIdentifier;
  }
 
  /**
   * Sets the type of the Paf file.
   */
  public void setPafType(String pafType) 
  {
    pafType_ = pafType;
  }
  
  
  /** 
   * This method parses the file into a list of PafData entries, each holding
   * a keyword, its value and its line number.
   */
  private void initIdentifierList()
  {
    PafData tkData = null;
    String id;
    String value = "";
    idList_ = new Vector();
    
    try
    {
      String s;
      while((s = fReader_.readLine()) != null)
      {
      	// trim() also removes leading blanks, so indented comment lines are recognised as
      	// comments.
      	String line = s.trim(); //remove any trailing whitespace
        int lineNumber = fReader_.getLineNumber();
        StringTokenizer token = new StringTokenizer(line);
        // Lines starting with # or ; are comments, and blank lines are skipped. The keyword is the
        // first whitespace-separated token.
        if(!line.startsWith("#") && !line.startsWith(";") && token.countTokens() > 0)
        {
          int beginQuote = -1;
          int endQuote = -1;
          id = token.nextToken();
          beginQuote = line.indexOf('"');
          value = "";
          if(beginQuote != -1)
          {
          	numQuotes_++;
          	endQuote = -1;
            // beginQuote now indexes the first character inside the quotes, not the quote itself.
            ++beginQuote;
            int i = beginQuote;
            boolean escapeNext = false;
            // A backslash makes the next character literal, so an escaped quote does not close the
            // value. Example: for KEY "a\"b" the raw value is a\"b, which revertEscapedString then
            // converts.
            while(i < line.length())
            {
                if(escapeNext)
                {
                    escapeNext = false;
                }
                else
                {
                    char ch = line.charAt(i);
                    if(ch == '\\')
                    {
                        escapeNext = true;
                    }
                    else if(ch == '"')
                    {
                        endQuote = i;
                        break;
                    }
                }
            ++i;
          }
          	boolean found = false;
          	// endQuote is either -1 or at least beginQuote. Equal means an empty "" value, greater
          	// means the value closes on this line, and -1 means it continues on the next lines.
          	if(endQuote > beginQuote)
          	{
          	  numQuotes_++;
          	  value = line.substring(beginQuote, endQuote).trim();
              value = TextUtils.revertEscapedString(value);
          	  found = true;
          	}
            else if(beginQuote == endQuote)
            {
            	//empty quoted value i.e. ""
                value = "";
            	found = true;
            }
          	else
          	{
          	  //must search on next line
          	  if(line.length() - 1 > beginQuote)
          	  {
          	    // This remainder is neither trimmed nor unescaped. In this mode only single-line
          	    // values pass through revertEscapedString.
          	    value = line.substring(beginQuote, line.length());
                }
          	  found = false;
            }
            
          	// Continuation lines are read only while the reader reports ready(); if input ends
          	// before a terminator, found stays false and the check below records a compile error.
          	// Each continuation line is joined with a single space, and comment-looking lines
          	// inside an open value are taken as value text.
          	while(!found && fReader_.ready())
          	{
          	  // Reading here advances the LineNumberReader, but lineNumber keeps the keyword's
          	  // first line, so stored line numbers and error messages point at the start of a
          	  // multi-line value.
          	  String nextLine = fReader_.readLine();
          	  if(nextLine == null) break;
          	  nextLine = nextLine.trim();
              endQuote = -1;
              // Unlike the first line, this uses a plain indexOf, so an escaped \" on a
              // continuation line still counts as the closing quote.
              endQuote = nextLine.indexOf('"');
              int colonTerminator = nextLine.indexOf(';');
              
              //Check if another line follows, if so append the value            
              if(endQuote == -1 && colonTerminator == -1)
              {
                value = value + " " + nextLine;
              }
              // we found a quote which ends the string 
              else
              {
            	numQuotes_++;
            	//account for a possible trailing # comment
            	int commentIndex = nextLine.lastIndexOf('#');
            	// A trailing # comment is cut only when it lies after both the quote and the ';',
            	// so a '#' inside the value text is kept.
            	if(commentIndex != -1 && commentIndex > endQuote && 
            	   commentIndex > colonTerminator)
                {
            		nextLine = nextLine.substring(0, commentIndex);
                }
            	
            	//remove any trailing white space
                nextLine = nextLine.trim();
                
            	//check where the quote is
            	//There are two possibilities for a terminator:
            	//1. quotation marks 2. ';' (if nothing before ';')
            	//Following if-else if allows the parser to handle both cases
                if(endQuote == nextLine.length() - 1)
                {
                  found = true;
                  value = value + " " + 
                      nextLine.substring(0, endQuote).trim();
                }
                else if(endQuote == -1 && colonTerminator == nextLine.length() - 1)
                {
                	found = true;
                    value = value + " " + 
                    		nextLine.substring(0, colonTerminator).trim();
                }
                
                if(endQuote == nextLine.length() - 2 && 
                		colonTerminator == nextLine.length()-1)
                {
                	found = true;
                	value = value + " " + 
                			nextLine.substring(0, endQuote).trim();
                }
                //If the supposed end quote is not the last non-whitespace character
                //of this line, it means that there is no quote at the end.
                else if(endQuote != -1 && 
                        endQuote != nextLine.length() - 1)
                {
                	compileErrorMsg_ = 
                	  "Id " + id + 
                	  " has  no terminating quote at line number " +
                	  "(" + lineNumber + ")";
                	return;
                }
                else if(!found)
                {
                  value = value + " " + nextLine;
                }
              }             
            } //end while !found && fReader_.ready()
          	// On any compile error the method returns before identifierList_ is assigned, so it
          	// stays null and init() skips the header and missing-line setup.
          	if(!found)
          	{
          	  compileErrorMsg_ = 
          	    "Id " + id + 
                  "  has  no terminating quote at line number" +
                  "(" + lineNumber + ")";
          	  return;
            }
          }
          else
          {
          	// An unquoted line keeps an empty value, and a ';' glued to the keyword is cut off, so
          	// PAF.HDR.START; is stored as PAF.HDR.START. Anything after the keyword is ignored.
          	if(id.indexOf(';') != -1)
          	{
          		id = id.substring(0, id.indexOf(';'));
          	}
          }
          
          
          PafData pafData = new PafData();
          pafData.setIdentifier(id);
          pafData.setValue(value);
          pafData.setLineNumber(lineNumber);
          /* Add to the uniqueKeywords HashTable */
          uniqueKeywords_.put(id, value);
          idList_.addElement(pafData);
        } //end if
      } //end while
      identifierList_ = new PafData[idList_.size()];
      idList_.copyInto(identifierList_);
    }
    catch(IOException e)
    {
      // A read failure is only printed. No compile error is set and identifierList_ stays null.
      e.printStackTrace();
    }
  }
        
    /**
     * Parses the file like initIdentifierList, but keeps line breaks of
     * multi-line values and reverts escaped characters on every line.
     */
    private void initImportIdentifierList()
    {
        PafData tkData = null;
        String id;
        String value = "";
        idList_ = new Vector();
        
        try
        {
            String s;
            while((s = fReader_.readLine()) != null)
            {             
                String line = s.trim(); //remove any trailing whitespace
                int lineNumber = fReader_.getLineNumber();
                StringTokenizer token = new StringTokenizer(line);
                if(!line.startsWith("#") && !line.startsWith(";") && token.countTokens() > 0)
                {
                    int beginQuote = -1;
                    int endQuote = -1;
                    id = token.nextToken();
                    beginQuote = line.indexOf('"');
                    value = "";
                    if(beginQuote != -1)
                    {
                        numQuotes_++;
                        endQuote = -1;
                        ++beginQuote;
                        int i = beginQuote;
                        boolean escapeNext = false;
                        // getEndQuote skips backslash-escaped quotes on the first line and on
                        // every continuation line, so an escaped quote never ends a value in
                        // import mode.
                        endQuote = getEndQuote(line, i);
                        boolean found = false;
                        if(endQuote > beginQuote)
                        {
                            numQuotes_++;
                            value = line.substring(beginQuote, endQuote).trim();
                            value = TextUtils.revertEscapedString(value);
                            found = true;
                        }
                        else if(beginQuote == endQuote)
                        {
                            value = "";
                            found = true;
                        }
                        else
                        {
                            //must search on next line
                            if(line.length() - 1 >= beginQuote)
                            {
                                value = TextUtils.revertEscapedString(line.substring(beginQuote, line.length()));
                            }
                            found = false;
                        }
                        
                        while(!found && fReader_.ready())
                        {
                            String nextLine = fReader_.readLine().trim();
                            int j = 0;
                            endQuote = getEndQuote(nextLine, j);
                            int colonTerminator = nextLine.indexOf(';');
                            
                            //Check if another line follows, if so append the value                            
                            if(endQuote == -1 && colonTerminator == -1)
                            {
                                System.out.println("Adding new line");
                                // Continuation lines are joined with a line break instead of a
                                // space, and each piece is unescaped on its own, so an escape
                                // sequence cannot span two lines.
                                value = value + "\n" + TextUtils.revertEscapedString(nextLine);
                            }
                            // we found a quote which ends the string 
                            else
                            {
                                numQuotes_++;
                                //account for a possible trailing # comment
                                int commentIndex = nextLine.lastIndexOf('#');
                                if(commentIndex != -1 && commentIndex > endQuote && 
                                        commentIndex > colonTerminator)
                                {
                                    nextLine = nextLine.substring(0, commentIndex);
                                }
                                
                                //remove any trailing white space
                                nextLine = nextLine.trim();
                                
                                //check where the quote is
                                //There are two possibilities for a terminator:
                                //1. quotation marks 2. ';' (if nothing before ';')
                                //Following if-else if allows the parser to handle both cases
                                if(endQuote == nextLine.length() - 1)
                                {
                                    found = true;
                                    value = (
                                            value + "\n" + TextUtils.revertEscapedString(nextLine.substring(0, endQuote)).trim()
                                    );
                                }
                                else if(endQuote == -1 && colonTerminator == nextLine.length() - 1)
                                {
                                    found = true;
                                    value = (value + "\n"+ 
                                            TextUtils.revertEscapedString(nextLine.substring(0, colonTerminator).trim()));
                                }
                                
                                if(endQuote == nextLine.length() - 2 && 
                                        colonTerminator == nextLine.length()-1) 
                                {
                                    System.out.println("Found "+value);
                                    found = true;
                                    value = (
                                            value + "\n"+ 
                                            TextUtils.revertEscapedString(nextLine.substring(0, endQuote).trim()));
                                }
                                //If the supposed end quote is not the last non-whitespace character
                                //of this line, it means that there is no quote at the end.
                                else if(endQuote != -1 && 
                                        endQuote != nextLine.length() - 1)
                                {
                                    System.out.println("Compile issue "+value);
                                    compileErrorMsg_ = 
                                        "Id " + id + 
                                        " has  no terminating quote at line number " +
                                        "(" + lineNumber + ")";
                                    return;
                                }
                                else if(!found)
                                {
                                    value = value + "\n" + TextUtils.revertEscapedString(nextLine);
                                }
                            }						
                        } //end while !found && fReader_.ready()
                        if(!found)
                        {
                            compileErrorMsg_ = 
                                "Id " + id + 
                                "  has  no terminating quote at line number" +
                                "(" + lineNumber + ")";
                            return;
                        }
                    }
                    else
                    {
                        if(id.indexOf(';') != -1)
                        {
                            id = id.substring(0, id.indexOf(';'));
                        }
                    }
                    
                    
                    PafData pafData = new PafData();
                    pafData.setIdentifier(id);
                    pafData.setValue(value);
                    pafData.setLineNumber(lineNumber);
                    /* Add to the uniqueKeywords HashTable */
                    uniqueKeywords_.put(id, value);
                    idList_.addElement(pafData);
                } //end if
            } //end while
            identifierList_ = new PafData[idList_.size()];
            idList_.copyInto(identifierList_);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

        /**
         * Returns the index of the first unescaped quote at or after
         * beginQuote, or -1 if there is none.
         */
        private int getEndQuote(String line, int beginQuote) 
        {
            int j = beginQuote;
            boolean found = false;
            boolean escapeNext = false;
            while(j < line.length())
            {
                if(escapeNext)
                {
                    escapeNext = false;
                }
                else
                {
                    char ch = line.charAt(j);
                    if(ch == '\\')
                    {
                        escapeNext = true;
                    }
                    else if(ch == '"') 
                    {
                        found = true;
                        break;
                    }
                }
                ++j;
            }
            
            if(!found)
            {
                return -1;
            }
            return j;
        }

  /**
   * Get a String representing a PafFile object
   * @return   formatted paf file
   */
  public String toString()
  {
    // Unset fields print as null.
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
  
  
  /**
   * This main method is used to test the functionality of this class. It is not
   * used by other classes.
   */
  public static void main(String [] args)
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
   * Create a report for the given Paf file (System.out).
   */	
  public static void report(String filePath)
  {
    PafFile f = null; 
    try
    {
      f = new PafFile(filePath);
    }  
    catch(Exception e)
    {
    	// Only constructor exceptions reach here. Parse errors do not throw and show up in the
    	// report instead.
    	System.out.println("Error reading paf file: " + e.toString());
    }  	
    if(f != null)
    {
      System.out.println(f.reportToString());
    }
  }
    
    /**
     * Create a report for the given Paf file (Log4j).
     */
    public void report()
    {
        // Logged at debug level only, so nothing appears unless debug is enabled.
        stdlog_.debug(reportToString());
    }

    /**
     * Create a report for the given Paf file as a String
     */
    public String reportToString()
    {
        StringBuffer rc = new StringBuffer();
        
        rc.append("Compile Error: "+compileError()+"\n");
        rc.append("Compile Msg  : "+getCompileErrorMsg()+"\n");
        rc.append("Is PAF File  : "+isPafFile()+"\n");
        rc.append("=================toString()=================\n");
        rc.append(toString()+"\n");
        rc.append("=================Identifier List============\n");
        PafData[] data = getIdentifierList();
        // Guards against a missing identifier list after a failed parse.
        for(int i=0;data != null && i<data.length;i++)
        {
            PafData d = data[i];
            rc.append(i+"\t<"+d.getIdentifier()+">\t\t<"+d.getValue()+">"+"\n");
        }
        rc.append("============================================\n");
        
        return rc.toString();
    }
}
