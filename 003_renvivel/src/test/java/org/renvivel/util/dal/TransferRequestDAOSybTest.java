/*
 * Drives TransferRequestDAOSyb against a live transfer_requests table. Each test saves requests
 * built by request, looks them up through findByStatus and deletes them at the end. find scans the
 * whole list for a status, so tests share the table and stay apart only through distinct request
 * ids. One test checks that a second DAO for the same user with another password fails once the
 * first has connected.
 */
package org.renvivel.util.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * Transfer requests saved, found and moved on in sara..transfer_requests over the Sybase stand-in, as
 * the TransferRequestDAOSyb test program does: the creation time goes as a literal such as
 * 'Jan 02 1970 13:00:59.115' (UTC), the last update time as getUTCdate().
 */
public class TransferRequestDAOSybTest {

    /**
     * JUnit makes a new test object for each test method, so every test gets a DAO of its own.
     */
    private final TransferRequestDAO dao = new TransferRequestDAOSyb("localhost:4100", "dbuser", "dbpass",
        "sara..transfer_requests", new DefaultTransferRequestValidator());

    /**
     * Builds a PROCESSED request with priority 3, deriving the file id from the id; for example,
     * TRQ-SAVE gives FILE.TRQ-SAVE. The creation time of 133259115 ms is 1 day plus 46859.115 s,
     * that is 13:00:59.115 on the second day after the epoch.
     */
    private static TransferRequest request(String id) {
        TransferRequest tr = new TransferRequest();
        tr.setRequestId(id);
        tr.setFileId("FILE." + id);
        tr.setTransferPriority(Integer.valueOf(3));
        tr.setStatus(TransferRequest.Status.PROCESSED);
        tr.setCreationTime(Long.valueOf(133259115));
        return tr;
    }

    /**
     * Returns the request with the given id among those in the given status, or null when none
     * matches. Every call fetches the full list for the status.
     */
    private TransferRequest find(TransferRequest.Status status, String id) throws DAOException {
        List<TransferRequest> found = dao.findByStatus(status);
        for (TransferRequest tr : found)
            if (tr.getRequestId().equals(id))
                return tr;
        return null;
    }

    @Test
    public void aSavedRequestReadsBackWithItsTimes() throws Exception {
        // Taken before the save so the update time set by the server can be compared. The check
        // passes if the two differ by less than 60000 ms.
        long before = System.currentTimeMillis();
        assertEquals(1, dao.save(request("TRQ-SAVE")));
        TransferRequest tr = find(TransferRequest.Status.PROCESSED, "TRQ-SAVE");
        assertEquals("FILE.TRQ-SAVE", tr.getFileId());
        assertEquals(133259115L, tr.getCreationTime().longValue());
        // getUTCdate(), read back as UTC
        assertTrue(Math.abs(tr.getLastUpdateTime().longValue() - before) < 60000);
        // delete returns the number of rows removed, which is 1 when the saved row is found again.
        assertEquals(1, dao.delete(tr));
    }

    @Test
    public void aRequestSavedUnderAFrenchLocaleReadsBackWithItsCreationTime() throws Exception {
        Locale old = Locale.getDefault();
        // Only the save runs under the French default locale. A creation-time literal formatted
        // with default-locale month names would then come out in French. The lookup afterwards
        // runs in the restored locale.
        Locale.setDefault(Locale.FRENCH);
        try {
            assertEquals(1, dao.save(request("TRQ-LOCALE")));
        } finally {
            Locale.setDefault(old);
        }
        TransferRequest tr = find(TransferRequest.Status.PROCESSED, "TRQ-LOCALE");
        assertEquals(133259115L, tr.getCreationTime().longValue());
        dao.delete(tr);
    }

    @Test
    public void aWrongPasswordIsRefusedOnceTheUsersPoolExists() throws Exception {
        // The first call makes the user's pool with the right password. The second DAO then uses
        // the same user with another password and must get a DAOException.
        dao.findByStatus(TransferRequest.Status.PROCESSED);
        TransferRequestDAO wrong = new TransferRequestDAOSyb("localhost:4100", "dbuser", "wrongpass",
            "sara..transfer_requests", new DefaultTransferRequestValidator());
        try {
            wrong.findByStatus(TransferRequest.Status.PROCESSED);
            fail("the password is checked against the one the user's pool was made with");
        } catch (DAOException e) {
            // refused
        }
    }

    @Test
    public void aStatusUpdateMovesTheRequestAndASecondSaveIsRefused() throws Exception {
        TransferRequest tr = request("TRQ-UPDATE");
        dao.save(tr);
        // updateStatus must report one row changed. After that the request shows up under REJECTED
        // and no longer under PROCESSED.
        assertEquals(1, dao.updateStatus(tr, TransferRequest.Status.REJECTED));
        assertEquals(null, find(TransferRequest.Status.PROCESSED, "TRQ-UPDATE"));
        assertEquals("FILE.TRQ-UPDATE", find(TransferRequest.Status.REJECTED, "TRQ-UPDATE").getFileId());
        try {
            // Saving the same object again, with the same request id, must raise DAOException.
            dao.save(tr);
            fail("a request id is stored once");
        } catch (DAOException e) {
            // refused by the table's key
        }
        dao.delete(tr);
    }
}
