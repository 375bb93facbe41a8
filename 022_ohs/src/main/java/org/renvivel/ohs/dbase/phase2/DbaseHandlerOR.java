/*
 * Reads one observing run by its numeric id, joining the run, schedule report, programme and
 * proposal tables in a single SQL query, and fills an ObservingRun from the first matching row.
 * Unless the user id is an operations id, the query is narrowed to proposals of the current user.
 * After reading, the run must have an observing mode, from which its display name is built. Write,
 * update and delete only print a message.
 */
package org.renvivel.ohs.dbase.phase2;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

public class DbaseHandlerOR extends DbaseIOHandler
{

   public DbaseHandlerOR() {}


   public Class getManagedClass()
   {
      return ObservingRun.class;
   }

   /**
    * The id is appended straight into the SQL text. The query also requires proposed.pi_flag = 0,
    * so a run whose only proposal rows have another flag value is reported as not found.
    */
   public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
      throws ObjectIOException, ObjectNotFoundException, SQLException
   {


      //  Get Run details.
      //  ----------------
      Vector   v   = new Vector();
      ObservingRun or = new ObservingRun();

      StorageManager.UnpackedStorableObject uso = new StorageManager.UnpackedStorableObject(or);

      Config cfg = Config.getCfg();

      //  Set up query...
      String sql =
          new StringBuffer()
              .append("SELECT DISTINCT " )
              .append("obs_runs.id AS id,")
              .append("obs_runs.rank AS rank,")
              .append("obs_runs.assigned_time AS assigned_time,")
              .append("obs_runs.rank_class AS rank_class,")
              .append("obs_runs.programme_id AS programme_id,")
              .append("obs_runs.run_desc AS run_desc,")
              .append("sched_rep.inst AS inst_code,")
              .append("sched_rep.obs_mode AS obs_mode,")
              .append("sched_rep.tel AS tel_code,")
              .append("sched_rep.progid AS progid,")
              .append("obs_programmes.title AS title,")
              .append("obs_programmes.period AS period ")
              .append("FROM obs_runs, sched_rep, obs_programmes, eso_users, proposed ")
              .append("WHERE obs_runs.id = ").append(id)
                .append(" AND obs_runs.id = sched_rep.run_id")
              .append(" AND obs_runs.programme_id = obs_programmes.id ")
              .append(" AND obs_programmes.id = proposed.programme_id ")
              .append(" AND proposed.pi_flag = 0")
              .toString();

     //  If this option is NOT for operations, restrict to runs associated with the proposal
      //  of user_id.
      if (!cfg.isOperationsModeId(userId_)) 
      {
        // Narrows the query to the current user's proposals, so a run of another user's proposal
        // gives no row and therefore ObjectNotFoundException.
        sql = new StringBuffer()
            .append(sql)
             .append(" AND proposed.user_id = ")
              .append( getUserId() )
              .toString();
      }
     
     

      // Prints the complete query to standard output on every read.
      System.out.println ("sql = " + sql);
      // Runs the query on the caller's statement.
      ResultSet rs  = stmt.executeQuery( sql );


      // Only the first row is used, and any further rows are ignored.
      if (rs.next()) {

        //  Fill in the Observing Run from the database...
         or.setInstrumentList(
           InstrumentList.getInstance().getInstrumentNames() );

         // The table row id is turned into a unique id scoped to ObservingRun through the
         // configuration.
         or.setId(
           cfg.tableToUniqueId(rs.getInt("id"),
                        ObservingRun.class) );
         // Rank is read as a short, assigned time as an int number of hours.
         or.setRank(rs.getShort("rank"));
         or.setHours(rs.getInt("assigned_time"));
         or.setRankClass(rs.getString("rank_class"));
         or.setInstCode(rs.getString("inst_code"));
         or.setObsMode(rs.getString("obs_mode"));
         or.setTelescope(rs.getString("tel_code"));
         or.setTitle(rs.getString("title"));
         or.setPeriod(rs.getInt("period"));
         or.setProgrammeId(rs.getInt("programme_id"));
         or.setRunDescription(rs.getString("run_desc"));
         or.setProgId(rs.getString("progid"));

        } else {
           throw new ObjectNotFoundException
             ("Object not found in database");
        }

       //  Sanity check -- Ensure all required fields present...
       //  -----------------------------------------------------
       if ( or.getObsMode() == null ) {
         // A null mode is rejected here because the name built below upper-cases it. For example,
         // progid P1, mode s and instrument X give the name P1/SM/X.
         throw new ObjectIOException(
           new StringBuffer()
             .append("CONTACT ESO: bad Observing Run in database: no mode: ")
             .append( id )
             .toString());
       }

       //  Add Name field.
       //  ---------------
       or.setName(
         new StringBuffer()
             .append(or.getProgId())
             .append("/")
             .append(or.getObsMode().toUpperCase())
             .append("M")
             .append("/")
             .append(or.getInstCode())
             .toString());



        //  Don't forget to clean up.
        rs.close();

        // Returns a new wrapper around the filled run rather than the one created at the start.
        return new StorageManager.UnpackedStorableObject(or);


    }



    /**
     * Only prints a message, and nothing is written to the database.
     */
    public void write (Statement stmt,
                       long id,
                       StorageManager.UnpackedStorableObject dobj) throws SQLException {
      System.out.println("Writing data");
    }

    /**
     * Prints "Reading data" and changes nothing in the database.
     */
    public void update (Statement stmt,
                        long id,
                        StorageManager.UnpackedStorableObject dobj) throws SQLException {
      System.out.println("Reading data");
    }

    public void delete (Statement stmt,
                        long id) throws SQLException {
      // Prints a message only, and no row is deleted.
      System.out.println("Deleting data");
    }

}
