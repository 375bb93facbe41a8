package org.renvivel.ohs.core.utilities;

/** Minimal encryption tools using a simple XOR scheme.
 * All password belonging to a XML profile file 
 * are encrypted using this method. */
public class Encrypt {

/* Prefix to be put in front of all encrypted
 * passwords in the data files */
private final static String ENCRYPTED_PREFIX = "ENCRYPTED-";
private final static int ENCRYPTED_PREFIX_LENGTH = ENCRYPTED_PREFIX.length();

/**
   * Key for encryption.
   */
  private static final String key = "";

  private static final String hexChars="0123456789abcdef";

 /** 
  * Encrypt the password with the key
  * and store in a suitable form for possible later decryption.
  * The result is a simple ASCII string of hex digits.
  */
  public static String encrypt(String s) {
    return toHex(encryptImpl(s));
  }
  
  /** 
   * If the string begins with the prefix "ENCRYPTED-" then the
   * the method assumes that the rest of the string 
   * is the encrypted password and tries to decrypt it. If the 
   * string does not start with the prefix, the string is returned unchanged. */
    
  public static String deCryptOnlyEncrypted(String s) {
	String rc;
	String temp;
	  
	if (s.startsWith(ENCRYPTED_PREFIX)) {
		temp = s.substring(ENCRYPTED_PREFIX_LENGTH);
		rc = deCrypt(temp);
	}
	else {
		rc = s;
	}

	return rc;
}
/**
   * Invert the encryption process by reading the hex digits and
   * converting to a string of char's, then applying the XOR
   * with the key again.
 * @throws IllegalArgumentException if the string is not valid hex.
   */
  public static String deCrypt(String s) 
                throws IllegalArgumentException {
    String rc = encryptImpl(fromHex(s));
    return rc;
  }
    

  /* Encrypt the String using an XOR algorithm
   * @param s the clear text value to encrypt.
   * */
    public static String encryptImpl(String s) {
    StringBuffer buf = new StringBuffer();
    for (int i=0; i<s.length(); i++) {
      // Apply keychar to each char in s
      char c = (char)(s.charAt(i) ^ 
                      key.charAt(i % key.length()));
      buf.append(c); 
    }
    return buf.toString();
    
  }

  /**
   * Convert a hex string into a string of chars.
   * @throws IllegalArgumentException if the string contains illegal characters.
   */
  private static String fromHex(String s) 
                         throws IllegalArgumentException {
    StringBuffer buf = new StringBuffer();
    char ch;
    int len = s.length();

    int nib1 = -1;
    int nib2 = -1;
    for (int j=0; j<len; j+=2) {
      try {
         nib1 = hexChars.indexOf(s.charAt(j));
         nib2 = hexChars.indexOf(s.charAt(j+1));
      } catch (IndexOutOfBoundsException e1) {
         throw new IllegalArgumentException("String \""+s+"\" is corrupted");
      }

      if (nib1 < 0 || nib2 < 0) {
         throw new IllegalArgumentException("String \""+s+"\" is corrupted");
      }
      ch = (char) ((nib1 << 4) | nib2);

      buf.append(ch);
    }
    return buf.toString();
  }

  /** Convert a string to a hex string. */
  private static String toHex(String s) {
    StringBuffer buf = new StringBuffer();
    int len = s.length();
    for (int j=0; j<len; j++) {
      int ch = (int) s.charAt(j);
      buf.append(hexChars.charAt(ch / 16));
      buf.append(hexChars.charAt(ch % 16));
    }
    return buf.toString();
  }

  public static void main(String args[]) {
    String[] test = {"","","","","","",""};
    if (args.length>0) {
       test = args;
    }
    
    for (int j=0; j<test.length; j++) {
      System.out.println("Original:  "+test[j]);
      String enc = encrypt(test[j]);
      System.out.println("Encrypted: "+enc);
      String dec = deCrypt(enc);
      System.out.println("Decrypted: "+dec);
      System.out.println();
    }
    
    // ESO format
  
    String[] testEncrypt = {"","","",""};
    
    for (int j=0; j<testEncrypt.length; j++) {
        System.out.println("Encrypt:  "+testEncrypt[j]);
        String enc = deCrypt(testEncrypt[j]);
        System.out.println("deCrypt: "+enc);
        String dec = encrypt(enc);
        System.out.println("encrypt: "+dec);
        System.out.println();
      }
    
    System.out.println("Decrypted esoform: "+
    		deCrypt(""));
    
  }
    
}
