package org.renvivel.ohs.core.utilities;

import java.io.IOException;

/**
 * Simple utility class to read a PAF file and
 * generate another PAF file but ensuring that
 * the values of the keywords starting with
 * ENCRYPTED are encrypted
 */
public class EncryptPafFile {

   /* Classname, for error logging */
   private static final String classname_ = EncryptPafFile.class.getName();

   /**
    * Read a PAF file and generate another PAF file 
    * but ensuring that the password keywords,  are encrypted
    */
   public static void encryptPafFile(String infile, String 
		   outfile) throws IOException {
      PafFile paf = new PafFile(infile);
      PafData idList[]  = paf.getIdentifierList();
      for (int i=0; i<idList.length; i++) {
         if (idList[i].getIdentifier().startsWith("ENCRYPTED")) {
            String s = Encrypt.encrypt(idList[i].getValue());
            idList[i].setValue(s);
         } 
      }
      
      // Now write out a new PAF file
      PafFile out = new PafFile(outfile, true);
      for (int i=0; i<idList.length; i++) {
         out.writeLine(idList[i].getIdentifier()+"\t\""+
                       idList[i].getValue()   +  "\"");
      }
      out.closeWriter();
   }

   /**
    * Read a PAF file and generate another PAF file 
    * but ensuring that the ENCRYPTED keywords 
    * are encrypted
    * @param args  (1) the input PAF filename, (2) the output PAF filename
    */
   public static void main(String args[]) {
     if (args.length != 2) {
       System.err.println("Usage: java "+classname_+
                          "");
       System.exit(1);
     }
     try {
       encryptPafFile(args[0], args[1]);
     } catch (IOException e) {
       e.printStackTrace();
       System.err.println(classname_+": fatal I/O error");
       System.exit(1);
     } 

   }
}
