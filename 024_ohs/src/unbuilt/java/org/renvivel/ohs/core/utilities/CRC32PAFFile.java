package org.renvivel.ohs.core.utilities;

import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Calculates a CRC for a string and validate a CRC 
 * agains the given file
 *
 */
public class CRC32PAFFile {
    /**
     * Calculate a CRC for the contents of a given file as string
     * Checksum is prepared for PAF files, ensuring that the checksum
     * property contains an empty value
     * File is read into a StringBuffer and delegated to getChecksum(StringBuffer)
     * 
     * @param fileName file name string
     * @return the CRC
     * @see #getChecksum(StringBuffer)
     */
    public static long getCheckSum( String fileName ) throws IOException {
        StringBuffer buffer=new StringBuffer( FileIOUtils.fileToString( fileName )) ;
       // getChecksum edits its buffer in place; here it works on a fresh buffer built from the
       // file text, so the file itself is untouched.
       return getChecksum(buffer);
    }
    /**
     * Calculates a CRC for a StringBuffer
     * Checksum is prepared for PAF files, ensuring that the checksum
     * property contains an empty value
     * @param buffer text
     * @return the CRC
     */
    public static long getChecksum(StringBuffer buffer){
        // determine where where embedded CRC begins
        // and ends 
        int i=buffer.indexOf("\"", buffer.indexOf("PAF.CHCK.CHECKSUM"));
      
        // delete the embedded checksum
        buffer.delete(i+1, buffer.indexOf("\"", i+1));
      
        
        // calculate a checksum over the bytes of the string
        CRC32 crc=new CRC32();
        // getBytes uses the platform default charset, so for non-ASCII text the CRC depends on the
        // JVM's encoding.
        crc.update(buffer.toString().getBytes()); 
	
	// CRC32 yields an unsigned 32-bit value, 0 to 4294967295, held in a long.
	return crc.getValue();
    }
    
    /**
     * Validates a checksum with a given PAF file 
     * @param fileName PAF file name
     * @param oldCRC CRC number 
     * @return true if both checksums are equal
     */
    public static boolean validateChecksum(String fileName, long oldCRC) 
        throws IOException
    {
        // The CRC is recomputed with the embedded checksum value blanked, so oldCRC must have been
        // produced the same way.
        long newCRC=getCheckSum(fileName);
        if(newCRC!=oldCRC)
            return false;
        else
            return true;
    }
}
