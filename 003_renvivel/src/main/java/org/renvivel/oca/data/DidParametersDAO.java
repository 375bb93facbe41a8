/*
 * Turns rows of the keyword dictionary table into DidParameter beans over the observations
 * connection from DbConnManager. The caller's where clause is appended to a fixed column list, and
 * each row fills one bean by column position. The beans come back flagged as not new, with their
 * modified state reset.
 */
package org.renvivel.oca.data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the rows of table <code>did_parameters</code>, the keyword dictionary.
 */
public class DidParametersDAO {

    /**
     * The order of these columns fixes the indexes 1 to 13 read below, so adding or moving one
     * means changing the getters to match.
     */
    private static final String ALL_FIELDS = "code, parameter, class, context, type, format, unit,"
        + " comment, description, range, default_value, mandatory, protected";

    private static DidParametersDAO _instance = new DidParametersDAO();

    public static DidParametersDAO getInstance() {
        return _instance;
    }

    /**
     * @param where the where clause, starting with <code>where</code>
     */
    public DidParameter[] loadByWhere(String where) throws SQLException, JdbcConnectionException {
        // The shared connection is not closed here; only the statement is, in the finally block.
        PreparedStatement ps = DbConnManager.getInstance().getObsConnection()
            .prepareStatement("select " + ALL_FIELDS + " from did_parameters " + where);
        try {
            ResultSet rs = ps.executeQuery();
            List list = new ArrayList();
            while (rs.next()) {
                DidParameter bean = new DidParameter();
                long code = rs.getLong(1);
                // getLong gives 0 for SQL NULL, so wasNull is what tells a stored 0 from a missing
                // code. The same holds for mandatory and protected below.
                bean.setCode(rs.wasNull() ? null : new Long(code));
                bean.setParameter(rs.getString(2));
                bean.setZclass(rs.getString(3));
                bean.setContext(rs.getString(4));
                bean.setType(rs.getString(5));
                bean.setFormat(rs.getString(6));
                bean.setUnit(rs.getString(7));
                bean.setComment(rs.getString(8));
                bean.setDescription(rs.getString(9));
                bean.setRange(rs.getString(10));
                bean.setDefaultValue(rs.getString(11));
                int mandatory = rs.getInt(12);
                bean.setMandatory(rs.wasNull() ? null : new Integer(mandatory));
                int zprotected = rs.getInt(13);
                bean.setZprotected(rs.wasNull() ? null : new Integer(zprotected));
                bean.isNew(false);
                bean.resetIsModified();
                list.add(bean);
            }
            rs.close();
            return (DidParameter[]) list.toArray(new DidParameter[list.size()]);
        } finally {
            ps.close();
        }
    }
}
