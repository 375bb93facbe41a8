package org.renvivel.ohs.utilities;

import java.io.IOException;

/**
 * This class implements a CRC32 checksum for PAF files.
 * <p>
 */
public class CRC32PAFFile
{

 /**
  * calculate checkum and return value
  * @param String infile is the name of the file for which the checksum needs to be calculated
  */
  public static long getCheckSum(String infile) throws IOException
  {
    StringBuffer buffer = new StringBuffer(org.renvivel.ohs.utilities.FileIOUtils.fileToString(infile));
    // Everything between the quotes that follow PAF.CHCK.CHECKSUM is cut out, but the quotes are
    // kept. The sum is therefore the same before and after the checksum value is filled in.
    int start = buffer.indexOf("\"",buffer.indexOf("PAF.CHCK.CHECKSUM"));
    int end = buffer.indexOf("\"",start+1);
    System.out.println("Sub String " + buffer.substring(start+1,end));
    buffer.delete(start+1,end);  // remove reference sum
    java.util.zip.CRC32 crcobj =  new java.util.zip.CRC32();
    // getBytes uses the platform default charset, so non-ASCII content can give different sums on
    // different platforms.
    crcobj.update(buffer.toString().getBytes());
    System.out.println("Byte Count " + buffer.toString().length());
    System.out.println("CRC Value " + crcobj.getValue());
    return crcobj.getValue();
  }

 /**
  * takes a file and check sum to be compared and returns a boolean value True or False
  * @param String infile is the name of the file and String reference is  the checksum reference value
  */
  public static boolean validateChecksum(String infile,long reference)
      throws IOException
   {
      long crc =  getCheckSum(infile);
      if (crc==reference) { return true; }
      else { return false; }
    }
}
