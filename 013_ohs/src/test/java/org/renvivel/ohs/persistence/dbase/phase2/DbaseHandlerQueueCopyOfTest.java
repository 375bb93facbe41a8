package org.renvivel.ohs.persistence.dbase.phase2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * A queue read through DbaseHandlerQueueCopyOf from the obrep2 schedules on the database stand-in:
 * a queue that is not stored is refused.
 */
public class DbaseHandlerQueueCopyOfTest {

    @Test
    public void aQueueThatIsNotStoredIsNotFound() throws Exception {
        ObjectFactory.setFactory(new ObjectFactory());
        Connection con = DriverManager.getConnection("jdbc:sybase:Tds:localhost:4100/obrep2", "ot", "secret");
        try {
            con.createStatement().executeUpdate("DELETE FROM schedules WHERE sch_id = 7299");
            new DbaseHandlerQueueCopyOf().read(con.createStatement(), 7299);
            fail("a queue that is not stored was read");
        } catch (ObjectNotFoundException e) {
            assertEquals("Object not found in database", e.getMessage());
        } finally {
            con.close();
        }
    }
}
