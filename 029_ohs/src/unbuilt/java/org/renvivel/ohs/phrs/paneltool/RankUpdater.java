package org.renvivel.ohs.phrs.paneltool;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.server.DbbSession;

/**
 * Reads and rewrites the rank of runs in one panel, subpanel, telescope and period through a
 * single DbbSession. The filter fields are set by setRankUpdaterInternal, verify or getCutoffLine
 * and are shared by later queries.
 */
public class RankUpdater {


    public RankUpdater(DbbSession session) {
        session_ = session;
    }


    /**
     * Get runs from obs_runs table for specific period, panel, telescope,
     * and subpanel.
     *
     * Only graded runs with assigned time that are not ignored are returned.
     *
     * @return ResultSet object containing runs from obs_programmes and
     *         obs_runs tables
     */
    protected ResultSet getRunsData() throws SQLException {
        // The telescope is matched with LIKE, so SQL wildcards in telescope_ match several codes.
        // Only the string fields go through escapeSql; the numeric fields are inserted as they
        // are.
        String sql =
            "SELECT obs_runs.id, programme_id, grade, rank\n" +
            "FROM obs_runs, obs_programmes\n" +
            "WHERE obs_programmes.id = programme_id\n" +
            "AND period = " + period_ + "\n" +
            "AND panel = '" + escapeSql(panel_) + "'\n" + 
            "AND ignored = 0\n" +
            "AND opc_subpanel = " + opcSubpanel_ + "\n" +
            "AND tel_code like '" + escapeSql(telescope_) + "'\n" +
            "AND grade > 0\n" +
            "AND assigned_time > 0\n";
        // Ordering by grade and then rank means runs are handed to the hashtable in current rank
        // order inside each grade, which the grouping relies on.
        String order =
            "ORDER BY grade, rank";


        // TOO takes precedence over key programmes when both flags are set. The default case
        // excludes TOO runs and key programmes.
        if(tooProgrammes_)
            sql += 
                " AND gto = " + TOO_FLAG + "\n" +
                " AND key_prog = 0 \n" +
                order;
        else if(keyProgrammes_)
            sql += 
                " AND key_prog = " + LARGE_FLAG + "\n" +                
                order;
        else
            sql +=
                " AND gto != " + TOO_FLAG + "\n" +
                " AND key_prog = 0 \n" +
                order;            

        stdlog_.debug(sql+"\n>>>>SQL QUERY in process");
        return session_.execSql(sql);
    }


    /** This method updates the ranking order of the run. */
    public void updateRun(long id, int rank) {
        stdlog_.debug("+++++ Updating run: " + id + " rank: " + rank);

        try {
            // Table id represents the run from obs_runs table
            String sql = 
                "UPDATE obs_runs\n" +
                "SET rank = " + rank + "\n" +
                "WHERE id = " + id;
            
            session_.execUpdateSql(sql);
            // The connection is released only when the update succeeds.
            session_.releaseCurrentConnection();
        } catch(SQLException ex) {
            stdlog_.warn("ERROR: updating run: " + id + " rank: " + rank +"\n", ex);
        }
    }



    /**
     * Check a given panel and return which programmes are invalid.
     * @return String
     */
    public String verify(String panel, int opcSubpanel, int period) {
        // verify and getCutoffLine overwrite the shared filter fields, so a later getRunsData uses
        // these values.
        String errorList = "";
        panel_ = panel;
        opcSubpanel_ = opcSubpanel;    
        period_ = period;           

        String sql = 
            "SELECT proposalID+'('+run_desc+')', key_prog\n" +
            "FROM obs_programmes, obs_runs\n" +
            "WHERE panel = '" + escapeSql(panel) + "'\n" +
            "AND opc_subpanel = " + opcSubpanel + "\n" +
            "AND obs_programmes.id = obs_runs.programme_id\n" +
            "AND ignored = 0\n" +
            "AND grade <= 0\n" +
            "AND period = " + period_ + "\n" +
            "ORDER BY key_prog";

        try {
            ResultSet rs = session_.execSql(sql);
            int counter = 0;
            
            String entry = "";
            while(rs.next()) {
                entry = period + "." + rs.getString(1);
                if(rs.getInt(2) > 0)
                    entry = "1" + entry;
                        
                counter++;
                // Entries are joined with spaces, and a newline is added after every tenth entry;
                // counter restarts at 0 after each line break.
                if(counter > 9) {
                    counter = 0;
                    errorList += entry + "\n";
                } else
                    errorList += entry + "   ";
            }
            rs.close();   
            session_.releaseCurrentConnection();
        } catch(SQLException ex) {
            stdlog_.warn("ERROR: verify panel <" + panel + opcSubpanel +">\n", ex);
        }

        return errorList;
    }



    public int getCutoffLine(String panel, int subpanel, String telescope) {
        panel_ = panel;
        opcSubpanel_ = subpanel;
        telescope_ = telescope;

        String sql = 
            "SELECT cutoff " +
            "FROM opc_cutoff\n" +
            "WHERE category = '" + escapeSql(panel_) + "'\n" +
            "AND opc_subpanel = " + opcSubpanel_ + "\n" +
            "AND code = '" + escapeSql(telescope_) + "'\n";
        
        // Stays -1 when no cutoff row exists or the query fails. When several rows match, the last
        // one returned wins.
        int cutoff = -1;
        try {
            ResultSet rs = session_.execSql(sql);
            while(rs.next()) {
                cutoff = rs.getInt(1);
            }
            rs.close();
            session_.releaseCurrentConnection();
        } catch(SQLException ex) {
            stdlog_.debug("ERROR: getting cutoff line for <" + telescope +
                           ">, panel <" + panel + subpanel +">\n", ex);
        }
        return cutoff;
    }


    
    /**
     * This method initialises runs as a result from SQL query to the database.
     */
    public void startUpdateRank() {

        // If telescope is not informed by the user do not continue
        if(telescope_==null || telescope_.equals(""))
            return;

        // This data structure keeps track of programme ID.
        // It saves run IDs that belong to the same programme
        RankUpdaterHashtable programmeHashtable_ = new RankUpdaterHashtable(this);


        try {
            ResultSet rs = getRunsData();

            // Get run attributes to build the run objects
            long run_id;
            long prog_id;
            int grade;
            int rank;
        
            while(rs.next()) {
                run_id  = rs.getLong(1);  // run_id
                prog_id = rs.getLong(2);  // prog_id
                grade   = rs.getInt(3);   // grade
                rank    = rs.getInt(4);   // rank

                programmeHashtable_.putRun(run_id,
                                           prog_id,
                                           grade,
                                           rank,
                                           rank);
            }
            // On SQLException the result set and connection are not released, and no rank is
            // reassigned from the rows collected so far.
            rs.close();   
            session_.releaseCurrentConnection();
        } catch(SQLException ex) {
            String sqlMsg = ex.getMessage();

            stdlog_.debug("ERROR: \n" + sqlMsg);
            stdlog_.warn("", ex);
            return;
        }

        // Reassign rank
        programmeHashtable_.assignRanks();
    }



    // Give access to class attributes
    public void setRankUpdaterInternal(int period,
                                       String panel,
                                       int subpanel,
                                       String telescope,
                                       boolean keyProgrammes,
                                       boolean tooProgrammes) {
        period_ = period;
        panel_ = panel;
        opcSubpanel_ = subpanel;
        telescope_ = telescope;
        keyProgrammes_ = keyProgrammes;
        tooProgrammes_ = tooProgrammes;
    }



    /**
     * Reassign the rank order of all the elements.
     * The input parameters inform the reference run as well as its
     * assigned rank order used for moves.
     */
    protected void reassignRank(long run_id,
                                int run_old_rank,
                                int run_new_rank,
                                float window_p1,
                                float window_p2) {

        // This data structure keeps track of programme ID.
        // It saves run IDs that belong to the same programme
        RankUpdaterHashtable programmeHashtable_ = new RankUpdaterHashtable(this);

        long id;
        long prog_id;
        int grade;
        int rank;

        stdlog_.debug("run_db_id: " + run_id + " old_rank: " + run_old_rank + " new_rank: " + run_new_rank);
 
        try {
            // Every run is loaded; only the moved run is given the requested rank, with its old
            // rank kept, so the group reordering can tell which way it moved.
            ResultSet rs = getRunsData();

            // Initialise attributes of each run
            int counter = 0;
        
            while(rs.next()) {
                id  = rs.getLong(1);  // obs_runs id
                prog_id = rs.getLong(2);  // prog_id
                grade   = rs.getInt(3);   // grade
                rank    = rs.getInt(4);   // rank

                if(id == run_id)  // Run to be reassigned
                    programmeHashtable_.putRun(id, prog_id, grade, run_new_rank, run_old_rank);
                else   
                    programmeHashtable_.putRun(id, prog_id, grade, rank, rank);
            }
            rs.close();   
            session_.releaseCurrentConnection();
        } catch(SQLException ex) {
            stdlog_.warn("ERROR: reassignRank -  run " + run_id + "\n", ex);
            return;
        }

        // Reassign rank
        programmeHashtable_.assignRanks();
    }


    // Doubles single quotes so the value can be used inside an SQL string literal
    private static String escapeSql(String value) {
        // Doubling single quotes keeps a value such as O'Neil inside one SQL string literal. A
        // null value stays null.
        return value == null ? null : value.replace("'", "''");
    }


    private DbbSession session_;


    private int period_ = 0;
    private String panel_ = "";
    private int opcSubpanel_ = 0;
    private String telescope_ = "";
    private boolean keyProgrammes_ = false;
    private boolean tooProgrammes_ = false;

    private final static int TOO_FLAG = 3;
    private final static int LARGE_FLAG = 1;

    private static Category stdlog_ = Category.getInstance(RankUpdater.rankUpdaterClass == null ? (RankUpdater.rankUpdaterClass = classForName("org.renvivel.ohs.phrs.paneltool.RankUpdater")) : RankUpdater.rankUpdaterClass);

    // ---------------------------------------------------------------------
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    // ---------------------------------------------------------------------

    private static Class rankUpdaterClass;
}
