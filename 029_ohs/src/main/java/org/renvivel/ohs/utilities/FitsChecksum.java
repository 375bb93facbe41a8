package org.renvivel.ohs.utilities;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** * FitsChecksum: This class generates a (32 bit) additive checksum for a Fits
 * file using the Fits standard checksum algorithm. The filename is given as an
 * input argument. Output is either the 32-bit checksum plus its complement as
 * decimal integers together with the file size (verbose output) or the
 * checksum in ascii. In check mode the program exits with 0 if the checksum
 * is ok and with 1 otherwise.
 */

public class FitsChecksum extends Object {

   public final static String cvsVersion_ = "$Id: FitsChecksum.java,v 1.7 2003/07/03 08:49:49 devuser Exp $";
   public final static long MAX32BIT = 0xffffffffL;

   private static boolean verbose_     = false;
   private static boolean writeKey_    = false;
   private static boolean checkOnly_   = false;
   private static boolean inverse_     = false;
   private static String filename_     = null;
   private static String ascii_        = null;
   private static long numBytes_       = 0;

   private final static int RECORD = 2880;
   private final static int BLOCK  = RECORD/288;
   private final static int CHUNK  = RECORD*BLOCK;


  /* method: main
   * see the usage notes to this routine for its application
   */
    public static void main(String[] args) {

	parseCmdLineArgs(args);

	try {
	  long chksum = getChecksum(filename_);
	  //compliment written to file in ascii
	  long compl = MAX32BIT - chksum;
	  if (checkOnly_) {
	    //check sum stripped out -> 0xFFFFFFFF
	    int result = (compl==0) ? 1 : 0;
	    System.exit(1 - result);
	  } 
	  
	  String chksumStr = getChecksumString(chksum);
	  String complStr = getChecksumString(compl);
	  if (verbose_) {
	    printChksum("checksum32", chksum, chksumStr);
	    printChksum("compliment", compl, complStr);
	    System.out.println(" file size:  " + numBytes_ + " bytes");
	    System.out.println();
	  }
	  
	  //just the 15 ascii char + fill char 
	  else System.out.println(chksumStr.substring(1,16)+chksumStr.charAt(0));
	} catch (FileNotFoundException e) {
	  System.err.println("Fits file not found: " +e.getMessage()); 
	  if (checkOnly_) System.exit(1);
       } catch (IOException e){
	  System.err.println("An IO error has occurred: " +e.getMessage()); 
	  if (checkOnly_) System.exit(1);
	} 

    }

    //getChecksum with a filename as an argument
    public static long getChecksum(String filename) 
      throws FileNotFoundException, IOException
    {
      return getChecksum(new FileInputStream(filename));
    }

    //getChecksum with an ascii string as the argument
    public static long getChecksum(String datastream, boolean checkOnly) 
      throws IOException
    {
      if (checkOnly) datastream = datastream + (char)8;
      InputStream in = new ByteArrayInputStream(datastream.getBytes());
      return getChecksum(in);
    }

    /* method: getChecksum
       getChecksum from an input stream as an argument
     */
    public static long getChecksum(InputStream inStream) throws IOException {

	BufferedInputStream in =  new BufferedInputStream(inStream, CHUNK);
	boolean done = true;
	int charCnt, retCh;
	long chksum = 0;
	numBytes_ = 0;
	int buf[] = new int[CHUNK];

	while (done) {
	  for (charCnt=0; charCnt<CHUNK; charCnt++) {
	    if ((retCh = in.read()) == -1) {
	      done = false;
	      break;
	    }
	    buf[charCnt] = retCh;
	  }
	  chksum =  getChunkChecksum(buf, charCnt, chksum);
	  numBytes_+= charCnt;
	} 
	in.close();
	return chksum;
    }

    private final static long getChunkChecksum(int buf[], int len, long chksum)
    {
       final long MASK = 0xffff;
       // this code accumulates the checksum as described in the Fits paper
       int extra = len % 4;
       int lim = 2*(len/4);
       long lwrd, hiwrd;

       long sum1 = chksum >> 16;
       long sum2 = chksum & MASK;
	    
       
        // treat data as ints because of sign extension bug
       for (int i=0; i < lim*2; i += 4) {
	   sum1 += (buf[i]<<8)+buf[i+1];
	   sum2 += (buf[i+2] << 8) + buf[i+3];
       }

       // deal with blocking problem!!!
       if (extra >= 1) {
	 sum1 += (buf[2*lim] << 8);	   
	 if (extra >= 2) {
           sum1 += (buf[2*lim+1]);
	   if (extra >= 3) sum2 += (buf[2*lim+2] << 8); 
	 }
       }

       // now fold in again
       lwrd = sum1 >> 16;
       hiwrd = sum2 >> 16; 

       while (lwrd > 0 || hiwrd > 0) 
       {
	  sum1 = (sum1 & MASK) + hiwrd; 
          sum2 = (sum2 & MASK) + lwrd;

	  lwrd = sum1 >> 16;
	  hiwrd = sum2 >> 16; 
       } 
       chksum = (sum1 << 16) + sum2;	 
        return chksum;
    }
 
    
/* method: getChkSumStr
    converts an integer to an ascii checksum string as described in
    the Fits paper on Checksum Algorithm
 */
   public static String getChecksumString(long c) {
       int temp, res, bias, i, j;
       long ptemp;
       int nbits = 32;
       int n = 4;
       int exclude[] = {0x3a, 0x3b, 0x3c, 0x3d, 0x3e, 0x3f, 0x40, 
			  0x5b, 0x5c, 0x5d, 0x5e, 0x5f, 0x60};
       long byteMask[] = {0xff000000L, 0xff0000L, 0xff00L, 0xffL};
       int asc[] = new int[n]; 
       char ascii[] = new char[nbits];
    
    /* complement to produce compliment of chksum */
       c = MAX32BIT - (c & 0xffffffffL);

       bias = 0x30;
       for (i=0; i<n; i++) {
    
	   //mask out byte i*8 or 24 - i*8 from the right hand end 
          ptemp = (c & byteMask[i]) >> (32 - 8*(i+1));
	  //quo
           temp = (int)(ptemp/4) + bias;
          // remainder
           res = (int) (ptemp % 4);
	  //add remainder to first byte position
           asc[0] = temp + res;

	  // remainder all get quo
           for (j=1; j< n; j++) asc[j] = temp;

	   // shift values off the excluded characters until none is hit
	   while (true) 
	   {	
               boolean total = true;
    
	       for (j=0; j < exclude.length; j++) {
                  for (int m=0; m<n; m += 2) {
	             if (asc[m] == exclude[j] || asc[m+1] == exclude[j]) {
                        asc[m]++; asc[m+1]--;
	                total = false;
	             }
		  }
	       }
	       if (total == true) break;
	   }	  
	   for (j=0; j < n; j++) ascii[i+j*n] = (char) asc[j];
	}
	String asciiStr = "";
      for (i=0; i<16; i++) asciiStr += ascii[(i+15) % 16];
      return asciiStr;
    }


  /* method: parseCmdLineArgs */

    private final static void parseCmdLineArgs(String argv[]) {

      // Initialise internal accumulators
      verbose_      = false;
      writeKey_     = false;
      checkOnly_    = false;
      inverse_      = false;
      filename_     = null;
      ascii_        = null;

      boolean have_file = false;

      int i = 0;

      while (i < argv.length) {
	  if (argv[i].startsWith("-")) {

	      if (argv[i].equals("-v")) verbose_ = true;
	      else if ( argv[i].equals("-x")) checkOnly_ = true;
		
	      else {
	         System.err.println("error: unknown argument: " + argv[i]);
		 printUsage();
		 System.exit(1);
	      } 
	  } else  {
	      if (have_file == false) {
		  filename_ = argv[i];
		  have_file = true;
	      } else {
		  System.err.println("error: too many arguments: " + argv[i]);
		  printUsage();
		  System.exit(1);
	      }
	  }
	  i++;
      }

      // Check all required parameters set
      if (have_file==false) {
	  System.err.println("error: no filename given");
	  printUsage();
	  System.exit(1);
      }
    }

  /* method: printUsage() */

    private final static void printUsage() {

       System.out.println("Usage: fits-checksum [-v] [-w] [-x] [-i <ascii>]" +
             " < file>\n" +
	    "Command line flags:\n" + 
	    "\t-v      verbose output, print 32 bit checksum and compliment\n" + 
	    "\t-i      invert the transformation given an ascii string\n" + 
	    "\t-x      check a file whose checksum has already been zeroed \n" +
	    "\t        exits with 0 if ok otherwise with 1\n" +
	    "\t-w      overwrite CHECKSUM keyword in FITS header if present\n" +
            "\n");
    }

    protected static void printVal(String desc, long val)
    {
      System.out.println(desc + val + " = " + Long.toHexString(val));
    }

    protected static void printChksum(String desc, long val, String val1)
    {
      String temp = "0000000000"+val;
      int len = temp.length();
      String val0 = temp.substring(len-10,len);
      System.out.println(desc + ":  " + val0 + " = " + val1);
    }


    private FitsChecksum() 
    {
    }
}
