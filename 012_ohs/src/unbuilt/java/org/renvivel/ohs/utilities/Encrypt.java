/*
 * Turns strings into lowercase hex text and back through encryptImpl. encrypt runs encryptImpl and
 * then toHex, while deCrypt runs fromHex and then encryptImpl again, so the two are inverses.
 */
package org.renvivel.ohs.utilities;

public class Encrypt
{

	private static final String key = "";
	private static final String hexChars = "0123456789abcdef";

	public Encrypt()
	{
	}

	public static String encrypt(String original)
	{
		return toHex(encryptImpl(original));
	}

	public static String deCrypt(String encrypted)
	{
		return encryptImpl(fromHex(encrypted));
	}

	// XORs each character with the repeating key; applying it twice restores the input.
	public static String encryptImpl(String str)
	{
		StringBuffer buff = new StringBuffer();
		for(int i = 0; i < str.length(); i++)
			buff.append((char)(str.charAt(i) ^ "".charAt(i % "".length())));

		return buff.toString();
	}

	private static String fromHex(String hex)
	{
		StringBuffer buff = new StringBuffer();
		int len = hex.length();
		for(int i = 0; i < len;)
		{
			// Digits are read in pairs, and uppercase letters are not in the table, so they count
			// as bad data. For example, "61" gives 6 << 4 | 1 = 97.
			int m = "0123456789abcdef".indexOf(hex.charAt(i));
			int l = "0123456789abcdef".indexOf(hex.charAt(i + 1));
			// Bad data is only reported, and decoding goes on.
			if(m < 0 || l < 0)
				System.out.println((new StringBuffer("Bad hex data: ")).append(hex).toString());
			buff.append((char)(m << 4 | l));
			i += 2;
		}

		return buff.toString();
	}

	private static String toHex(String str)
	{
		StringBuffer buff = new StringBuffer();
		int len = str.length();
		for(int i = 0; i < len; i++)
		{
			char c = str.charAt(i);
			// Each char becomes two hex digits, high nibble first; code 97 gives 6 and 1, so "61".
			// Codes of 256 or more would need a third digit and make charAt throw.
			buff.append("0123456789abcdef".charAt(c / 16));
			buff.append("0123456789abcdef".charAt(c % 16));
		}

		return buff.toString();
	}

	/**
	 * Round-trips three sample strings and prints each stage.
	 */
	public static void main(String args[])
	{
		String examples[] = {
				"abcdefghijklmnopqrstuvwxyz", "Mary had a green dog", "She sold the lamb to buy it"
		};
		for(int i = 0; i < examples.length; i++)
		{
			System.out.println((new StringBuffer("orig: ")).append(examples[i]).toString());
			String encrypted = encrypt(examples[i]);
			System.out.println((new StringBuffer("Encrypted: ")).append(encrypted).toString());
			String decrypted = deCrypt(encrypted);
			System.out.println((new StringBuffer("Decrypted: ")).append(decrypted).toString());
			System.out.println();
		}

	}

}
