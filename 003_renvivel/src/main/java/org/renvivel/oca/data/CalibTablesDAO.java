/*
 * Loads the whole calib_tables table as MetaTable beans, one per row, through one shared instance.
 * loadAll runs a single select on the calib connection from DbConnManager and copies each row's
 * name and instrume into a bean.
 */
package org.renvivel.oca.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the rows of table <code>calib_tables</code> (name, instrume): the tables that hold the keywords of
 * each instrument.
 */
public class CalibTablesDAO {

    /**
     * The instance is created eagerly, and getInstance always returns it.
     */
    private static CalibTablesDAO _instance = new CalibTablesDAO();

    public static CalibTablesDAO getInstance() {
        return _instance;
    }

    public MetaTable createCalibTablesBean() {
        return new MetaTable();
    }

    public MetaTable[] loadAll() throws SQLException, JdbcConnectionException {
        PreparedStatement ps = DbConnManager.getInstance().getCalibConnection()
            .prepareStatement("select name, instrume from calib_tables");
        try {
            ResultSet rs = ps.executeQuery();
            List list = new ArrayList();
            while (rs.next()) {
                MetaTable bean = createCalibTablesBean();
                bean.setName(rs.getString(1));
                bean.setInstrume(rs.getString(2));
                bean.isNew(false);
                bean.resetIsModified();
                list.add(bean);
            }
            rs.close();
            // An empty table gives an empty array, not null.
            return (MetaTable[]) list.toArray(new MetaTable[list.size()]);
        } finally {
            // Closing the statement in finally also releases its result set if reading a row
            // fails.
            ps.close();
        }
    }
}
