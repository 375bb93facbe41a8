/*
 * Holds a table name, a JDBC connection, a FITS mapper and a working list of columns, and runs
 * table-level SQL with them. Subclasses fill the column list through addTableColumn, which also
 * records each keyword-to-column mapping with the mapper, and read it back through getColumns when
 * they build CREATE TABLE. update, getRow and getAllRows convert keywords with keywordToColumn, so
 * writes and reads resolve to the same columns.
 */
package org.renvivel.oca.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.renvivel.oca.fitsmapper.DbFitsMapper;
import org.renvivel.oca.fitsmapper.RawDbFitsMapper;

public class TableDAO {

    /**
     * Set only by the single-argument constructor; the other constructor leaves it null.
     */
    private DbConnManager connManager;

    private Connection conn;

    /**
     * Maps a normalized column name to its SQL type text; as a Hashtable it rejects null keys and
     * values and enumerates in no set order.
     */
    private Hashtable columns;

    private String tableName;

    private static Logger logger = Logger.getLogger(TableDAO.class);

    private DbFitsMapper dbFitsMapper;

    /**
     * Takes the connection from DbConnManager.getObsConnection() and the mapper from
     * RawDbFitsMapper.getInstance().
     */
    public TableDAO(String tableName) throws SQLException, JdbcConnectionException {
        this.tableName = tableName;
        connManager = DbConnManager.getInstance();
        conn = connManager.getObsConnection();
        columns = new Hashtable();
        dbFitsMapper = RawDbFitsMapper.getInstance();
    }

    public TableDAO(String tableName, DbFitsMapper mapper, Connection connexion)
            throws SQLException, JdbcConnectionException {
        this.tableName = tableName;
        this.conn = connexion;
        columns = new Hashtable();
        dbFitsMapper = mapper;
    }

    /**
     * The mapper gets the original keyword and the Hashtable gets the normalized name. Adding the
     * same normalized name twice replaces its type.
     */
    public void addTableColumn(String keyword, String type) {
        String colName = keywordToColumn(keyword);
        columns.put(colName, type);
        dbFitsMapper.addColumn(keyword, tableName, colName);
    }

    /**
     * Convert a fits keyword to a valid column name. Keywords like
     * ESO-TEL.AIRM.START or FILTRK.CUS.START must be converted into valid
     * column name. the '.' or '-' are replaced by '_'
     * 
     * @param keyword
     * @return
     */
    public static String keywordToColumn(String keyword) {
        // Only '.' and '-' are replaced. For example, DET.WIN1-X becomes DET_WIN1_X, and a keyword
        // with neither character is returned unchanged.
        String tmp = keyword.replace('.', '_');
        String colName = tmp.replace('-', '_');
        return colName;
    }

    public void clearTableColumns() {
        columns.clear();
    }

    /**
     * Set the given keyword values on the rows selected by the from and
     * where clauses.
     * 
     * @throws SQLException
     * @throws JdbcConnectionException
     */
    public void update(Hashtable metaKeywords, String fromClause, String whereClause)
            throws SQLException, JdbcConnectionException {

        PreparedStatement ps = null;

        StringBuffer _sql = null;

        _sql = new StringBuffer();
        _sql.append(" update " + getTableName() + " set  ");

        Enumeration keys = metaKeywords.keys();
        // values bound to the statement parameters, in column order
        List values = new ArrayList();

        // Placeholders and values are appended in the same loop, so the i-th ? is bound to the
        // i-th value. Example: {A.B=1, C=2} gives " update T set  A_B=?,C=? from X where Y", with
        // the values bound in the Hashtable's enumeration order.
        while (keys.hasMoreElements()) {
            String keyword = (String) keys.nextElement();            
            String value = (String) metaKeywords.get(keyword);

            String colName = keywordToColumn(keyword);
            _sql.append(colName + "=?");
            values.add(value);
            if (keys.hasMoreElements()) {
                _sql.append(",");
            }
        }

        // fromClause and whereClause are appended as SQL text and are not bound as parameters.
        _sql.append(" from " + fromClause);
        _sql.append(" where " + whereClause);

        ps = conn.prepareStatement(_sql.toString());
        for (int i = 0; i < values.size(); i++) {
            ps.setString(i + 1, (String) values.get(i));
        }

        ps.executeUpdate();

        logger.debug(_sql.toString());

    }

    public void dropTable() throws SQLException,
            JdbcConnectionException {

        PreparedStatement ps = null;

        StringBuffer _sql = new StringBuffer();
        _sql.append("drop table " + getTableName());

        ps = conn.prepareStatement(_sql.toString());

        ps.executeUpdate();

    }

    /**
     * Convenience method to get tableName.
     * 
     * @return
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Retrieve the values of the given keywords for one dp_id; missing
     * values are returned as empty strings.
     * 
     * @throws SQLException
     */
    public Map getRow(String dpId, String[] metaKeywords) throws SQLException {

        Map res = new Hashtable();
        String sql = "select * from " + getTableName() + " where dp_id=?";

        PreparedStatement stmt = conn.prepareStatement(sql);
        try {
            stmt.setString(1, dpId);

            ResultSet rs = stmt.executeQuery();

            // only for one resulting row
            if (rs.next()) {
                for (int i = 0; i < metaKeywords.length; i++) {
                    String metaKeyword = metaKeywords[i];
                    String value = rs.getString(TableDAO.keywordToColumn(metaKeyword));
                    if (value != null) {
                        res.put(metaKeyword, value);
                    } else {
                        // A SQL NULL is returned as an empty string, and the map keys stay the
                        // original keywords, not the column names.
                        res.put(metaKeyword, "");
                    }
                }
            }
            rs.close();
        } finally {
            stmt.close();
        }

        return res;
    }

    /**
     * Retrieve all rows of the table; each row holds the dp_id followed by
     * the values of the given keywords.
     * 
     * @throws SQLException
     */
    public String[][] getAllRows(String[] metaKeywords) throws SQLException {

        LinkedList rows = new LinkedList();
        String sql = "select * from " + getTableName();

        PreparedStatement stmt = conn.prepareStatement(sql);

        ResultSet rs = stmt.executeQuery();
        String[] values = new String[metaKeywords.length + 1];
        while (rs.next()) {
            // Each row gets a new array: index 0 holds dp_id and index i+1 holds the value for
            // metaKeywords[i], with NULL turned into an empty string.
            values = new String[metaKeywords.length + 1];
            values[0] = rs.getString("dp_id");
            for (int i = 0; i < metaKeywords.length; i++) {
                String metaKeyword = metaKeywords[i];
                String value = rs.getString(TableDAO.keywordToColumn(metaKeyword));
                if (value != null) {
                    values[i + 1] = value;
                } else {
                    values[i + 1] = "";
                }
            }
            rows.add(values);
        }

        // The row arrays from the list replace the preallocated inner arrays, so every row has
        // metaKeywords.length + 1 entries.
        String[][] res = new String[rows.size()][metaKeywords.length + 1];
        int i = 0;
        Iterator iter = rows.iterator();
        while (iter.hasNext()) {
            String[] row = (String[]) iter.next();
            res[i] = row;
            i++;
        }

        return res;
    }

    public Connection getConnection() {
        return conn;
    }

    public Hashtable getColumns() {
        return columns;
    }

    public DbFitsMapper getDbFitsMapper() {
        return dbFitsMapper;
    }

}
