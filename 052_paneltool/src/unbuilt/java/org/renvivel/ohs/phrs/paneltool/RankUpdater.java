package org.renvivel.ohs.phrs.paneltool;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.server.DbbSession;

/**
 * Builds and runs SQL for one panel, subpanel, period and telescope, all held in shared fields.
 * verify and getCutoffLine overwrite some of those fields, so calling them changes what later rank
 * updates select.
 */
public class RankUpdater
{

    private static Category stdlog_ = Category.getInstance(RankUpdater.class);


    private DbbSession session_;

    private int period_ = 0;
    private String panel_ = "";
    private int opcSubpanel_ = 0;
    private String telescope_ = "";
    private boolean keyProgrammes_ = false;
    private boolean tooProgrammes_ = false;

    private final static int TOO_FLAG = 3;
    private final static int LARGE_FLAG = 4;
    private final static int DDT_FLAG = 2;



    /**
     *  Constructor.
     */
    public RankUpdater(DbbSession session)
    {
        session_ = session;
    }


    /**
     *  Double single quotes so a value can be used inside an SQL string literal.
     */
    private static String escapeQuotes(String value)
    {
        // A null value is returned unchanged, and string concatenation then inserts the text
        // "null" into the SQL.
        if (value == null)
            return null;

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // Each quote is doubled, for example O'Neil becomes O''Neil, so the value cannot end
            // the SQL literal early.
            if (c == '\'')
                buf.append('\'');
            buf.append(c);
        }
        return buf.toString();
    }


    /**
     *
     * Get the panel results currently stored in the database.
     *
     * @return  runs id, programme id, grade and rank
     *
     */
    protected ResultSet getRunsData()
        throws SQLException
    {
        String query;
        String sub_query;
        // Only graded runs with assigned time, not ignored, are selected. The telescope is matched
        // with LIKE, so telescope_ may contain SQL wildcards.
        sub_query =
            "SELECT obs_runs.id, programme_id, grade, rank\n"
            + "FROM obs_runs, obs_programmes\n"
            + "WHERE obs_programmes.id = programme_id\n"
            + "AND period = " + period_ + "\n"
            + "AND panel = '" + escapeQuotes(panel_) + "'\n"
            + "AND ignored = 0\n"
            + "AND opc_subpanel = " + opcSubpanel_ + "\n"
            + "AND tel_code like '" + escapeQuotes(telescope_) + "'\n"
            + "AND grade > 0\n"
            + "AND assigned_time > 0\n";

        // The ToO filter takes precedence when both the ToO and key flags are set.
        if (tooProgrammes_)
        {
            query = sub_query
                + " AND gto = " + TOO_FLAG + "\n"
                + "ORDER BY grade, rank";
        }
        else if (keyProgrammes_)
        {
            query = sub_query
                + " AND  gto =  " + LARGE_FLAG + "\n"
                + "ORDER BY grade, rank";
        }
        else
        {
            // Normal programmes are everything that is not ToO, large or DDT. Every branch orders
            // by grade, then rank.
            query = sub_query
                + " AND gto != " + TOO_FLAG + "\n"
                + " AND  gto != " + LARGE_FLAG + " \n"+
                " AND  gto != " + DDT_FLAG + " \n"+
                "ORDER BY grade, rank";
        }

        stdlog_.debug(query + "\n>>>>SQL QUERY in process");

        return session_.execSql(query);
    }



    /**
     *  Update the database entry for a given run.
     *
     * @param  id
     * @param  rank
     */
    public void updateRun(long id, int rank)
    {
        stdlog_.debug("+++++ Updating run: " + id + " rank: " + rank);

        try
        {
            // Build query string
            // ------------------
            String update =
                "UPDATE obs_runs\n"
                + "SET rank = " + rank + "\n"
                + "WHERE id = " + id;

            // Update database
            // ---------------
            session_.execUpdateSql(update);

            // The connection is released only on success. After an SQLException it is not released
            // here.
            session_.releaseCurrentConnection();
        }
        catch (SQLException e)
        {
            stdlog_.warn("ERROR: updating run: " + id + " rank: "
                + rank + "\n", e);
        }
    } // updateRun



    /**
     *  List the runs of the panel that have no grade (grade <= 0).
     *
     */
    public String verify(String panel, int opcsub, int period)
    {
        StringBuffer retbuf = new StringBuffer();
        String entry;
        int count = 0;

        // These fields are kept for the error message, and they also replace the selection used by
        // later getRunsData calls.
        panel_ = panel;
        opcSubpanel_ = opcsub;
        period_ = period;

        // Create query to database
        // ------------------------
        String query =
            "SELECT proposalID+'('+run_desc+')', gto\n"
            + "FROM obs_programmes, obs_runs\n"
            + "WHERE panel = '" + escapeQuotes(panel) + "'\n"
            + "AND opc_subpanel = " + opcsub + "\n"
            + "AND obs_programmes.id = obs_runs.programme_id\n"
            + "AND ignored = 0\n"
            + "AND grade <= 0\n"
            + "AND period = " + period_ + "\n"
            + "ORDER BY gto";

        try
        {
            ResultSet rs = session_.execSql(query);

            while (rs.next())
            {
                // Each entry looks like "<period>.<proposal>(<run>)". Large programmes get a
                // leading "1", so period 80 gives "180.…".
                entry = period + "." + rs.getString(1);

                if (rs.getInt(2) == LARGE_FLAG)
                    entry = "1" + entry;

                retbuf.append(entry);

                count++;

                // A newline follows every tenth entry and a space follows every other entry, so
                // the text ends with a trailing separator.
                if (count > 9)
                {
                    count = 0;
                    retbuf.append("\n");
                }
                else
                    retbuf.append(" ");
            } // while rs

            rs.close();

            session_.releaseCurrentConnection();
        }
        catch (SQLException e)
        {
            stdlog_.warn("ERROR: verify panel <" + panel_ + opcSubpanel_ +
                ">\n", e);
        }

        // After an SQL error this returns whatever entries were collected before the failure,
        // possibly an empty string.
        return retbuf.toString();
    } // verify



    /**
     *  Get the cutoff line stored in the database for a given
     *  telescope, opcsubpanel and category.
     *
     * @param  category
     * @param  opcsub
     * @param  tel
     * @return  cutoff
     */
    public int getCutoffLine(String category, int opcsub, String tel)
    {
        // This overwrites panel_, opcSubpanel_ and telescope_, which are later used by
        // getRunsData.
        panel_ = category;
        opcSubpanel_ = opcsub;
        telescope_ = tel;

        // Create query to database
        // ------------------------
        String query =
            "SELECT cutoff FROM opc_cutoff\n" +
            "WHERE category = '" + escapeQuotes(category) + "'\n"+
            "AND opc_subpanel = " + opcsub + "\n" +
            "AND code = '" + escapeQuotes(tel)+"'\n";
        // The value stays -1 when no row matches or the query fails. If several rows match, the
        // last one read wins.
        int  cutoff = -1;

        try{
            ResultSet rs = session_.execSql(query);
            while (rs.next())
                cutoff = rs.getInt(1);
            rs.close();
            session_.releaseCurrentConnection();
        }
        catch(SQLException e){
            stdlog_.debug("ERROR: getting cutoff line for <" + tel +
                          ">, panel <" + category  +
                          opcsub + ">\n", e);
        }
        return cutoff;
    }


    /**
     *  Recalculate the ranking for all programmes associated with
     * a given category and subpanel then update the database.
     */
    public void startUpdateRank()
    {
        // Without a telescope set, nothing is read and no ranks are changed.
        if (telescope_ == null || telescope_.equals("")) // then not set
            return;

        RankUpdaterHashtable inst =
            new RankUpdaterHashtable(this);

        try
        {
            ResultSet rs = getRunsData();

            long runId, programmeID;
            int grade, rank;

            // Read panel results from database and store in the hashtable
            // ----------------------------------------------------------
            while (rs.next())
            {
                runId = rs.getLong(1);

                programmeID = rs.getLong(2);

                grade = rs.getInt(3);
                rank = rs.getInt(4);

                // old_rank = new_rank, i.e. rank is not changed
                // ---------------------------------------------
                inst.putRun(runId, programmeID, grade, rank, rank);

            } // while rs

            rs.close();

            session_.releaseCurrentConnection();

        }
        catch (SQLException e)
        {
            String errorString = e.getMessage();

            stdlog_.debug("ERROR: " + "\n" + errorString);

            stdlog_.warn("", e);
            return;
        }

        // Recalculate rank for each run
        // -----------------------------
        inst.assignRanks();

    }





    /**
     *  Set parameters used to determine which programmes
     *  we want to rank e.g. normal, too or key programmes.
     *
     * @param  period
     * @param  category
     * @param  subpanel_nr
     * @param  telescope
     * @param  keyProgrammes
     * @param  tooProgrammes
     */
    public void setRankUpdaterInternal(int period,
                                       String category,
                                       int subpanel_nr,
                                       String telescope,
                                       boolean keyProgrammes,
                                       boolean tooProgrammes)
    {
        period_ = period;
        panel_ = category;
        opcSubpanel_ = subpanel_nr;
        telescope_ = telescope;
        keyProgrammes_ = keyProgrammes;
        tooProgrammes_ = tooProgrammes;
    }


    /**
     *
     * Update the ranking of all runs of the specified category and
     * subpanel using the new rank set for the run given by run_db_id
     *
     * @param  run_db_id
     * @param  old_rank
     * @param  new_rank
     * @param  spare1
     * @param  spare2
     */
    protected void reassignRank(long run_db_id,
                                int old_rank,
                                int new_rank,
                                float spare1, float spare2)
    {
        RankUpdaterHashtable inst = new RankUpdaterHashtable(this);

        stdlog_.debug("run_db_id: " + run_db_id + " old_rank: " + old_rank
            + " new_rank: " + new_rank);

        try
        {
            ResultSet rs = getRunsData();

            long runId, programmeID;
            int grade, rank;

            // Read panel results from database and stores then in hashtable
            // ------------------------------------------------------------
            while (rs.next())
            {
                runId = rs.getLong(1);

                programmeID = rs.getLong(2);

                grade = rs.getInt(3);
                rank = rs.getInt(4);

                // Update the new rank
                // -------------------
                if (runId == run_db_id)
                    inst.putRun(runId, programmeID, grade, new_rank, old_rank);
                else
                    inst.putRun(runId, programmeID, grade, rank, rank);

            } // while rs

            rs.close();

            session_.releaseCurrentConnection();

        }
        catch (SQLException e)
        {
            stdlog_.warn("ERROR: reassignRank -  run " +
                run_db_id + "\n", e);
            return;
        }

        // Reassign rank to all runs
        // -------------------------
        inst.assignRanks();

    }






}
