package org.renvivel.ohs.utilities;

/**
 * Simple utility class to perform encryption and decryption of strings.
 */

public class Encrypt {

  //cvs keywords
  private final static String rcsid = "$Id: Encrypt.java,v 1.14 2003/07/03 08:49:49 devuser Exp $";

  
  private static final String key = "";

  /**
   *  Encrypt the String inString,  to its hex represntation
   *
   *@param  inString  String to encrypt
   *@return           String encrypted
   */
  public static String encrypt(String inString) {
      return toHex(encryptImpl(inString));
  }

  /**
   *  Convert an Encrypted String into the clear text
   *
   *@param  inString  String to decrypt
   *@return           String decrypted
   */
  public static String deCrypt(String inString) throws IllegalArgumentException {
      return encryptImpl(fromHex(inString));
  }

  /**
   * Used by <code>encrypt</code> and <code>decrypt</code>, the in/out srings here
   * are not yet modified by <code>fromHex</code> or <code>toHex</code>
   */
  public static String encryptImpl(String inString) {
      StringBuffer outString = new StringBuffer();
      for(int i = 0; i < inString.length(); i ++) {
          outString.append( (char) (inString.charAt(i) ^ 
              key.charAt(i % key.length()) ));
      }
      return outString.toString();
  }

  
  private final static String hexChars = "0123456789abcdef";
  
  private final static String fromHex(String inString) 
    throws IllegalArgumentException 
  {
    StringBuffer outString = new StringBuffer();

    int length = inString.length();

    int i1 = -1,i2 = -1;

    for(int i = 0; i < length; i+=2) {
        try {
           i1 = hexChars.indexOf(inString.charAt(i));
           i2 = hexChars.indexOf(inString.charAt(i+1));
       } catch (IndexOutOfBoundsException ex) {
           throw new IllegalArgumentException("String \""+inString+"\" is corrupted");
       }
        if((i1<0) || (i2<0)) throw new IllegalArgumentException("String \""+inString+"\" is corrupted") ;
        outString.append((char) ((i1<<4) | i2 ));
    }
      return outString.toString();
  }

  private final static String toHex(String inString) {
    
      StringBuffer outString = new StringBuffer();

      for(int i = 0, length = inString.length(); i < length; i++) {
        char c = inString.charAt(i);
        outString.append( hexChars.charAt(c/16) );
        outString.append( hexChars.charAt(c%16) );
    }

    return outString.toString();
  }

  public static void main(String[] args) {
      String[] strings = { "abcdefghijklmnopqrstuvwxyz", "Mary had a green dog", "", "andromeda", ""};
      if(args.length > 0)
       strings = args;


     for(int i = 0; i < strings.length; i++) {
         System.out.println("Original:  "+strings[i]);
         String enc = encrypt(strings[i]);
         System.out.println("Encrypted: "+enc);
         System.out.println("Decrypted: "+deCrypt(enc));
         System.out.println();
     }
  }
}

  //------------------- end class Encrypt
