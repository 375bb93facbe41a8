package org.renvivel.ohs.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

/**
 * Various text utilities.
 */

public class TextUtils {
    
    private static final String spaces = "                               ";
    private static final String zeroes = "0000000000000000000000000000000";
    
    /**
     * Pad a number.
     *
     * @param padding Padding string.
     * @param length  Desired length.
     * @param number  Number to be padded.
     */
    
    public static String padded(String padding, int length, long number) {
        
        String numberString = (new Long(number)).toString();
        
        // A number already as long as length comes back unchanged, so the result may be longer
        // than length.
        if (length <= numberString.length()) {
            return numberString;
        }

        // The padding string must hold at least length minus the digit count characters, or
        // substring throws. With the 31-character constants, zeroPadded(5, 42) gives "00042".
        return ((new StringBuffer(padding.substring(0, length - numberString.length()))).append
		(numberString)). toString();
    }
    
    /**
     * Pad a number with spaces.
     */
    
    public static String spacePadded(int length, long number) {
        return padded(spaces, length, number);
    }
    
    /**
     * Pad a number with zeroes.
     */
    
    public static String zeroPadded(int length, long number) {
 	return padded(zeroes, length, number);
    }
    
    /**
     * Pad a string with spaces on the right to a given length.
     */
    
    public static String padString(String string, int length) {
        
        if (string.length() >= length) {
            return string;
        }

        StringBuffer buffer = new StringBuffer(string);
        for (int i=0; i<length-string.length(); i++) {
            buffer.append(" ");
        }

        return buffer.toString();
    }
    
    /**
     * Split up a Tcl array into its components.
     *
     * @param source Text representing a Tcl array.
     * @return Array of Strings representing its elements.
     */

    public static String[] splitTclArray(String source) {
        
        Vector vector = new Vector();

        while (source.length() > 0) {

            int index;

            // A braced element ends at the first closing brace, so braces cannot nest inside one.
            if (source.charAt(0) == '{') {

                index = source.indexOf('}');
                vector.addElement(source.substring(1, index));		
                if (index + 1 < source.length() && source.charAt(index + 1) == ' ') {
                    index++;
                }
            } else {
                index = source.indexOf(' ');
                if (index < 0 ) {
                    vector.addElement(source);
                    break;
                }
                vector.addElement(source.substring(0, index));		
            }
            
            // Skips the closing brace with any space after it, or the separating space. Elements are split on single spaces
            // only, and an empty source gives an empty array.
            source = source.substring(index+1);
        }
        
        String list[] = new String[vector.size()];
        vector.copyInto(list);
        return list;

    }
    
    /**
     * Escape an arbitrary string so that its value can be included
     * enclosed in quotes, using the literal "\n" in place of newline
     * characters.
     */

    public static String escapedString(String source) {

        int sourceLength = source.length();
        StringBuffer destination = new StringBuffer();
        
        for (int i=0; i<sourceLength; i++) {
            
            char currentCharacter = source.charAt(i);

            switch (currentCharacter) {
                // Both CR and LF become the \n escape, so "\r\n" comes back from
                // revertEscapedString as two newlines, never as a CR.
                case '\\':			// Last two are really the same.
                case '\"':
                    destination.append("\\");
                    destination.append(currentCharacter);
                    break;
                case '\r':			// Newline characters.
                case '\n':
                    destination.append("\\n");
                    break;
                default:
                    destination.append(currentCharacter);
                    break;
            }
        }
        
        return destination.toString();
    }
    
    /**
     * Undo backslash escapes, turning "\n" and "\r" back into the
     * corresponding control characters.
     */

    public static String revertEscapedString(String source) {
        
        int sourceLength = source.length();
        StringBuffer destination = new StringBuffer();
        
        for (int i=0; i<sourceLength; i++) {
            
            char currentCharacter = source.charAt(i);
            
            if (currentCharacter == '\\') {
                
                // A backslash must be followed by another character, or charAt throws past the
                // end.
                currentCharacter = source.charAt(++i);

                switch (currentCharacter) {

                    case '\\':			// Last two are really the same.
                    case '\"':
                        destination.append(currentCharacter);
                        break;
                    case 'r':			// Newline characters.
                        destination.append('\r');
                        break;
                    case 'n':			
                        destination.append('\n');
                        break;
                    // Unknown escapes keep only the character after the backslash, so "\t" becomes
                    // "t".
                    default:
                        destination.append(currentCharacter);
                        break;
                }
            } else {
                destination.append(currentCharacter);
            }
        }
        
        return destination.toString();
    }
    
/**
  * Convert a time interval in milliseconds to a printed
  * representation of the form
  * [-]hhmmss.mmm
  *
  * @param   mSeconds  Time interval in milliseconds.
  * @return  Printed representation of the time interval.
  */

  public static String convertToXXMMSS(int mSeconds) {
  
    int    tmpTime;
    int milliseconds;
    int    seconds;
    int    minutes;
    int    hours;
    String result;

    if (mSeconds < 0) {
      result = "-";
      mSeconds = -mSeconds;
    }
    else result = "";

    // Example: 3723004 ms gives "010203.004". Hours over 99 print all their digits, since padding
    // never truncates.
    milliseconds = mSeconds % 1000;
    tmpTime = mSeconds / 1000;
    seconds = tmpTime % 60;
    tmpTime = tmpTime / 60;
    minutes = tmpTime % 60;
    hours   = tmpTime / 60;

    result += TextUtils.zeroPadded(2, hours);
    result += TextUtils.zeroPadded(2, minutes);
    result += TextUtils.zeroPadded(2, seconds);
    result += ".";
    result += TextUtils.zeroPadded(3, milliseconds);

    return result;  
  }

    /**
     * Get the package path for a class.
     */

    public static String pkgToPath(Class targetClass) {
        
        String classPath = targetClass.getName();

        int lastDot = classPath.lastIndexOf('.');

        // A class in the default package has no package path.
        if (lastDot < 0) {
            return "";
        }

        classPath = classPath.substring(0, lastDot);

        int nextDot;

        // Replaces each dot in turn, so "org.renvivel.ohs.utilities.TextUtils" becomes
        // "org/renvivel/ohs/utilities/" where the separator is "/".
        while ((nextDot = classPath.indexOf('.')) > 0) {

            classPath = classPath.substring(0, nextDot) + File.separator +
                classPath.substring(nextDot+1);
        }
        
        return classPath + File.separator;
    }

    public static String convertFileToString(File documentFile) {

        char[] characters = new char[64000];
        StringBuffer buffer = new StringBuffer();

        try {

            BufferedReader bufferedReader 
		= new BufferedReader(new FileReader(documentFile));

            // Reads in 64000-character blocks while the reader reports data available.
            while(bufferedReader.ready()) {
                int charactersInRead = bufferedReader.read(characters, 0, characters.length);
                if (charactersInRead <= 0) {
                    break;
                }
                buffer.append(characters, 0, charactersInRead);
            }
            bufferedReader.close();

        } catch (Throwable error) {
            buffer.append("Failed to read file contents.");
        }

        return buffer.toString();
    }

    /**
     * stepSize must be positive for the loop to advance. Example: "abcdefg" with step 3 gives
     * "abc", "def", "g".
     */
    public static String[] splitString(String input, int stepSize) {
        System.out.println(new StringBuffer("Length ").append(input.length()).toString());
        Vector collectionVector = new Vector();
        int start = 0;
        while (start < input.length()) {
            String inputChunk;
            // The last chunk takes whatever remains, which may be shorter than stepSize.
            if ((start + stepSize) > input.length()) {
                inputChunk = input.substring(start);
            } else {
                inputChunk = input.substring(start, start + stepSize);
            }
            collectionVector.addElement(inputChunk);
            start += stepSize;
        }
        String[] collection = new String[collectionVector.size()];
        collectionVector.copyInto(collection);
        return collection;	
    }

}
