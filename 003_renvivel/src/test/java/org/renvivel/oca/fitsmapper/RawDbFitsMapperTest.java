/*
 * Writes one table, one column and one dictionary row for instrument FORS2, then reads them back
 * through the mapper and through a fresh DbKeywordDictionary.
 */
package org.renvivel.oca.fitsmapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.Test;
import org.renvivel.oca.data.DbConnManager;

/**
 * The raw keyword mapping read from obs_tables and obs_columns of the observations database, and
 * the types of the keyword dictionary.
 */
public class RawDbFitsMapperTest {

    @Test
    public void mapsKeywordsOfAnInstrumentToTableColumns() throws Exception {
        // The connection belongs to DbConnManager, so only the statement is closed here.
        Connection conn = DbConnManager.getInstance().getObsConnection();
        Statement st = conn.createStatement();
        st.executeUpdate("insert into obs_tables (name, instrume) values ('fors_raw', 'FORS2')");
        st.executeUpdate("insert into obs_columns (tname, name, type, length, keyword)"
            + " values ('fors_raw', 'det_dit', 'real', 4, 'DET.DIT')");
        st.executeUpdate("insert into did_parameters (parameter, type) values ('DET%DIT', 'double')");
        st.close();

        DbFitsMapper mapper = RawDbFitsMapper.getInstance();
        assertEquals("fors_raw.det_dit", mapper.getTableAndColumn("FORS2", "DET.DIT"));
        try {
            mapper.getColumn("FORS2", "DET.NDIT");
            fail("unknown keyword mapped");
        } catch (DbFitsMapperException e) {
            // expected
        }
        // DET.NDIT had no obs_columns row, so the lookup above must throw; addColumn registers it
        // for fors_raw without a database row.
        mapper.addColumn("DET.NDIT", "fors_raw", "det_ndit");
        assertEquals("det_ndit", mapper.getColumn("FORS2", "DET.NDIT"));

        // The dictionary row says double, yet real is expected, which is the type of the column in
        // obs_columns.
        assertEquals("real", new DbKeywordDictionary().getSQLType("DET.DIT"));
    }
}
