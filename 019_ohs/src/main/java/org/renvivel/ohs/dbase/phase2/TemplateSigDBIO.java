package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.ConnectionPool;

/**
 * The TemplateSigDBIO class is for reading/writing only the signature of 
 * a Template.
 */

public class TemplateSigDBIO {

    private static org.apache.log4j.Category stdlog_ = org.apache.log4j.Category.getInstance(TemplateSigDBIO.class);
    private static String obrepDbName = null;

    static {
        // The database name is resolved once, when the class loads; every qualified table name in
        // the read queries uses it, so a later change in configuration is not seen.
        obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());
    }

    /**
     * Opens and releases its own pooled connection. A missing row is reported as
     * IllegalArgumentException rather than a null return.
     */
    public static String getTemplateName(long odId, int tsIndex) throws SQLException {
        java.sql.Connection conn = null;
        java.sql.Statement stmt = null;
        Config cfg = Config.getCfg();
        SQLException ex = null;
        String templateName = null;

        try {
            conn = ConnectionPool.getPool().acquireConnection(cfg.getUrl(org.renvivel.ohs.dfs.ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
            stmt = conn.createStatement();

            templateName = getTemplateName(odId, tsIndex, stmt);

        } catch (SQLException sqle) {
            // The exception is held so the connection is released in the finally block before it
            // is rethrown.
            ex = sqle;
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException closeEx) {
                    stdlog_.debug(closeEx.getMessage());
                }
            }
            (ConnectionPool.getPool()).releaseConnection(conn);
        }
        if (ex != null) {
            // Only the message is carried over; the SQL state, vendor code and cause of the
            // original exception are dropped.
            SQLException sqle = new SQLException(ex.getMessage());
            throw sqle;
        }
        if (templateName == null) {
            System.out.println("Template Name is Null");
            IllegalArgumentException iae = new IllegalArgumentException("No Template Exists on the database for this OB");
            throw iae;
        }
        return templateName;
    }

    /**
     * Returns null when no row matches. If several rows match, the last one read wins.
     */
    private static final String getTemplateName(long odId, int tsIndex, java.sql.Statement stmt) throws SQLException {
        java.sql.ResultSet rs = null;
        String templateName = null;
        String tsQuery =
                new StringBuffer("SELECT ").append(obrepDbName).append("..template_signatures.item_name FROM ").append(obrepDbName).append("..template_signatures where ").append(obrepDbName).append("..template_signatures.od_id = ").append(odId).append(" AND ").append(obrepDbName).append("..template_signatures.ts_index = ").append(tsIndex).toString();

        stdlog_.debug(tsQuery);

        rs = stmt.executeQuery(tsQuery);

        while (rs.next()) {
            templateName = rs.getString("item_name");
        }

        return templateName;
    }

    /**
     * Read template signature information from the database.  This means read all the rows in the 
     * template signature and properly instantiate a TemplateSignature object.
     *
     * @param stmt query scope to execute database I/O
     * @param instrument facility where the object requests information
     * for further instantiation
     * @param odId observation block to read template signature from
     */
    public static TemplateSignature[] read(java.sql.Statement stmt, Instrument instrument, long odId)
            throws org.renvivel.ohs.core.utilities.ObjectIOException, IOException,
            java.sql.SQLException {
        // Both vectors are indexed by ts_index, so a signature keeps its database position in the
        // result. For example, rows with ts_index 0 and 2 give three slots, and slot 1 stays
        // empty.
        Vector tsNames = new Vector();
        Vector tsHashTemplates = new Vector();
        java.sql.ResultSet rs = null;

        /* *
		 * Get the longest data length for long_value column
         */
        String sizeQry =
                new StringBuffer("SELECT max(datalength(long_value)) FROM ").append(obrepDbName).append("..template_signatures,").append(obrepDbName).append("..parameters WHERE ").append(obrepDbName).append("..template_signatures.od_id = ").append(odId).append(" and ").append(obrepDbName).append("..parameters.od_id = ").append(odId).append(" and ").append(obrepDbName).append("..template_signatures.ts_index = ").append(obrepDbName).append("..parameters.ts_index").toString();

        rs = stmt.executeQuery(sizeQry);

        // If there are no rows, or every long_value is null, this stays 0.
        int txtsz = 0;
        while (rs.next()) {
            txtsz = rs.getInt(1);
        }
        rs.close();
        // This setting applies to the session of this statement, so the query below must run on
        // the same statement.
        stmt.execute(new StringBuffer("set TEXTSIZE ").append(txtsz).toString());
        /* *
		 * Get the template and parameter information from the database
         */
        String tsQuery =
                new StringBuffer("SELECT ").append(obrepDbName).append("..template_signatures.ts_index AS tsSeq, ").append(obrepDbName).append("..template_signatures.item_name AS tsName, ").append(obrepDbName).append("..parameters.param_index AS paramSeq, ").append(obrepDbName).append("..parameters.item_name AS paramName, ").append(obrepDbName).append("..parameters.type AS paramType, ").append(obrepDbName).append("..parameters.value AS paramValue, ").append(obrepDbName).append("..parameters.long_value AS paramLongValue FROM ").append(obrepDbName).append("..template_signatures LEFT OUTER JOIN ").append(obrepDbName).append("..parameters ON ").append(obrepDbName).append("..template_signatures.ts_index = ").append(obrepDbName).append("..parameters.ts_index and ").append(obrepDbName).append("..parameters.od_id = ").append(odId).append(" WHERE ").append(obrepDbName).append("..template_signatures.od_id = ").append(odId).toString();

        stdlog_.debug(tsQuery);

        rs = stmt.executeQuery(tsQuery);

        while (rs.next()) {
            int tsSeq = rs.getInt("tsSeq");
            int paramSeq = rs.getInt("paramSeq");

            // The arrays grow up to the highest ts_index seen. Every new slot gets an empty table,
            // so elementAt below never returns null.
            if (tsSeq >= tsHashTemplates.size()) {
                int old_s = tsHashTemplates.size();
                tsHashTemplates.setSize(tsSeq + 1);
                for (int i = old_s; i <= tsSeq; i++) {
                    tsHashTemplates.setElementAt(new Hashtable(), i);
                }
                tsNames.setSize(tsSeq + 1);
            }

            Hashtable ht = (Hashtable) tsHashTemplates.elementAt(tsSeq);
            String paramName = rs.getString("paramName");
            String paramValue = rs.getString("paramValue");
            // The name is written again for each parameter row of the same template; all of these
            // rows carry the same name.
            tsNames.setElementAt(rs.getString("tsName"), tsSeq);

            // Values longer than the configured maximum are stored in long_value with value left
            // null, as write does.
            if (paramValue == null) {
                paramValue = rs.getString("paramLongValue");
            }
            if (paramValue != null) {
                // Parameters that have no value in either column are left out, so the factory's
                // default stays in place for them.
                ht.put(paramName, paramValue);
            }

        } /* end while more recs */
        rs.close();
        int ix;
        int n;
        Vector tsObjects = new Vector();
        n = tsHashTemplates.size();

        for (ix = 0; ix < n; ix++) {
            Hashtable ht = (Hashtable) tsHashTemplates.elementAt(ix);
            String tsname = (String) tsNames.elementAt(ix);
            // A null name means no row had this ts_index. The null is kept in the result so
            // positions still match ts_index.
            if (tsname != null) {
                TemplateSignature ts = TemplateSignatureFactory.getTemplate(instrument, tsname);
                if (ts != null) {
                    Parameter[] ps = ts.getParamList();
                    for (int ip = 0; ip < ps.length; ip++) {
                        String value = (String) ht.get(ps[ip].getParameterName());
                        // Fixed parameters keep the value from the factory, even when the database
                        // holds a different one.
                        if (value != null) {

                            if (!ps[ip].isFixed()) {
                                ps[ip].setValue(value);
								// If this is a cfg file parameter, set the filename from the value field
                                // of a parameter definition (in the DB)
                                if (ps[ip] instanceof ParamFileParameter) {

                                    ParamFileParameter fp = (ParamFileParameter) ps[ip];
                                    // A filename that is already set is never replaced by one
                                    // taken from the value.
                                    if (fp.getFilename() == null) {
                                        String cfg_filename = "unknown file";

									    // Look for the CFG FILE NAME specifier i.e. PAF.NAME
                                        // Set the filename to the name enclosed in double quotes
                                        // immediately following the PAF.NAME specifier
                                        int cfg_index = value.indexOf("PAF.NAME");
                                        if (cfg_index >= 0) {
                                            String shortened = value.substring(cfg_index);
                                            int first_quote = shortened.indexOf('"');
                                            if (first_quote >= 0) {
                                                int last_quote = shortened.indexOf('"', first_quote + 1);
                                                // If no second quote follows, last_quote is -1 and
                                                // substring throws StringIndexOutOfBoundsException.
                                                cfg_filename = shortened.substring(first_quote + 1, last_quote);
                                            }
                                        }
                                        // Stays "unknown file" when PAF.NAME or an opening quote
                                        // is missing.
                                        fp.setFilename(cfg_filename);
                                    }
                                }
                            }

						}
                    }

                    tsObjects.addElement(ts);
                } else {
                    // A name that is stored but cannot be resolved for this instrument fails the
                    // whole read.
                    throw new org.renvivel.ohs.core.utilities.ObjectIOException(tsname + ":Template Signature File not found or invalid.\n");
                }
            } else {
                tsObjects.addElement(null);
            }

        }

        TemplateSignature[] ts = new TemplateSignature[tsObjects.size()];
        tsObjects.copyInto(ts);

        return ts;

    }

    /**
     * Write the signatures of all the template included in the OB.  This is for persistance only.
     *
     * @param stmt query scope to execute database I/O
     * @param odId observation block to write the template signatures for.
     * @param templateSigs template signatures to write
     * @param is_primary
     * <code>true</code> template is primary acquisition template
     * <code>false</code> template is not primary acquisition template
     */
    public static void write(java.sql.Statement stmt, long odId, org.renvivel.ohs.instruments.TemplateSignature[] templateSigs,
            boolean is_primary)
            throws java.sql.SQLException {

        StringBuffer sqlBuf = new StringBuffer();
		// The template_signatures table uses a 0 for the primary template and non-zero
        // for all other template signatures.  Numbering starts at 0 for the primary
        // acquisition template, otherwise at 1.
        int tix = 1 - (is_primary ? 1 : 0);
        for (int ix = 0; ix < templateSigs.length; ix++) {
            // A null element in templateSigs, such as the empty slots returned by read, throws
            // NullPointerException here.
            Parameter[] ps = templateSigs[ix].getParamList();
            sqlBuf.setLength(0);
            sqlBuf.append(odId);
            sqlBuf.append(",");
            sqlBuf.append(tix);
            sqlBuf.append(",");
            sqlBuf.append(org.renvivel.ohs.utilities.SqlUtils.sqlEscapedString(templateSigs[ix].getTemplateName()));
            // Unlike the read queries, the table names here are not qualified, so they resolve
            // against the connection's current database.
            String tsQry = new StringBuffer("INSERT INTO template_signatures (od_id, ts_index, item_name) VALUES (").append(sqlBuf).append(')').toString();
            stdlog_.debug(tsQry);
            stmt.executeUpdate(tsQry);

            for (int ip = 0; ip < ps.length; ip++) {
                sqlBuf.setLength(0);
                String pname = ps[ip].getParameterName();
                String ptype = String.valueOf(ps[ip].getDBTypeCode());
                String value = ps[ip].getValue();
				// If no default exists for a particular parameter, insert a blank value.
                if (ptype.equals("p")) // only process those on Observation Templates
                {
                    // The value column is NOT NULL, so the NODEFAULT marker is stored as an empty
                    // string. This only happens for type code "p".
                    if ("NODEFAULT".equals(value)) // Not null on DB so put append blank
                    {
                        value = "";
                    }
                }
                sqlBuf.append(odId);
                sqlBuf.append(",");
                sqlBuf.append(tix);
                sqlBuf.append(",");
                // param_index is the position in getParamList. Read matches by name, so the order
                // does not affect how values are read back.
                sqlBuf.append(ip);
                sqlBuf.append(",");
                sqlBuf.append("'");
                sqlBuf.append(ptype);
                sqlBuf.append("'");
                sqlBuf.append(",");
                // for filter and grism placeholders
                sqlBuf.append(getSubType(pname));
                sqlBuf.append(",");
                sqlBuf.append(org.renvivel.ohs.utilities.SqlUtils.sqlEscapedString(pname));
                // A null value leaves out the value column entirely. Read then skips the parameter
                // and keeps its default.
                String colname = "";
                if (value != null) {
                    sqlBuf.append(",");
                    sqlBuf.append(org.renvivel.ohs.utilities.SqlUtils.sqlEscapedString(value));
                    colname = ", value";
                    // The text goes in exactly one of the two columns, chosen by length against
                    // getMaxTextLength. Read tries value first and then long_value.
                    if (value.length() > org.renvivel.ohs.persistence.Config.getCfg().getMaxTextLength()) {
                        colname = ", long_value";
                    }
                }
                String qry = new StringBuffer("INSERT INTO parameters (od_id, ts_index, param_index,  type, subtype, item_name").append(colname).append(") VALUES (").append(sqlBuf).append(')').toString();
                stmt.executeUpdate(qry);

            }
            tix++;
        }

    }

    /**
     * Update the template signatures residing on the database.
     *
     * This method acts as a delete operation followed by a write operation.
     *
     * @param stmt query scope to execute database I/O
     * @param odId observation block to update the template signatures for.
     * @param ts array of TemplateSignature objects to update database.
     * @param is_primary whether the primary acquisition template is concerned
     */
    public static void update(java.sql.Statement stmt, long odId, org.renvivel.ohs.instruments.TemplateSignature[] ts, boolean is_primary)
            throws java.sql.SQLException {
        // Delete and write use the same is_primary split, so updating one group never touches the
        // rows of the other group.
        delete(stmt, odId, is_primary);
        write(stmt, odId, ts, is_primary);

    }

    /**
     * Delete the signatures of all the templates included in the OB.  This is for persistance only.
     *
     * @param stmt query scope to execute database I/O
     * @param odId observationBlock identifier to delete the template signatures of.
     * @param is_primary
     * <code>true</code> delete primary acquisition template only
     * <code>false</code> delete all templates but primary acquisition
     */
    public static void delete(java.sql.Statement stmt, long odId, boolean is_primary)
            throws java.sql.SQLException {
        // Index 0 is reserved for the primary acquisition template, as assigned in write.
        String condition = (is_primary ? "ts_index = 0" : "ts_index != 0");
        String qry = new StringBuffer("DELETE FROM template_signatures WHERE od_id = ").append(odId).append(" AND ").append(condition).toString();
        stdlog_.debug(qry);
        stmt.executeUpdate(qry);

        qry = new StringBuffer("DELETE FROM parameters WHERE od_id = ").append(odId).append(" AND ").append(condition).toString();
        stdlog_.debug(qry);
        stmt.executeUpdate(qry);

    }

    /**
     * The match is on a substring and is case sensitive. FILT is checked before GRIS, so a name
     * containing both gets 1.
     */
    private static final int getSubType(String paramName) {

        if (paramName.indexOf("FILT") >= 0) {
            return 1;
        } else if (paramName.indexOf("GRIS") >= 0) {
            return 2;
        } else {
            return 0;
        }
    }

}
