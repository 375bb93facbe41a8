/*
 * Reads a PAF file's identifier/value entries and replaces the value of each entry whose
 * identifier starts with ENCRYPTED by its Encrypt.encrypt form. It then writes every entry, in
 * input order, to a new file as identifier, a tab, and the value in double quotes.
 */
package org.renvivel.ohs.utilities;

import java.io.IOException;

public class EncryptPafFile {

    private static final String classname_ = EncryptPafFile.class.getName();


 /**
  *  Encrypt file Pw value and write new File out
  *
  *@param  inFileN  example.paf
  *@param  outFileN example_Encrypted.paf
  */
  public static void encryptPafFile(String inFileN, String outFileN)
             throws IOException {

      PafFile inputFile = new PafFile(inFileN);

      PafData[] pw = inputFile.getIdentifierList();

      for (int i = 0; i < pw.length; i++){
        String name = pw[i].getIdentifier();
        if(name.startsWith("ENCRYPTED")) {
            String encr = Encrypt.encrypt(pw[i].getValue());
            pw[i].setValue(encr);
        }
      }

    // write out
    PafFile out = new PafFile(outFileN, true);

    for (int i = 0; i < pw.length; i++){
        out.writeLine(pw[i].getIdentifier() + "\t" + '"' + pw[i].getValue() + '"');
    }
    out.closeWriter();
  }


  public static void main(String[] args) {

    // check the arguments
    if (args.length != 2) {
      System.err.println("Usage: java " + classname_ + "");
      System.exit(1);
    }


        // main needs exactly two arguments, the input path and then the output path. Any other
        // count exits with status 1, as does an IOException, after its stack trace is printed.
        try {
            encryptPafFile(args[0], args[1]);
        } catch(IOException e) {
            e.printStackTrace();
            System.err.println("" + classname_ + ": fatal I/O error");
            System.exit(1);
        }
    }
}
