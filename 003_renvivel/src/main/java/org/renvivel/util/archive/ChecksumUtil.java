/*
 * Static helper class that cannot be instantiated; it computes the CRC-32 of a file in the decimal
 * form the archive server keeps.
 */
package org.renvivel.util.archive;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Checksums of files as the archive server computes them.
 */
public final class ChecksumUtil
{
    private ChecksumUtil()
    {
    }

    /**
     * Computes the CRC-32 of a file, written as the archive server keeps it:
     * the 32 bits read as a signed decimal integer.
     *
     * @param path the path of the file
     * @return the checksum
     * @throws IOException if the file cannot be read
     */
    public static String calculateNgamsCrc32(final String path) throws IOException
    {
        final CRC32 crc = new CRC32();
        final InputStream in = new BufferedInputStream(new FileInputStream(path));
        try {
            final byte[] buffer = new byte[65536];
            int n;
            // Reads up to 65536 bytes at a time until end of stream, and feeds only the n bytes
            // actually read into the CRC.
            while ((n = in.read(buffer)) > 0) {
                crc.update(buffer, 0, n);
            }
        } finally {
            // Closing in finally releases the file handle even when a read fails.
            in.close();
        }
        // getValue holds an unsigned 32-bit value in a long; the int cast reads it as signed, so
        // 4294967295 becomes "-1".
        return String.valueOf((int) crc.getValue());
    }
}
