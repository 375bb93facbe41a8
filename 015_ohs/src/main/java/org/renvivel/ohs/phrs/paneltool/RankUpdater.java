package org.renvivel.ohs.phrs.paneltool;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.renvivel.ohs.dbb.server.DbbSession;

/**
 * RankUpdater collects a list of runs for a particular panel and calculates
 * their new rank in the context of their grades.
 */
public class RankUpdater {
    /**
     * Not read by any shown code; only the shown console prints are unconditional.
     */
    public boolean debug = true;
    private DbbSession session_;
    private int period_;
    /**
     * Starts empty rather than null so the query text stays well formed before verify,
     * getCutoffLine or setRankUpdaterInternal has set it.
     */
    private String panel_ = "";
    private int opcSubpanel_;
    /**
     * An empty telescope makes startUpdateRank return without touching the database.
     */
    private String telescope_ = "";
    private boolean keyProgrammes_ = false;
    private boolean tooProgrammes_ = false;

    /**
     *  RankUpdater
     *  @param session_ database session
     */
    public RankUpdater(DbbSession session_) {
        this.session_ = session_;
    }

    /**
     *  Escapes single quotes so the value can be used inside an SQL string literal.
     */
    private static String quote(String value) {
        // Doubles each single quote so a value such as O'Neil becomes O''Neil and stays inside its
        // SQL literal; null is passed back as null.
        return (value == null) ? null : value.replace("'", "''");
    }

    /**
     *  getRunsData
     *  @exception SQLException exception to pass up
     *  @return <code>ResultSet</code> result results
     */
    protected ResultSet getRunsData() throws SQLException {
        // Rows come back ordered by grade, then rank, so each programme's runs are added to its
        // grade group in rank order. That order is what gives every programme its starting place
        // in the group.
        String sql = new StringBuffer(
                                "SELECT obs_runs.id, programme_id, grade, rank\n")
                         .append("FROM obs_runs, obs_programmes\n")
                         .append("WHERE obs_programmes.id = programme_id\n")
                         .append("AND period = ").append(period_).append("\n")
                         .append("AND panel = '").append(quote(panel_)).append("'\n")
                         .append("AND ignored = 0\n")
                         .append("AND opc_subpanel = ").append(opcSubpanel_)
                         .append("\n")
                         .append("AND tel_code like '").append(quote(telescope_))
                         .append("'\n")
                         .append("AND grade > 0\n")
                         .append("AND assigned_time > 0\n")
                         .append("ORDER BY grade, rank")
                         .toString();

        // Logged before execution so the failing statement is visible if execSql throws.
        System.out.println(sql + "\n" + ">>>>SQL QUERY in process");
        return session_.execSql(sql);
    }

    /**
     *  updates the ranks of a run
     *  @param id <code>long</code> run id
     *  @param newRank <code>int</code> new rank
     */
    public void updateRun(long id, int newRank) {
        System.out.println("+++++ Updating run: " + id + " rank: " + newRank);

        // Failures are printed and swallowed, so one failed row does not stop the renumbering of
        // the rest and the caller is never told.
        try {
            String sql = new StringBuffer("UPDATE obs_runs\n")
                                 .append("SET rank = ").append(newRank)
                                 .append("\n")
                                 .append("WHERE id = ").append(id).toString();

            session_.execUpdateSql(sql);
            // Each update releases the connection straight away, because assignRanks calls this
            // once for every run whose rank changes.
            session_.releaseCurrentConnection();
        } catch (SQLException e) {
            String message = e.getMessage();
            System.out.println("ERROR: updating run: " + id + " rank: " +
                               newRank + "\n" + message);
            e.printStackTrace();
        }
    }

    /**
     *  verifies proposals have been graded. Any that go into the
     *  rank updating table that have not been graded are returned
     */
    public String verify(String panel, int opcSubpanel, int period) {
        // Stays empty when every run is graded or the query fails, so an empty result cannot tell
        // those two cases apart.
        String summary = "";

        // These fields are overwritten as a side effect, so a later getRunsData reuses this panel,
        // subpanel and period.
        panel_ = panel;
        opcSubpanel_ = opcSubpanel;
        period_ = period;

        String sql = new StringBuffer(
                                     "SELECT proposalID+'('+run_desc+')', key_prog\n")
                             .append("FROM obs_programmes, obs_runs\n")
                             .append("WHERE panel = '").append(quote(panel)).append("'\n")
                             .append("AND opc_subpanel = ").append(opcSubpanel)
                             .append("\n")
                             .append("AND obs_programmes.id = obs_runs.programme_id\n")
                             .append("AND ignored = 0\n")
                             .append("AND grade <= 0\n")
                             .append("AND period = ").append(period_)
                             .append("\n")
                             .append("ORDER BY key_prog")
                             .toString();

        try {
            ResultSet rs = session_.execSql(sql);
            int i = 0;

            while (rs.next()) {
                // Built from the period argument, which has the same value as period_ here.
                String proposalID = new StringBuffer(String.valueOf(period) +
                                                     ".").append(rs.getString(1)).toString();

                // Key programmes are marked by a leading "1" in front of the period prefix.
                if (rs.getInt(2) > 0) {
                    proposalID = new StringBuffer("1").append(proposalID)
                                                      .toString();
                }

                // Breaks the line after every tenth entry and separates the others with three
                // spaces. After a break the counter starts again from zero, so every later line
                // also holds ten entries.
                if (++i > 9) {
                    i = 0;
                    summary = new StringBuffer(summary).append(proposalID)
                                                       .append("\n")
                                                       .toString();
                } else {
                    summary = new StringBuffer(summary).append(proposalID)
                                                       .append("   ")
                                                       .toString();
                }
            }

            rs.close();
            session_.releaseCurrentConnection();
        } catch (SQLException dbbe) {
            String message = dbbe.getMessage();
            System.out.println("ERROR: verify panel <" + panel + opcSubpanel +
                               ">\n" + message);
            dbbe.printStackTrace();
        }

        return summary;
    }

    /**
     *  getCutoffLine returns the cutoff for the panel and telescope, or -1 if none is found
     */
    public int getCutoffLine(String panel, int opcSubpanel, String telescope) {
        panel_ = panel;
        opcSubpanel_ = opcSubpanel;
        telescope_ = telescope;

        String sql = new StringBuffer(
                                "SELECT cutoff FROM opc_cutoff\n")
                         .append("WHERE category = '").append(quote(panel_))
                         .append("'\n")
                         .append("AND opc_subpanel = ").append(opcSubpanel_)
                         .append("\n")
                         .append("AND code = '").append(quote(telescope_)).append("'\n")
                         .toString();

        // Stays -1 when no row matches or the query fails.
        int cutOff = -1;

        try {
            ResultSet rs = session_.execSql(sql);

            // When several rows match, the last one read is the value returned.
            while (rs.next()) {
                cutOff = rs.getInt(1);
            }

            rs.close();
            session_.releaseCurrentConnection();
        } catch (SQLException dbbe) {
            String message = dbbe.getMessage();
            System.out.println("ERROR: getting cutoff line for <" +
                               telescope_ + ">, panel <" + panel_ +
                               opcSubpanel + ">\n" + message);
            dbbe.printStackTrace();
        }

        return cutOff;
    }

    /**
     *  startUpdateRank
     */
    public void startUpdateRank() {
        // Needs a telescope from getCutoffLine or setRankUpdaterInternal first, otherwise nothing
        // is done.
        if ((telescope_ == null) || telescope_.equals("")) {
            return;
        }

        RankUpdaterHashtable hash = new RankUpdaterHashtable(this);

        // now put the runs in the hashtable according to their grade
        try {
            ResultSet rs = getRunsData();

            // Put the data in a hashtable first
            while (rs.next()) {
                long ident = rs.getLong(1);
                long progID = rs.getLong(2);
                int grade = rs.getInt(3);
                int rank = rs.getInt(4);

                // For the mo the oldrank is the original rank
                hash.putRun(ident, progID, grade, rank, rank);
            }

            rs.close();
            session_.releaseCurrentConnection();
        } catch (SQLException dbbe) {
            String message = dbbe.getMessage();
            System.out.println("ERROR: \n" + message);
            dbbe.printStackTrace();
            return;
        }

        // Runs only when every row was read without a query error.
        hash.assignRanks();
    }

    /**
     *  setRankUpdaterInternal
     *  @param period the observing period
     *  @param panel the panel
     *  @param opcSubpanel the sub panel
     *  @param telescope the telescope code
     *  @param keyProg key programmes flag
     *  @param tooProg ToO programmes flag
     */
    public void setRankUpdaterInternal(int period, String panel,
                                       int opcSubpanel, String telescope,
                                       boolean keyProg, boolean tooProg) {
        period_ = period;
        panel_ = panel;
        opcSubpanel_ = opcSubpanel;
        telescope_ = telescope;
        keyProgrammes_ = keyProg;
        tooProgrammes_ = tooProg;
    }

    /**
     *  reassignRank
     *  @param run_db_id <code>long</code> id
     *  @param old_rank <code>int</code> old rank
     *  @param new_rank <code>int</code> new rank
     *  @param medianValue <code>float</code> median
     *  @param diffAllowed <code>float</code> the allowed threshold
     */
    protected void reassignRank(long run_db_id, int old_rank, int new_rank,
                                float medianValue, float diffAllowed) {
        // A new table is built on each call, so no state carries over from one reassignment to the
        // next.
        RankUpdaterHashtable hash = new RankUpdaterHashtable(this);

        System.out.println("run_db_id: " + run_db_id + " old_rank: " +
                           old_rank + " new_rank: " + new_rank);

        try {
            ResultSet rs = getRunsData();

            while (rs.next()) {
                long ident = rs.getLong(1);
                long progID = rs.getLong(2);
                int grade = rs.getInt(3);
                int rank = rs.getInt(4);

                if (ident == run_db_id) {
                    // Only the edited run gets a rank that differs from its old rank. reorderGroup
                    // uses that difference to move its whole programme up or down.
                    hash.putRun(ident, progID, grade, new_rank, old_rank);
                } else {
                    hash.putRun(ident, progID, grade, rank, rank);
                }
            }

            rs.close();
            session_.releaseCurrentConnection();
        } catch (SQLException dbbe) {
            String message = dbbe.getMessage();
            System.out.println("ERROR: reassignRank -  run " + run_db_id +
                               "\n" + message);
            dbbe.printStackTrace();
            return;
        }

        hash.assignRanks();
    }
}
