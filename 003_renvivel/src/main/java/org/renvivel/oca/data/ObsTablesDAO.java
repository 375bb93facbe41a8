/*
 * Loads every row of obs_tables into MetaTable beans, one per row, over the shared observations
 * connection. The result is an empty array, not null, when the table has no rows.
 */
package org.renvivel.oca.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the rows of table <code>obs_tables</code> (name, instrume): the tables that hold the keywords of
 * each instrument.
 */
public class ObsTablesDAO {

    private static ObsTablesDAO _instance = new ObsTablesDAO();

    public static ObsTablesDAO getInstance() {
        return _instance;
    }

    /**
     * loadAll calls this once for each row, so no bean is reused.
     */
    public MetaTable createObsTablesBean() {
        return new MetaTable();
    }

    public MetaTable[] loadAll() throws SQLException, JdbcConnectionException {
        PreparedStatement ps = DbConnManager.getInstance().getObsConnection()
            .prepareStatement("select name, instrume from obs_tables");
        try {
            ResultSet rs = ps.executeQuery();
            List list = new ArrayList();
            while (rs.next()) {
                MetaTable bean = createObsTablesBean();
                bean.setName(rs.getString(1));
                bean.setInstrume(rs.getString(2));
                bean.isNew(false);
                bean.resetIsModified();
                list.add(bean);
            }
            rs.close();
            return (MetaTable[]) list.toArray(new MetaTable[list.size()]);
        } finally {
            // Runs even when the query fails, and leaves the shared connection open.
            ps.close();
        }
    }
}
