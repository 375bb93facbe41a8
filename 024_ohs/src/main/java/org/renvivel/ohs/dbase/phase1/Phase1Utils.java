package org.renvivel.ohs.dbase.phase1;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.RandomStringGenerator;
import org.renvivel.ohs.persistence.DBdataHelper;

/**
 * Various database query utilities
 *
 *
 */
public class Phase1Utils {
    private static Logger stdlog_= Logger.getLogger(Phase1Utils.class);


    /**
     * Returns the random string of the proposal output verification row,
     * creating the row first if it does not exist yet.
     */
    public static String generateProposalOutVerifyRow(long id) throws ObjectIOException {
        String random = "";
        // The id is passed as a String and parsed back to a number when the query is built.
        int numOfEntries = DBdataHelper.getInstance().readIntValue(WaspStmt.countProposalOutVerifiedEntry(String.valueOf(id)));
        // The row is inserted only when none exists, so repeated calls return the same random
        // string. Two concurrent first calls could both see zero and both insert.
        if (numOfEntries == 0) {
            RandomStringGenerator gen = new RandomStringGenerator();
            // The new row holds a 10-character random string and starts with status 0, which means
            // NO_PDF.
            random = gen.getPass(10);
            DBdataHelper.getInstance().execUpdate(WaspStmt.insertEntryInProposalOutVerify(
                id, random));
        } else {
            stdlog_.info(" The Proposal Pdf Verify row is already present. id: " + id );
            random = DBdataHelper.getInstance().readString(
                WaspStmt.getProposalOutVerifiedRandom(id));
        }
        return random;
    }
}
