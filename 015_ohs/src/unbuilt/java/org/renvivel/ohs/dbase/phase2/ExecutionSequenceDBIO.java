package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Class to handle the reading/writing of execution sequence objects to the database.
 */
public class ExecutionSequenceDBIO
{


    /**
     * Reads the execution Sequence with the given id.
     * Reads the OB ids of the execution sequence from the database
     * and fetches the OBs in sequence order.
     *
     *   statement is the SQL statement to perform a query.
     *   id is the id of the execution sequence object which is merely
     *      a pointer (index) to a schedule.
     */
    public static Vector read(Statement statement, long id)
                    throws ObjectIOException, IOException, SQLException, ObjectNotFoundException
    {
        // Returns OBs in ascending "sequence" order. An empty Vector means the schedule has no
        // entries.
        Vector sequence = new Vector();
        Long obId = null;
        Config cfg = Config.getCfg();

        String sql = "SELECT * FROM exec_sequences " +
                     "WHERE sch_id = " + id + " " +
                     "order by sequence";

        System.out.println(sql);

        ResultSet result = statement.executeQuery(sql);


        while (result.next())
        {
            // The table ob_id is mapped to a unique OB id before the object is looked up.
            obId = new Long(cfg.tableToUniqueId(result.getInt("ob_id"),
                                                ObservationBlock.class));
            int sequenceIndex = result.getInt("sequence");

            // Each OB is fetched separately through the object manager from Media.DBASE. A missing
            // OB raises ObjectNotFoundException and aborts the read.
            ObservationBlock ob = (ObservationBlock)ObjectManager.getObjectManager().getBusObj(Media.DBASE, obId.longValue(), ObservationBlock.class);

            sequence.addElement(ob);


        }

        result.close();
        return sequence;
    }


    /**
     * Inserts one row per OB, and each row's sequence value is its position in the Vector,
     * counting from 0. The Vector must contain only ObservationBlocks.
     */
    public static void write ( Statement statement, long schId, Vector objects) throws SQLException
    {
        StringBuffer line = new StringBuffer();
        Config cfg = Config.getCfg();

        //  iterate through the Vector of objects writing them
        //  out as lines

        for (int i=0; i<objects.size(); i++)
        {
            // Reuses the buffer for each row. E.g. schId 5, table id 42, i=0 gives "5,42,0".
            line.setLength(0);
            ObservationBlock ob = (ObservationBlock)objects.elementAt(i);
            line.append(schId);
            line.append(",");
            // Stores the table id rather than the unique id, which is the inverse of the mapping
            // done in read.
            line.append(cfg.uniqueToTableId(ob.getId())); // ob_id
            line.append(",");
            line.append(i);

            String sql = "INSERT INTO exec_sequences " +
                         "(sch_id, ob_id, sequence) VALUES (" +
                         line + ")";

            System.out.println(sql);
            statement.executeUpdate(sql);
        }
    }

    public static void update ( Statement statement, long schId, Vector objects) throws SQLException
    {
    	// Replaces the sequence by deleting all of its rows and writing them again. The two steps
    	// share one statement but are not made atomic here.
    	delete(statement, schId);
    	write(statement, schId, objects);
    	
    }
    
    public static void delete ( Statement statement, long schId) throws SQLException
    {
        String sql = "DELETE FROM exec_sequences WHERE sch_id = " + schId;
    	
    	System.out.println(sql);
    	statement.executeUpdate(sql);
    }
}
