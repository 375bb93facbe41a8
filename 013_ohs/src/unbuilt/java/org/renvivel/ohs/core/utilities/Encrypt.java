package org.renvivel.ohs.core.utilities;

/**
 * This class provides utility functions to Encrypt/Decrypt strings.
 *
 */
public class Encrypt {
  final private static String rcsid = "$Id: Encrypt.java,v 1.12 2005/09/14 15:30:21 devuser Exp $";
  
  private final static String key = "";
  private final static String hexChars = "0123456789abcdef";
  /**
* Converts an ASCII string into an encrypted string.
* @param s the plain text String
* @return the encrypted String in hexadecimal
*/
  public static String encrypt( String s){
    return toHex( encryptImpl( s));
  }
  /**
* Decode a hexadecimal encrypted string back into plain text.
*/
  public static String deCrypt( String s) throws IllegalArgumentException{
    String rc = encryptImpl( fromHex( s));
    return rc;
  }

  /**
* Encode a string. The characters of the string are XORed with corresponding characters from the encryption key.
*/
  public static String encryptImpl( String s){
    StringBuffer buf = new StringBuffer();
    for( int i = 0; i < s.length(); i++){
      char c = (char)(s.charAt( i) ^ key.charAt( i % key.length()));
      buf.append( c);
    }
    return buf.toString();
  }

/**
* Transform a String from its hexadecimal representation.
*/
  private static String fromHex( String s) throws IllegalArgumentException{
    StringBuffer buf = new StringBuffer();
    int len = s.length();
    int nib1 = -1;
    int nib2 = -1;
    for( int j = 0; j < len; j += 2){
      try {
        nib1 = hexChars.indexOf( s.charAt( j));
        nib2 = hexChars.indexOf( s.charAt( j + 1));
      }
      catch (IndexOutOfBoundsException e1) {
        throw new IllegalArgumentException( "String \"" + s + "\" is corrupted");
      }
      if( (nib1 < 0) || (nib2 < 0)){
        throw new IllegalArgumentException( "String \"" + s + "\" is corrupted");
      }
      char ch = (char)( (nib1 << 4) | nib2);
      buf.append( ch);
    }
    return buf.toString();
  }

/**
* Convert a String into its hexadecimal representation.
*/
  private static String toHex( String s){
    StringBuffer buf = new StringBuffer();
    int len = s.length();
    for( int j = 0; j < len; j++){
      int ch = (s.charAt( j));
      buf.append( hexChars.charAt( ch / 16));
      buf.append( hexChars.charAt( ch % 16));
    }
    return buf.toString();
  }

  /**
   * Driver program.
*/
  public static void main( String [] args){
    String [] test = {"abcdefghijklmnopqrstuvwxyz", "", "", "", "", "", "", "",
        "", "", "", "", "", "", ""
    };
    if( args.length > 0){
      test = args;
    }
    for( int j = 0; j < test.length; j++){
      System.out.println( "Original:  " + test[j]);
      String enc = encrypt( test[j]);
      System.out.println( "Encrypted: " + enc);
      String dec = deCrypt( enc);
      System.out.println( "Decrypted: " + dec);
      System.out.println();
    }
    System.out.println( "Decrypted esoform: " + deCrypt( ""));
  }
}
