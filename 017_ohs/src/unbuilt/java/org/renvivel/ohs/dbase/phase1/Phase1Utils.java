package org.renvivel.ohs.dbase.phase1;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.RandomStringGenerator;
import org.renvivel.ohs.persistence.DBdataHelper;

/**
 * Helper operations on Phase 1 database tables.
 * 
 */
public class Phase1Utils
{
    /** Logging utility */
    private static Logger stdlog_ = Logger
            .getLogger(Phase1Utils.class);

    /**
     * Generate a Random string for the pdf verification purpose. The id is used
     * for the check that there is not yet an entry for the proposal. If an
     * entry is already there, the stored string is returned unchanged.
     * 
     * @param id
     *            the id of the proposal for which this field is generated.
     * @return the random String
     */
    public static String generateProposalOutVerifyRow(long id)
            throws ObjectIOException
    {
        String outString = "";
        String SQL = "";
        // Only a zero count creates a row, so a proposal that already has one keeps its first
        // string and the same value is returned on every later call.
        if (DBdataHelper.getInstance().readIntValue(
                Phase1SelectStmt.countProposalOutVerifiedEntry(id)) == 0)
        {
            // A fresh 10-character string is made and stored; the count check and the insert are
            // separate statements, so two concurrent calls for one id can both see zero.
            RandomStringGenerator rsg = new RandomStringGenerator();
            outString = rsg.getPass(10);
            SQL = Phase1SelectStmt.insertEntryInProposalOutVerify(id,
                    outString);
            DBdataHelper.getInstance().execUpdate(SQL);
        }
        else
        {
            stdlog_.warn(" The Proposal Pdf Verify row is already present. id: " + id);
            // The stored string is read back instead of a new one, so a caller never sees a value
            // that differs from the database.
            outString = DBdataHelper.getInstance().readString(
                    Phase1SelectStmt.getProposalOutVerifiedRandom(id));
        }
        return outString;
    }
}
