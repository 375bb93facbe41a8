package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.persistence.Config;

/**
 * Reads and writes template_signatures and parameters rows keyed by od_id and ts_index. ts_index 0
 * holds the acquisition template, and every other index holds a science template.
 */
public class TemplateSigDBIO
{
    private static Logger stdlog_ = Logger.getLogger(TemplateSigDBIO.class) ;


    private static String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());



    /**
    * Method is used to retrieved the acquisition template name from an OB.
    * @param obId ob unique id.
    * @param tsNo ts index to be used.
    * @return the Template Name for a given obi id.
    * @throws SQLException - if there is a problem reading the data from the database
    * @throws IllegalArgumentException - On nto finding a template name for the given obID
    */
    public static String getTemplateName(long obId, int tsNo) throws SQLException
    {
        // Opens its own pooled connection and releases it in finally, on success and on failure
        // alike.
        Connection con = null;
        Statement stmt = null;
        Config cfg = Config.getCfg();
        SQLException error=null;
        String templateName = null;
        try {
            con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
            cfg.getDbUserName(),
            cfg.getDbPassword());
            stmt = con.createStatement();
            templateName=getTemplateName(obId, tsNo, stmt);
        } catch (SQLException e) {
            // The exception is held until the connection is released, then rethrown as a new
            // SQLException that carries only the original message.
            error = e;
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException closeEx) {
                    stdlog_.debug(closeEx.getMessage());
                }
            }
            ConnectionPool.getPool().releaseConnection(con);
        }
        if (error != null)
            throw new SQLException(error.getMessage());
        // No matching row, or a null item_name, is reported as IllegalArgumentException rather
        // than SQLException.
        if(templateName == null ){
            System.out.println("Template Name is Null");
            throw new IllegalArgumentException("No Template Exists on the database for this OB");
        }

            return  templateName;
     }


    /**
    * Method is used to retrieved the acquisition template name from an OB.
    * @param obId ob unique id.
    * @param tsNo ts index to be used.
    * @param stmt Statement.
    * @return the Template Name for a given obi id.
    * @throws SQLException - if there is a problem reading the data from the database
    */
     private static String getTemplateName(long obId, int tsNo, final Statement stmt) throws SQLException
     {
         String templateName = null;

         final String   sql = new StringBuffer().append("SELECT ").append(obrepDbName).append("..template_signatures.item_name").
                                                              append(" FROM ").append(obrepDbName).append("..template_signatures ").
                                                              append("where ").append(obrepDbName).append("..template_signatures.od_id = ").
                                                              append(obId).append(" AND ").append(obrepDbName).append("..template_signatures.ts_index = ").
                                                              append(tsNo).toString();
         stdlog_.debug(sql);
         final ResultSet rs = stmt.executeQuery( sql);

         // If several rows match, the last one read wins. If none match, the result is null.
         while (rs.next()) {
              templateName= rs.getString("item_name");
         }

         return templateName;
    }





    /**
    * Method is used to read a parameter name, and its value, from the database.
    * @param stmt  The sql statement to be used.
    * @param boId  the ID of the OB of interest.
    * @return the <code>TemplateSignature</code> for the given Block.
    * @throws ObjectIOException if the parameter cannot be read.
    * @throws IOException if the parameter cannot be read.
    * @throws SQLException if the parameter cannot be read.
    */
    public static TemplateSignature[] read(final Statement stmt,
    final Instrument instrument,
    final long boId)
    throws ObjectIOException, IOException, SQLException
    {
        final Vector tsNames = new Vector();
        final Vector tsParams = new Vector();
        ResultSet rs = null;
        //
        // Set text size to the longest text
        //

        final String textLen = new StringBuffer().
        append("SELECT max(datalength(long_value)) FROM ").
        append(obrepDbName).append("..template_signatures").
        append(",").
        append(obrepDbName).append("..parameters").
        append(" WHERE").
        append(" ").append(obrepDbName).append("..template_signatures.od_id = ").
        append(boId).append(" and ").
        append(obrepDbName).append("..parameters.od_id = ").
        append(boId).append(" and ").
        append(obrepDbName).append("..template_signatures.ts_index").
        append(" = ").
        append(obrepDbName).append("..parameters.ts_index")
        .toString();

        // Finds the longest long_value among this OB's parameters, so that the next query returns
        // those texts in full.
        rs = stmt.executeQuery( textLen);

        int textLenMax = 0;

        while (rs.next()) {
            textLenMax = rs.getInt(1);
        }
        rs.close();

        // TEXTSIZE is a session setting, so it stays in force on this connection after the method
        // returns. If there are no rows, max is SQL NULL, getInt returns 0, and "set TEXTSIZE 0"
        // is sent.
        stmt.execute(new StringBuffer().
        append("set TEXTSIZE ").append(textLenMax)
        .toString())
        ;

        final String sqlText= new StringBuffer().
        append("SELECT ").
        append(obrepDbName).append("..template_signatures.ts_index AS tsSeq").
        append(", ").
        append(obrepDbName).append("..template_signatures.item_name AS tsName").
        append(", ").
        append(obrepDbName).append("..parameters.param_index AS paramSeq").
        append(", ").
        append(obrepDbName).append("..parameters.item_name AS paramName").
        append(", ").
        append(obrepDbName).append("..parameters.type AS paramType").
        append(", ").
        append(obrepDbName).append("..parameters.value AS paramValue").
        append(", ").
        append(obrepDbName).append("..parameters.long_value AS paramLongValue").
        append(" FROM").
        append(" ").
        append(obrepDbName).append("..template_signatures").
        append(" LEFT OUTER JOIN ").
        append(obrepDbName).append("..parameters").
        append(" ON ").
        append(obrepDbName).append("..template_signatures.ts_index").
        append(" = ").
        append(obrepDbName).append("..parameters.ts_index").
        append(" and ").
        append(obrepDbName).append("..parameters.od_id = ").
        append(boId).
        append(" WHERE ").
        append(obrepDbName).append("..template_signatures.od_id = ").
        append(boId)
        .toString();

        stdlog_.debug(sqlText);

        rs = stmt.executeQuery( sqlText);

        while (rs.next()) {
            final int tsNo = rs.getInt("tsSeq");
            rs.getInt("paramSeq"); // just to get the value

            // Grows both vectors so that index tsNo exists. Every new slot gets an empty
            // Hashtable, and the name slots stay null. For example, rows with ts_index 0 and 2
            // give size 3, with slot 1 left without a name.
            if (tsNo >= tsParams.size()) {
                final int oldSize = tsParams.size();
                tsParams.setSize(tsNo + 1);
                for (int j = oldSize; j <= tsNo; j++) {
                    tsParams.setElementAt(new Hashtable(), j);
                }
                tsNames.setSize(tsNo + 1); // just resize vector, don't
                // need to add an element
            }
            final Hashtable paramValues = (Hashtable) tsParams.elementAt(tsNo);

            final String name = rs.getString("paramName");
            // get value from correct field, depending on type
            String value = rs.getString("paramValue");

            tsNames.setElementAt(rs.getString("tsName"), tsNo);

            // The short value column is used first and long_value second, mirroring write, which
            // stores over-long values in long_value. If both are null, the parameter is left out
            // and keeps the signature's value.
            if (value == null) {
                value = rs.getString("paramLongValue");
            }
            if (value != null)
                paramValues.put(name, value);
        }

        rs.close();

        // The result index equals ts_index. A slot with no template row becomes a null entry, so
        // callers must handle null elements.
        final Vector tsVec = new Vector();
        final int size = tsParams.size();
        for (int j = 0; j < size; j++) {
            final Hashtable paramValues = (Hashtable) tsParams.elementAt(j);
            final String tsf = (String) tsNames.elementAt(j);

            if (tsf != null) {
                final TemplateSignature ts = TemplateSignatureFactory.getTemplate(instrument, tsf);

                if (ts != null) {
                    final Parameter[] params = ts.getParamList();
                    for (int k = 0; k < params.length; k++) {
                        final String value =
                        (String) paramValues.get(params[k].getParameterName());

                        // Fixed parameters always keep the signature's own value, even when the
                        // database holds one.
                        if (value != null && !params[k].isFixed()) {
                            params[k].setValue(value);
                            if (params[k] instanceof ParamFileParameter) {
                                final ParamFileParameter pfp =
                                (ParamFileParameter) params[k];
                                // Takes the text between the first two double quotes after
                                // "PAF.NAME". For example, 'PAF.NAME "x.paf"' gives x.paf. Without
                                // PAF.NAME, or without an opening quote, the name stays "unknown
                                // file".
                                if (pfp.getFilename() == null) {
                                    String filename = "unknown file";
                                    final int index = value.indexOf("PAF.NAME");
                                    if (index >= 0) {
                                        final String nameStr =
                                        value.substring(index);
                                        final int start = nameStr.indexOf('\"');
                                        if (start >= 0) {
                                            final int end =
                                            nameStr.indexOf('\"', start + 1);
                                            filename =
                                            nameStr.substring(start + 1, end);
                                        }
                                    }
                                    pfp.setFilename(filename);
                                }
                            }
                        }
                    }
                    tsVec.addElement(ts);
                }
                else {
                    final String missing =
                    ":Template Signature File not found or invalid.\n";
                    // One unknown template name aborts the whole read, and no partial array is
                    // returned.
                    throw new ObjectIOException(tsf + missing);
                }
            }
            else {
                tsVec.addElement(null);
            }
        }

        final TemplateSignature[] tsList = new TemplateSignature[tsVec.size()];
        tsVec.copyInto(tsList);

        return tsList;
    }

    /**
    * Method is used to write  a parameter name, and its value, to the database.
    * @param stmt  The sql statement to be used.
    * @param boId  the ID of the OB of interest.
    * @param tsList the list of template names and their corresponding parameter values
    * @throws SQLException  if parameter list cannot be written.
    */
    public static void write(final Statement stmt, final long boId,
    final TemplateSignature[] tsList,
    final boolean isAcqTempl)
    throws SQLException
    {
        final StringBuffer sb = new StringBuffer();
        // Acquisition templates start at ts_index 0 and science templates at 1. For example, a
        // science list of three gets indices 1, 2 and 3, matching the "ts_index != 0" selector in
        // delete.
        int ts_index = isAcqTempl ? 0 : 1;

            for (int tsNo = 0; tsNo < tsList.length; tsNo++) {
                final Parameter[] params = tsList[tsNo].getParamList();
                sb.setLength(0);
                sb.append(boId);
                sb.append(",");
                sb.append(ts_index);
                sb.append(",");
                sb.append(SqlUtils.sqlEscapedString(tsList[tsNo].getTemplateName()));
                final String sqlText=  new StringBuffer().
                append("INSERT INTO template_signatures (od_id, ts_index, item_name) VALUES (").
                append(sb).
                append(")").toString();
                stdlog_.debug(sqlText);
                stmt.executeUpdate(sqlText);

                for (int paramNo = 0; paramNo < params.length; paramNo++) {
                    sb.setLength(0);

                    final String name = params[paramNo].getParameterName();
                    final String type = String.valueOf(params[paramNo].getDBTypeCode());
                    String value = params[paramNo].getValue();

                    // A "p"-type parameter whose value is "NODEFAULT" is stored as an empty
                    // string.
                    if (type.equals("p") && ("NODEFAULT".equals(value))) {
                        value = "";
                    }

                    sb.append(boId);
                    sb.append(",");
                    sb.append(ts_index);
                    sb.append(",");
                    sb.append(paramNo);
                    sb.append(",");
                    sb.append("'");
                    sb.append(type);
                    sb.append("'");
                    sb.append(",");
                    // A subtype code taken from the parameter name: 1 for FILT, 2 for GRIS, 0
                    // otherwise.
                    sb.append(getSubType(name));
                    sb.append(",");
                    sb.append(SqlUtils.sqlEscapedString(name));

                    // A null value leaves the value column out of both the column list and the
                    // VALUES list, so the two stay aligned. A value longer than getMaxTextLength()
                    // goes to long_value instead of value.
                    String extraFields = "";
                    if (value != null) {
                        sb.append(",");
                        sb.append(SqlUtils.sqlEscapedString(value));
                        extraFields = ", value";
                        if (value.length() >
                        Config.getCfg().getMaxTextLength()) {
                            extraFields = ", long_value";
                        }
                    }

                    final String sqlText1= new StringBuffer().
                    append("INSERT INTO parameters (od_id, ts_index, param_index,  type, subtype, item_name").
                    append(extraFields).
                    append(")").
                    append(" VALUES (").
                    append(sb).
                    append(")").toString();
                    stmt.executeUpdate(sqlText1);
                }
                // increase ts_index to get unique ts_index
                ts_index++;
            }
    }

    /**
    * Method is used to update  a parameter's name, and its value on the database.
    * @param stmt  The sql statement to be used.
    * @param boId  the ID of the OB of interest.
    * @param tsList the list of template names and corresponding parameter values
    * @throws SQLException  if parameter list cannot be updated.
    */
    public static void update(final Statement stmt, final long boId,
    final TemplateSignature[] tsList,
    final boolean isAcqTempl)
    throws SQLException
    {
        // Delete and write use the same flag, so only the acquisition index or only the science
        // indices are replaced, and the other half stays as it is.
        delete(stmt, boId,  isAcqTempl);
        write(stmt, boId, tsList,isAcqTempl);
    }

    /**
    * Method is used to delete template signature from the database.
    * @param stmt  The sql statement to be used.
    * @param id  the OB ID for the block of interest.
    * @param acqTempl true to delete the acquisition template data. False to delete the science templates.
    * @throws SQLException  if parameter list cannot be deleted.
    */
    public static void delete(final Statement stmt, final long id,
    final boolean acqTempl)
    throws SQLException
    {
        // The same selector is applied to both tables, so a template row and its parameter rows
        // are always removed together.
        final String selector = (acqTempl) ? "ts_index = 0" : "ts_index != 0";

        // These table names are unqualified and resolve in the connection's current database,
        // unlike read, which prefixes obrepDbName.
        final String sqlText= new StringBuffer().
        append("DELETE FROM template_signatures").
        append(" WHERE ").
        append("od_id").
        append(" = ").
        append(id).
        append(" AND ").
        append(selector)
        .toString();
        stdlog_.debug(sqlText);
        stmt.executeUpdate(sqlText);

        final   String sqlText1 = new StringBuffer().
        append("DELETE FROM parameters").
        append(" WHERE ").
        append("od_id").
        append(" = ").
        append(id).
        append(" AND ").
        append(selector).toString();

        stdlog_.debug(sqlText1);
        stmt.executeUpdate(sqlText1);
    }



    /**
    * Method is used to return the subtype.
    * @param paramName  The name for the given parameter.
    * @return the int value
    */
    private static int getSubType(final String paramName)
    {

        // FILT is checked first, so a name containing both FILT and GRIS gets 1.
        if ( paramName.indexOf("FILT") >= 0)
            return 1;
        else if ( paramName.indexOf("GRIS") >= 0)
            return 2;
        else
            return 0;
    }

    /** Sets the name of the obrep database the statements of this class name. */
    public static void setObrepDbName(String dbName) {
        obrepDbName = dbName;
    }
}
