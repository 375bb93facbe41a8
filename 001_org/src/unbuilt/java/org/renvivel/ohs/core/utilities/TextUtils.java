package org.renvivel.ohs.core.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

/* *****************************************************************
 * Class: TextUtils
 *
 * Misc string manipulation methods
 *
 **************************************************************** */

public class TextUtils {
	protected static Logger stdlog_ = Logger.getLogger(TextUtils.class);
	
	 /**
     * A Sortable is an object that implements a getSortKey method that
     * returns a string that can be used for sorting.
     */
	public interface Sortable { public String getSortKey(); }

	/**
     * A SortableNumber is an object that implements a getSortKey method
     * that returns a number that can be used for sorting.
     */
    public interface SortableNumber { public double getSortKey(); }


    /* ------------------------------------------------------------
     * Class Data
     * ------------------------------------------------------------ */

	public static int DEFAULT_STRING_LENGTH = 80;
	private static final String spaces = "                               ";
	private static final String zeroes = "0000000000000000000000000000000";
	public static final char QUOTE = '\'';
	public static final char DOLLAR = '$';
	public static final char BACKSLASH = '\\';

	/* ------------------------------------------------------------
	 * TextUtils::padded
	 *
	 * Left pad a number
	 *
	 * INPUT:    pad;     string to use for left padding
	 *           length;  total length of padded string
	 *           content; number to be padded
	 *
	 * RETURNS:  the padded string
	 * ------------------------------------------------------------ */

	public static String padded(String pad, int length, long content) {
		String str = new Long(content).toString();
		if (length <= str.length()) return str;
		return pad.substring(0, length-str.length()) + str;
	}

	/**
	 * Left pad a string with the given fill character.
	 * 
	 * @param number e.g ASDMEntityId
	 * @param width the total required width
	 * @param padChar the field used toi pad with
	 */
	public static String padLeft(String number, int width, char padChar) {
        // Example: padLeft("7", 3, '0') gives "007". Input already at least width long comes back
        // unchanged.
        int len = number.length() ;
		if(len >= width)
			return number ;
		else if(width < len)
			throw new ArrayIndexOutOfBoundsException("Error nmber of chanracters to to small");
		int padLen = width - number.length() ;
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < padLen; i++)
			sb.append(padChar);
		return sb.toString()+number ;
	}
	
	/**
	 * Returns the substring of a given String limited to a number of chars. 
	 * 
	 * @param str the input String
	 * @param maxLength the max number of chars
	 */
	public String getSubString(String str, int maxLength) {
		// null is treated as empty, so the result is never null.
		if(str == null)
			str = "" ;
		int endIndex =  str.length() > maxLength ? maxLength : str.length();
		return str.substring(0, endIndex) ;
	}

		/**
		 * Deposit content into a field of length characters, by right aligning it i.e. padding to the left of the String.
		 * 
		 * @param pad the padding characters
		 * @param length
		 * @param content A String to print
		 * 
		 * @return The padded String
		 */
	public static String padded(String pad, int length, String content) {
		// Example: padded("***", 5, "ab") gives "***ab". Only the first length minus content
		// length characters of pad are used.
		if (length <= content.length()) return content;
		return pad.substring(0, length-content.length()) + content;
	}
	
	/**
	 * Deposit content into a field of length characters, by left aligning it i.e. padding to the right of the String.
	 * 
	 * @param pad the padding characters
	 * @param length
	 * @param content A String to print
	 * @return The padded String
	 */
	public static String rightpadded(String pad, int length, String content) {
		// Example: rightpadded("...", 5, "ab") gives "ab...".
		if (length <= content.length()) return content;
		return 	content + pad.substring(0, length-content.length());
	}
	
	
	/**
	 * Current date Time as a String as per the iSO format 
	 * 
	 * @return the current date and time
	 */
	
	public static String currentISODateTime() {
		// Local time with no zone offset. A new formatter is made per call because
		// SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		return sdf.format(new Date());
	}
	
	/**
	 * escapeDollarString
	 *
	 * Add backslashes preceding any instances of '$'.
	 *
	 * INPUT:    s;  string to escape
	 *
	 * RETURNS:  the resulting string.
	 */
	
	public static String escapeDollarString(String s) {
		// Input without '$' is returned as the same instance. Example: "a$b" gives "a\$b".
		if (s == null) return s;
		if (s.indexOf(DOLLAR) == -1) return s;
		
		String sp = "";
		int slen = s.length();
		
		for (int i=0; i < slen; ++i) {
			char c = s.charAt(i);
			if (c == DOLLAR)
				sp += "\\";
			sp += c;
		}
		return sp;
	}


	/* ------------------------------------------------------------
	 * TextUtils::quoteSqlString
	 * ------------------------------------------------------------ */
	
		/**
		 * quoteSqlString
		 *
		 * Embed single quotes in a SQL string.
		 *
		 * INPUT:    s;  the quoted string
		 *
		 * RETURNS:  the resulting string.
		 */
		
		public static String quoteSqlString(String s) {
			// Every single quote is doubled, e.g. "O'Neil" gives "O''Neil".
			if (s == null) return s;
			if (s.indexOf(QUOTE) == -1) return s;
			
			String sp = "";
			int slen = s.length();
			
			for (int i=0; i < slen; ++i) {
				char c = s.charAt(i);
				if (c == QUOTE)
					sp += c;
				sp += c;
			}
			return sp;
		}
	
		/**
		 * quoteSqlString
		 *
		 * Embed single quotes in a SQL string.
		 *
		 * INPUT:    s;             the quoted string
		 *           maxdeslen;     maximum for destination string length
		 *
		 * RETURNS:  the resulting string.
		 */
		
		public static String quoteSqlString(String s, int maxdeslen) {
			
			if (s == null) return s;
			// Without quotes the string is cut to maxdeslen characters.
			if (s.indexOf(QUOTE) == -1) {
				if (maxdeslen > s.length())
					maxdeslen = s.length();
				return s.substring(0, maxdeslen);
			}
			
			StringBuffer sp = new StringBuffer("");
			int slen = s.length();
			
			for (int i=0; i < slen; ++i) {
				char c = s.charAt(i);
				if (sp.length() < maxdeslen) {
					if (c == QUOTE)
						sp.append(c);
					sp.append(c);
				}
			}
			return sp.toString();
		}

	/* ------------------------------------------------------------
	 * TextUtils::getEmptySqlStringIfNull
	 * ------------------------------------------------------------ */
/**
 * Returns an empty String if the passed String is null.
 * 
 * @param in the String to be checked
 * @return "" if the String is null
 */

		public static String getEmptySqlStringIfNull(String in) {
			if (in == null)
				return "";
			else
				return in;
		}
    /* ------------------------------------------------------------
	 * TextUtils::spacePadded
	 *
	 * Space pad a string
	 *
	 * INPUT:    length;  total length of padded string
	 *           content; string to be padded
	 *
	 * RETURNS:  the padded string
	 * ------------------------------------------------------------ */

	public static String spacePadded(int length, long content) {
		return padded(spaces, length, content);
	}


	/* ------------------------------------------------------------
	 * TextUtils::zeroPadded
	 *
	 * Zero pad a string
	 *
	 * INPUT:    length;  total length of padded string
	 *           content; string to be padded
	 *
	 * RETURNS:  the padded string
	 * ------------------------------------------------------------ */

	public static String zeroPadded(int length, long content) {
		return padded(zeroes, length, content);
	}
    

	/* ------------------------------------------------------------
	 * TextUtils::zeroPadded
	 *
	 * Zero pad a string
	 *
	 * INPUT:    length;  total length of padded string
	 *           content; string to be padded
	 *
	 * RETURNS:  the padded string
	 * ------------------------------------------------------------ */

	public static String zeroPadded(int length, String content) {
		return padded(zeroes, length, content);
	}



    /* ------------------------------------------------------------
	 * TextUtils::padString
	 *
	 * Space pad a string to a specified length.  If the string is
	 * already the specified length or greater then no changes are
	 * made.
	 * ------------------------------------------------------------ */

	public static String padString(String inData, int length){
		if (inData.length() >= length)
			return inData;

		StringBuffer modData = new StringBuffer (inData);
		int rest = length - inData.length();
		for (int ii=0; ii < rest; ++ii)
			modData.append(" ");
		return modData.toString();
	}

	/* ------------------------------------------------------------
	 * TextUtils::splitTclArray
	 *
	 * Create a Java string array from a Tcl string array.
	 * If the argument is not a Tcl string array then the result
	 * will be a 1-element array with the parameter in it.
	 *
	 * Note: only the outermost level is stripped out.
	 * ------------------------------------------------------------ */

	public static String[] splitTclArray(String s) {

		// Elements are split on single spaces. An element starting with '{' runs up to the first
		// '}' with the braces dropped. Example: "{a b}" gives one element "a b".
		Vector v = new Vector();
		while (s.length() > 0) {
			int idx;
			if (s.charAt(0) == '{') {
				idx = s.indexOf('}');
				v.addElement(s.substring(1,idx));
				if (idx+1 < s.length() && s.charAt(idx+1) == ' ')
					idx++;
			} else {
				idx = s.indexOf(' ');
				if (idx < 0) {
					v.addElement(s);
					break;
				}
				v.addElement(s.substring(0,idx));
			}
				// Skip to after the closing brace or space
			s = s.substring(idx+1);
		}
		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}
    
	    /**
	     * Compose an escaped form of a string.  Double quote
	     * and backslashes are prefixed with an extra backslash.
	     */
	    public static String escapedString(String s) {
		int len = s.length();
		StringBuffer result = new StringBuffer();
		for (int i=0; i<len; ++i) {
		    char c = s.charAt(i);
		    switch (c) {
		      // CR and LF both become the two characters backslash-n, so revertEscapedString turns
		      // either back into '\n'.
		      case '\n':
		      case '\r':
			result.append("\\n"); // Put on one line
			continue;
		      case '\\':
		      case '"':
			result.append('\\');
			result.append(c);
			continue;
		    }
		    result.append(c);
		}
		return result.toString();
	    }

	    /**
	     * Compose an escaped form of a string.  Only the double quote
	     * and backslashes are prefixed with an extra backslash.
	     */
	    public static String escapedQuoteString(String s) {
			int len = s.length();
			StringBuffer result = new StringBuffer();
			for (int i=0; i<len; ++i) {
			    char c = s.charAt(i);
			    switch (c) {
			      case '\\':
			      case '"':
				result.append('\\');
				result.append(c);
				continue;
			    }
			    result.append(c);
			}
			return result.toString();
	    }
    
	    /**
	     * Recompose the string with the escape characters removed
	     */
	    public static String revertEscapedString(String s) {
			int len = s.length();
			StringBuffer result = new StringBuffer();
			for (int i=0; i<len; ++i) {
			    char c = s.charAt(i);
			    if (c == '\\') {
				// A lone trailing backslash has no following character, so it is kept as a
				// backslash.
				if (++i<len) c = s.charAt(i);
				switch (c) {
				  case 'n':
				    result.append('\n');
				    continue;
				  case 'r':
				    result.append('\r');
				    continue;
				  default:
				    result.append(c);
				    continue;
				}
			    }
			    result.append(c);
			}
			return result.toString();
	    }
    

	/* ------------------------------------------------------------
	 * TextUtils::pkgToPath
	 *
	 * Create a pathname corresponding to the java package holding the given
	 * class
	 *
	 * INPUT:    clss;  a object describing the Class of the desired object
	 *
	 * RETURNS:  the path name of the package holding the class.
	 * ------------------------------------------------------------ */

		public static String pkgToPath(Class clss) {
	// Example: org.renvivel.ohs.Foo gives "org/renvivel/ohs/" on Unix. A class in the default package gives
	// "".
	String s = clss.getName();
	String pack_name;
	int sep_loc = s.lastIndexOf('.');
	if (sep_loc < 0)
	    return "";
	pack_name = s.substring(0, sep_loc);
	while ((sep_loc = pack_name.indexOf('.')) > 0) {
	    s = pack_name.substring(0, sep_loc);
	    s += File.separator;
	    s += pack_name.substring(sep_loc+1);
	    pack_name = s;
	}
	s = pack_name;
	s += File.separator;
	return s;
		}


		/* ------------------------------------------------------------
		 * TextUtils::convertFileToString
		 *
		 * Return the contents of a file as a String.
		 *
		 * INPUT:    aFile;  the file to read
		 *
		 * RETURNS:  the contents of the file.
		 * ------------------------------------------------------------ */

		public static String convertFileToString(File aFile){
	final int buff_size = 64 * 1000;
	char[]         buffer = new char[buff_size];
	BufferedReader bis;
	int            bytes_read;
	StringBuffer   str_buff;

	str_buff= new StringBuffer();

	try {
		// Reads with the platform default charset while ready() reports data. Any failure appends
		// the message text to whatever was already read instead of throwing.
		bis = new BufferedReader(new FileReader(aFile));

		while (bis.ready()) {
			bytes_read= bis.read(buffer, 0, buffer.length);
			if (bytes_read <= 0)
				break;
			str_buff.append(buffer,0,bytes_read);
			}
		bis.close ();
		} catch (Throwable e) {
			str_buff.append("Failed to read file contents.");
		}
		return str_buff.toString();
		}


public static Integer[] stringToIntObjArray(String str, String delim){
	
	// Entries are trimmed before parsing. Non-numeric entries throw NumberFormatException, and an
	// empty string gives an empty array.
	int[] vals = TextUtils.stringToIntArray(str,delim);
	Integer[] intVals = new Integer[vals.length];
	
	for (int i=0;i<vals.length;i++) 
		intVals[i] = new Integer(vals[i]);		

	return intVals;
}

public static String[] stringToStringArray(String str, String delim, boolean trim){
	
		// The count and the split both match delim as a whole string. Example: "1,2,,3" with ","
		// gives "1", "2", "", "3"; a trailing delimiter adds a final "".
		StringBuffer strBuff = new StringBuffer(str);
		int count = 1;
		for(int i=strBuff.toString().indexOf(delim);i!=-1;
		    i=strBuff.toString().indexOf(delim,i+delim.length())){
			count++;
		}
		
		String[] vals = new String[count];
		int arrayIndex=0;
				
		if (strBuff.toString().indexOf(delim) != -1) {
			while (strBuff.length()>0) {
				if (strBuff.toString().indexOf(delim) != -1) {
					int delimIndex = strBuff.toString().indexOf(delim);
		
					if (strBuff.toString().indexOf(delim, delimIndex + delim.length()) == -1){
							vals[arrayIndex] = strBuff.toString().substring(0,strBuff.toString().indexOf(delim));
							
							arrayIndex++;
							
							strBuff.delete(0,strBuff.toString().indexOf(delim)+delim.length());
							
							vals[arrayIndex] = strBuff.toString();
							
							arrayIndex++;
							strBuff.delete(0, strBuff.length());
					} else {
						vals[arrayIndex] = strBuff.toString().substring(0,delimIndex);
						
						arrayIndex++;
						strBuff.delete(0,delimIndex+delim.length());
					}
				}
			}
		} else 	
			vals[0] = strBuff.toString();
		
		String[] tmpArr = vals;
		
		if (trim) {
			tmpArr = trimStringArray(vals);
		}

		return tmpArr;
}


public static int[] stringToIntArray(String str, String delim){
	
	int[] vals;
		
	String[] tmpArr = TextUtils.stringToStringArray(str,delim,true);

	vals = new int[tmpArr.length];
	
	for (int i=0;i<tmpArr.length;i++) 
		vals[i] = Integer.parseInt(tmpArr[i]);		
	
	return vals;
}

public static String[] floatArrayToStringArray(float[] fArray) {
		    
		     String[] array = new String[fArray.length];
		     for(int i = 0; i < fArray.length; i++)
			      array[i] = String.valueOf(fArray[i]);
		   
		     return array;
}

private static String[] trimStringArray(String[] inStrings) {
		
		// Trims in place, so callers' arrays are changed. A single empty element becomes an empty
		// array.
		for(int i=0;i<inStrings.length;i++) {
			if (inStrings[i] != null)
				inStrings[i] = inStrings[i].trim();
		}
		
		String[] tmpVals = inStrings;
		
		if ((tmpVals.length == 1) && (tmpVals[0].length()==0)){
			tmpVals = new String[0];
		}
		
		return tmpVals;
}


	
public static String	arrayToString(String[] a, String separator, boolean trim) {

	String result = "";
	int size=0;
	if (a == null)
		size=0;
	else {
		// With trim set, the caller's array is modified.
		if (trim) 
			trimStringArray(a);
		size = a.length;
	}
	
	if (size > 0) 
	{
		result = a[0]; // start with the first element	
		for (int i = 1; i < a.length; i++)
			result = result + separator + a[i];
	}

	return result;
}
/**
 * Example: ("abcdefg", 3) gives "abc", "def", "g".
 */
public static String[] splitString(String srcString, int size) {
	Vector v = new Vector();
	int startIndex = 0;
	while (startIndex < srcString.length()) {
		String str;
		if (startIndex + size > srcString.length()) {
			str = srcString.substring(startIndex);
		} else {
			str = srcString.substring(startIndex, startIndex + size);
		}
		v.addElement(str);
		startIndex += size;
	}
	String[] result = new String[v.size()];
	v.copyInto(result);
	return result;
}

// Insertion sort algorithm does the job.
public static String[] sort(String[] a) {
	Vector sorted = new Vector();
	for (int i = 0; i < a.length; ++i) {
	    String element = a[i];
	    int pos;
	    for (pos = 0; pos < i && element.compareTo((String)sorted.elementAt(pos)) > 0; ++pos)
		;
	    if (pos == i) sorted.addElement(element);
	    else sorted.insertElementAt(element, pos);
	}
	for (int i = 0; i < a.length; ++i) a[i] = (String)sorted.elementAt(i);
	return a;
} 

// Sort a set of categorize objects.  Use the supplied
// getSortKey method to get the key string.
public static Sortable[] sort(Sortable[] a) {
	Vector sorted = new Vector();
	for (int i = 0; i < a.length; ++i) {
	    String element = a[i].getSortKey();
	    int pos;
	    for (pos = 0; pos < i && element.compareTo(((Sortable)sorted.elementAt(pos)).getSortKey()) > 0; ++pos)
		;
	    if (pos == i) sorted.addElement(a[i]);
	    else sorted.insertElementAt(a[i], pos);
	}
	for (int i = 0; i < a.length; ++i) a[i] = (Sortable)sorted.elementAt(i);
	return a;
}

// Sort a set of categorize numbers.  Use the supplied
// getSortKey method to get the key number.
public static SortableNumber[] sort(SortableNumber[] a) {
	Vector sorted = new Vector();
	for (int i = 0; i < a.length; ++i) {
	    double element = a[i].getSortKey();
	    int pos;
	    // Written as !(<=) so a NaN key always moves past the existing elements.
	    for (pos = 0; pos < i && !(element <= ((SortableNumber)sorted.elementAt(pos)).getSortKey()); ++pos)
		;
	    if (pos == i) sorted.addElement(a[i]);
	    else sorted.insertElementAt(a[i], pos);
	}
	for (int i = 0; i < a.length; ++i) a[i] = (SortableNumber)sorted.elementAt(i);
	return a;
}

public static int	isASCIIPrintable(String aString, int stopLen)
// -----------------------------------
// Return the position of the earliest non ASCII printable character
// in aString up to the stopLen position.  If aString is ASCII printable
// up to the stop position then -1 is returned.
{
	int	stringLen = aString.length();
	// Only the first stopLen characters are checked, capped at the string length.
	int	stop = stopLen < stringLen ? stopLen : stringLen;
	for(int i = 0; i < stop; ++i) {
		if(! isASCIIPrintable(aString.charAt(i)))
			return i;
	}
	return -1;
}

public static int	isASCIIPrintable(String aString)
// -----------------------------------
	{ return isASCIIPrintable(aString, aString.length()); }

public static boolean	isASCIIPrintable(char aChar)
// -----------------------------------
{
	char chr = aChar;
	// Printable means space through '~' plus tab, LF, FF and CR.
	if (chr >= ' ' && chr < 127) return true;
	if (chr == '\t' || chr == '\n' || chr == '\f' || chr == '\r') return true;
	return false;
}

    public static String breakString(String inString, int len){
	if(inString==null)
	    return inString;

	int inStringLen=inString.length();

	if(inStringLen<=len)
	    return inString;

	// Breaks at the last space before position len. If there is none, it breaks at the first space
	// anywhere, so a line may exceed len. Example: ("aaa bbb ccc", 7) gives "aaa\nbbb ccc".
	int lastSpace=inString.lastIndexOf(" ", len-1);

	if(lastSpace==-1){
	    lastSpace=inString.indexOf(32);
	
	    if(lastSpace==-1){
		return inString;
	    }
	}

	StringBuffer outString=new StringBuffer();
	outString.append(inString.substring(0,lastSpace));
	outString.append('\n');

	String newSubString = inString.substring(lastSpace+1, inStringLen);

        // The rest is wrapped recursively, so each further break follows the same rule.
        newSubString = breakString(newSubString, len);

	
	outString.append(newSubString);

	return outString.toString();
    }

}
