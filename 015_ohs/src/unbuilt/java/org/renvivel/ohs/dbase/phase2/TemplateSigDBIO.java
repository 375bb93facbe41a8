package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

import org.renvivel.ohs.dbb.sql.DbbSqlUtils;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectIOException;

/**
 * TemplateSigDBIO is a factory class that creates and manipulates a list of
 * TemplateSig objects.
 * <p>
 * This class provides methods to write and read TemplateSignature objects
 * to and from two tables (template_signatures and parameters) on the OBSERVATION
 * REPOSITORY database.
 *
 */
public class TemplateSigDBIO {


    // get the OBSERVATION REPOSITORY database name
    private static String obrepDbName =
               Config.getCfg().getDbName(ObservationBlock.getSuffix());


    /**
     * Read the persistent data in the DFS database and write it to
     * a new tempate signature list.
     *
     * @param obId the observing block identifier.
     * @param instName  the intrument name
     * @return The list of TemplateSignature objects.
     */
    public static TemplateSignature[] read(Statement sql,
                                           String instName,
                                           long obId)
           throws ObjectIOException,
           IOException, SQLException {

        // declare vector, declare lists, declare scrollable cursors, declare vars
        Vector v = new Vector();
        Vector parametersList = new Vector();
        ResultSet maxRs = null;
        ResultSet rs = null;


        // get max text field from parameters table
        // and set the text field size to this
        // size to avoide truncation

        String sqlGetMaxText =  "SELECT max(datalength(long_value))" +
                                " FROM " + obrepDbName 
                                + "..template_signatures"+ "," + obrepDbName  
                                + "..parameters" +
                                " WHERE" + 
                                " " + obrepDbName + "..template_signatures.od_id = " + obId + 
                                " and " + obrepDbName + "..parameters.od_id = " + obId + 
                                " and " +  obrepDbName+"..template_signatures.ts_index" + " = " + obrepDbName +"..parameters.ts_index";

        // The largest long_value length across this block's parameters sizes TEXTSIZE, so long
        // values read below are not cut short.
        maxRs = sql.executeQuery(sqlGetMaxText);

        // Stays 0 when no rows match or the maximum is null, and getInt maps a null maximum to 0.
        int maxTextSize = 0;

        while (maxRs.next()) {

              maxTextSize = maxRs.getInt(1);

        }
        maxRs.close();

        // set textsize statement
        String setStmt = "set TEXTSIZE " + maxTextSize;
        // The TEXTSIZE setting stays in force on this statement's session after the method
        // returns.
        sql.execute(setStmt);


        // *********
        // sub query
        // *********

        String sub = "SELECT "  +
                     obrepDbName + "..template_signatures.ts_index AS tsSeq"+ ", " +
                     obrepDbName + "..template_signatures.item_name AS tsName"+ ", " +
                     obrepDbName +"..parameters.param_index AS paramSeq"+ ", " +
                     obrepDbName +"..parameters.item_name AS paramName"+ ", " +
                     obrepDbName +"..parameters.type AS paramType"+ ", " +
                     obrepDbName +"..parameters.value AS paramValue"+ ", " +
                     obrepDbName +"..parameters.long_value AS paramLongValue"+
                     " FROM"+ " " +
                     obrepDbName + "..template_signatures"+ " LEFT OUTER JOIN " + 
                     obrepDbName +"..parameters"+ 
                     " ON " +  obrepDbName+"..template_signatures.ts_index" + " = " + 
                     obrepDbName +"..parameters.ts_index" +
                     " and " + obrepDbName + "..parameters.od_id = " + obId + 
                     " WHERE "+
                     obrepDbName + "..template_signatures.od_id = " + obId;

        
        // display for the user
        System.out.println(sub);


        // execute the query
        rs = sql.executeQuery(sub);



        // read the array data
        while (rs.next()) {

            // tmp
            int tsSeq;
            int paramSeq = -1;
            String tsName;
            String paramName;
            String paramValue = null;

            tsSeq = rs.getInt("tsSeq");
            paramSeq = rs.getInt("paramSeq");

            // Rows come in no fixed order, so both vectors grow to cover the highest ts_index
            // seen; for example, seeing index 2 first grows them to size 3.
            if (tsSeq >= parametersList.size()) {

                int sz = parametersList.size();
                // Vector.setSize pads with nulls, which is why the loop below fills the new slots
                // with empty tables.
                parametersList.setSize(tsSeq + 1);

                // this ensures that the named Hashtable objects
                // are initialised.
                for (int i = sz; i <= tsSeq; i++) {
                    parametersList.setElementAt(new Hashtable(), i);
                }
                // v holds the template name per index; slots never filled stay null and are
                // handled in the copy loop.
                v.setSize(tsSeq + 1);
            }

            // get the Hashtable that contains the parameter names and values for
            // this TemplateSignature object.
            Hashtable parameters = (Hashtable) parametersList.elementAt(tsSeq);




            // read a parameter name/value pair from the table.
            paramName = rs.getString("paramName");
            // read the parameter value, first
            // looking in the value field. If it is null, then the value in the long_value
            // field is read.
            paramValue = rs.getString("paramValue");

            tsName = rs.getString("tsName");
            // Every parameter row of one signature repeats the same name, so rewriting it per row
            // is harmless.
            v.setElementAt(tsName, tsSeq);
            // A value too long for the value column is stored in long_value instead, so the
            // fallback reads it there.
            if (paramValue == null) 
                paramValue = rs.getString("paramLongValue");
            // A parameter with neither column set is left out of the table and keeps the
            // signature's own value.
            if (paramValue != null) {
                parameters.put(paramName, paramValue);
            }
        }
        rs.close();

        // copy selected item names in vector into a string arrary
        //since resulte set is in random order, we copy these to
        // different vector, Since this vector is not preiodically filled

        // vector to put results
        Vector resultVect = new Vector();

        // get the last index
        int tsIndex = parametersList.size();

        // unused indices become null elements
        for (int i=0;i < tsIndex;i++) {

              // Each index from 0 to the highest seen is visited, so the result keeps gaps as null
              // entries.
              Hashtable parameters = (Hashtable) parametersList.elementAt(i);
              String tsNameSt = (String)v.elementAt(i);

            if (tsNameSt != null) {
                  // create a TemplateSignature object.
                  TemplateSignature ts =  TemplateSignatureFactory.getTemplate(instName,
                  tsNameSt);

                  // An unknown template name is logged to the factory error list and aborts the
                  // whole read with an exception.
                  if ( ts != null){


                  // set the parameter values for this TemplateSignature object.
                  Parameter[] pms = ts.getParamList();

                  for (int j = 0; j < pms.length; j++) {
                        String stringValue = (String)
                              parameters.get(pms[j].getParameterName());


                        // Only parameters found in the database override the values the factory
                        // supplied.
                        if (stringValue != null) {
                            pms[j].setValue(stringValue);


                            if (pms[j] instanceof ParamFileParameter) {
                                ParamFileParameter pm = (ParamFileParameter) pms[j];

                                // only a missing filename is derived from the value;
                                // it falls back to "unknown file"
                                if (pm.getFilename() == null) {

                                   String pnameSt="PAF.NAME";
                                   String fileName = "unknown file";

                                   // get the tmp result that contains the pafname
                                   // remove token before to get the exact filename
                                   int ind1 = stringValue.indexOf(pnameSt);

                                   // The file name is taken between the first pair of double
                                   // quotes after PAF.NAME, for example "a.paf" from PAF.NAME
                                   // "a.paf".
                                   if (ind1 >= 0) {

                                       String  tmp = stringValue.substring(ind1);
                                       int  ind2 = tmp.indexOf( '\"' );
                                       // If an opening quote has no closing quote, indexOf returns
                                       // -1 and substring throws.
                                       if (ind2 >= 0 ) {
                                            fileName =
                                            tmp.substring( ind2 + 1, tmp.indexOf( '\"' , ind2 + 1 ) );
                                       }
                                   }

                                   pm.setFilename(fileName);
                                }
                            }
                        }
                    }
                    // Only signatures that resolved are added here; the else branch never returns
                    // normally.
                    resultVect.addElement(ts);
                } else {

                       // print to user
                       String msg = ":Template Signature File not found or invalid." + "\n";
                       String fName = "";
                       StringBuffer sb = new StringBuffer();
                       sb.setLength(0);

                       int k = 0;

                       // obId first
                       TemplateSignatureFactory.errorList.addElement(new
                       Long(obId));

                       // padding to align the template names
                       for (k = 0; k < (25 - tsNameSt.length()); k++) {
                           sb.append(" ");
                       }

                       // then template name and padding
                       TemplateSignatureFactory.errorList.addElement("\n");
                       TemplateSignatureFactory.errorList.addElement(tsNameSt);
                       TemplateSignatureFactory.errorList.addElement(sb.toString());

                       // then the message
                       TemplateSignatureFactory.errorList.addElement(msg);


                       // for last entry add extra line at the end
                       TemplateSignatureFactory.errorList.addElement("\n");


                       // this will be caught elsewhere!
                      throw new ObjectIOException(tsNameSt
                         + msg);

               }
            } else {

                // if ts is null we set this peice in the result vector to null
                resultVect.addElement(null);
            }

        }

        // copy resulte vector into template signature array
        TemplateSignature[] result = new TemplateSignature[resultVect.size()];
        resultVect.copyInto(result);


        return result;
    }


    /**
     * Write the persistent data in the List object to the DFS database.
     *
     * @param obId The observing block identifier.
     * @param tsArray The template signatures of the observing block.
     * @param isPrime true to write the prime signature, false for the
     * acquisition and guide signatures.
     */
    public static void write(Statement sql,long obId, 
                             TemplateSignature[] tsArray,boolean isPrime)
           throws SQLException {

        // declare string buffer
        StringBuffer sb = new StringBuffer();

        // Index 0 is the prime signature and acquisition and guide signatures start at 1, matching
        // the delete conditions.
        int tsIndex = 0;

        if (isPrime) {
            tsIndex = 0; // prime
        } else {
            tsIndex = 1; // acq&guide
        }


        //load up
        for (int i = 0; i < tsArray.length; i++) {

            // clear string buffer
            sb.setLength(0);

            // get the Template Signature by name
            //----------------------------
            TemplateSignature ts = tsArray[i];
            // Each parameter's position j becomes its param_index, so the order returned here is
            // the stored order.
            Parameter[] ps = ts.getParamList();

            // parameters table
            //--------------------------
            String tmp1, tmp2, value;

            // append tableIds names (SQL) for foreign keys
            //----------------------------

            // event id
            sb.append(obId);
            sb.append(",");

            sb.append(tsIndex);
            sb.append(",");
            // name of the template signature
            sb.append(DbbSqlUtils.sqlEscapedString(tsArray[i].
                    getTemplateName()));


            // create insert statement
            String tsStmt =
                    "INSERT INTO template_signatures (od_id, ts_index, item_name)" +
                    " VALUES (" + sb + ")";

            // excute insert
            System.out.println(tsStmt);
            sql.executeUpdate(tsStmt);


            // write the parameters of this template signature
            for (int j = 0; j < ps.length; j++) {

                // clear stringbuffer
                sb.setLength(0);

                tmp1 = ps[j].getParameterName();
                tmp2 = String.valueOf(ps[j].getDBTypeCode());
                value = ps[j].getValue();

                // A parameter of type code p holding the NODEFAULT marker is stored as an empty
                // string; a null value is kept and written without value columns below.
                if (tmp2.equals("p") && "NODEFAULT".equals(value)) {
                    value = "";
                }

                // append tableIds names (SQL) for foreign keys
                //----------------------------

                // event id
                sb.append(obId);
                sb.append(",");

                sb.append(tsIndex);
                sb.append(",");

                sb.append(j); // serial no.
                sb.append(",");


                // parameter defined type
                sb.append("'");
                sb.append(tmp2);
                sb.append("'");
                sb.append(",");

                // parameter sub type
                sb.append(getSubType(tmp1));
                sb.append(",");

                // parameter name
                sb.append(DbbSqlUtils.sqlEscapedString(tmp1));

                // create insert statement
                String pmStmt = "";
                // A null value omits the value columns altogether, so both stay null in the row.
                if (value != null) {
                    sb.append(",");
                    // parameter value
                    sb.append(DbbSqlUtils.sqlEscapedString(value));

                    pmStmt =
                            "INSERT INTO parameters (od_id, ts_index, param_index," +
                            "  type, subtype, item_name, value" +
                            ")" +
                            " VALUES (" + sb + ")";
                    // long values go into the long_value column

                    if (value.length() > Config.getCfg().
                        getMaxTextLength()) {
                        pmStmt =
                                "INSERT INTO parameters (od_id, ts_index, param_index," +
                                "  type, subtype, item_name, long_value" +
                                ")" +
                                " VALUES (" + sb + ")";
                    }
                } else {
                    pmStmt =
                            "INSERT INTO parameters (od_id, ts_index, param_index," +
                            "  type, subtype, item_name" +
                            ")" +
                            " VALUES (" + sb + ")";
                }


                // excute insert
                sql.executeUpdate(pmStmt);

            }
            // For non-prime writes successive signatures get 1, 2 and so on; for prime every array
            // element after the first would also step past 0.
            tsIndex++;
        }
    }


    /**
     * Update the persistent data in the persistent object. The data is updated to the
     * database by first deleting old Template Signature data associated with this
     * observing block, then a new set of Template Signature data is written to the
     * database.
     *
     * @param obId The observing block identifier.
     * @param tsArray The new template Signature list of the observing block.
     * @param isPrime Flag that determines whether the prime signature
     * should be written or the acquisition and guide signatures.
     */
    public static void update(Statement sql,long obId,
                              TemplateSignature[] tsArray,boolean isPrime)
           throws SQLException{

        // Deleting first with the same isPrime choice keeps prime and acquisition rows separate,
        // so one kind can be rewritten without touching the other.
        delete(sql,obId,isPrime);
        write(sql,obId,tsArray,isPrime);
    }

    /**
     * Delete the persistent data in the list object from the database.
     *
     * @param obId The observing block identifier.
     * @param isPrime Set this flag true to delete the prime signature
     * or false to deleted acquisition and guide signatures signatures.
     */
    public static void delete(Statement sql, long obId, boolean isPrime)
           throws SQLException {

        // set the delete statment
        String where1 = "";
        if (isPrime) {
            where1 = "ts_index = 0";
        } else {
            // Every nonzero index counts as acquisition and guide, so this removes all of them
            // together.
            where1 = "ts_index != 0";
        }

        // set the delete statment
        String sqlCmd1 = "DELETE FROM template_signatures WHERE od_id = " +
                obId + " AND " + where1;


        // display for the user
        System.out.println(sqlCmd1);

        // execute delete
        sql.executeUpdate(sqlCmd1);

        // set the delete statment
        String sqlCmd2 = "DELETE FROM parameters WHERE od_id = " +
                obId + " AND " + where1;


        // display for the user
        System.out.println(sqlCmd2);

        // execute delete
        sql.executeUpdate(sqlCmd2);

    }

    /**
     * Derive sub type where posssible (only FILT and GRIS parameter names).
     * Returns 1 for FILT, 2 for GRIS and 0 otherwise.
     */
    private static int getSubType(String parameterName) {

        // FILT is checked first, so a name containing both FILT and GRIS gets 1.
        if (parameterName.indexOf("FILT") >= 0) {
            return 1;
        }
        if (parameterName.indexOf("GRIS") >= 0) {
            return 2;
        }
        return 0;
    }
}
