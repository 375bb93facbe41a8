/*
 * Checks that TransferRequest reads SIZE and CHECKSUM values above the int range from a request
 * file between its begin and end markers.
 */
package org.renvivel.util.datatransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransferRequestTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aChecksumAndSizeBeyondTheIntRangeAreRead() throws Exception {
        File trq = tmp.newFile("big.trq");
        FileWriter w = new FileWriter(trq);
        w.write("TRANSFER.REQUEST.BEGIN\nFILEID = big\nFILENAME = big.fits\n"
                + "SIZE = 3000000000\nCHECKSUM = 4294967295\nTRANSFER.REQUEST.END\n");
        w.close();
        TransferRequest tr = new TransferRequest(trq.getPath());
        // 3000000000 exceeds 2147483647 and 4294967295 is 2^32 - 1, so both must survive parsing
        // whole.
        assertEquals(3000000000L, tr.getPropertyAsInt(TransferRequest.SIZE).longValue());
        assertEquals(4294967295L, tr.getPropertyAsInt(TransferRequest.CHECKSUM).longValue());
        assertTrue(tr.isValidProperty(TransferRequest.CHECKSUM));
    }
}
