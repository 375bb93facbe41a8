package org.renvivel.ohs.utilities;

/**
 * A Stream cipher reversible encryption tool: using XOR cipher and a hexadecimal encoding
 *
 *
 * Encrypt is based on a Stream-cipher using a Keycipher plus
 * transcoding bytes into a hexadecimal to avoid illegal characters.
 */
public class Encrypt {

    /** Insert here your personal secret key */
    private static final String key = "";


    private static final String hexChars = "0123456789abcdef";
  

    /**
    * Hexadecimal encryption of the message, using the class key.
    *
    * @param message a string which should get encrypted.
    * @return the encrypted message: the encrypted string is encoded with an
    * hexadecimal transcoding.
    *
    */
    public static String encrypt(String message) {

	return toHex(encryptImpl(message));

    } 

    
   /**
    * Decryption of a message, using the class key and the hexadecimal
    * decryption
    * @param message a string which should get decrypted
    * @return the decrypted message
    */
    public static String deCrypt(String message) throws IllegalArgumentException {

	return encryptImpl(fromHex(message));

    }


    /**
    * Encryption implementation: reversible Encryption: an xxx-or stream  
    * code cipher. 
    *
    * @param message a string which should get encrypted
    * @return the non-hexa encoded encrypted message
    */
    public static String encryptImpl(String message) {

	StringBuffer s = new StringBuffer();

	for (int i = 0; i < message.length(); i++) {
	    s.append(
		(char) (message.charAt(i) ^ key.charAt(i % key.length())));
	}

	return s.toString();
    }


    /**
    * Decoding of the message intepreted the encrypted-message as an 
    * ASCII number pair for each coded character
    * @param s a string which should get decoded from hexadecimal
    * @return a  string, the decoded representation in equivalent ASCII 
    * (assuming the codes 0-9 are numbers, a-f are letters) 
    */
    private static String fromHex(String s) throws IllegalArgumentException 
    {

	StringBuffer sb = new StringBuffer();

	int intA = -1;
	int intB;

	for (int i = 0, length = s.length(); i < length; i += 2) {
	    // convert the next two quad nibbles around the current position
	    // into a byte
	    try {
		intA = hexChars.indexOf(s.charAt(i));
		intB = hexChars.indexOf(s.charAt(i + 1));
	    } catch (IndexOutOfBoundsException ioex) {
		throw new IllegalArgumentException(
		    "String \""
			+ s
			+ "\" is corrupted");
	    }
	    if (intA < 0 || intB < 0) {
		throw new IllegalArgumentException(
		    "String \""
			+ s
			+ "\" is corrupted");
	    }
	    sb.append((char) ((intA << 4) | intB));
	}
	return sb.toString();
    }

 
    /**
    * Hexadecimal transcoding of the encrypted message: each character is 
    * transcoded into hexadecimal
    * @param s a string code that should get coded.
    * @return the hexa-encoded version of the string.
    */ 
    private static String toHex(String s) 
    {

	StringBuffer sb = new StringBuffer();
	int length = s.length();

	for (int i = 0; i < length; i++) {
	    char c = s.charAt(i);
	    sb.append(hexChars.charAt(c / 16));
	    sb.append(hexChars.charAt(c % 16));
	}
	return sb.toString();
    }


    /** test routine */
    public static void main(String[] args)
    {

	String message[] =
	    { "abcdefghijklmnopqrstuvwxyz", "Mary had a green dog", "", 
              "andromeda", "She sold the lamb to buy it" };

	for (int i = 0; i < message.length; i++) 
	{
	    System.out.println("orig: " + message[i]);

	    String encr = encrypt(message[i]);
	    System.out.println("Encrypted: " + encr);

	    String orig = deCrypt(encr);
	    System.out.println("Decrypted: " + orig);

	    System.out.println();
	}
    }


}
