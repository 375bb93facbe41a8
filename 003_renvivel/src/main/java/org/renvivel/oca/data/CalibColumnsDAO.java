/*
 * Loads the whole calib_columns table as MetaColumn beans through one shared instance. loadAll
 * takes the calib connection from DbConnManager and runs a single select. It turns each row into a
 * bean, reading columns in the order tname, name, type, length, format, keyword.
 */
package org.renvivel.oca.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the rows of table <code>calib_columns</code> (tname, name, type, length, format, keyword): the column
 * of each table that holds a keyword.
 */
public class CalibColumnsDAO {

    /**
     * The instance is created eagerly with the class, and getInstance always returns this same
     * object.
     */
    private static CalibColumnsDAO _instance = new CalibColumnsDAO();

    public static CalibColumnsDAO getInstance() {
        return _instance;
    }

    public MetaColumn createCalibColumnsBean() {
        return new MetaColumn();
    }

    public MetaColumn[] loadAll() throws SQLException, JdbcConnectionException {
        // DbConnManager owns the connection, which is left open; only the statement is closed
        // here.
        PreparedStatement ps = DbConnManager.getInstance().getCalibConnection()
            .prepareStatement("select tname, name, type, length, format, keyword from calib_columns");
        try {
            ResultSet rs = ps.executeQuery();
            List list = new ArrayList();
            while (rs.next()) {
                MetaColumn bean = createCalibColumnsBean();
                bean.setTname(rs.getString(1));
                bean.setName(rs.getString(2));
                bean.setType(rs.getString(3));
                int length = rs.getInt(4);
                // getInt returns 0 for SQL NULL, so wasNull is checked to tell a stored 0 apart
                // from a missing length.
                bean.setLength(rs.wasNull() ? null : new Integer(length));
                bean.setFormat(rs.getString(5));
                bean.setKeyword(rs.getString(6));
                bean.isNew(false);
                bean.resetIsModified();
                list.add(bean);
            }
            rs.close();
            // An empty table gives an empty array, not null.
            return (MetaColumn[]) list.toArray(new MetaColumn[list.size()]);
        } finally {
            // Closing the statement in finally also closes its result set if the loop throws.
            ps.close();
        }
    }
}
