/*
 * Rewrites a PafFile, replacing the value of each entry whose identifier starts with "ENCRYPTED"
 * with Encrypt.encrypt's hex text. Every entry is then written in order as its identifier, ten
 * spaces and the quoted value.
 */
package org.renvivel.ohs.utilities;

import java.io.IOException;

public class EncryptPafFile
{

	public EncryptPafFile()
	{
	}

	public static void encryptPafFile(PafFile inFile, String output_file)
	throws IOException
	{
		PafData list[] = inFile.getIdentifierList();
		for(int i = 0; i < list.length; i++)
		{
			if(!list[i].getIdentifier().startsWith("ENCRYPTED"))
				continue;
			String encrypted = Encrypt.encrypt(list[i].getValue());
			list[i].setValue(encrypted);
		}

		PafFile outFile = new PafFile(output_file, true);
		for(int i = 0; i < list.length; i++)
			outFile.writeLine((new StringBuffer(String.valueOf(list[i].getIdentifier()))).append("          ").append("\"").append(list[i].getValue()).append("\"").toString());

		outFile.closeWriter();
	}

	public static void main(String args[])
	{
		try
		{
			// args[0] is the input path and args[1] is the output path; an IOException is ignored.
			encryptPafFile(new PafFile(args[0]), args[1]);
		}
		catch (IOException e) { }
	}
}
