/*
 * Writes a minimal one-header FITS file to a temporary folder, computes its checksum with
 * FitsChecksum, and checks the string that main prints. It then writes a second file with the
 * encoded string in the CHECKSUM card and expects the recomputed sum to equal MAX32BIT.
 */
package org.renvivel.ohs.utilities;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The FITS checksum program on a one-header file: main prints the value for the CHECKSUM
 * keyword; the encoded complement written into the header makes the file's sum all ones
 * (what -x checks).
 */
public class FitsChecksumTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theEncodedComplementInTheHeaderMakesTheSumAllOnes() throws Exception {
        // The first file's CHECKSUM card holds sixteen characters, the same length as the encoded
        // string, so the second file differs from it only in those characters.
        File fits = fits("0000000000000000");
        long sum = FitsChecksum.getChecksum(fits.getPath());
        String encoded = FitsChecksum.getChecksumString(sum);
        assertEquals(16, encoded.length());

        // main prints it rotated left by one character
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in the finally block even if main
        // throws, so later output reaches the console again.
        System.setOut(new PrintStream(out, true));
        try {
            FitsChecksum.main(new String[] {fits.getPath()});
        } finally {
            System.setOut(old);
        }
        assertEquals(encoded.substring(1) + encoded.charAt(0), out.toString().trim());

        fits = fits(encoded);
        assertEquals(FitsChecksum.MAX32BIT, FitsChecksum.getChecksum(fits.getPath()));
    }

    private File fits(String checksum) throws Exception {
        // Each card is padded with spaces to the next multiple of 80, so the 6 cards take 480
        // characters. The header is then padded to 2880 characters, which is 36 card slots, and
        // written as ASCII.
        String[] cards = {"SIMPLE  =                    T", "BITPIX  =                    8",
                          "NAXIS   =                    0", "OBJECT  = 'NGC 1300'",
                          "CHECKSUM= '" + checksum + "'", "END"};
        StringBuffer header = new StringBuffer();
        for (int i = 0; i < cards.length; i++) {
            header.append(cards[i]);
            while (header.length() % 80 != 0)
                header.append(' ');
        }
        while (header.length() < 2880)
            header.append(' ');
        File f = new File(folder.getRoot(), "image.fits");
        FileOutputStream out = new FileOutputStream(f);
        out.write(header.toString().getBytes("US-ASCII"));
        out.close();
        return f;
    }
}
