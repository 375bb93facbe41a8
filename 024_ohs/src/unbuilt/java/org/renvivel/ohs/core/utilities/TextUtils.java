package org.renvivel.ohs.core.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/** Utility class for handling database text.
 *<p/>
 *<h4>Purposes</h4>
 *<ul>
 *<li>Parsing strings passed to and retrieved from the database
 *<li>Conversions involving strings.
 *<li>Cleaning up special chars in wrong format
 *</ul>
 */
public class TextUtils {
  protected static org.apache.log4j.Logger stdlog_ =
    org.apache.log4j.Logger.getLogger(TextUtils.class);
  /** Default string length for displayed strings. */
  public static int DEFAULT_STRING_LENGTH = 80;

  public TextUtils( ) {
  }



  /**
   * Pads string
   * @param pad String that defines spaces to pad
   * @param length Number of desired char of string
   * @param val Value used to pad
   * @return String padded
   */

  public static String padded(String pad, int length, long val) {
      // specify number of digits required for string, add zeros
      String valStr = new Long(val).toString();

      // A value already as wide as length or wider is returned whole, never truncated.
      if (length <= valStr.length()) return valStr;
      StringBuffer buffy = new StringBuffer();
      // pad must hold at least length - digits characters, or substring throws; with the 31-char
      // spaces/zeroes strings, widths above 31 plus the digit count fail. Example: width 5, value
      // 42 gives "00042".
      buffy.append(pad.substring(0, length - valStr.length()));
      buffy.append(valStr);
      return buffy.toString();
  }



  /**
   * Pads string on the left
   * @param nullable String to pad
   * @param length Number of desired char of string
   * @param pad Character used to pad
   * @return String padded
   */

  public static String padLeft(final String nullable, final int length, final char pad) {
    // A null argument throws here despite the parameter name.
    int strlen = nullable.length();
    if (strlen >= length) {
      return nullable;
    }
    // Never true after the check above.
    if (length < strlen ) {
      throw new ArrayIndexOutOfBoundsException("Error nmber of chanracters to to small");

    }
    int nb = length - nullable.length();
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < nb; i++) {
      buffer.append(pad);
    }
    return buffer.toString() + nullable;
  }



  /**
   * Null becomes "" and length is capped at the string length; a negative length still throws.
   */
  public String getSubString(String nullableVal,int length ) {
    if (nullableVal == null) {
      nullableVal= "";
    }
    if (nullableVal.length() <= length) {
      length = nullableVal.length();
    }
    return nullableVal.substring(0,length);
  }

  /** Pads string showing value in correct format
   * @param pad String that defines spaces to pad
   * @param length Number of desired char of string
   * @param valStr Value used to pad
   * @return String padded
   */

  public static String padded(String pad, int length, String valStr) {
    if (length <= valStr.length()) return valStr;

    StringBuffer buffy = new StringBuffer();
    buffy.append(pad.substring(0, length - valStr.length()));
    buffy.append(valStr);

    return buffy.toString();
  }



  /**
   * Same pad-length limit as padded, but the padding goes after the value.
   */
  public static String rightpadded(String pad, int length, String valStr) {
    if (length <= valStr.length())
      return valStr;

    StringBuffer buffy = new StringBuffer();
    buffy.append(valStr);
    buffy.append(pad.substring(0, length - valStr.length()));

    return buffy.toString();
  }


  private static final String spaces =
    "                               ";

  private static final String zeroes =
    "0000000000000000000000000000000";


  /**
   * Return a space padded string that is "width" long representing
   * "value".
   * @param  width width of returned string.
   * @param  value value to be represented.
   * @return String space padded string.
   */
  public static String spacePadded(int width, long value) {
    return padded(spaces, width, value);
  }

  /**
   * A negative value keeps its sign in front of the zeros, e.g. width 4, -5 gives "00-5".
   */
  public static String zeroPadded (int width, long value) {
    return padded(zeroes, width, value);
  }


  public static String  zeroPadded(int width, String val) {
    return padded(zeroes, width, val);
  }



    /**
     * Pad a String at the end with spaces.
     * @param      s     the String to be pad.
     * @param      len   the targeted minimum String length after padding.
     * @return     String with a length len >= len.
     */
    public static String padString (String s, int len) {
      if (s.length() >= len)
        return s;

      StringBuffer tmp = new StringBuffer(s);
      int end = len - s.length();
      for(int i = 0; i < end; ++i) {
          tmp.append(" ");
      }
      return tmp.toString();
    }


  /** split a tcllist into an array of strings. This is a simple attempt at
   * parsing a tcl list. It waorks fine on a list of string, and a list of
   * list of strings. However it may not work on more complex constructs.
 * @param str the tcl list as in single string.
 * @return the tcl list as an array of string.
 */
public static String[] splitTclArray(String str) {
  Vector res = new Vector();

  // here we sedo not try to correctly parse the str is arbitrarily
  // nested lists. we will not handle the list which contains both
  // { } terminated string, and other unbracketed. CAn always be added later.

  while(str.length() > 0) {
    // A braced element ends at the first '}', so nested braces are cut short; a '{' with no '}'
    // throws. After a braced element the following space is skipped too.
    if (str.charAt(0) == '{') {
      int closingBrace = str.indexOf('}');
      res.addElement(str.substring(1,closingBrace));
      if (closingBrace+1 < str.length() && str.charAt(closingBrace+1) == ' ')
        closingBrace++;
      str = str.substring(closingBrace+1);
    }
    else {
      int whiteSpace = str.indexOf(' ');
      if (whiteSpace < 0) {
        res.addElement(str);
        break;
      }
      else {
        // Consecutive spaces produce empty elements.
        res.addElement(str.substring(0,whiteSpace));
        str = str.substring(whiteSpace+1);
      }
    }
  }
  String []ress = new String[res.size()];
  res.copyInto(ress);
  return ress;
}




  /**
   * Escapes line breaks, double quotes and backslashes with a backslash.
   * @param val           the string to convert.
   * @return              the converted string.
   */
  public static String escapedString(String val)
  {
    int len = val.length();
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < len; i++) {
      char c = val.charAt(i);
      switch (c) {
      // Both CR and LF become "\n", so a round trip through revertEscapedString turns CR into LF.
      case '\n' : // Fall-through
      case '\r' :
        buffer.append("\\n");
        break;
      case '"'  : // Fall-through
      case '\\' :
        buffer.append("\\");
        buffer.append(c);
        break;
      default:
        buffer.append(c);
        break;
      }
    }
    return buffer.toString();
  }

  /**
   * Converts the escape sequences in any string into their
   * character representations.
   * @param val           the string to revert back.
   * @return              the un-escaped string .
   */
  public static String revertEscapedString(String val)
  {
    int len = val.length();
    StringBuffer buffer = new StringBuffer();

    for (int i = 0; i < len; i++) {
      char c = val.charAt(i);
      if (c == '\\') {
        // A trailing backslash has nothing after it, so the backslash itself is appended.
        ++i;
        if (i < len) {
          c = val.charAt(i);
        }
        switch (c) {
        case 'n' :
          buffer.append('\n');
          break;
        case 'r' :
          buffer.append('\r');
          break;
        default:
          buffer.append(c);
          break;
        }
      }
      else {
        buffer.append(c);
      }
    }
    return buffer.toString();
  }


  /**
   * Converts package name to a path fragment by replacing the '.'
   * delimiters with the appropriate file separator.
   * @param  clzz        the class (normally just a .java source filename)
   * @return String      the replace result.
   */
  public static String pkgToPath(final Class clzz) {


    String pkg = clzz.getName();
    int last = pkg.lastIndexOf('.');
    String result = "";
    if (last < 0) {
      return "";
    }
    result = pkg.substring(0, last);



    // Need to replace the given package period/dots separators with
    // the host operating system file separators
    //
    int pkgDot;
    // Uses > 0, so a dot at index 0 would stop the loop; class names never start with one.
    while((pkgDot = result.indexOf('.')) > 0) {
      result = result.substring(0,pkgDot)+File.separator+result.substring(pkgDot+1);
    }
    result +=  File.separator;

    return result;
  }



  public static String convertFileToString(final File file) {
    char[] buffer = new char[64000];
    StringBuffer converted = new StringBuffer();
    try {
      BufferedReader bin = new BufferedReader(new FileReader(file));
      int nRead = 0;
      // ready() may report false before end of file, so reading can stop early.
      while( bin.ready() ) {
        nRead = bin.read(buffer, 0, buffer.length);
        if (nRead <= 0) break;
        converted.append(buffer, 0, nRead);
      }
      bin.close();
    }
    catch(Throwable e) {
      converted.append("Failed to read file contents.");
    }
    return converted.toString();
  }


  public static Integer[] stringToIntObjArray(String intString, String delim) {
    int[] intArr = TextUtils.stringToIntArray(intString, delim);
    Integer[] intObjArr = new Integer[intArr.length];
    for (int i = 0; i < intArr.length; i++) {
      intObjArr[i] = new Integer(intArr[i]);
    }
    return intObjArr;
  }

  public static String[] stringToStringArray(String stringToSplit, String delim, boolean doTrim) {
    StringBuffer strGet = new StringBuffer(stringToSplit);
    // Counts occurrences of delim as a whole string, as the splitting below searches for it.
    int numpCount = 1;
    // count number of delimiters
    for (int j = strGet.toString().indexOf(delim); j != -1;
         j = strGet.toString().indexOf(delim, j + delim.length())) {
      numpCount++;
    }
    String[] tempArray = new String[numpCount];
    int pointer = 0;
    // check for commas in string
    if (strGet.toString().indexOf(delim) != -1) {
      while (strGet.length() > 0) {
        // Example: "a,b,c" takes "a" and "b" in the first branch, then "c" is stored as the
        // remainder. A trailing delimiter leaves an empty last element.
        if (strGet.toString().indexOf(delim) != -1) {
          // comma exists
          int firstCommaPos = strGet.toString().indexOf(delim);
          if (strGet.toString().indexOf(delim, firstCommaPos + delim.length()) != -1) {
            // more than one comma, get first
            tempArray[pointer] =
              strGet.toString().substring(0,firstCommaPos);
            pointer++;
            // strip first comma
            strGet.delete(0,firstCommaPos+delim.length());
          }
          else {
            // have one comma
            // get string preceding comma
            tempArray[pointer] =
              strGet.toString().substring
              (0,strGet.toString().indexOf(delim));
            pointer++;
            // strip comma and string preceding it
            strGet.delete(0,strGet.toString().indexOf(delim)+delim.length());
            // remaining string
            tempArray[pointer] = strGet.toString();
            pointer++;
            // empty the string of character
            strGet.delete(0,strGet.length());
          }
        }
      }
    }
    else {
      tempArray[0] = strGet.toString();
    }

    strGet = null;
    if (doTrim) {
        tempArray = trimStringArray(tempArray);
    }

    return tempArray;
  }

  public static int[] stringToIntArray(final String stringToSplit, final String delim) {
    String[] arr = TextUtils.stringToStringArray(stringToSplit, delim,true);
    int[] intArr = new int[arr.length];
    for (int i = 0; i < arr.length; i++) {
      // Throws NumberFormatException on any non-numeric element, including empty ones between
      // adjacent delimiters.
      intArr[i] = Integer.parseInt(arr[i]);
    }
    return intArr;
  }

  public static String[] floatArrayToStringArray(float[] floatArr) {
    String[] arr = new String[floatArr.length];
    for (int i = 0; i < floatArr.length; i++) {
      arr[i] = String.valueOf(floatArr[i]);
    }
    return arr;
  }

  private static String[] trimStringArray(String[] t) {
    // trim array
    for (int i = 0; i < t.length; i++) {
      if (t[i] != null) {
        t[i] = (t[i]).trim();
      }
    }
    // A single empty element after trimming is treated as no elements, so "" becomes a zero-length
    // array.
    if (t.length == 1) {
      if ((t[0].length()) == 0) {
        // nothing has been found, return array with zero length
        t = new String[0];
      }
    }
    return t;
  }

  public static String arrayToString(String[] strArr, String delim, boolean doTrim) {
    String returnStr = "";
    int arrayLen;
    if (strArr == null) {
      arrayLen = 0;
    }
    else {
      if (doTrim) {
        // Trims the caller's array in place.
        trimStringArray(strArr);
      }
      arrayLen = strArr.length;
    }
    if (arrayLen > 0) {
        returnStr = strArr[0];
        for (int i = 1; i < arrayLen; i++) {
          returnStr = returnStr + delim + strArr[i];
        }
    }
    return returnStr;
  }

  public static String[] splitString(String str, int splitSize) {
    int start = 0;
    Vector res = new Vector();

    // The last piece is shorter when the length is not a multiple of splitSize; splitSize 0 or
    // less never advances.
    while (start < str.length()) {
      String subStr;
      if ((start + splitSize) > str.length()) {
        subStr = str.substring(start);
      }
      else {
        subStr = str.substring(start, start + splitSize);
      }
      res.addElement(subStr);
      start += splitSize;
    }
    String []ress = new String[res.size()];
    res.copyInto(ress);
    return ress;
  }



  /**
   * Sort String alphabetically.
   * @param toSort String[] to sort.
   * @return String[] sorted String[].
   */
  public static String [] sort (String [] toSort) {
    // Insertion sort into a Vector; O(n^2). Equal keys keep their input order because the scan
    // stops at the first element not smaller. The input array is overwritten and returned.
    Vector tmp = new Vector();

    // Compare elements of the list and put them in the
    // increasing order.
    for(int i = 0; i < toSort.length; ++i) {

      String compareStr = toSort[i];
      int j = 0;
      for(; (j < i) &&
            (compareStr.compareTo((String)tmp.elementAt(j)) > 0); ++j)
        ;

      if (j == i) {
        tmp.addElement(compareStr);
      }
      else {
        tmp.insertElementAt(compareStr, j);
      }
    }


    // Convert vector to array.
    for(int i = 0; i < toSort.length; ++i) {
      toSort[i] = (String)tmp.elementAt(i);
    }

    return toSort;
  }

  /** This interface defines the minimal methiods that are necessary for
   * a class be properly sorted using the <CODE>sort</CODE> method.
   */
  public interface Sortable  {
    /** The returned keyword must be the same string for the same
     * conceptual objects, and different for different objects as far as
     * you use the sort method. Alphabetical order will be used for sorting.
     * @return the unique key for this object.
     */
    String getSortKey();
  }

  /** This interface defines the minimal methiods that are necessary for
   * a class be properly sorted using the <CODE>sort</CODE> method.
   */
  public interface SortableNumber  {
    /** The returned key is used for sorting in ascending numeric order.
     * @return the sort key for this object.
     */
    double getSortKey();
  }

  /**
   * Sort vector alphabetically, based on the string computed by method
   * <code>getSortKey()</code>
   * @param toSort vector to sort.
   * @return vector sorted vector.
   */
  public static Sortable [] sort (Sortable [] toSort) {
    // note this method can be easily transformed and made generics
    // friendly Sortable -> <T extend Sorthable>, and <T>

    Vector tmp = new Vector();

    // Compare elements of the list and put them in the
    // increasing order.
    for(int i = 0; i < toSort.length; ++i) {

      // Null keys or elements throw NullPointerException.
      String compareStr = toSort[i].getSortKey();
      int j = 0;
      for(; (j < i) &&
            (compareStr.compareTo(((Sortable) tmp.elementAt(j)).getSortKey()) > 0); ++j) {
      }
      if (j == i) {
        tmp.addElement(toSort[i]);
      }
      else {
        tmp.insertElementAt(toSort[i], j);
      }
    }


    // Convert vector to array.
    for (int i = 0; i < toSort.length; ++i) {
      toSort[i] = (Sortable) tmp.elementAt(i);
    }

    return toSort;
  }


  /**
   * Sort array in ascending order of the value computed by method
   * <code>getSortKey()</code>
   * @param toSort array to sort.
   * @return sorted array.
   */
  public static SortableNumber[] sort (SortableNumber[] toSort) {
    // note this method can be easily transformed and made generics
    // friendly Sortable -> <T extend Sorthable>, and <T>

    Vector tmp = new Vector();

    // Compare elements of the list and put them in the
    // increasing order.
    for(int i = 0; i < toSort.length; ++i) {

      double compareStr = toSort[i].getSortKey();
      int j = 0;
      // Written as !(<=) so a NaN key compares as greater and moves past all others.
      for(; (j < i) &&
            !(compareStr <= ((SortableNumber)tmp.elementAt(j)).getSortKey()); ++j) {
      }
      if (j == i) {
        tmp.addElement(toSort[i]);
      }
      else {
        tmp.insertElementAt(toSort[i], j);
      }
    }


    // Convert vector to array.
    for (int i = 0; i < toSort.length; ++i) {
      toSort[i] = (SortableNumber)tmp.elementAt(i);
    }

    return toSort;
  }

  /**
   * Length limited check for ASCII printable characters.
   *
   * @param s the String to be checked.
   * @param lengthLimit maximum number of check-ups performed on the string.
   * @return int index of the first non-ASCII character in the range
   * [0,min(s.length, lengthLimit)-1], or -1.
   */
  public static int isASCIIPrintable(String s, int lengthLimit) {

    // Checks only the first lengthLimit characters; returns -1 if all of them pass.
    int limit = Math.min(s.length(), lengthLimit);
    for (int i=0; i < limit; ++i) {
      if ( ! isASCIIPrintable(s.charAt(i)) ) {
        return i;
      }
    }
    return -1;
  }
  public static int isASCIIPrintable(String s) {
    return isASCIIPrintable(s, s.length());
  }

  /**
   *
   * @param c Character to be checked.
   * @return <code>true</code> if <code>c</code> is an ASCII
   * printable character, a tab, a form feed or a line break.
   */
  public static boolean isASCIIPrintable(char c) {
    if (c >= 32 && c < 127) {
      return true;
    }
    else if (c == '\t' ||
             c == '\n' ||
             c == '\f' ||
             c == '\r' ) {
      return true;
    }
    return false;
  }


  /**
   * Break a string in several lines.
   *
   * @param nullable String the string to work on
   * @return the string (possibly) broken in several lines
   * (to be displayed by a Java text area).
   */
  public static String breakString(String nullable, int l) {
    if (nullable == null) {
      return nullable;
    }
    int stringLength = nullable.length();
    if (stringLength <= l) {
      return nullable;
    }

    // Use default space as a breaking pt
    int breakPt = nullable.lastIndexOf(" ", l -1);
    if (breakPt == -1) {
      breakPt = nullable.indexOf(' ');
      if (breakPt == -1) {
        return nullable;
      }
    }

    String remainer = nullable.substring(breakPt +1, stringLength);

    // Recurses once per line break, so very long text deepens the stack.
    return
      nullable.substring(0, breakPt) +
      '\n' +
      breakString(remainer, l);
  }


  public static final char DOLLAR = '$';
  public static final char BACKSLASH = '\\';

  /**
   *  Escape each dollar sign with a backslash.
   */
  public static String escapeDollarString(String nullableVal) {

    if (nullableVal == null) {
      return nullableVal;
    }
    if (nullableVal.indexOf(DOLLAR) == - 1) {
      return nullableVal;
    }
    char[] intputDollarArray = nullableVal.toCharArray();
    // Builds by string concatenation, quadratic in the input length.
    String s1 = "";
    for (int i = 0; i < intputDollarArray.length; i++) {
      if (intputDollarArray[i] == DOLLAR) {
        s1 = s1 + BACKSLASH;
      }
      s1 = s1 + intputDollarArray[i];
    }
    return s1;
  }

  public static final char QUOTE = '\'';

  /** Doubles single quotes so the string can be used in SQL.
   * @param nullableVal String will input string input string.
   * @return String with quotes doubled.
   */
    public static String quoteSqlString( String nullableVal) {
      if (nullableVal == null) {
        return nullableVal;
      }

      if (nullableVal.indexOf(QUOTE) == - 1) {
        return nullableVal;
      }

      char[] _char = nullableVal.toCharArray();
      String s1 = "";
      for (int i = 0; i < _char.length; i++) {
        if (_char[i] == QUOTE) {
          s1 = s1  + _char[i];
        }
        s1 = s1 + _char[i];
      }
      return s1;
    }

    /** Doubles single quotes so the string can be used in SQL.
     * @param nullableVal String will input string input string.
     * @param dbLength maxlength defined in database.
     * @return String with quotes doubled, up to defined length.
     */
  public static String quoteSqlString(String nullableVal, int dbLength) {
    if (nullableVal == null) {
      return nullableVal;
    }
    if (nullableVal.indexOf(QUOTE) == - 1) {
      // Without quotes the result is simply truncated to dbLength.
      if (dbLength > nullableVal.length()) {
        dbLength = nullableVal.length();
      }
      return nullableVal.substring(0, dbLength)  ;
    }

    char[] _char = nullableVal.toCharArray();
    StringBuffer s1 = new StringBuffer("");
    for (int i = 0; i < _char.length; i++) {
      // The limit is checked before each character, so a doubled quote can make the result
      // dbLength+1 long.
      if ( s1.length() >= dbLength) {
        break;
      }
      if (_char[i] == QUOTE) {
        s1.append(_char[i]);
      }
      s1.append( _char[i]);
    }
    return s1.toString();
  }
  public static String getEmptySqlStringIfNull(String s) {
    if (s == null) {
      return("");
    }
    return s;
  }


    // --- Date publication/formatting ---

    /**
     * Format the current date in ISO date format
     * e.g., 2003-02-16T10:36:20
     */
    public static String currentISODateTime() {
        // Uses the local time zone with no zone suffix.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    }
}
