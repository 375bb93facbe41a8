/*
 * Tests the file-based transfer request DAO and the default validator. Requests are written as
 * text files holding KEY = value lines between TRANSFER.REQUEST.BEGIN and TRANSFER.REQUEST.END
 * markers. TransferRequestDAOFile is built on four folders and a file suffix, and
 * findByStatus(INCOMING) parses the files in the incoming folder. A file that fails validation is
 * moved to the rejected folder instead of being returned.
 */
package org.renvivel.util.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransferRequestFilesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Wraps the body in the begin and end markers. The body must end with a newline for the END
     * marker to stand on a line of its own.
     */
    private void write(File dir, String name, String body) throws IOException {
        FileWriter w = new FileWriter(new File(dir, name));
        w.write("TRANSFER.REQUEST.BEGIN\n" + body + "TRANSFER.REQUEST.END\n");
        w.close();
    }

    @Test
    public void incomingRequestsAreReadAndOrderedByPriorityThenAge() throws Exception {
        File in = tmp.newFolder("in"), proc = tmp.newFolder("proc"),
             done = tmp.newFolder("done"), rej = tmp.newFolder("rej");
        // File a has priority 5 and no creation time. Files b and c share priority 1, and c is one
        // day older than b.
        write(in, "a.trq", "FILEID = a\nFILENAME = a.fits\nSIZE = 1\nTRANSFER.PRIORITY = 5\n");
        write(in, "b.trq", "FILEID = b\nFILENAME = b.fits\nSIZE = 1\nTRANSFER.PRIORITY = 1\n"
                           + "CREATION.TIME = 2024-01-02T00:00:00.000\n");
        write(in, "c.trq", "FILEID = c\nFILENAME = c.fits\nSIZE = 1\nTRANSFER.PRIORITY = 1\n"
                           + "CREATION.TIME = 2024-01-01T00:00:00.000\n");
        TransferRequestDAO dao = new TransferRequestDAOFile(in, proc, done, rej, ".trq",
                                                            new DefaultTransferRequestValidator());
        List<TransferRequest> requests = dao.findByStatus(TransferRequest.Status.INCOMING);
        // A lower priority number sorts first, and equal priorities are ordered oldest first. That
        // gives c (priority 1, older), then b (priority 1), then a (priority 5).
        Collections.sort(requests, new TransferRequestComparator());
        assertEquals(3, requests.size());
        assertEquals("c", requests.get(0).getFileId());
        assertEquals("b", requests.get(1).getFileId());
        assertEquals("a", requests.get(2).getFileId());
    }

    @Test
    public void aMalformedRequestIsMovedToRejected() throws Exception {
        File in = tmp.newFolder("in"), proc = tmp.newFolder("proc"),
             done = tmp.newFolder("done"), rej = tmp.newFolder("rej");
        // The key uses an underscore instead of the dot the other files use, and there is no
        // FILENAME or SIZE.
        write(in, "bad.trq", "FILEID = x\nTRANSFER_PRIORITY = 1\n");
        TransferRequestDAO dao = new TransferRequestDAOFile(in, proc, done, rej, ".trq",
                                                            new DefaultTransferRequestValidator());
        // The rejected file gives the caller nothing and keeps its name in the rejected folder.
        assertTrue(dao.findByStatus(TransferRequest.Status.INCOMING).isEmpty());
        assertTrue(new File(rej, "bad.trq").exists());
    }

    @Test
    public void requestsWithoutSizeAreNotValid() {
        // File id and name are set but no size, and isValid must return false.
        TransferRequest tr = new TransferRequest();
        tr.setFileId("x");
        tr.setFileName("x.fits");
        assertEquals(Boolean.FALSE,
                     Boolean.valueOf(new DefaultTransferRequestValidator().isValid(tr)));
    }
}
