/*
 * Returns the random verification string stored for a proposal id. When the verify table has no
 * row for that id, it makes a new string and inserts it, so later calls for the same id read back
 * the stored string instead of making another.
 */
package org.renvivel.ohs.persistence.dbase.phase1;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.RandomStringGenerator;
import org.renvivel.ohs.persistence.DBdataHelper;

public class Phase1Utils {
	private static Logger	stdlog_	= Logger.getLogger(Phase1Utils.class);
	
	public static String generateProposalOutVerifyRow(long id)  throws ObjectIOException  {
		String randomId="";
		int numRow=DBdataHelper.getInstance().readIntValue(
				WaspStmt.countProposalOutVerifiedEntry(String.valueOf(id)));
		// Any nonzero count, including more than one row, takes the read path.
		if(numRow==0){
			RandomStringGenerator stringGenerator =new RandomStringGenerator();
			randomId=stringGenerator.getPass(10);
			DBdataHelper.getInstance().execUpdate(WaspStmt.insertEntryInProposalOutVerify(id,randomId));			
		}else{
			stdlog_.info(" The Proposal Pdf Verify row is already present. id: "+id);
			randomId=DBdataHelper.getInstance().readString(
					WaspStmt.getProposalOutVerifiedRandom(id));
			
		}
		return randomId;
	}
	
	
}
