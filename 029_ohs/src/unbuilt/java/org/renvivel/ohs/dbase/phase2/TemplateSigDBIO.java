/*
 * Saves and restores the template signatures of one observation block, keyed by od_id, across the
 * template_signatures and parameters tables, which are linked by ts_index. write stores each
 * signature's name and then one parameters row per parameter. read rebuilds the signatures through
 * TemplateSignatureFactory and copies the stored values back in by parameter name, returning an
 * array whose positions match ts_index. The primary signature sits at ts_index 0 and the others at
 * nonzero indexes, and delete and update act on only one of those two groups.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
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
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.SqlUtils;

public class TemplateSigDBIO {
  
  /**
   * The Class object is looked up by name through loadClass and cached in templateSigDBIOClass;
   * that field is declared without an initializer, so the value set here during static
   * initialization is kept.
   */
  private static Category stdlog_ = Category.getInstance((TemplateSigDBIO.templateSigDBIOClass == null) ? (TemplateSigDBIO.templateSigDBIOClass = loadClass("org.renvivel.ohs.dbase.phase2.TemplateSigDBIO")) : TemplateSigDBIO.templateSigDBIOClass );
  
   private static String obrepDbName=Config.getCfg().getDbName(ObservationBlock.getSuffix());
  
  
  public TemplateSigDBIO() {
  }
  
  /**
   * read templateSignatures from database and return them
   */
  
  public static TemplateSignature[] read(Statement st, Instrument ins, long odId) throws ObjectIOException, IOException,SQLException{
    
    ResultSet rs;
    int maxDataLen = 0;
    java.lang.String query;
    
    /*
     * Need since ParameterData exceed TEXTSIZE 
     */
    
    query =  "SELECT max(datalength(long_value)) FROM "+obrepDbName+"..template_signatures"+","+obrepDbName+"..parameters"+" WHERE"  +" "+obrepDbName+"..template_signatures.od_id = "+odId+" and "
    +obrepDbName+"..parameters.od_id = "+odId+
    " and "
    +obrepDbName+"..template_signatures.ts_index"+" = "+obrepDbName+"..parameters.ts_index";
    rs = st.executeQuery(query);
    while (rs.next()) {
      maxDataLen = rs.getInt(1);
    }
    rs.close();
    // SET is a session setting, so it stays in force for later queries on this connection.
    st.execute("set TEXTSIZE "+maxDataLen);  
     // Now read
    
    query = "SELECT " 
    +obrepDbName+"..template_signatures.ts_index AS tsSeq"
    +", "
    +obrepDbName+"..template_signatures.item_name AS tsName"
    +", " 
    +obrepDbName+"..parameters.param_index AS paramSeq"
    +", " 
    +obrepDbName+"..parameters.item_name AS paramName"
    +", " 
    +obrepDbName+"..parameters.type AS paramType"
    +", "
    +obrepDbName+"..parameters.value AS paramValue"
    +", "
    +obrepDbName+"..parameters.long_value AS paramLongValue"
    +" FROM"
    +" "
    +obrepDbName+"..template_signatures"
    +" LEFT OUTER JOIN "
    +obrepDbName+"..parameters"
    +" ON "
    +obrepDbName+"..template_signatures.ts_index"+" = "+obrepDbName+"..parameters.ts_index"
    +" and "
    +obrepDbName+"..parameters.od_id = "+odId
    +" WHERE "
    +obrepDbName+"..template_signatures.od_id = "+odId;
    
    stdlog_.debug(query);
    rs = st.executeQuery(query);
    Vector templatesParams = new Vector();
    Vector templateNames = new Vector();
    int tsSeq;
    String name;
    String value;
    while (rs.next()) {
      tsSeq = rs.getInt("tsSeq");
      rs.getInt("paramSeq");
      // Grows both vectors so that index tsSeq exists, giving each new slot an empty Hashtable;
      // e.g. rows for ts_index 0 and then 2 leave size 3, with slot 1 holding an empty table and a
      // null name.
      if (tsSeq >= templatesParams.size()) {
        int startIndex = templatesParams.size();
        templatesParams.setSize(tsSeq+1);
        for (int i = startIndex; i <= tsSeq; i++) {
          templatesParams.setElementAt(new Hashtable(), i);
        }
        templateNames.setSize(tsSeq+1);
      }
      Hashtable paramTable = (Hashtable)templatesParams.elementAt(tsSeq);
      name = rs.getString("paramName");
      value = rs.getString("paramValue");
      templateNames.setElementAt(rs.getString("tsName"), tsSeq );
      // write puts values longer than the configured text limit into long_value instead of value.
      if (value == null) {
        value = rs.getString("paramLongValue");
      }
      // Signatures without parameters arrive here with a null name and a null value; Hashtable
      // rejects null keys and values, so such rows are skipped.
      if (value != null) {
        paramTable.put(name, value);
      }
    }
    rs.close();
    Vector returnVec = new Vector();
    int tsLen = templatesParams.size();
    for (int j = 0; j < tsLen; j++) {
      Hashtable paramTable = (Hashtable)templatesParams.elementAt(j);
      
      String tsTemplate =(String)templateNames.elementAt(j);
      // A null name marks a ts_index with no stored signature; the else branch adds null there so
      // that later positions still match ts_index.
      if (tsTemplate != null) {
        
        /*
        * Copy the stored parameter values into the template signature.
        */
        
        TemplateSignature template = TemplateSignatureFactory.getTemplate(ins, tsTemplate );
        if (template != null) {
          // Values are matched by name against the template's own parameter list, so stored names
          // the template lacks are ignored, and parameters without a stored value keep what the
          // factory gave them.
          Parameter[] tempParams = template.getParamList();
          for (int k = 0; k < tempParams.length; k++) {
            value = (String)paramTable.get(tempParams[k].getParameterName());
            if (value != null) {
              tempParams[k].setValue(value );
              if ( tempParams[k] instanceof ParamFileParameter ) {
                ParamFileParameter pfp = (ParamFileParameter)tempParams[k];
                // When no file name is set, it is taken from the value as the text between the
                // first two double quotes after "PAF.NAME", so a value containing PAF.NAME "a.paf"
                // gives a.paf; without PAF.NAME or a quote, the name stays "unknown file".
                if ( pfp.getFilename() == null ) {
                  String paramFileName = "unknown file";
                  int nameStart = value.indexOf("PAF.NAME");
                  if ( nameStart >= 0 ) {
                    String nameStr = value.substring(nameStart);
                    int firstQuote = nameStr.indexOf('\"');
                    if (firstQuote >= 0 ) {
                      int secondQuote = nameStr.indexOf('\"', firstQuote + 1);
                      paramFileName = nameStr.substring(firstQuote+1, secondQuote );
                    }
                  }
                  pfp.setFilename(paramFileName);
                }
              }
            }
          }
          /*
          * Add template to return store
          */
          returnVec.addElement(template);
        } else {
          
          //*********** Template Signature is null ****************
          String message1 = ":Template Signature File not found or invalid.\n";
          String formatStr = "";
          StringBuffer fill20 = new StringBuffer();
          fill20.setLength(0);
          int k = 0;
          formatStr = fill20.toString();
          
          String odIdStr = new StringBuffer().append(formatStr).append(new Long(odId)).toString();
          // Records the failure in the factory's shared errorList as odId, a newline, the template
          // name, spaces padding the name to 25 characters, the message and a newline; e.g. a
          // 10-character name gets 15 spaces and a name of 25 or more gets none. The read then
          // stops with an exception.
          TemplateSignatureFactory.errorList.addElement((Object) (new Long(odId)));
          
          StringBuffer fill25 = new StringBuffer();
          for (k = 0; k< (25 - tsTemplate.length()); k++) {
            fill25.append(" ");
          }
          formatStr = fill25.toString();
          TemplateSignatureFactory.errorList.addElement((Object)("\n"));
          TemplateSignatureFactory.errorList.addElement((Object)(tsTemplate));
          TemplateSignatureFactory.errorList.addElement((Object)(formatStr));
          TemplateSignatureFactory.errorList.addElement((Object)(message1));
          TemplateSignatureFactory.errorList.addElement((Object)("\n"));
          throw new ObjectIOException(tsTemplate + message1);
        }
      } else {
        returnVec.addElement(null);
      }
    }
    TemplateSignature[] rv = new TemplateSignature[returnVec.size()];
    returnVec.copyInto(rv);
    return rv;
  }
  
  /**
   * write template signatures to database
   */
  
  public static void write(Statement st, long odId, TemplateSignature[] tsigs, boolean primary) throws SQLException {
    
    StringBuffer sbuff = new StringBuffer();
    int tsIdx = 0;
    
    // Primary signatures start at ts_index 0 and others at 1, and the index rises by one per
    // signature; e.g. three non-primary signatures get 1, 2 and 3, the group that delete(st, odId,
    // false) removes.
    if (primary) {
      tsIdx = 0;
    } else {
      tsIdx = 1;
    }
    
    for (int i = 0; i < tsigs.length; i++) {
      Parameter[] params = tsigs[i].getParamList();
      sbuff.setLength(0);
      sbuff.append(odId); /*long*/
      sbuff.append(","); /*int*/
      sbuff.append(tsIdx); /*String */
      sbuff.append(",");
      sbuff.append(SqlUtils.sqlEscapedString(tsigs[i].getTemplateName()));
      java.lang.String query = new StringBuffer().append(
      "INSERT INTO template_signatures (od_id, ts_index, item_name)").append(
      " VALUES (").append(sbuff).append(")").toString();
      stdlog_.debug(query);
      st.executeUpdate(query);
      
      // Each parameter is stored with its list position as param_index and with the FILT/GRIS
      // subtype from getSubType.
      for (int j = 0; j < params.length; j++) {
        sbuff.setLength(0);
        String parameterName = params[j].getParameterName();
        java.lang.String dbType = String.valueOf(params[j].getDBTypeCode());
        String value = params[j].getValue();
        
        // Don't save NODEFAULT
        if (dbType.equals("p") && "NODEFAULT".equals(value)) {
          value = "";
        }
        
        java.lang.String valName;
        sbuff.append(odId); /*long: referenced table parameter_signatures.od_id*/
        sbuff.append(","); /*int: referenced table parameter_signatures.ts_index*/
        sbuff.append(tsIdx);
        sbuff.append(","); /*int: referenced table parameter_signatures.param_index*/
        sbuff.append(j);
        sbuff.append(","); /*String: referenced table parameters.type */
        sbuff.append("'"); /*Reference to c_parameter_types*/
        sbuff.append(dbType);
        sbuff.append("'");
        sbuff.append(","); /*int : referenced table parameters.subtype */
        sbuff.append(getSubType(parameterName));
        sbuff.append(","); /*String: referenced table parameters.item_name */
        sbuff.append(SqlUtils.sqlEscapedString(parameterName));
        // A null value leaves the value column out entirely; otherwise the column is value, or
        // long_value when the unescaped value is longer than getMaxTextLength, e.g. 300 characters
        // against a limit of 255.
        if (value != null) {
          valName = ", value";
          sbuff.append(","); /*String: referenced table parameters.value optional*/
          sbuff.append(SqlUtils.sqlEscapedString(value));
          if ( value.length() > Config.getCfg().getMaxTextLength() ) { 
         valName = ", long_value";
          }
        } else {
         valName = "";
        } 
        query = new StringBuffer().append(
        "INSERT INTO parameters (od_id, ts_index, param_index, ").append(
        " type, subtype, item_name").append(valName).append(")").append(
        " VALUES (").append(sbuff).append(")").toString();
        st.executeUpdate(query);
      }
      tsIdx++;
    }
  }
  
  /**
   * update the representation of a phase2 observing block already in 
   * database
   */
  public static void update(Statement st, long odId,
  TemplateSignature[] tsigs, boolean primary) throws SQLException {
    // Deleting only the matching group first lets write recreate it without duplicate rows; both
    // steps run on the same Statement.
    delete(st, odId, primary);
    TemplateSigDBIO.write(st, odId, tsigs, primary);
  }
  
  /**
   * delete the parts of an observing block associated with 
   * template signatures from the database
   */
  public static void delete(Statement st, long odId, boolean primary)
  throws SQLException {
    String query ="";
    String condStr;
    // Primary means exactly ts_index 0 and non-primary means every other index. Both tables are
    // cleared with the same condition, so no parameters outlive their signature row.
    if (primary) {
      condStr = "ts_index = 0";
    } else {
      condStr = "ts_index != 0";
    }
    
    query = new StringBuffer().append("DELETE FROM template_signatures ").append(
    "WHERE od_id = ").append(odId).append(" AND ").append(condStr).toString();
    stdlog_.debug(query);
    st.executeUpdate(query);
    
    query = new StringBuffer().append("DELETE FROM parameters ").append(
    "WHERE od_id = ").append(odId).append(" AND ").append(condStr).toString();
    stdlog_.debug(query);
    st.executeUpdate(query);
  }
  
  // determine integer subtype code for parameter being saved
  private static int getSubType(String parname) {
    int subTypeCode = 0;
    // Matches anywhere in the name, and FILT is tested first, so a name containing both gives 1.
    if (parname.indexOf("FILT") >= 0) {
      subTypeCode = 1;
    } else if (parname.indexOf("GRIS") >= 0) {
      subTypeCode = 2;
    } else {
      subTypeCode = 0;
    }
    return subTypeCode;
  }
  
  static Class templateSigDBIOClass;
  
  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked error, so that it can be called
   * from a static field initializer.
   */
  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException exception) {
      throw new NoClassDefFoundError(exception.getMessage());
    }
  }
  
}
