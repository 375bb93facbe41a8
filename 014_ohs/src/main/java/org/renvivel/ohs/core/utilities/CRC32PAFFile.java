/*
 * Computes a CRC-32 of a file's text with the contents of its embedded checksum field blanked out,
 * so a file can carry its own checksum and still be verified.
 */
package org.renvivel.ohs.core.utilities;

import java.io.IOException;
import java.util.zip.CRC32;

public class CRC32PAFFile
{
	public static long getCheckSum(String filename) throws IOException
	{
		StringBuffer buf = new StringBuffer(FileIOUtils.fileToString(filename));

		return getChecksum(buf);
	}

	public static long getChecksum(StringBuffer buf)
	{
		// The value is the first double-quoted string after the marker; PAF.CHCK.CHECKSUM="1234"
		// is hashed as PAF.CHCK.CHECKSUM="".
		int index = buf.indexOf("PAF.CHCK.CHECKSUM");
	    
		int firstIndex = buf.indexOf("\"", index);
		int lastIndex = buf.indexOf("\"", firstIndex+1);
		
		// Edits the caller's buffer in place.
		buf.delete(firstIndex+1, lastIndex);

		CRC32 crc = new CRC32();

		crc.update(buf.toString().getBytes());

		return crc.getValue();
	}
	
	public static boolean validateChecksum(String filename, long checkSum)
   throws IOException
  {
    long validChecksum = getCheckSum(filename);

    if (validChecksum == checkSum)
    {
    			return true;
    }

    return false;
  }
}
