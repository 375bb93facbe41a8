/*
 * Builds SQL statements as plain strings for proposal intake: selecting and re-flagging proposal
 * summary rows, storing their XML and LaTeX, registering programmes and their proposers, and
 * writing per-run scheduling, timing, link and instrument-configuration rows. Every method is
 * static, keeps no state and only returns text, so the caller must execute it. Table names come
 * from inherited table objects. String values go through TextUtils.quoteSqlString and are wrapped
 * in single quotes, while numbers are appended as they are. Methods prefixed wc return a condition
 * fragment without the WHERE keyword, and the caller adds that keyword.
 */
package org.renvivel.ohs.persistence.dbase.phase1;

import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * The table handles such as proposalSummaryTable and the getQuestionMark() helper are not declared
 * here, so they come from Phase1SelectStmt or its ancestors.
 */
public class ProposalSubmissionStmt extends Phase1SelectStmt {



    /**
     * Lists summary rows with the given status whose cycle is at step 1, oldest received first.
     * DISTINCT drops repeated result rows if the cycles table holds more than one row matching the
     * same label and step.
     */
    public static String selProposalSummaryList(int status)  {
            StringBuffer stmt = new StringBuffer();
             stmt.append("SELECT DISTINCT ");
             stmt.append(proposalSummaryTable.get());
             stmt.append(".id, ");
             stmt.append(proposalSummaryTable.get() );
             stmt.append(".cycle_label, ");
             stmt.append(proposalSummaryTable.get() );
             stmt.append(".submitter_email, ");
             stmt.append(proposalSummaryTable.get() );
             stmt.append(".pi_email, ");
             stmt.append(proposalSummaryTable.get() );
             stmt.append(".prog_id, ");
             stmt.append(proposalSummaryTable.get() );
             stmt.append(".date_received, ");
             stmt.append(proposalSummaryTable.get() );
             stmt.append(".proposal_code ");
             stmt.append(" FROM ");
             stmt.append(proposalSummaryTable.get());
             stmt.append(", ");
             stmt.append(cyclesTable.get());
             // The two tables are joined only by the cycle_label = label condition below, so
             // removing it would pair every summary with every step-1 cycle.
             stmt.append(" WHERE ");
             stmt.append(proposalSummaryTable.get() );
             stmt.append(".status = ");
             stmt.append(status);
             stmt.append( "\n AND ");
             stmt.append(proposalSummaryTable.get() );
             stmt.append(".cycle_label = ");
             stmt.append(cyclesTable.get() );
             stmt.append(".label ");
             stmt.append( "\n AND ");
             stmt.append(cyclesTable.get() );
             stmt.append(".step_id = 1 ");

             // No direction is given, so the ordering is ascending by date_received.
             stmt.append(" ORDER BY ");
             stmt.append(proposalSummaryTable.get() );
             stmt.append(".date_received ");

           return stmt.toString();
    }

    /**
     * Returns only a condition, for example "<summary>.status = 2 ORDER BY <summary>.date_received
     * ". The trailing ORDER BY means the caller must not add further conditions after it.
     */
    public static String wcProposalSummary(int status)  {
            StringBuffer stmt = new StringBuffer();

             stmt.append(proposalSummaryTable.get() );
             stmt.append(".status = ");
             stmt.append(status);
             stmt.append(" ORDER BY ");
             stmt.append(proposalSummaryTable.get() );
             stmt.append(".date_received ");

           return stmt.toString();
    }

    /**
     * Adds a cycle filter before the status condition. With two entries the text reads
     * "<summary>.cycle_label  in ('e1', 'e2' ) \n AND <summary>.status = 2 ORDER BY ...", where
     * each entry is quoted separately. An empty array skips the filter and gives the same text as
     * the one-argument version. A null array throws NullPointerException when its length is read.
     */
    public static String wcProposalSummary(int status, String[] cycleList)  {
            StringBuffer stmt = new StringBuffer();
            if (cycleList.length > 0) {
                stmt.append(proposalSummaryTable.get());
                stmt.append(".cycle_label  in (");
                for (int i = 0; i < cycleList.length; i++) {
                    stmt.append("'");
                    stmt.append(TextUtils.quoteSqlString(cycleList[i]));
                    // Every entry except the last closes its quote and adds a comma. The last
                    // closes with a space so that the parenthesis can follow.
                    if  (i != cycleList.length - 1) {
                        stmt.append("', ");
                    } else {
                        stmt.append("' ");
                    }
                }
                // The AND is emitted only inside this branch, so the empty-list case does not
                // leave a dangling conjunction.
                stmt.append(") \n AND "); 
            }
             stmt.append(proposalSummaryTable.get() );
             stmt.append(".status = ");
             stmt.append(status);
             stmt.append(" ORDER BY ");
             stmt.append(proposalSummaryTable.get() );
             stmt.append(".date_received ");

           return stmt.toString();
    }


    /**
     * Sets the status of a single summary row, chosen by its id. If no row has that id, nothing is
     * changed.
     */
    public static String updateStatusProposalSummaryList(int status, long currentId)  {
            StringBuffer stmt = new StringBuffer();
            stmt.append("UPDATE ");
            stmt.append(proposalSummaryTable.get() );
            stmt.append(" SET ");
            stmt.append(proposalSummaryTable.get() );
            stmt.append(".status = ");
            stmt.append(status);
            stmt.append(" WHERE ");
            stmt.append(proposalSummaryTable.get() );
            stmt.append(".id = ");
            stmt.append(currentId);
           return stmt.toString();
    }

    /**
     * Inserts one programme row with 21 columns. messageId fills number, id fills id, proposalName
     * fills proposalID, email fills email_address, date fills date_received, runNum fills
     * obs_runs_num, and cycleId fills cycle_id. The columns attachments, post_address,
     * date_processed, printed, ignored and key_prog are not parameters and get fixed literals. The
     * value order must stay aligned with the column list above.
     */
    public static String insertProgramme(int period, String panel, String subpanel, long messageId, long id, String title, 
            String proposalName, String email, long date, int runNum, int gto, String flags,
            int cycleId,
            String proposalCode,
            String category)  {
            StringBuffer stmt = new StringBuffer();
            stmt.append("INSERT INTO ");
            stmt.append(programmesTable.getTable());
            stmt.append("\n ( period, panel, subpanel, number, id, title, attachments,\n");
            stmt.append("proposalID, post_address, email_address, date_received,\n");
            stmt.append(" date_processed, printed, ignored, obs_runs_num, key_prog,\n");
            stmt.append(" gto, flags, cycle_id, proposal_code, category)\n");
            stmt.append(" VALUES ( ");
            stmt.append(period);
            stmt.append(",'");
            stmt.append(TextUtils.quoteSqlString(panel));
            stmt.append("','");
            stmt.append(TextUtils.quoteSqlString(subpanel));
            stmt.append("',");
            stmt.append(messageId);
            stmt.append(",");
            stmt.append(id);
            stmt.append(",'");
            stmt.append(TextUtils.quoteSqlString(title));
            // The literal 0 fills attachments, and the next quoted value goes into proposalID.
            stmt.append("',0,'");
            stmt.append(TextUtils.quoteSqlString(proposalName));
            // post_address always receives an empty string, and email follows on a new line.
            stmt.append("','',\n'");
            stmt.append(TextUtils.quoteSqlString(email));
            stmt.append("',");
            stmt.append(date);
            // After date_received, the literals fill date_processed with -1 and printed and
            // ignored with 0.
            stmt.append(",-1,0,0,");
            stmt.append(runNum);
            // The literal 0 fills key_prog, which sits between obs_runs_num and gto.
            stmt.append(",0,");
            stmt.append(gto);
            stmt.append(",'");
            stmt.append(TextUtils.quoteSqlString(flags));
            stmt.append("',");
            stmt.append(cycleId);
            stmt.append(",'");
            stmt.append(TextUtils.quoteSqlString(proposalCode));
            stmt.append("','");
            stmt.append(TextUtils.quoteSqlString(category));
            stmt.append("')");
       return stmt.toString();
    }

  /**
   * Reads the summary column of one summary row. msgId is matched against that table's id column.
   */
  public static String getXmlSummary(long msgId)  {
           StringBuffer stmt = new StringBuffer();
           stmt.append("SELECT ");
           stmt.append(proposalSummaryTable.get() );
           stmt.append(".summary FROM ");
           stmt.append(proposalSummaryTable.get() );
           stmt.append(" WHERE ");
           stmt.append(proposalSummaryTable.get() );
           stmt.append(".id =  ");
           stmt.append(msgId);
        return stmt.toString();
  }  

  /**
   * Same shape as getXmlSummary but reads proposal_result, again keyed by the summary row id.
   */
  public static String getProposalResult(long msgId)  {
           StringBuffer stmt = new StringBuffer();
           stmt.append("SELECT ");
           stmt.append(proposalSummaryTable.get() );
           stmt.append(".proposal_result FROM ");
           stmt.append(proposalSummaryTable.get() );
           stmt.append(" WHERE ");
           stmt.append(proposalSummaryTable.get() );
           stmt.append(".id =  ");
           stmt.append(msgId);
        return stmt.toString();
  }  

    /**
     * The LaTeX text is not placed in the string. The slot supplied by getQuestionMark() stands
     * where the value goes, so the caller must provide the value when it executes the statement.
     */
    public static String insertLatexSourceIntoScratchArea(long summary_id) {
        StringBuffer stmt = new StringBuffer();
        stmt.append("UPDATE ");
        stmt.append(proposalSummaryTable.get());
        stmt.append(" set latex_source = ");
        stmt.append(getQuestionMark());
        stmt.append(" WHERE id = ");
        stmt.append(summary_id);
        return stmt.toString();
    }

     /**
      * Issues an UPDATE, not an INSERT, so it changes nothing when no summary row has summary_id.
      * The XML is inlined as a quoted literal.
      */
     public static String insertXmlIntoScratchArea(long summary_id, String xmlSummary) {
        StringBuffer stmt = new StringBuffer();
         stmt.append("UPDATE ");
            stmt.append(proposalSummaryTable.get());
            stmt.append(" set summary = '");
            stmt.append(TextUtils.quoteSqlString(xmlSummary));
            stmt.append("' WHERE id = ");
            stmt.append(summary_id);
        return stmt.toString();
     }
    
    /**
     * Returns " ,<proposed table>" to append to an existing FROM list, so that the condition from
     * wcUsersFromName can refer to the proposed table.
     */
    public static String wcUserFromNameTables() {
        StringBuffer stmt = new StringBuffer();
         stmt.append(" ,");

         stmt.append(proposedTable.get() );
        return stmt.toString();
    }

    /**
     * Builds a condition that links users to proposed entries by user_id and matches item_name and
     * surname_dl with LIKE, ignoring case. The caller's FROM must already include the users table,
     * plus the proposed table via wcUserFromNameTables.
     */
    public static String wcUsersFromName(String itemName, String surnameDL) {
        // Both inputs are lowered with String.toLowerCase, which uses the default locale, to match
        // the lower() applied to the columns. A null argument throws NullPointerException here.
        String lowerItemName = itemName.toLowerCase();
        String lowerSurnameDL = surnameDL.toLowerCase();
        StringBuffer stmt = new StringBuffer();

        stmt.append(usersTable.get());
        stmt.append(".id = ");
        stmt.append(proposedTable.get());
        stmt.append(".user_id AND ");

          stmt.append(" lower(");
          stmt.append(usersTable.get());
          stmt.append(".item_name) like '");
          stmt.append(TextUtils.quoteSqlString(lowerItemName));
          stmt.append("' AND ");

          stmt.append(" lower(");
          stmt.append(usersTable.get());
          stmt.append(".surname_dl) like '");
          stmt.append(TextUtils.quoteSqlString(lowerSurnameDL));
          stmt.append("'\n");

          // Results are sorted by pi_flag first and then by id.
          stmt.append(" order by pi_flag, id");

        return stmt.toString();
    }

    /**
     * Links a user to a programme in the proposed table, with piFlag marking the user's role on
     * that programme.
     */
    public static String insertProposedEntry(long newId, int piFlag, long proposalId) {
        StringBuffer stmt = new StringBuffer();
        stmt.append("INSERT INTO ");
        stmt.append(proposedTable.getTable());
        stmt.append("\n ( user_id, pi_flag, programme_id)\n");
        stmt.append(" VALUES ( ");
        stmt.append(newId);
        stmt.append(",");
        stmt.append(piFlag);
        stmt.append(",");
        stmt.append(proposalId);
        stmt.append(")");
        return stmt.toString();
    }
    
    /**
     * newId is written inside quotes because the login column receives it as text: newId 42 gives
     * VALUES ( '42','user'). The role is always 'user'.
     */
    public static String insertUserRoles(long newId) {
        StringBuffer stmt = new StringBuffer();
        stmt.append("INSERT INTO ");
        stmt.append(esoUsersRolesTable.getTable());
        stmt.append("\n ( login, letters_role)\n");
        stmt.append(" VALUES ( '");
        stmt.append(newId);
        stmt.append("','user')");
        return stmt.toString();
    }
    
    /**
     * Stores a text field for a programme with macro_type 1. insertWhyNights writes the same shape
     * with macro_type 0, and that number is the only difference between the two.
     */
    public static String insertWhyPhase(long progId, String whyPhase) {
        StringBuffer stmt = new StringBuffer();
        stmt.append("INSERT INTO ");
        stmt.append(textFieldsTable.get());
        stmt.append("\n ( programme_id,macro_type, value )\n");
        stmt.append(" \nVALUES ( ");
        stmt.append(progId);
        stmt.append(",1,'");
        stmt.append(TextUtils.quoteSqlString(whyPhase));
        stmt.append("')");
        return stmt.toString();
    }

           /**
            * Same statement as insertWhyPhase but with macro_type 0.
            */
           public static String insertWhyNights(long progId, String whyNights) {
               StringBuffer stmt = new StringBuffer();
               stmt.append("INSERT INTO ");
               stmt.append(textFieldsTable.get());
               stmt.append("\n ( programme_id,macro_type, value )\n");
               stmt.append(" \nVALUES ( ");
               stmt.append(progId);
               stmt.append(",0,'");
               stmt.append(TextUtils.quoteSqlString(whyNights));
                stmt.append("')");
               return stmt.toString();
           }  

     /**
      * Counts existing requirement rows for one run and type. Together with insertRunSchedRow and
      * updateRunSchedRow, a count of 0 tells the caller to insert and any other count to update.
      */
     public static String countRunSchedRows(long runId, String type) {
          StringBuffer stmt = new StringBuffer();
          stmt.append("SELECT count(*) FROM ");
          stmt.append(runSchedReqTable.getTable());
          stmt.append(" WHERE ");
          stmt.append(" run_id = ");
          stmt.append(runId);
          stmt.append("\n AND requirement_type = '");
          stmt.append(TextUtils.quoteSqlString(type));
          stmt.append("'");
          return stmt.toString();     
     }    
      /**
       * The requirement text is quoted with a second argument of 255, while the type is quoted
       * without one.
       */
      public static String insertRunSchedRow(long runId, String type, String text) {
          StringBuffer stmt = new StringBuffer();
          stmt.append("INSERT INTO ");
          stmt.append(runSchedReqTable.get());
          stmt.append("\n ( run_id,requirement_type, requirement_text )\n");
          stmt.append(" \nVALUES ( ");
          stmt.append(runId);
          stmt.append(",'");
          stmt.append(TextUtils.quoteSqlString(type));
          stmt.append("','") ;
          stmt.append(TextUtils.quoteSqlString(text,255));
          stmt.append("')");
          return stmt.toString();
      }
    /**
     * Rewrites only requirement_text and keeps the same 255 argument as the insert. It matches
     * rows by both run_id and requirement_type, so every row with that pair is changed.
     */
    public static String updateRunSchedRow(long runId, String type, String text) {
        StringBuffer stmt = new StringBuffer();
        stmt.append("UPDATE ");
        stmt.append(runSchedReqTable.get());
        stmt.append(" SET ");
        stmt.append(runSchedReqTable.get());
        stmt.append(".requirement_text = '");
        stmt.append(TextUtils.quoteSqlString(text, 255));
        stmt.append("' WHERE ");
        stmt.append(runSchedReqTable.get());
        stmt.append(".run_id = ");
        stmt.append(runId);
        stmt.append(" AND ");
        stmt.append(runSchedReqTable.get());
        stmt.append(".requirement_type = '");
        stmt.append(TextUtils.quoteSqlString(type));
        stmt.append("'");
        return stmt.toString();
    }
     /**
      * Counts timing-constraint rows for one run and constraint type, in the same way as
      * countRunSchedRows.
      */
     public static String countRunTimingRows(long runId, String type) {
          StringBuffer stmt = new StringBuffer();
          stmt.append("SELECT count(*) FROM ");
          stmt.append(runTimingConstrTable.getTable());
          stmt.append(" WHERE ");
          stmt.append(" run_id = ");
          stmt.append(runId);
          stmt.append("\n AND constraint_type = '");
          stmt.append(TextUtils.quoteSqlString(type));
          stmt.append("'");
          return stmt.toString();     
     }    

     /**
      * from_date and to_date are appended as plain numbers. tcIndex fills tc_index and is the last
      * value, matching the column list order.
      */
     public static String insertRunTimingRow(long runId, String type, long fromDate, long toDate, String comments, int tcIndex) {
          StringBuffer stmt = new StringBuffer();
          stmt.append("INSERT INTO ");
          stmt.append(runTimingConstrTable.get());
          stmt.append("\n (run_id,constraint_type, from_date, to_date, comments, tc_index )");
          stmt.append("\nVALUES ( ");
          stmt.append(runId);
          stmt.append(",'");
          stmt.append(TextUtils.quoteSqlString(type));
          stmt.append("',") ;
          stmt.append(fromDate);
          stmt.append(",") ;
           stmt.append(toDate);
          stmt.append(",'") ;
          stmt.append(TextUtils.quoteSqlString(comments,255));
          stmt.append("',") ;
          stmt.append(tcIndex);
          stmt.append(")");
          return stmt.toString();
      }
      
     /**
      * The pair is ordered: a link stored as (b, a) is not counted when asking for (a, b).
      */
     public static String countRunLinkRows(long firstRunId, long secondRunId) {
           StringBuffer stmt = new StringBuffer();
           stmt.append("SELECT count(*) FROM ");
           stmt.append(runLinksTable.getTable());
           stmt.append(" WHERE ");
           stmt.append(" run_id1 = ");
           stmt.append(firstRunId);
           stmt.append("\n AND run_id2 = ");
           stmt.append(secondRunId);
           stmt.append("");
           return stmt.toString();
     }
      
     /**
      * The parameters arrive as flag then delay, but the columns run when_delay then when_flag, so
      * delay is appended before the quoted flag.
      */
     public static String insertRunLinkRow(long firstRunId, long secondRunId,String flag,long delay) {
         StringBuffer stmt = new StringBuffer();
         stmt.append("INSERT INTO ");
         stmt.append(runLinksTable.get());
         stmt.append("\n ( run_id1,run_id2,when_delay, when_flag )\n");
         stmt.append(" \nVALUES ( ");
         stmt.append(firstRunId);
         stmt.append(",") ;
         stmt.append(secondRunId);
         stmt.append(",") ;
         stmt.append(delay);
         stmt.append(",'" );
         stmt.append(TextUtils.quoteSqlString(flag));
         stmt.append("')");
         return stmt.toString();
     }
    /**
     * Changes both when_flag and when_delay of the link keyed by the ordered pair firstRunId,
     * secondRunId.
     */
    public static String updateRunLinkRow(long firstRunId, long secondRunId, String flag, long delay) {
        StringBuffer stmt = new StringBuffer();
        stmt.append("UPDATE ");
        stmt.append(runLinksTable.get());
        stmt.append(" SET ");
        stmt.append(runLinksTable.get());
        stmt.append(".when_flag = '");
        stmt.append(TextUtils.quoteSqlString(flag));
        stmt.append("', ");
        stmt.append(runLinksTable.get());
        stmt.append(".when_delay = ");
        stmt.append(delay);
        stmt.append(" WHERE ");
        stmt.append(runLinksTable.get());
        stmt.append(".run_id1 = ");
        stmt.append(firstRunId);
        stmt.append(" AND ");
        stmt.append(runLinksTable.get());
        stmt.append(".run_id2 = ");
        stmt.append(secondRunId);
        stmt.append("");
        return stmt.toString();
    }
     /**
      * Adds one instrument parameter for a run. filterName becomes param_name and filterValue
      * becomes param_value, both quoted.
      */
     public static String insertInstConfRow(long runId, String filterName, String filterValue) {
         StringBuffer stmt = new StringBuffer();
         stmt.append("INSERT INTO ");
         stmt.append(instConfTable.get());
         stmt.append("\n ( run_id,param_name,param_value )\n");
         stmt.append(" \nVALUES ( ");
         stmt.append(runId);
         stmt.append(",'") ;
         stmt.append(TextUtils.quoteSqlString(filterName));
         stmt.append("','" );
         stmt.append(TextUtils.quoteSqlString(filterValue));
         stmt.append("')");
         return stmt.toString();
     }
     
     /**
      * Returns every distinct originator in the log table, with no filter or ordering.
      */
     public static String getLogOriginators() {
          StringBuffer stmt = new StringBuffer();
          stmt.append("SELECT DISTINCT originator FROM ");
          stmt.append(propSummaryLogTable.getTable());
          return stmt.toString();
     }
     
     /**
      * Sets the status of the figure row identified by both its summary_id and its picture_name,
      * so several pictures of one summary are updated separately.
      */
     public static String updateStatusFigure(int status, long id, String name)  {
           StringBuffer stmt = new StringBuffer();
           stmt.append("UPDATE ");
           stmt.append(figureSummaryTable.get() );
           stmt.append(" SET ");
           stmt.append(figureSummaryTable.get() );
           stmt.append(".status = ");
           stmt.append(status);
           stmt.append(" WHERE ");
        stmt.append(figureSummaryTable.get() );
        stmt.append(".summary_id = ");
        stmt.append(id);
        stmt.append(" AND ");
         stmt.append(figureSummaryTable.get() );
         stmt.append(".picture_name = '");
            stmt.append(TextUtils.quoteSqlString(name));
            stmt.append("' ");
          return stmt.toString();
        }
 
        /**
         * Lists figures with status 1 that belong to summaries with status 5, joined on id =
         * summary_id, ordered by the summary's date_received. Rows added by
         * insertPictureRowInScratch start at status 1 and so qualify once their summary reaches
         * status 5.
         */
        public static String selFigureList()  {
            StringBuffer stmt = new StringBuffer();
             stmt.append("SELECT DISTINCT ");
             stmt.append(figureSummaryTable.get() );
             stmt.append(".summary_id, ");
             stmt.append(proposalSummaryTable.get() );
             stmt.append(".prog_id, ");
             stmt.append(figureSummaryTable.get() );
             stmt.append(".picture_name ");
                stmt.append(" FROM ");
             stmt.append(proposalSummaryTable.get());
             stmt.append(", ");
             stmt.append(figureSummaryTable.get());
             stmt.append(" WHERE ");
             stmt.append(proposalSummaryTable.get() );
             stmt.append(".status = ");
             stmt.append(5);
              stmt.append( "\n AND ");
                stmt.append(figureSummaryTable.get());
                stmt.append(".status = ");
                stmt.append(1);
                stmt.append( "\n AND ");
              stmt.append(proposalSummaryTable.get() );
              stmt.append(".id =  ");
              stmt.append(figureSummaryTable.get() );
              stmt.append(".summary_id ");
             stmt.append(" ORDER BY ");
             stmt.append(proposalSummaryTable.get() );
             stmt.append(".date_received ");

           return stmt.toString();
    }

}
