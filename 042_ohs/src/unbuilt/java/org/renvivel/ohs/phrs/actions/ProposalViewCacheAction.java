/*
 * Views the verified cached output of proposal summaries picked from a view whose "Id" column
 * holds BigDecimal values. getProposal checks the database for empty cached figures and an allowed
 * status before fetching the verified file, and execAction then launches the configured viewer. A
 * rejection throws out of getProposal into applyActionToPropList, which shows the message and
 * opens no viewer for any selected row, because the ForkAction thread is created only after every
 * proposal has been fetched.
 */
package org.renvivel.ohs.phrs.actions;

import java.io.IOException;
import java.math.BigDecimal;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.CommandExecutionException;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.RunCommand;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.ProposalFile;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ProposalPrintableRetriever;
import org.renvivel.ohs.phrs.common.ProposalSummaryStatus;

/**
 * This class perform the action View Cache proposal
 *
 * $Revision: 1.2 $
 */
public class ProposalViewCacheAction
    extends ProposalPsPdfMgmtAction {


    private static final String rcsid =
        "$Id: ProposalViewCacheAction.java,v 1.2 2004/06/22 13:32:46 jdoe Exp $";

    /**
     * Hides the inherited static logger: code written here logs under this class, while inherited
     * helpers such as getCmdViewList still log under ProposalPsPdfMgmtAction.
     */
    protected static Logger stdlog_ = Logger.getLogger(ProposalViewCacheAction.class);

    // the actual command to execute
    private static String cmd_ = null;

    public ProposalViewCacheAction(JComponent c, String arg1) {
        super(c, arg1);
    }

    public ProposalViewCacheAction(JFrame parentFrame, String arg1) {
        super(parentFrame, arg1);
    }

    /**
     * Uses the two-argument superclass constructor, so view_ and parentFrame_ are set here by hand
     * and the id column becomes "Id" instead of "DB ID".
     */
    public ProposalViewCacheAction(JFrame parentFrame,
                                   DbbView view, String name) {
        super(parentFrame, name);
        view_ = view;
        parentFrame_ = parentFrame;
        setProposalIdCol("Id");
    }

    /**
     * The id cell must be a BigDecimal or the cast fails; longValue drops any fraction, so 17.0
     * gives 17.
     */
    protected Long getColRow(int[] a, int i){
        BigDecimal colRow = (BigDecimal) view_.getValueAt( a[ i ],
            getProposalIdCol() );
        return new Long(colRow.longValue());

    }

    /**
     * If figures are missing in the cache, the proposal is not shown and
     * an error message is written.
     * Furthermore, the proposal is not shown if its status code is not
     * one of 2, 3, 4, 5 or 6.
     */
    protected ProposalFile getProposal(long summaryId, ProposalPrintableRetriever propRetriever) throws Exception {
        long numNullFigures;
        Integer propStatus;
        // Any non-zero count of empty figures for this summary rejects it before the status is
        // read.
        numNullFigures = DBdataHelper.getInstance().readIntValue(Phase1SelectStmt.selEmptyFiguresInCache(summaryId));
        if(numNullFigures != 0){
            throw new ObjectIOException("The pdf output of the verified proposal,\n having summary_id "
                +    summaryId
                  + ", is not available.\n There are empty figures in cache. "
                );

        }
        propStatus = DBdataHelper.getInstance().
                            readIntValue(Phase1SelectStmt.selProposalSummaryStatus(summaryId));
        // Statuses 2 through 6 pass; a status of 1 or 7, for example, reaches the else branch and
        // throws.
        if(propStatus.intValue()    == 2
           || propStatus.intValue() == 3
           ||propStatus.intValue()  == 6
           ||propStatus.intValue()  == 4
           ||propStatus.intValue()  == 5
          ){
            //Do nothing
            }
        else{
            throw new ObjectIOException("The pdf output of the verified proposal,\n having summary_id "
            +    summaryId
              + ", is not available.\n The status is: "
              + ProposalSummaryStatus.convertIntStatusToString(propStatus.intValue())
            );
        }


        // Reached only when both checks pass.
        return propRetriever.getProposalVerified(summaryId);
    }

    // view the given proposal file with the configured view command
    public void execAction(ProposalFile propFile) {

        try {
            String cmdList[] = getCmdViewList(propFile);
            RunCommand runCmd = new RunCommand(cmdList);
            try {
                runCmd.executeCmd();
            } catch (CommandExecutionException ex) {
                stdlog_.error(ex.getMessage(), ex);
            }
        } catch (IOException ex) {
            stdlog_.error(ex);
        }
    }


}
