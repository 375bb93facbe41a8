package org.renvivel.ohs.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * A collection of simple utility methods for manipulating strings.
 */
public class TextUtils
{
  /**
   * Padding strings used by spacePadded() and zeroPadded().
   */
  private final static String spaces = "                               " ; // 31 spaces
  private final static String zeroes = "0000000000000000000000000000000" ; // 31 zeroes
  
  public final static char QUOTE = '\'';

  /**
   * Pad the value passed as a long into the specified width by first converting the
   * value to a string and then padding the specified string with the pad string.
   * If the length of value is greater than width then it is returned without modification.
   * @param padString a string that contains at least width blanks.
   * @param width the desired minimum number of characters for the result.
   * @param value the value to pad.
   * @return the padded string.
   */
  public static String padded(String padString, int width, long value)
  {
    // The pad string must hold at least width minus the digit count characters, or substring
    // throws StringIndexOutOfBoundsException. For example, padded(spaces, 5, 42) gives "   42".
    String result = (new Long(value)).toString() ;
    if (width <= result.length())
    {
      return result ;
    }
    else
    {
      // The prefix is cut from the start of padString, so only its first width - length characters
      // are used.
      return padString.substring(0, width - result.length()) + result ;
    }
  }
  
  /**
   * Pad the value passed into the specified width with the padding string.
   * If the length of value is greater than width then it is returned without modification.
   * @param padString a string that contains at least width blanks.
   * @param width the desired minimum number of characters for the result.
   * @param value the string to pad.
   * @return the padded string.
   */
  public static String padded(String padString, int width, String value)
  {
    String result = value ;
    if (width <= result.length())
    {
      return result ;
    }
    else
    {
      // The same limit applies: padString must be at least width - value.length() long.
      return padString.substring(0, width - result.length()) + result ;
    }
  }

  /**
   * Pad the value passed by right filling with the padding string.
   * If the length of value is greater than width then it is returned without modification.
   * @param padString a string that contains at least width blanks.
   * @param width the desired minimum number of characters for the result.
   * @param value the string to pad.
   * @return the padded string.
   */
  public static String rightpadded(String padString, int width, String value)
  {
    String result = value ;
    if (width <= result.length())
    {
      return result ;
    }
    else
    {
      // Padding goes after the value. For example, rightpadded(spaces, 5, "ab") gives "ab   ".
      return result + padString.substring(0, width - result.length());
    }
  }

  public static String currentISODateTime() 
  {
    // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The result
    // uses the default time zone and carries no zone offset.
    final SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss") ;
    final Date now = new Date() ;
    String result = sdf.format(now);
    return result ;
  }

  /**
   * Take a string that is to be used in a SQL statement and prepare
   * it so that it conforms with the SQL standard. This involves
   * replacement of single quote characters with two single quote characters.
   * Does not add surrounding quotes.
   * A 'null' argument results in a 'null' result.
   * An empty string results in an empty string.
   * @param p_string the string to quote.
   * @return The input string quoted.
   */
  public static String quoteSqlString(String p_string)
  {
    if (p_string == null)
      return p_string ;
    // Strings without a quote are returned as they are, so no new string is built.
    if (p_string.indexOf('\'') == -1)
      return p_string ;
    String result = ""; 
    int stringLength = p_string.length();
    char currentCharacter ; /* the character under consideration */

    for (int i=0; i<stringLength; i++) 
    { 
      currentCharacter = p_string.charAt(i) ;

      // Each quote is written twice, so "it's" becomes "it''s".
      if (currentCharacter == '\'')  
        result += currentCharacter ;

      result += currentCharacter ;

    }
    return result ;
  }



  /**
   * Pad the value passed into the specified width, first converting the
   * numeric value to a string.
   * If the length of value is greater than width then it is returned without modification.
   * @param width the desired minimum number of characters for the result.
   * @param value the number to pad. Spaces are placed in front of the number.
   * @return the padded string.
   */
  public static String spacePadded(int width, long value) 
  {
    // The 31-character pad string limits padding to 31 characters beyond the digit count.
    return padded(spaces, width, value) ;
  }


  public static String zeroPadded(int width, long value)
  {
    return padded(zeroes, width, value) ;
  }

  /**
   * Pad the value passed, this method does not attempt conversions from numbers etc.
   * @param width the desired minimum number of characters for the result.
   * @param value the string to pad. The padding is attached to the left of the number.
   * @return the padded string.
   */
  public static String zeroPadded(int width, String value)
  {
    return padded(zeroes, width, value) ;
  }

  /**
   * Pad the value passed into the specified width with spaces.
   * If the length of value is greater than width then it is returned without modification.
   * @param value The string to be padded.
   * @param width The desired size of the padded string.
   * @return The padded string.
   */
  public static String padString(String value, int width)
  {
    // Unlike spacePadded, this method has no width limit, because the spaces are appended one by
    // one.
    if (value.length() >= width)
    {
      return value ;
    }
    else
    {
      StringBuffer result = new StringBuffer(value) ;
      for (int i=0; (i<(width - value.length())); i++)
      {
        result.append(" ");
      }
      return result.toString() ;
    }
  }
  
  /**
   * Return an array of strings from a string containing a Tcl list of fields enclosed in braces, 
   * separated by spaces.
   */
  public static String[] splitTclArray(String arg)
  {
    Vector items = new Vector() ;
    String args = arg ;
    int endIndex ;
    while (args.length() > 0)
    {
      // Braces do not nest: the item ends at the first '}', and a '{' with no '}' makes substring
      // throw StringIndexOutOfBoundsException.
      if (args.charAt(0) == '{')
      {
        endIndex = args.indexOf('}') ;
        String item = args.substring(1, endIndex) ;
        items.addElement(item) ;
        if (endIndex + 1 < args.length() && args.charAt(endIndex + 1) == ' ')
        {
          endIndex++ ;
        }
      }
      else
      {
        endIndex = args.indexOf(' ') ;
        // The last field has no space after it, so it takes the rest of the string.
        if (endIndex < 0)
        {
          items.addElement(args) ;
          break ;
        }
        
        else
        {
          String item = args.substring(0, endIndex) ;
          items.addElement(item) ;
        }
      }
      // This skips the separator, or the closing brace with the blank after it.
      args = args.substring(endIndex + 1) ;
    }
    String[] fields = new String[items.size()] ;
    items.copyInto(fields) ;
    return fields ;
  }

  /**
   * Returns a string in which carriage returns and newlines are replaced by "\n",
   * and double quotes and backslashes are preceded by a backslash.
   * @param arg A string which may contain multiline characters etc.
   * @return The escaped string.
   * @see #revertEscapedString(String)
   */
  public static String escapedString(String arg)
  {
    int n = arg.length() ;
    char current ;
    StringBuffer newArg = new StringBuffer() ;
    for (int i = 0; i < n; i++)
    {
      current = arg.charAt(i) ;
      switch (current)
      {
        case '\r' :
        // Both CR and LF are written as \n, so revertEscapedString turns a "\r\n" pair into two
        // newlines and never restores a CR.
        case '\n' :
          newArg.append("\\n") ;
          break ;
        // There is no break here on purpose: the backslash is written first and then the default
        // case appends the character itself. For example, a"b becomes a\"b.
        case '\"' :
        case '\\' :
          newArg.append("\\") ;
        default :
          newArg.append(current) ;
      }
    }
    return newArg.toString() ;
  }

  /**
   * Reverts a string that was encoded using the escaping method
   * of escapedString back to a readable string.
   * @param arg The input string.
   * @return The decoded string.
   * @see #escapedString(String)
   */
  public static String revertEscapedString(String arg)
  {
    int n = arg.length() ;
    char current ;
    StringBuffer newArg = new StringBuffer() ;
    for (int i = 0; i < n; i++)
    {
      current = arg.charAt(i) ;
      if (current == '\\')
      {
        // This skips the backslash. The character after it is decoded, and any character other
        // than n or r is kept as it is, which undoes the quote and backslash escapes.
        i++ ;
        // a trailing backslash is kept as it is
        if (i < n)
        {
          current = arg.charAt(i) ;
        }
        switch (current)
        {
          case 'n' :
            newArg.append('\n') ;
            break ;
          case 'r' :
            newArg.append('\r') ;
            break ;
          default :
            newArg.append(current) ;
        }
      }
      else
      {
        newArg.append(current) ;
      }
    }
    return newArg.toString() ;
  }

  /**
   * Convert a Java class package into an operating system path by replacing '.'
   * with the operating system separator.
   * @param arg A Java class, eg one in package org.renvivel.ohs.dic.psdl
   * @return A string containing the equivalent package path.
   */
  public static String pkgToPath(Class arg)
  {
    String name = arg.getName() ;
    int n = name.lastIndexOf('.') ;
    // A class in the default package has no package path, so "" is returned.
    if (n < 0)
      return "" ;
    String path = name.substring(0,n) ;
    int p ;
    while ((p = path.indexOf('.')) > 0)
    {
      path = path.substring(0, p) + File.separator + path.substring(p+1);
    }
    // The result always ends with a separator. For example, org.renvivel.ohs.dic.psdl.X gives
    // "org/renvivel/ohs/dic/psdl/" on Unix.
    path += File.separator;
    return path ;
  }

  /**
   * Convert a text file into a String.
   * Any exception causes "Failed to read file contents." to be appended to
   * whatever was read so far.
   * @param file The text file.
   * @return The contents of the file in a single string.
   */
  public static String convertFileToString(File file) 
  {
    final char[] chars = new char[64000] ;
    StringBuffer sb = new StringBuffer() ;
    int n ;
    BufferedReader br ;
    try
    {
      br = new BufferedReader(new FileReader(file)) ;
      // Reading stops once ready() reports that no more data can be read without blocking.
      while (br.ready())
      {
        n = br.read(chars, 0, chars.length) ;
        if (n <= 0) 
          break ;
        sb.append(chars, 0, n) ;
      }
      br.close() ;
    }
    catch (Throwable t)
    {
      // Any Throwable, including errors, is turned into this marker text. Callers get partial
      // content rather than an exception.
      sb.append("Failed to read file contents.") ;
    }
      
    return sb.toString() ;
  }

  /**
   * Split a very long single string.
   */
  public static String[] splitString(String text, int max)
  {
    System.out.println("Length " + text.length()) ;
    Vector result = new Vector() ;
    // max must be positive, because max == 0 never advances i. For example, a length of 10 with
    // max 4 gives pieces of 4, 4 and 2 characters, and an empty text gives an empty array.
    for (int i=0; i< text.length(); i+=max)
    {
      String split ;
      if (i+max > text.length())
      {
        split = text.substring(i) ;
      }
      else
      {
        split = text.substring(i, i+max) ;
      }
      result.addElement(split) ;
    }
    String[] resultStrings = new String[result.size()] ;
    result.copyInto(resultStrings) ;
    return resultStrings ;
  }

  /**
   * Sort an array of strings into alphabetical order by insertion sort. This is less
   * efficient than other sorting algorithms for large arrays (> 20) but for small arrays it is 
   * quite appropriate.
   * The array contents are modified.
   * The returned array is the same array that was input.
   * @param arg The array of strings to be sorted.
   * @return arg the sorted array.
   */
  public static String[] sort(String[] arg)
  {
    Vector outputList = new Vector() ;
    String next ;   //the current argument
    String output ; //the current string from outputList
    int index ; //index into output of the insert point

    //iterate through the arguments 
    for (int i = 0; i < arg.length; i++)
    {
      next = arg[i] ;
      index = 0 ;
      //find the position for insert into output
      for (index = 0; index < i; index++)
      {
        output = (String)outputList.elementAt(index) ; 
        // compareTo orders by UTF-16 code unit, so upper case sorts before lower case, and a null
        // element throws NullPointerException.
        if (next.compareTo(output) > 0)
        {
          continue ;
        }
        else
        {
          break ;
        }
      }
      // At this point outputList holds exactly i entries, so index == i means the new entry is
      // larger than all of them and goes at the end.
      if (index == i)
      {
        outputList.addElement(next) ;
      }
      else
      {
        // The new entry is inserted before the first entry that is not smaller. Equal entries
        // therefore end up in reverse input order, so the sort is not stable.
        outputList.insertElementAt(next, index) ;
      }
    }

    //transfer the output array back into the argument array
    for (int i = 0; i < arg.length; i++)
    {
      arg[i] = (String)outputList.elementAt(i) ;
    }
    return arg ;
  }

  /**
   * Sort an array of objects on the string value that they 
   * each return on request. Implements a very simple insertion
   * sort algorithm.
   */
  public static Sortable[] sort(Sortable[] arg)
  { 
    Vector outputList = new Vector() ;
    String next ;   //the current argument.sortValue()
    Sortable inOrderNext ;      //the current entry from outputList
    int index ; //index into output of the insert point

    //iterate through the arguments 
    for (int i = 0; i < arg.length; i++)
    {
      Sortable nextEntry = arg[i] ;
      next = nextEntry.getSortKey() ;
      System.out.println("IN: " + i + "::" + arg[i].getSortKey() + "::") ;
      index = 0 ;
      //find the position for insert into output
      for (index = 0; index < i; index++)
      {
        inOrderNext = (Sortable)outputList.elementAt(index) ; 
        // Entries with equal keys are inserted before each other, so they come out in reverse
        // input order.
        if (next.compareTo(inOrderNext.getSortKey()) > 0)
        {
          continue ;
        }
        else
        {
          break ;
        }
      }
      if (index == i)
      {
        outputList.addElement(arg[i]) ;
      }
      else
      {
        outputList.insertElementAt(arg[i], index) ;
      }
    }

    //transfer the output array back into the argument array
    for (int i = 0; i < arg.length; i++)
    {
      arg[i] = (Sortable)outputList.elementAt(i) ;
      System.out.println("OUT: " + i + "::" + arg[i].getSortKey() + "::") ;
    }

    return arg ;
  }


  /**
   * Sort an array of objects on the numeric value that they 
   * each return on request. Implements a very simple insertion
   * sort algorithm.
   */
  public static SortableNumber[] sort(SortableNumber[] arg)
  { 
    Vector outputList = new Vector() ;
    double next ;   //the current argument.sortValue()
    SortableNumber inOrderNext ;      //the current entry from outputList
    int index ; //index into output of the insert point

    //iterate through the arguments 
    for (int i = 0; i < arg.length; i++)
    {
      SortableNumber nextEntry = arg[i] ;
      next = nextEntry.getSortKey() ;
      System.out.println("IN: " + i + "::" + arg[i].getSortKey() + "::") ;
      index = 0 ;
      //find the position for insert into output
      for (index = 0; index < i; index++)
      {
        inOrderNext = (SortableNumber)outputList.elementAt(index) ; 
        // Written as !(next <= key), so a NaN on either side never stops the scan. A NaN key being
        // inserted goes to the end, and later keys are placed after any NaN already in the list.
        if (!(next <= inOrderNext.getSortKey()))
        {
          continue ;
        }
        else
        {
          break ;
        }
      }
      if (index == i)
      {
        outputList.addElement(arg[i]) ;
      }
      else
      {
        outputList.insertElementAt(arg[i], index) ;
      }
    }

    //transfer the output array back into the argument array
    for (int i = 0; i < arg.length; i++)
    {
      arg[i] = (SortableNumber)outputList.elementAt(i) ;
      System.out.println("OUT: " + i + "::" + arg[i].getSortKey() + "::") ;
    }

    return arg ;
  }
  
  /**
   * Allows instances of objects of this type to be sorted using this 
   * package's sort routine. The sorting is based on the string value
   * returned by this method.
   */
  public interface Sortable
  {
    public String getSortKey() ;
  }

  /**
   * Allows instances of objects of this type to be sorted using this 
   * package's sort routine. The sorting is based on the numeric value
   * returned by this method.
   */
  public interface SortableNumber
  {
    public double getSortKey() ;
  }

  /**
   * Tests whether the given string is made up entirely of printable  characters
   * and returns the index of the first offending character, if  any. In  practice an
   * offending character is not any of:
   * <Dl>
   * <Dt>tab</Dt><Dd>0x09 <code>'\t'</code></Dd>
   * <Dt>lf</Dt><Dd>0x0a <code>'\n'</code></Dd>
   * <Dt>ff</dt> <Dd>0x0c <code>'\f'</code></Dd>
   * <Dt>cr</dt><Dd>0x0d <code>'\r'</code></Dd>
   * <Dt>printable</dt><Dd>0x20-0x7e</Dd>
   * </Dl>
   * @param value String to be tested
   * @param len Maximum number of characters to test
   */
  public static int isASCIIPrintable(String value, int len) 
  {
    // len is clipped to the string length. A zero or negative len tests nothing and returns -1.
    int n = Math.min(value.length(),len) ;
    for(int i=0; i<n; i++)
      if(!isASCIIPrintable(value.charAt(i)))
        return i ;
    return -1 ;  // everything was printable.
  }
  
  public static int isASCIIPrintable(String value)
  {
    return isASCIIPrintable(value,value.length()) ;
  }

  /**
   * Returns true for the same character set as the above method isASCIIPrintable(String).
   */
  public static boolean isASCIIPrintable(char p_char) 
  {
    char ch = p_char;
    // DEL (0x7f) and the other control characters, including vertical tab 0x0b, are rejected.
    if (ch >= 0x20 && ch < 0x7f)
      return true ;
    if (ch == 0x09 || ch == 0x0a || ch == 0x0c || ch == 0x0d)
      return true ;
    return false ;
  }

  
  /**
   * Break a String up into a series of lines which are no longer than size parameter,
   * ie in the length of each resulting line is less than or equal to the size parameter.
   * The breaking is done at word boundaries, so larger words will appear unbroken.
   * Removes the breaking spaces and inserts new-line characters.
   * @param text Text to be broken into lines.
   * @param size Maximum line length. Lines within the returned string may be shorter.
   * @return Broken String. If text is null, null is returned.
   */    
  public static String breakString(String text, int size)
  {
    String result = text ;
    if (text == null)
      return result ;
    int totalLength = text.length() ;
    if (totalLength <= size)
    {
      return result ;
    }

    // Breaking at a space at index size-1 or lower keeps the first line at size-1 characters or
    // fewer. For example, ("aa bb cc", 5) gives "aa\nbb cc".
    int firstSpaceIndex = text.lastIndexOf(" ", size-1) ;
    if (firstSpaceIndex == -1)
    {
      // When no space lies within the limit, the break falls at the first space, so an overlong
      // word stays whole.
      firstSpaceIndex = text.indexOf(' ') ;
      if (firstSpaceIndex == -1)
        return result ;
      
    }

    result = 
      new StringBuffer(text.substring(0, firstSpaceIndex))
      .append('\n')
      .append(breakString(text.substring(firstSpaceIndex+1, totalLength), size))
      .toString() ;
    
    return result ;
  }

  /**
   * Splits a String into its entries at the separator; the core utilities'
   * {@link org.renvivel.ohs.core.utilities.TextUtils#stringToStringArray} does the work.
   */
  public static String[] stringToStringArray(String inStr, String tabStr, boolean keepOrder) {
    return org.renvivel.ohs.core.utilities.TextUtils.stringToStringArray(inStr, tabStr, keepOrder);
  }

  /**
   * Joins the entries of an array with the separator, trimming them first when
   * trim is set; the core utilities'
   * {@link org.renvivel.ohs.core.utilities.TextUtils#arrayToString} does the work.
   */
  public static String arrayToString(String[] a, String separator, boolean trim) {
    return org.renvivel.ohs.core.utilities.TextUtils.arrayToString(a, separator, trim);
  }

  /**
   * The value read from the database, or the empty string for a NULL; the
   * core utilities' {@link org.renvivel.ohs.core.utilities.TextUtils#getEmptySqlStringIfNull}
   * does the work.
   */
  public static String getEmptySqlStringIfNull(String select) {
    return org.renvivel.ohs.core.utilities.TextUtils.getEmptySqlStringIfNull(select);
  }

  /**
   * The string padded on the left with fill up to width characters (the core TextUtils' rule).
   */
  public static String padLeft(String inputStr, int width, char fill) {
    return org.renvivel.ohs.core.utilities.TextUtils.padLeft(inputStr, width, fill);
  }

}
