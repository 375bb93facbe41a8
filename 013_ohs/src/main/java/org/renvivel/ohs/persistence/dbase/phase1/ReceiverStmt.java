/*
 * Adds intake-side statements on top of the inherited builders: listing newly received summaries,
 * rewriting a summary's XML and registering a picture for a summary. Each returns SQL text only.
 */
package org.renvivel.ohs.persistence.dbase.phase1;

import org.renvivel.ohs.core.utilities.TextUtils;

public class ReceiverStmt extends ProposalSubmissionStmt {
    
      /**
       * Status 0 is fixed here, so this lists step-1-cycle summaries with status 0, oldest first.
       */
      public static String selProposalSummaryReceivedList()  {
          return selProposalSummaryList(0);
      }
      
      
      public static String updateXmlSummary(String summary, long id) {
          StringBuffer stmt = new StringBuffer();
          stmt.append(" UPDATE  ");
          stmt.append(proposalSummaryTable.get());
          stmt.append("\n SET ");
          stmt.append(proposalSummaryTable.get() );
          stmt.append(".summary = '");
          stmt.append(TextUtils.quoteSqlString(summary));
          stmt.append("'\n WHERE ");
          stmt.append(proposalSummaryTable.get() );
          stmt.append(".id = ");
          stmt.append(id);
          return stmt.toString();
      }

    /**
     * New pictures always start at status 1. That is the figure status selFigureList selects and
     * updateStatusFigure later changes.
     */
    public static String insertPictureRowInScratch(long summary_id, String fileName) {
        StringBuffer stmt = new StringBuffer();
        stmt.append("INSERT INTO ");
        stmt.append(figureSummaryTable.get());
        stmt.append(" (summary_id, picture_name, status) ");
        stmt.append("VALUES (");
        stmt.append(summary_id);
        stmt.append(",'");
        stmt.append(TextUtils.quoteSqlString(fileName));
        stmt.append("',");
        stmt.append("1)\n");
        return stmt.toString();
    }
}
