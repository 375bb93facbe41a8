package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.SqlUtils;

/**
 * This is the database Input/Output class for instances of TemplateSignature
 */
public class TemplateSigDBIO {

    /**
     * One logger is shared by all static methods; every SQL statement built here is logged at
     * debug level before it runs.
     */
    private static Category stdlog_ = Category.getInstance(TemplateSigDBIO.class);

    private static String obrepDbName = null;

    static {
        // The repository database name is read once, when the class loads, and prefixes every
        // qualified table name in the read queries.
        obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());
    }

    /**
     * Gets a template name for an ob
     */
    public static String getTemplateName(long obID, int tsIndex) throws SQLException {

        String instrumentName = null;
        Connection connect = null;
        Statement stmt = null;
        Config cfg = Config.getCfg();

        SQLException ex = null;

        String templateName = null;

        try {
            // The connection is released in the finally block whether or not the lookup throws.
            connect = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
                cfg.getDbUserName(), cfg.getDbPassword());
            stmt = connect.createStatement();
            templateName = getTemplateName(obID, tsIndex, stmt);

        } catch (SQLException e) {
            ex = e;
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException closeEx) {
                    stdlog_.debug(closeEx.getMessage());
                }
            }
            ConnectionPool.getPool().releaseConnection(connect);
        }

        if (ex != null) {
            // Only the message of the caught exception is carried into the rethrown one.
            throw new SQLException(ex.getMessage());
        }

        // A missing template is reported as an unchecked IllegalArgumentException, not as an
        // SQLException.
        if (templateName == null) {
            throw(new IllegalArgumentException("No Template Exists on the database for this OB"));
        }

        return (templateName);

    }

    private static String getTemplateName(long obID, int tsIndex,
        Statement stmt) throws SQLException {

        String templateName = null;

        String query = "SELECT " + obrepDbName + "..template_signatures.item_name" +
            " FROM " + obrepDbName + "..template_signatures " +
            "where " + obrepDbName + "..template_signatures.od_id = " +
            obID + " AND " + obrepDbName + "..template_signatures.ts_index = " +
            tsIndex;

        stdlog_.debug(query);
        ResultSet rs = stmt.executeQuery(query);

        // If several rows match, the last one returned wins.
        while (rs.next()) {
            templateName = rs.getString("item_name");
        }

        return (templateName);
    }

    /**
     * reads the specified template signatures and assigns parameters/fixedParameters
     * to each of them
     */
    public static TemplateSignature[] read(Statement stmt,
        Instrument instrument, long objectId)
        throws ObjectIOException, IOException, SQLException {

        TemplateSignature[] templateSig;

        Vector vector     = new Vector();
	Vector tmplNames  = new Vector();
	
        ResultSet rs;

        int max_length = 0;
        // MAX over no rows, or over only NULL long values, yields SQL NULL, which getInt reads as
        // 0.
        rs = stmt.executeQuery("SELECT max(datalength(long_value))"
                + " FROM " +
				obrepDbName + "..template_signatures"   + "," +
            obrepDbName + "..parameters"            + " WHERE" + " "
	   + obrepDbName + "..template_signatures.od_id = "
           + objectId + " and " +
         obrepDbName + "..parameters.od_id = "
         + objectId + " and " +
		 obrepDbName + "..template_signatures.ts_index"
         + " = " +
		 obrepDbName + "..parameters.ts_index");

        while (rs.next()) {
            max_length = rs.getInt(1);
        }

        rs.close();

        // TEXTSIZE limits how much text a SELECT returns, so it is raised to the longest
        // long_value of this object before those values are fetched.
        stmt.execute("set TEXTSIZE "+max_length);

        // A left outer join, so a signature with no parameter rows still gives one row and comes
        // back with its defaults.
        String query="SELECT " + obrepDbName + "..template_signatures.ts_index AS tsSeq, "
										+ obrepDbName + "..template_signatures.item_name AS tsName, "
                    + obrepDbName + "..parameters.param_index AS paramSeq, "
										+ obrepDbName + "..parameters.item_name AS paramName, "
										+ obrepDbName + "..parameters.type AS paramType, "
										+ obrepDbName + "..parameters.value AS paramValue, "
										+ obrepDbName + "..parameters.long_value AS paramLongValue"
	           + " FROM" + " "
	           + obrepDbName + "..template_signatures"  + " LEFT OUTER JOIN "
			       + obrepDbName + "..parameters"
             + " ON " +
		         obrepDbName + "..template_signatures.ts_index"
             + " = " +
		         obrepDbName + "..parameters.ts_index" + " and " +
             obrepDbName + "..parameters.od_id = "
             + objectId
             + " WHERE "
             + obrepDbName + "..template_signatures.od_id = "
             + objectId;


          stdlog_.debug(query);
          rs = stmt.executeQuery(query);

        while (rs.next()) {
            int  tsIndex    = rs.getInt("tsSeq");
            int  paramIndex = rs.getInt("paramSeq");

            // The list grows to tsIndex + 1 and every new slot gets an empty table, e.g. a first
            // row with tsIndex 2 gives three tables and names [null, null, name]. Gaps in
            // tmplNames stay null.
            if (tsIndex >= vector.size()) {
                int shift = vector.size();
                vector.setSize(tsIndex + 1);

                for (int i = shift; i <= tsIndex; i++) {
                    vector.setElementAt(new Hashtable(), i);
                }
                tmplNames.setSize(tsIndex+1);
            }

            Hashtable tmpHash = (Hashtable) vector.elementAt(tsIndex);

            String name    = rs.getString("paramName");
						String value   = rs.getString("paramValue");
						String tmplName= rs.getString("tsName");

						tmplNames.setElementAt(tmplName, tsIndex);

						// The short value column takes priority; long_value is read only when
						// value is NULL, and a parameter with both NULL is left out.
						if (value == null) {
						   value   = rs.getString("paramLongValue");
						}

                                                 if(value!=null)
                                                    tmpHash.put(name, value);
        }

        rs.close();

        Vector signature_vec = new Vector();

        Hashtable tmpHash;

	// Result positions match ts_index, so indexes that have no signature name (for example index 0
	// after a write starting at 1) become null entries.
	for(int i = 0, psz = vector.size(); i < psz; i++ ) {
           tmpHash = (Hashtable) vector.elementAt(i);
	   String tmplName = (String) tmplNames.elementAt(i);
	   if(tmplName != null ) {
	      //nominal signatures
	      TemplateSignature tmpl = TemplateSignatureFactory.
		getTemplate(instrument, tmplName);
	      if( tmpl != null ) {
		 Parameter[] params = tmpl.getParamList();
		 for(int j = 0, sz = params.length; j < sz; j++) {
		    String value = (String) tmpHash.get(params[j].getParameterName());

			// Fixed parameters keep the value the factory gives them, as do parameters with no
			// stored value.
			if(value!=null && !params[j].isFixed()) {
	    		      params[j].setValue(value);

			if( params[j] instanceof ParamFileParameter ) {
			   ParamFileParameter paramFile = (ParamFileParameter) params[j];
			   // The file name is the text between the first pair of double quotes after
			   // "PAF.NAME", e.g. PAF.NAME "x.paf" gives x.paf. With no marker or no opening quote
			   // it is "unknown file". An opening quote with no closing one makes substring throw.
			   if( paramFile.getFilename() == null ) {
			      String filename = "unknown file";
			      int ind = value.indexOf("PAF.NAME");
			      if( ind >=0 ) {
				 String paf = value.substring(ind);
				 ind = paf.indexOf('\"');
				 if( ind >= 0 ) {
				    filename = paf.substring(ind+1, paf.indexOf('\"',ind+1));
				 }
			      }
			      paramFile.setFilename(filename);
			   }
			}
                        }
		 }

		 signature_vec.addElement(tmpl);
	      } else {
		 // One unknown template name aborts the whole read.
		 throw (new ObjectIOException(tmplName +
					      ":Template Signature File not found or invalid.\n"));
	      }
	   } else signature_vec.addElement(null);
	}

        // Now construct the TemplateSignature array.
        templateSig = new TemplateSignature[signature_vec.size()];
        signature_vec.copyInto(templateSig);

        return templateSig;
    }


    /**
     * Writes the specified templateSignatures to the database.
     * If the templateSig param is true the signatures are written out starting
     * at ts_index 0, otherwise they are written out starting at ts_index 1.
     *
     * @param stmt statement used for the inserts
     * @param  odid           id of the object owning the signatures
     * @param  templateSignature  signatures to write
     * @param  templateSig        true to place the first signature at index 0,
     *                            false to place it at index 1
     * @exception  SQLException            on database errors
     */
    public static void write(Statement stmt, long odid,
        TemplateSignature[] templateSignature, boolean templateSig)
        throws SQLException {

        String sql;

        StringBuffer cs = new StringBuffer();

	int i, j;
	int indx = 0;
	// Index 0 holds the primary signature. Later signatures take consecutive indexes, and
	// param_index is the parameter's position in getParamList.
	if(templateSig)
	   indx = 0;
	else {
	   indx = 1;
	}

        for (i = 0; i < templateSignature.length; i++) {
            Parameter[] params = templateSignature[i].getParamList();

	    cs.setLength(0);
	    cs.append(odid)
		.append(",")
		.append(indx)
		.append(",")
		.append(SqlUtils.sqlEscapedString(templateSignature[i].getTemplateName()));
	    // Table names here are unqualified, so the inserts go to the current database of the
	    // statement's connection.
	    sql = "INSERT INTO template_signatures " +
		"(od_id, ts_index, item_name) " +
		"VALUES (" + cs + ")";
	    stdlog_.debug(sql);
	    stmt.executeUpdate(sql);
            for (j = 0; j < params.length; j++) {
                cs.setLength(0);

                String paramName = params[j].getParameterName();
				String type = String.valueOf(params[j].getDBTypeCode());
				String value = params[j].getValue();

				// put in an empty string for a NODEFAULT parameter
				if( type.equals("p") && "NODEFAULT".equals(value) ){
						value = "";
				}

				cs.append(odid).append(",")
				  .append(indx).append(",")
                  .append(j).append(",")
                  .append("'").append(type).append("'").append(",")
                  .append(getSubType(paramName)).append(",")
                  .append(SqlUtils.sqlEscapedString(paramName));

				String valueField = "";

                // With a null value, no value column is named, so the row is inserted without one.
                if (value != null) {

                    cs.append(",")
                      .append(SqlUtils.sqlEscapedString(value));
				valueField = ", value";

				// Values longer than the configured maximum go to long_value; read falls back to
				// that column when value is NULL.
				if( value.length() > Config.getCfg().getMaxTextLength() ) {
				   valueField = ", long_value";
				}

				}

				final String paramInsertSql =
				  "INSERT INTO parameters " +
				  "(od_id, ts_index, param_index, "+
				  " type, subtype, item_name"+valueField+") " +
				  "VALUES (" + cs + ")";

				stmt.executeUpdate(paramInsertSql);
            }
	    indx++;
        }

    }

    /**
     * Updates the specified templateSignatures on the database.
     * If the templateSig param is true all primary template_signatures of
     * an ob with the given odid are deleted and templateSignature is written
     * out in their place
     * If the templateSig param is false all non-primary template_signatures of
     * an ob with the given odid are deleted and templateSignature is written
     * out in their place
     */
    public static void update(Statement stmt, long odid,
        TemplateSignature[] templateSignature, boolean templateSig)
        throws SQLException {

        // The delete uses the same flag as the write, so ts_index 0 or all indexes other than 0
        // are replaced together. Commit is left to the statement's connection.
        delete(stmt, odid, templateSig);
        write(stmt, odid, templateSignature, templateSig);
    }

	/**
     * Deletes the specified templateSignatures on the database.
     * If the templateSig param is true all primary template_signatures for
     * an ob with the given odid are deleted
     * If the templateSig param is false all non-primary template_signatures for
     * an ob with the given odid are deleted
	 */
	public static void delete(Statement stmt, long odid,
		boolean templateSig) throws SQLException {

	  String indx = "";
	  if(templateSig)
		 indx = "ts_index = 0";
	  else {
		 indx = "ts_index != 0";
	  }

	  String sql = "DELETE FROM template_signatures " +
		  "WHERE od_id = " + odid + " AND " + indx;
	  stdlog_.debug(sql);
	  stmt.executeUpdate(sql);

	  // Parameters are removed with the same index filter as their signatures.
	  sql="DELETE FROM parameters "+
		"WHERE od_id = "+odid+" AND "+indx;
	  stdlog_.debug(sql);
	  stmt.executeUpdate(sql);

    }

    private static int getSubType(String paramName) {

        // FILT is tested before GRIS, so a name containing both gets subtype 1.
        if (paramName.indexOf("FILT") >= 0) {
            return 1;
        } else if (paramName.indexOf("GRIS") >= 0) {
            return 2;
        } else {
            return 0;
        }
    }

     /**
      * Resolves a class by name; a missing class surfaces as NoClassDefFoundError.
      */
     static Class class$(String s) {
         try {
             return Class.forName(s);
         }  catch (ClassNotFoundException e) {
             throw new NoClassDefFoundError(e.getMessage());
         }
     }

}
