package org.renvivel.ohs.dbase.phase2;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * Static helpers for the exec_sequences table, which holds the ordered OB list of a schedule. The
 * caller owns the Statement and any transaction.
 */
public class ExecutionSequenceDBIO
{
    private static Category stdlog_ = Category.getInstance( ExecutionSequenceDBIO.class );
    
    /**
     * Reads the observation blocks of the EXEC_SEQUENCES table for the given
     * schedule id, in sequence order.
     */
    public static Vector read( Statement stmt, long obId )
        throws ObjectIOException, java.io.IOException, SQLException,
                ObjectNotFoundException
    {
        Vector result         = new Vector();
        ObservationBlock curr = null;
        ResultSet rs          = null;

        StringBuffer sb      = null;
        String query         = null;

        long uid = -1;
        int sequence = -1;

        sb = new StringBuffer( "SELECT * FROM exec_sequences WHERE sch_id = " );
        sb.append( obId );
        sb.append( " order by sequence" );
        query = sb.toString();

        stdlog_.debug( query );
        rs = stmt.executeQuery( query );

        while( rs.next() ) 
        {
           // ob_id is read with getInt, so table ids beyond the int range would be cut off before
           // conversion to a unique id.
           uid = Config.getCfg(  ).tableToUniqueId( rs.getInt( "ob_id" ), ObservationBlock.class );
           sequence = rs.getInt( "sequence" );
           // Each OB is loaded one by one through the ObjectManager from Media.DBASE. An OB that
           // is missing throws ObjectNotFoundException and nothing is returned.
           curr     = ( ObservationBlock )ObjectManager
                   .getObjectManager(  ).getBusObj( Media.DBASE, uid, ObservationBlock.class );
            result.addElement( curr );
        }

        // The ResultSet is not closed if loading an OB throws.
        rs.close();
        return result;
    }

    /**
     * Inserts new entries into the EXEC_SEQUENCES table using the JDBC connection specified.
     */
    public static void write( Statement stmt, long obId, Vector blocks )
        throws SQLException
    {
        ObservationBlock current_block;
        StringBuffer sb = new StringBuffer(  );
        String ins;
        Config cfg = Config.getCfg(  );

        for( int i = 0;  i < blocks.size(  );  i++ ) 
        {
            sb.setLength( 0 );
            current_block = (ObservationBlock) blocks.elementAt( i );

            sb.append( obId );
            sb.append( "," );
            sb.append( cfg.uniqueToTableId( current_block.getId(  ) ) );
            sb.append( "," );
            // The sequence is the position in the Vector starting at 0, so reading back in
            // sequence order gives the same list order.
            sb.append( i );

            ins = "INSERT INTO exec_sequences (sch_id, ob_id, sequence) VALUES (" + sb + ")";

            stdlog_.debug( ins );
            stmt.executeUpdate( ins );
        }
    }

    /**
     * Updates the table with a new list of Exec Seq Value Objects
     * 
     * This calls both delete and write
     * 
     * @param stmt    the statement to execute the SQL with
     * @param obId    the schedule id
     * @param blocks  the observation blocks, in sequence order
     * @throws SQLException
     */

    public static void update( Statement stmt, long obId, Vector blocks ) 
    throws SQLException
    {
        // Delete then write gives replace semantics. They are atomic only if the caller's
        // connection is in one transaction; otherwise a failed write leaves the schedule partly
        // rewritten or empty.
        delete( stmt, obId );
        write( stmt, obId, blocks );
    }
    /**
     * Deletes from the EXEC_SEQUENCES table where the schedule id equals that specified
     */
    public static void delete( Statement stmt, long obId )
        throws SQLException
   {
      StringBuffer sb          = null;
      String       del = null;

      sb = new StringBuffer( "DELETE FROM exec_sequences " );
      sb.append("WHERE sch_id = ");
      sb.append( obId );
          
      del = sb.toString();
      stdlog_.debug( del );
      stmt.executeUpdate( del );
   }

}
