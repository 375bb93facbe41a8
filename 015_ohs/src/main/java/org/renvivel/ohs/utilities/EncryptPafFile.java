/*
 * Encrypts selected values of a PafFile and writes the result to a new file. Each identifier/value
 * pair is read once, and every value whose identifier starts with "ENCRYPTED" is replaced by its
 * Encrypt.encrypt hex form. All pairs are then written to the output path. The command-line entry
 * point needs exactly two arguments, input and output, and exits with status 0 on success or 1 on
 * wrong usage or an I/O error.
 */
package org.renvivel.ohs.utilities;

import java.io.IOException;

/**
 * EncryptPafFile, is used to encrypt a Pafile 
 * using the Encrypt class method
 * { @link Encrypt#encrypt(String) }
 * for the keywords that start with "ENCRYPTED".
 */
public class EncryptPafFile {

    public static void encryptPafFile(PafFile pafile, String output) throws IOException 
    {

	PafData[] ident = pafile.getIdentifierList();

	for (int i = 0; i < ident.length; i++) 
        {
	    // The prefix test is case-sensitive; setValue replaces the value in the entries of the
	    // array just obtained, so the write loop below sees the encrypted text.
	    if (ident[i].getIdentifier().startsWith("ENCRYPTED")) {
		String tmp_pw = Encrypt.encrypt(ident[i].getValue());
		ident[i].setValue(tmp_pw);
	    }
	}


	PafFile pf = new PafFile(output,true);
	for (int i = 0; i < ident.length; i++) {
	    // Each output line is the identifier, ten spaces, then the value wrapped in double quotes
	    // as it stands.
	    pf.writeLine(
		ident[i].getIdentifier()
		    + "          "
		    + "\""
		    + ident[i].getValue()
		    + "\"");
	}

	pf.closeWriter();

    }

 

   public static void main(String[] args) {
       if( args.length!=2) {
           System.err.println( "Usage: java "+ EncryptPafFile.class.getName()+" inputfile outputfile");
           System.exit(1);
       }
       try {
           PafFile pf = new PafFile( args[0]);
           EncryptPafFile.encryptPafFile(pf, args[1]);
           System.out.println( "EncryptPafFile: done");   
           System.exit(0);
       }
       catch( IOException ex) {
           ex.printStackTrace();
           System.err.println( "\nEncryptPafFile: fatal I/O error: aborting");
           System.exit(1);
       }
   }



}
