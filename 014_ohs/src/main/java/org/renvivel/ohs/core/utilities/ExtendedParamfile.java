package org.renvivel.ohs.core.utilities;

import java.io.IOException;
import java.io.Reader;
import java.util.StringTokenizer;

/**
 * ExtendedParamfiles are Paramfiles.
 * 
 * An additional feature is the possibility to have
 * define a line of text as the continuation of 
 * the previous line which is terminated by a unescaped
 * backslash character '\\'.
 * 
 * Continued lines are joined before matching, and the
 * line breaks are restored in the resulting values.
  */
public class ExtendedParamfile extends Paramfile {

   /**
    * Create an empty paramfile */
   private ExtendedParamfile() { }

  /**
   * Read paramfile from the filename. 
   * @param filename the file to be opened, for matching.
   * @throws IOException on read error during processing EOF
   * @throws NotASCIIException if not processable paramfile
   */
  public ExtendedParamfile(String filename) 
    throws IOException,NotASCIIException { 
    this(filename,100);
  }

  /**
   * Read paramfile from the given reader. 
   * @throws IOException on read error during processing EOF
   * @throws NotASCIIException	if not processable paramfile
   */
  public ExtendedParamfile(Reader rdr) 
    throws IOException,NotASCIIException { 
    this(rdr,100);
  }

  /**
   * Read paramfile from the given reader. 
   * @throws IOException on read error during processing EOF
   * @throws NotASCIIException	if not processable paramfile
   */
  public ExtendedParamfile(Reader rdr, int maxlines) 
    throws IOException,NotASCIIException { 
    this();
    maxNumLines_ = maxlines;
    String inputtext = FileIOUtils.fileToString(rdr);
    matchLines(inputtext);
  }

  /**
   * Read paramfile from the filename. 
   * @throws IOException on open/read error
   * @throws NotASCIIException	if not processable paramfile
   */
  public ExtendedParamfile(String filename, int maxNumLines) 
    throws IOException,NotASCIIException { 
    this();
    maxNumLines_ = maxNumLines;
    pathname_ = filename;
    String inputtext = FileIOUtils.fileToString(filename);
    matchLines(inputtext);
  }

	protected void matchLines(String text) 
          throws NotASCIIException {
          
        String newline = System.getProperty("line.separator");
        text = text.replaceAll(newline,"\n");
                    
        int numLines = 0;
        StringBuffer lines = new StringBuffer();
        StringTokenizer st = new StringTokenizer(text,"\n",false);
        while (st.hasMoreTokens()) {
           String l = st.nextToken();
           // Join continuation lines, marking the breaks with '\r'
           while (l.endsWith("\\")) {
              int n = l.length();
              l = l.substring(0,n-1);
              if (!st.hasMoreTokens()) {
                 break;
              }
              lines.append(l).append("\r");
              l = st.nextToken();
           }
           lines.append(l).append("\n");
           numLines++;
           if (numLines >= maxNumLines_) {
              break;
           }
        }
        super.matchLines(lines.toString());
        
        // Convert back the string values
        String[] keywords = getKeywords();
        for (int i=0; i<keywords.length; i++) {
        	String keyword = keywords[i];
        	String value = getValue(keyword).replaceAll("\r",newline);
        	this.put(keyword,value);
        }
       
      }
}
