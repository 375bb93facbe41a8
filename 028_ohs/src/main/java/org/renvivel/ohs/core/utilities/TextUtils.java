package org.renvivel.ohs.core.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Helpers for padding, quoting, escaping, splitting and sorting strings; all but getSubString are
 * static.
 */
public class TextUtils {

  protected static Logger stdlog_ = Logger.getLogger(TextUtils.class);
  public static int DEFAULT_STRING_LENGTH = 80;
  /**
   * padded takes its prefix from these strings, so spacePadded and zeroPadded can add no more pad
   * characters than they hold.
   */
  private static final String spaces = "                               ";
  private static final String zeroes = "0000000000000000000000000000000";
  public static final char QUOTE = '\'';
  public static final char DOLLAR = '$';
  public static final char BACKSLASH = '\\';

  /**
   * Creates a String padded to the specified "width" with the specified
   * "pad" String. If the "value" String has more characters than "width",
   * then it is returned as it is.
   *
   * @param pad  - String used for padding.
   * @param width  - a final String will have this many character after the
   *                 padding operation (if value exceeds width, the value will
   *                 be returned unchanged).
   * @param value  - the initial String.
   *
   * @return A String which has "value" in the end padded with "pad"
   *         characters resulting in a total of "width" characters.
   */
  public static String padded(String pad, int width, long value) {
    String valueString = (new Long(value)).toString();

    // If valueString is already larger than width then simply return it.
    if (width <= valueString.length()) {
      return valueString;
    }

    // pad must hold at least width minus the value's length characters, or substring throws
    // StringIndexOutOfBoundsException. Example: zeroes, 5 and 42 give "00042".
    return (new StringBuffer()).
        append(pad.substring(0, width - valueString.length())).
        append(valueString).toString();
  }

  /**
   * Returns a String of length specified by the parameter "width" and with
   * as many leading characters as needed specified by "fill" to pad it to
   * this width.
   *
   * @param inputStr input string to be padded
   * @param width number of characters requested
   * @param fill character used to fill in
   *
   * @return Returns a String containing the number of characters specified
   *         is returned by simply returning the input string. If width is
         *         smaller an Exception will be thrown.
   */
  public static String padLeft(String inputStr, int width, char fill) {

    int strLength = inputStr.length();
    // Input of width characters or more is returned as it is; otherwise fill is prepended, e.g.
    // "7", 3 and '0' give "007".
    if (strLength >= width) return inputStr;
    if (width < strLength) throw new ArrayIndexOutOfBoundsException("Error nmber of chanracters to to small");
    int blancTo = width - inputStr.length();
    StringBuffer newEnd = new StringBuffer();
    for (int i = 0; i < blancTo; i++) newEnd.append(fill);

    return newEnd.toString() + inputStr;
  }

  /**
   * Returns a substring of the input string with the number of characters
   * specified.
   * If length exceeds input string length then the full string is returned.
   *
   * @param inputStr input string to use
   * @param length number of characters requested as output
   *
   * @return subString - substring originating from character in position 0.
   */
  public String getSubString(String inputStr, int length) {
    int realLength = length;
    // Null is treated as empty, so the result is never null; a negative length makes substring
    // throw. Example: "abcdef" with 3 gives "abc".
    if (inputStr == null) inputStr = "";
    if (inputStr.length() <= length) realLength = inputStr.length();
    String subString = (inputStr.substring(0, realLength));

    return subString;
  }

  /**
   * Creates a String padded to the specified "width" with the specified
   * "pad" String. If the "value" String has more characters than "width",
   * then it is returned as it is.
   *
   * @param pad  - String used for padding.
   * @param width  - a final String will have this many character after the
   *                 padding operation (if value exceeds width, the value will
   *                 be returned unchanged).
   * @param value  - the initial String.
   *
   * @return A String which has "value" in the end padded with "pad"
   *         characters resulting in a total of "width" characters.
   */
  public static String padded(String pad, int width, String value) {
    String valueString = value;

    // If valueString is already larger than width then simply return it.
    if (width <= valueString.length()) {
      return valueString;
    }

    // Same pad length rule as the long variant; a null value throws NullPointerException.
    return (new StringBuffer()).
                append(pad.substring(0, width - valueString.length())).
                append(valueString).toString();
  }

  /**
   * Creates a String rightpadded to the specified "width" with the specified
   * "pad" String. If the "value" String has more characters than "width",
   * then it is returned as it is.
   *
   * @param pad  - String used for padding.
   * @param width  - a final String will have this many character after the
   *                 padding operation (if value exceeds width, the value will
   *                 be returned unchanged).
   * @param value  - the initial String.
   *
   * @return A String which has "value" at the start padded with "pad"
   *         characters resulting in a total of "width" characters.
   */
  public static String rightpadded(String pad, int width, String value) {
    String valueString = value;

    // If valueString is already larger than width then simply return it.
    if (width <= valueString.length())
      return valueString;

    // The pad goes after the value: "ab" with width 5 and spaces gives "ab   ".
    return (new StringBuffer()).
           append(valueString).
           append(pad.substring(0, width-valueString.length())).
           toString();
  }

  /**
   * Receive the current local time as a string formatted as an
   * ISO dateTime with date and time, without a time zone:
   * 
   * 2008-02-12T21:15:34
   */
  public static String currentISODateTime() {
    // SimpleDateFormat is not thread-safe, so a fresh instance per call avoids sharing one across
    // threads. The JVM's default time zone is used.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    
    return dateFormat.format(new Date());
  }
  
  /**
   * Escapes dollar characters in path names.
   *
   * @param pathOrFileName  input string of path or file name
   * @return String  escaped input file and path name
   */
  public static String escapeDollarString(String pathOrFileName) {
    if (pathOrFileName==null) return pathOrFileName;
    if (pathOrFileName.indexOf(DOLLAR)==-1) return pathOrFileName;
    // Each $ gets a backslash in front: a$b becomes a\$b; null or input without $ is returned
    // unchanged.
    String newPathOrFileName = "";
    for (int i=0, nChar=pathOrFileName.length(); i<nChar; i++) {
      char nextChar = pathOrFileName.charAt(i);
      if (nextChar==DOLLAR) {
        newPathOrFileName += BACKSLASH;
      }
      newPathOrFileName += nextChar;
    }
    return newPathOrFileName;
  }
  
  /**
   * Quotes a string which can be used in the assembly of dynamic
   * SQL queries.
   *
   * @param select  input string
   * @return String quoted string
   */
  public static String quoteSqlString(String select) {
    // Each single quote is doubled, the SQL literal escape: "O'Hara" becomes "O''Hara". Null and
    // quote-free input are returned as they are.
    if (select==null) return select;
    if (select.indexOf(QUOTE)==-1) return select;
    String newSelect = "";
    for (int i=0, nChar=select.length(); i<nChar; i++) {
      char nextChar = select.charAt(i);
      if (nextChar==QUOTE) {
        newSelect += nextChar;
      }
      newSelect += nextChar;
    }
    return newSelect;
  }

  /**
   * Quotes a string which can be used in the assembly of dynamic
   * SQL queries.
   *
   * @param select  input string
   * @param maxLength max length of output
   * @return String quoted string
   */
  public static String quoteSqlString(String select, int maxLength) {
    if (select==null) return select;
    // Without quotes the input is only cut to maxLength; a maxLength above the length returns the
    // whole input.
    if (select.indexOf(QUOTE)==-1) {
      int nChar = maxLength;
      if (nChar>select.length()) nChar = select.length();
      return select.substring(0,nChar);
    }
    StringBuffer newSelectBuffer = new StringBuffer("");
    for (int i=0, nChar=select.length(); i<nChar; i++) {
      char nextChar = select.charAt(i);
      // The check runs before each character is written, and a quote is written together with its
      // double, so a pair is never split but the result can be one longer than maxLength: "ab'c"
      // with 3 gives "ab''".
      if(newSelectBuffer.length()>=maxLength) break;
      if (nextChar==QUOTE) {
        newSelectBuffer.append(nextChar);
      }
      newSelectBuffer.append(nextChar);
    }
    return newSelectBuffer.toString();
  }

  /**
   * Returns an empty string if the input is null, otherwise the input
   * itself.
   *
   * @param select  input string
   * @return String the input string or an empty string
   */
  public static String getEmptySqlStringIfNull(String select) {
    if (select==null) {
      return "";
    }
    return select;
  }

  /**
   * Creates a String of the specified "width" with leading spaces.
   * The "value" String is placed at the end.
   * If the "value" String has more characters than "width",
   * then it is returned as it is.
   *
   * @param width  - a final String will have this many character after the
   *                 padding operation (if value exceeds width, the value will
   *                 be returned unchanged).
   * @param value  - the initial String.
   *
   * @return A String which has "value" in the end padded with spaces
   *         resulting in a total of "width" characters.
   */
  public static String spacePadded(int width, long value) {
    return padded(spaces, width, value);
  }

  /**
   * Creates a String of the specified "width" with leading zeroes.
   * The "value" String is placed at the end.
   * If the "value" String has more characters than "width",
   * then it is returned as it is.
   *
   * @param width  - a final String will have this many character after the
   *                 padding operation (if value exceeds width, the value will
   *                 be returned unchanged).
   * @param value  - the initial String.
   *
   * @return A String which has "value" in the end padded with zeroes
   *         resulting in a total of "width" characters.
   */
  public static String zeroPadded(int width, long value) {
    return padded(zeroes, width, value);
  }

  /**
   * Creates a String of the specified "width" with leading zeroes.
   * The "value" String is placed at the end.
   * If the "value" String has more characters than "width",
   * then it is returned as it is.
   *
   * @param width  - a final String will have this many character after the
   *                 padding operation (if value exceeds width, the value will
   *                 be returned unchanged).
   * @param value  - the initial String.
   *
   * @return A String which has "value" in the end padded with zeroes
   *         resulting in a total of "width" characters.
   */
  public static String zeroPadded(int width, String value) {
    return padded(zeroes, width, value);
  }

  /**
   * Pads a given string with blanks until the total string length reaches
   * its length specified by the parameter length.
   * @param inStr the string to be padded to length characters at the end.
   * @param length the requested length.
   * @return String the padded string with its length being equal to or
   * greater than length.
   */
  public static String padString(String inStr, int length) {


    // String is already longer somewhat. Return it as it is.
    if (inStr.length() >= length) return inStr;

    StringBuffer strBuf = new StringBuffer(inStr);
    int padToLength = length-inStr.length();

    for (int i=0; i<padToLength; i++)
      strBuf.append(" ");
    return strBuf.toString();
  }

  /**
   * Splits an Tcl formatted list into an array containing the individual
   * list items as Strings.
   *
   * items The items of the list are separated by spaces, however if an item
   * itself contains a space, then this item must be put into a pair of curly
   * brackets "{ }".
   * Example: paper rock {paper and scissors} scissors
   *
   * @param tclArray An Tcl formatted list as String.
   * @return  A String array cotaining the list items.
   */
    public static String[] splitTclArray(String tclArray) {
    // Braces are not nested: a braced item ends at the first '}', and every '{' needs a '}' or
    // substring throws. Consecutive spaces give empty items; "paper rock" gives "paper" and
    // "rock", and "" gives an empty array.
    Vector strVec = new Vector();
    int endRange;
    while(tclArray.length() > 0) {
      if (tclArray.charAt(0)=='{') { // Item laying in curly brakets. Scan for end.
        endRange = tclArray.indexOf('}');
        strVec.addElement(tclArray.substring(1, endRange));
        if (endRange + 1 < tclArray.length() && tclArray.charAt(endRange + 1) == ' ') {
          endRange++;
        }
      } else { // Normal item. No spaces allowed.
        endRange = tclArray.indexOf(' ');
        if (endRange<0) { // No more spaces to scan. This is the last item.
          strVec.addElement(tclArray);
          break;
        } else { // Add item to list.
          strVec.addElement(tclArray.substring(0, endRange));
        }
      }
      // Skips the separating blank, or the closing brace with the blank after it.
      tclArray = tclArray.substring(endRange + 1);
    }

    String[] strArray = new String[strVec.size()];
    strVec.copyInto(strArray);
    return strArray;
  }

  /**
   * Escape a string by replacing \n and \r with \\n and prefixing quotes
   * and backslashes with a backslash.
   *
   * @param input A String
   * @return  A String with the replacements.
   */
  public static String escapedString(String input) {
    int l = input.length();
    int i=0;
    StringBuffer output = new StringBuffer();
    for (; i<l; i++) {
      char c = input.charAt(i);
      switch (c) {
        case '"':
        case '\\':
          output.append("\\");
          output.append(c);
          break;
        // Both line break characters become the same sequence \n, so after revertEscapedString
        // every CR reads as LF: "a\r\nb" comes back as "a\n\nb".
        case '\n':
        case '\r':
          output.append("\\n");
          break;
        default:
          output.append(c);
          break;
      }
    }
    return output.toString();
  }

  /**
   * Escape a string that is delimited by quotes by prefixing with backslash any quotes or backslash characters
   *
   * @param input A String
   * @return  A String with te replacement.
   */
  public static String escapedQuoteString(String input) {
    // Same as escapedString but line breaks are left alone: the text a"b\c becomes a\"b\\c.
    int l = input.length();
    int i=0;
    StringBuffer output = new StringBuffer();
    for (; i<l; i++) {
      char c = input.charAt(i);
      switch (c) {
        case '"':
        case '\\':
          output.append("\\");
          output.append(c);
          break;
        default:
          output.append(c);
          break;
      }
    }
    return output.toString();
  }

  /**
   * Revert process performed by escapedString.
   *
   * @param input A String
   * @return  A String with orifinal \n for any \\n.
   */
  public static String revertEscapedString(String input) {
    int l = input.length();
    StringBuffer output = new StringBuffer();
    for (int i=0; i<l; i++) {
      char c = input.charAt(i);
      // Any other escaped character is kept literally, so \\ gives a backslash and \" a quote,
      // which undoes both escape methods.
      if (c == '\\') {
        // A trailing backslash is kept as it is.
        if (++i < l) c = input.charAt(i);
        switch (c) {
          case 'n':
            c = '\n';
            break;
          // 'r' is decoded as well, although escapedString only writes n after a backslash.
          case 'r':
            c = '\r';
        }
      }
      output.append(c);
    }
    return output.toString();
  }


  /** Converts a class's name to an operating system specific path to
   * the class's package relative to the current directory.
   * I.e., if class's name is like:<br>
   * org.renvivel.gasgano.TextUtils<br>
   * it will convert this to <br>
   * "org" + File.separator + "eso" + File.separator + "gasgano" + File.separator<br>
   *
   * @param cls Class for which to find path
   * @return extended operating system class path
  */
  public static String pkgToPath(Class cls) {
    String clsName=cls.getName();
    // Example: org.renvivel.ohs.core.utilities.TextUtils gives org/renvivel/ohs/core/utilities/ where
    // File.separator is '/'; a class in the default package gives "".
    int lastDot=clsName.lastIndexOf('.');
    if (lastDot<0) {
      return "";
    }
    String pkgPath=clsName.substring(0,lastDot);
    int nextDot;
    while ((nextDot=pkgPath.indexOf('.'))>0) {
      pkgPath=pkgPath.substring(0,nextDot) + File.separator + pkgPath.substring(nextDot+1);
    }
    return pkgPath + File.separator;
  }

  /** Converts a file object to an in-memory String
   *
   * @param file File to transform
   * @return String containing text of file
  */
  public static String convertFileToString(File file) {
    char[] buffer = new char[64000];
    StringBuffer strBuf = new StringBuffer();

    int bytesRead;
    try {
      // FileReader decodes with the platform default charset.
      BufferedReader in = new BufferedReader(new FileReader(file));
      while (in.ready()) {
        bytesRead = in.read(buffer, 0, buffer.length);
        if (bytesRead <= 0) break;
        strBuf.append(buffer, 0, bytesRead);
      }
      in.close();
    }
    catch (Throwable e) {
      // A read failure appends this text instead of throwing, so callers receive it as if it were
      // file content, after whatever was already read.
      strBuf.append("Failed to read file contents.");
    }

    return strBuf.toString();
  }

  /**
   * Converts a String containing a set of numbers separated by a tab.
   * @param inStr String containing the numbers to be convert.
   * @param tabStr String containing the tabs.
   * @return Integer[] containing the numbers.
   */
  public static Integer[] stringToIntObjArray(String inStr, String tabStr) {

    // Follows the parsing rules of stringToIntArray, including NumberFormatException on empty
    // entries.
    int[] intArray = stringToIntArray(inStr, tabStr);
    Integer[] integerArray = new Integer[intArray.length];

    for (int i=0; i<intArray.length; i++) {
      integerArray[i] = new Integer(intArray[i]);
    }

    return (integerArray);
  }

  /**
   * Converts a String containing a set of Strings separated by a tab.
   * @param inStr String containing the numbers to be convert.
   * @param tabStr String containing the tabs.
   * @param keepOrder If true, the entries are trimmed and, for a blank
   * separator, empty entries are sorted out, but the order of not-empty
   * entries stays the same.
   * @return String[] containing the Strings.
   */
  public static String[] stringToStringArray(String inStr, String tabStr, boolean keepOrder) {

      String text;
      int amountCommas = 1;
      String[] outArray = new String[0];

    // A null input yields an empty array.
    if (inStr != null) {
      StringBuffer strBufInStr = new StringBuffer(inStr);

      for (int j=0; j<strBufInStr.length(); j++) {
        int k=0;
        while (k<tabStr.length()) {
          if (inStr.startsWith(tabStr, j)) {
            amountCommas++;
            break;
          } else {
            k++;
          }
        }
      }
      // The array is sized by counting the positions of inStr where tabStr starts, plus one, which
      // matches the split below: it searches for the whole tabStr and skips one character past each
      // match.
      outArray = new String[amountCommas];
      amountCommas=0;

      if (strBufInStr.toString().indexOf(tabStr)!=-1) {

        while (strBufInStr.length()>0) {
          if (strBufInStr.toString().indexOf(tabStr)!=-1) {

            int idx = strBufInStr.toString().indexOf(tabStr);
            // More than one separator remains: store only the item before the first one and drop
            // it together with its one-character separator.
            if  (idx!=strBufInStr.toString().lastIndexOf(tabStr)) {
              text = strBufInStr.toString().substring(0,idx);
              outArray[amountCommas] = text;
              amountCommas++;
              strBufInStr.delete(0,idx+1);
            } else if (strBufInStr.toString().lastIndexOf(tabStr)== idx) {
              text = strBufInStr.toString().substring(0,strBufInStr.toString().indexOf(tabStr));
              outArray[amountCommas] = text;
              amountCommas++;
              strBufInStr.delete(0,strBufInStr.toString().indexOf(tabStr)+1);
              text = strBufInStr.toString();
              outArray[amountCommas] = text;
              amountCommas++;
              strBufInStr.delete(0,strBufInStr.length());
            }
          }
        }
      } else {
        // Without a separator the whole input is the single entry, so "" gives one empty entry
        // here.
        text = strBufInStr.toString();
        outArray[0] = text;
        strBufInStr = null;
      }
      strBufInStr = null;
      // With keepOrder the entries are trimmed, a lone empty entry becomes an empty array, and for
      // a blank separator empty entries are dropped, so "1  2" with " " yields "1" and "2" instead
      // of "1", "", "2".
      if (keepOrder) {
        outArray = trimStringArray(outArray);

        if (tabStr.equals(" ")) {
          Vector outVec = new Vector();
          for (int p = 0; p < outArray.length; p++) {
            if (outArray[p].length() > 0) {
              outVec.addElement(outArray[p]);
            }
          }
          return (String[]) outVec.toArray(new String[outVec.size()]);
        }
      }
    }
    return outArray;
  }

  /**
   * Converts a String containing a set of numbers to an int array.
   * @param inStr String containing the numbers to be convert.
   * @param tabStr String containing the tabs.
   * @return int[] containing the numbers.
   */
  public static int[] stringToIntArray(String inStr, String tabStr) {

    // Entries are trimmed, so " 1, 2" with "," parses, but an empty entry between two separators
    // still reaches parseInt and throws NumberFormatException.
    String[] stringArray = stringToStringArray(inStr, tabStr, true);
    int[] intArray = new int[stringArray.length];

    for (int i=0; i<intArray.length; i++) {
      intArray[i] = Integer.parseInt(stringArray[i]);
    }

    return (intArray);
  }

  /**
   * Converts an array of floats to a String array.
   * @param inArray a array of floats
   * @return String[] containing the numbers.
   */
  public static String[] floatArrayToStringArray(float[] inArray) {

    String[] returnArray = new String[inArray.length];

    for (int i=0; i<returnArray.length; i++) {
      returnArray[i] = String.valueOf(inArray[i]);
    }

    return (returnArray);
  }

  /**
   * Trims the entries in place and returns the same array, except that a single empty entry is
   * replaced by a new empty array.
   */
  private static String[] trimStringArray(String[] inArray) {

    for (int i=0; i<inArray.length; i++) {
      if (inArray[i] !=null) inArray[i] = inArray[i].trim();
    }

    if ((inArray.length==1) && (inArray[0].length()==0)) inArray = new String[0];

    return (inArray);
  }

  /**
   * Converts an array of Strings to a String.
   * @param inArray String array containing words
   * @param tabStr separator between words
   * @param keepOrder if true, the entries of the array are trimmed first.
   * @return String containing the input string array.
   */
  public static String arrayToString(String[] inArray, String tabStr, boolean keepOrder) {

    String outText = "";
    int stringsArrayLength;
    if (inArray == null) stringsArrayLength = 0;
    else {
      // The return value is not used: the caller's array itself is trimmed in place, and a single
      // blank entry still joins to "".
      if (keepOrder) trimStringArray(inArray);
      stringsArrayLength = inArray.length;
    }

    if (stringsArrayLength > 0) {
      outText = inArray[0];
      for (int i = 1; i < stringsArrayLength; i++) {
        outText = outText + tabStr + inArray[i];
      }
    }
    return (outText);
  }

  /**
   * Converts an array of integers to a String.
   * @param inIntegerArray Integer array containing the numbers
   * @param tabStr separator between numbers
   * @return String containing the input integer array.
   */
  public static String arrayOfIntegersToString(Integer[] inIntegerArray, String tabStr) {

    String outText = "";
    int stringsArrayLength;
    if (inIntegerArray == null) stringsArrayLength = 0;
    else stringsArrayLength = inIntegerArray.length;

    if (stringsArrayLength > 0) {
      outText = inIntegerArray[0].toString();
      for (int i = 1; i < stringsArrayLength; i++) {
        outText = outText + tabStr + inIntegerArray[i];
      }
    }
    return (outText);
  }

  /**
   * Concatenates two String arrays to one array.
   * @param originalArray String array 1
   * @param additionalArray String array 2
   * @return String array containing the concatenated arrays.
   */
  public static String[] concatenateStringArrays(String[] originalArray, String[] additionalArray) {

    // Entries are copied by reference; neither argument may be null.
    String[] newArray = new String[originalArray.length+additionalArray.length];
    int pos = 0;

    for (int i=0; i<originalArray.length; i++) {
      newArray[pos] = originalArray[i];
      pos++;
    }
    for (int i=0; i<additionalArray.length; i++) {
      newArray[pos] = additionalArray[i];
      pos++;
    }
    return newArray;
  }

  /**
   * Split String into a String Array.
   *
   * Splits a string into an array of strings
   * containing parts of the original string with a maximum length of
   * <maxLength>.
   *
   * @param input Input String
   * @param maxLength maximum length of each part
   * @return A String Array.
   */
  public static String[] splitString(String input, int maxLength) {

    Vector outVec = new Vector();

    String substring;

    // maxLength must be positive: with 0, i never advances. Example: "abcdefg" with 3 gives "abc",
    // "def", "g"; empty input gives an empty array.
    for(int i=0; i<input.length(); i+=maxLength) {

      if ((i+maxLength)>input.length()) {
        substring = input.substring(i);
      } else {
        substring = input.substring(i,i+maxLength);
      }
      outVec.addElement(substring);
    }

    String[] outArray = new String[outVec.size()];
    outVec.copyInto(outArray);

    return outArray;
  }

  /**
   * Divides a string into lines of at most maxLength characters, breaking between the parts
   * separated by tabStr (a part longer than maxLength stays whole on its own line).
   *
   * @param inStr Input String
   * @param tabStr separator of the parts
   * @param maxLength maximum length of each line
   * @return the lines, at least one.
   */
  public static List<String> stringToStringArray(String inStr, String tabStr, int maxLength) {
    List<String> lines = new ArrayList<String>();
    StringBuilder line = new StringBuilder();
    for (String part : inStr.split(Pattern.quote(tabStr), -1)) {
      if (line.length() > 0 && line.length() + tabStr.length() + part.length() > maxLength) {
        lines.add(line.toString());
        line.setLength(0);
      } else if (line.length() > 0) {
        line.append(tabStr);
      }
      line.append(part);
    }
    lines.add(line.toString());
    return lines;
  }

   /**
    * Sort the argument array of Strings into ascending lexicographic order
    * using an insertion sort into a temporary Vector.
    * The sorted elements are written back into the argument array,
    * which is returned.
    */
    public static String[] sort(String[] sortArg){
      // Insertion into a Vector needs up to n*(n-1)/2 comparisons, e.g. 45 for 10 elements.
      Vector sortMe = new Vector();
      int i,j;
      String str;
      //create vector and do sort
      for (i=0; i<sortArg.length; i++) {
        str = sortArg[i];
        for (j=0; j<i; j++) {
          // insert before the first element that is not smaller
	  if (str.compareTo( (String)( sortMe.elementAt(j) )) <= 0) break;
	}
	// The Vector holds i elements here, so j equals i only when every element placed so far is
	// smaller and the new one goes at the end.
	if (j==i) sortMe.addElement(str);
	else      sortMe.insertElementAt(str,j);
      }
      // The argument array is overwritten and returned; no new array is made.
      for(i=0; i<sortArg.length;i++){
        sortArg[i] = (String)sortMe.elementAt(i);
      }
      return sortArg;
    }

   /**
    * Sort the argument array of reference Sortables into ascending
    * lexicographic order of the return values of their getSortKey()
    * function, using an insertion sort into a temporary Vector.
    * The sorted elements are written back into the argument array,
    * which is returned.
    */
    public static Sortable[] sort(Sortable[] sortArg){
      // The scan stops at the first key that is not smaller, so an element goes in front of
      // earlier ones with an equal key; equal keys come out in reverse input order.
      Vector sortMe = new Vector();
      int i,j;
      String key, key1;
      //create vector and do sort
      for (i=0; i<sortArg.length; i++) {
        key = sortArg[i].getSortKey();
        for (j=0; j<i; j++) {
          key1 = ( (Sortable)(sortMe.elementAt(j)) ).getSortKey();
          // insert before the first element that is not smaller
	  if (key.compareTo( key1) <= 0) break;
	}
	if (j==i) sortMe.addElement(sortArg[i]);
	else      sortMe.insertElementAt(sortArg[i],j);
      }
      for(i=0; i<sortArg.length;i++){
        sortArg[i] = (Sortable)sortMe.elementAt(i);
      }
      return sortArg;
    }

   /**
    * Sort the argument array of reference SortableNumber's into ascending
    * numeric order of the return values of their getSortKey()
    * function, using an insertion sort into a temporary Vector.
    * The sorted elements are written back into the argument array,
    * which is returned.
    */
    public static SortableNumber[] sort(SortableNumber[] sortArg){
      // Same ordering rule as the Sortable sort: equal keys come out in reverse input order.
      Vector sortMe = new Vector();
      int i,j;
      double key, key1;
      //create vector and do sort
      for (i=0; i<sortArg.length; i++) {
        key = sortArg[i].getSortKey();
        for (j=0; j<i; j++) {
          key1 = ((SortableNumber)(sortMe.elementAt(j))).getSortKey();
          // insert before the first element that is not smaller
          if ( key <= key1 ) break;
	}
	if (j==i) sortMe.addElement(sortArg[i]);
	else      sortMe.insertElementAt(sortArg[i],j);
      }
      for(i=0; i<sortArg.length;i++){
        sortArg[i] = (SortableNumber)sortMe.elementAt(i);
      }
      return sortArg;
    }

    /**
     * Simple interface which implements the getSortKey() method which
     * should return some String concatenation of the most important
     * fields in the object. This allows to define an implicit ordering
     * of the objects.
     * This allows a generalised sort algorithm to order the objects
     * as in:
     *
     * a.getSortKey().compareTo(b.getSortKey())
     *
     */
    public static interface Sortable {
      String getSortKey();
    }

   /**
     * Simple interface which implements the getSortKey() method which
     * should return a double precision value representing some concatenation
     * of the most important
     * fields in the object. This allows to define an implicit ordering
     * of the objects.
     * This allows a generalised sort algorithm to order the objects
     * numerically.
     */
    public static interface SortableNumber {
      double getSortKey();
    }

  /**
   * Method checks a string for unprintable ASCII characters passing
   * back the position of the first such character found. If no such
   * characters are found, then the parameter -1 is passed back.
   * This method only checks for standard printable ASCII characters,
   * that is, it ignores extended Unicode, as well as extended ASCII
   * characters and whitespace.
   * @param inputString String with a maximum length of
   * @param maxLength characters to be considered, 
   * e.g. 100 if only the first hundred characters are to be considered.
   * @return -1 if no illegal characters are found, otherwise the position 
   * of the first illegal character is returned.
   * 
   */
  public static int isASCIIPrintable(String inputString, int maxLength) {
    
    int stringLength = Math.min(inputString.length(), maxLength);
    for (int i = 0; i < stringLength; i++) {
      if (!isASCIIPrintable(inputString.charAt(i))) {
        return i;
      }
    }
    return -1;
  }
  
  /**
   * Method checks a string for unprintable ASCII characters passing
   * back the position of the first such character found. If no such
   * characters are found, then the parameter -1 is passed back.
   * This method only checks for standard printable ASCII characters, 
   * that is, it ignores extended Unicode, as well as extended ASCII 
   * characters and whitespace.
   * @param inputString String to be checked
   * 
   * @return -1 if no illegal characters are found, otherwise the position of 
   * the first illegal character is returned.
   * 
   */
  public static int isASCIIPrintable(String inputString) {
     return isASCIIPrintable(inputString, inputString.length());
  }

  /**
   * Method checks a character to determine whether it is in the range of the 
   * standard printable ASCII characters ignoring extended Unicode, extended 
   * ASCII character and whitespace.
   * @param inChar the character to check
   * 
   * @return true if the character is a printable ASCII character, false 
   * otherwise.
   * 
   */
  public static boolean isASCIIPrintable(char inChar) {

      char a = inChar;
      // 32 to 126 is printable ASCII, space included; of the control codes only tab, line feed,
      // form feed and carriage return pass, so vertical tab (11), DEL (127) and every non-ASCII
      // char fail.
      if (a >= 32 && a < 127) return true;
      if (a == 9 || a == 10 ||  /// accept tab, newline, formfeed,
              a == 12 || a == 13) /// and carriage return.
        return true;
      else return false;
  }

  /**
   * Takes an input string of maximum one line length (e.g. 120 characters)
   * and formats it into two or more lines shorter than the given length.
   * @param inStr an input string that is to be made shorter if required
   * @param length the requested maximum line length
   *
   * @return the input string, if it is shorter than the requested length, and
   * the input string with blanks replaced by new-line characters to break it
   * into smaller pieces if it is longer (input string is returned as it is,
   * if it does not contain blanks).
   */
  public static String breakString(final String inStr, final int length) {
    
    // If inStr is null or shorter than length, then just return inStr.
    if (inStr == null) return inStr;
    int inStrLength = inStr.length();
    if (inStrLength <= length) return inStr;
    
    // Break at the last blank within length, otherwise at the first blank;
    // if inStr does not contain blanks return it unchanged.
    int blankPos = inStr.lastIndexOf(" ", length-1);
    // Searching from length-1 keeps a broken line at most length-1 characters; when the only
    // blanks lie beyond that, the first line stays longer than length.
    if (blankPos == -1) {
      blankPos = inStr.indexOf( ' ' );
      if (blankPos == -1) {
        return inStr;
      }
    }
    // Recurses on the rest, so it is broken again as needed. Example: "aaa bbb ccc" with 8 gives
    // "aaa bbb\nccc".
    return 
      (inStr.substring(0, blankPos))  
      + '\n'
      + breakString(inStr.substring(blankPos+1, inStrLength), length);
  }
}
