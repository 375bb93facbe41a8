/*
 * Builds and runs the SQL for ObsProgramme through a single shared instance. The select text lists
 * ten columns in a fixed order, and getObjectsFromResultSet reads them back by that position into
 * stub ObsProgramme objects. The update text writes the scalar fields for one id. The runs,
 * applicants and referees of a programme come from the ObsRun, EsoUser and OpcReferee handlers.
 * updateReferees turns the programme's run and referee lists into one batch of delete and insert
 * statements on the rated table.
 */
package org.renvivel.ohs.phrs;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class ObsProgrammeSql extends PhrsBusinessObjectSql 
{
    /**
     * The constructor is private, so getObsProgrammeSql is the only way to reach an instance.
     */
    private static ObsProgrammeSql singleton_ = new ObsProgrammeSql();
    protected static final String dbTable = "opc63.dbo.obs_programmes";
    protected static final String dbTableProposed = "opc63.dbo.proposed";
    protected static final String dbTableRated = "opc63.dbo.rated";
    /**
     * Rows with ignored set or gto equal to 2 are filtered out here, before any clause a finder
     * appends with AND.
     */
    protected static final String get_sql =
        "SELECT id, period, panel, subpanel, opc_subpanel, proposalID, title, ignored, key_prog, obs_runs_num "
            + "FROM "
            + dbTable
            + " " 
            + "WHERE ignored = 0 AND gto != 2 \n";
            
    private ObsProgrammeSql() 
    {
    }

    protected String defineSelectStatement() 
    {
        return get_sql;
    }

    protected String defineUpdateStatement(PhrsBusinessObject pbo) 
    {
        ObsProgramme obsProgramme = (ObsProgramme) pbo;

        // subpanel is written quoted while opc_subpanel is not. Booleans are written as 1 or 0,
        // the two strings go through quoteSqlString, and runsNumber and completeProposalID are not
        // written.
        String update_sql =
            "UPDATE "
               + dbTable
               + " SET "
               + "period = "
               + obsProgramme.getPeriod()
               + ", "
               + "panel = '"
               + obsProgramme.getPanel()
               + "', "
               + "subpanel = '"
               + obsProgramme.getSubpanel()
               + "', "
               + "opc_subpanel = "
               + obsProgramme.getOpcSubpanel()
               + ", "
               + "proposalID = '"
               + PhrsBusinessObjectSql.quoteSqlString(obsProgramme.getProposalID())
               + "', "
               + "title = '"
               + PhrsBusinessObjectSql.quoteSqlString(obsProgramme.getTitle())
               + "', "
               + "ignored = "
               + (obsProgramme.getIgnored() == true ? 1 : 0)
               + ", "
               + "key_prog = "
               + (obsProgramme.getLarge() == true ? 1 : 0)
               + " "
               + "WHERE id = "
               + obsProgramme.getId()
               + "\n\n";

        return update_sql;
    }

    protected PhrsBusinessObject[] getObjectsFromResultSet(ResultSet rs) 
    {
        ObsProgramme pbo[] = null;
        try 
        {
            // Collect the objects here as they are unpacked from the result set.
            Vector v = new Vector();
            int objectCount = 0;

            // objectCount always equals the vector's size and is used to size the result array.
            while(rs.next()) 
            {
                // Count the objects in the result set; used to size the
                // returned array.
                objectCount++;
                // Construct the object using the stub constructor with id as
                // parameter, then fill it from the current row.
                ObsProgramme pbo0 = new ObsProgramme(rs.getInt(1));
                // Column numbers follow the order of the select list: 1 id, 2 period, 3 panel, 4
                // subpanel, 5 opc_subpanel, 6 proposalID, 7 title, 8 ignored, 9 key_prog, 10
                // obs_runs_num.
                int period = rs.getInt(2);
                String proposalId = rs.getString(6);
                String panel = rs.getString(3);
                boolean large = rs.getBoolean(9);
                
                pbo0.setPeriod(period);
                // Only the first character of panel is kept, so a null or empty panel value makes
                // this row throw.
                pbo0.setPanel(panel.charAt(0));
                pbo0.setProposalID(proposalId);
                pbo0.setSubpanel(rs.getInt(4));
                pbo0.setOpcSubpanel(rs.getInt(5));
                pbo0.setTitle(rs.getString(7));
                pbo0.setIgnored(rs.getBoolean(8));
                pbo0.setLarge(large);
                pbo0.setRunsNumber(rs.getInt(10));
               
                // With period 70 and proposal "0123", a large programme gets "170.0123" and any
                // other gets " 70.0123".
                if ( large == true )
                    pbo0.setCompleteProposalID("1"+period+"."+proposalId);
                else
                    pbo0.setCompleteProposalID(" "+period+"."+proposalId);
               
                v.addElement(pbo0);
            }

            // Now instantiate the return array of the right size and
            // copy over the elements from the Vector v.
            pbo = 
                new ObsProgramme[objectCount];
            v.copyInto(pbo);

        } 
        catch(SQLException e) 
        {
            e.printStackTrace();
        }
        // The array is built only after the loop finishes, so an SQLException at any row returns
        // null instead of a partial list.
        return pbo;
    }

    public ObsRun[] getObsRuns(ObsProgramme obsProgramme) 
    {
        String where = "AND programme_id = " + obsProgramme.getId() + " ";
        // The lookup goes through the ObsRun handler with a programme_id clause.
        return (ObsRun[]) ObsRunSql.getObsRunSql().getByClause(where);
    }

    public EsoUser[] getApplicants(ObsProgramme obsProgramme) 
    {
        return EsoUserSql.getEsoUserSql().getApplicants(obsProgramme);
    }
    
    public OpcReferee[] getReferees(ObsProgramme obsProgramme) 
    {
        return OpcRefereeSql.getOpcRefereeSql().getReferees(obsProgramme);
    }

    public void updateReferees(ObsProgramme obsProgramme) 
    {
    // first delete the referee assignment for this Obsprogramme
        ObsRun[] runs = obsProgramme.getObsRuns();
        OpcReferee[] referees = obsProgramme.getReferees();
        String sql_delete = "";
        String sql_insert_rated = "";
        int runsNumber = 0;
        int refereesNumber = 0;

        // With no runs nothing is executed. With a zero-length run array the batch stays an empty
        // string but is still passed to executeUpdate.
        if (runs == null) 
        {
            return;
        }
        runsNumber = runs.length;

        if (referees != null) 
        {
            refereesNumber = referees.length;
        }

        // For 2 runs and 3 referees the batch holds 2 deletes and 6 inserts, with each run's
        // delete placed ahead of its inserts.
        for(int i = 0; i < runsNumber; i++) 
        {
            long id = runs[i].getId();
            sql_delete = "DELETE " + dbTableRated + " WHERE run_id  = " + id + "\n\n";
            sql_insert_rated = sql_insert_rated + sql_delete;
            for(int j = 0; j < refereesNumber; j++) 
            {
                // Only the referee at index 0, the one setPrimaryReferee puts first, gets pr_flag
                // 1.
                long id2 = referees[j].getId();
                // pr_flag is set true if the referee is the primary one
                sql_insert_rated =
                    sql_insert_rated
                        + "INSERT INTO "
                        + dbTableRated
                        + " (user_id, run_id, pr_flag) "
                        + "VALUES ("
                        + id2
                        + ", "
                        + id
                        + ", "
                        + ( j == 0 ? 1 : 0)
                        + ")\n\n";
            }
        }
        
        // All statements go to a single executeUpdate call as one text.
        executeUpdate(sql_insert_rated);
    }

    public static ObsProgrammeSql getObsProgrammeSql() 
    {
        return singleton_;
    }
}
