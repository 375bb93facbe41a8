/*
 * Deletes or copies every row of a caller-named queue table whose sch_id equals the given id after
 * conversion by Config.uniqueToTableId.
 */
package org.renvivel.ohs.dbase.phase2;

import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Category;
import org.renvivel.ohs.persistence.Config;

public class  TmpDBIO {
  
  
  private static Category stdlog_ = Category.getInstance(TmpDBIO.class );
  
  public TmpDBIO() {
  }
  
  public static void deleteQueueReferenceData(long  id,String queuename ,Statement st) throws SQLException{
    StringBuffer sbuff = new StringBuffer();
    // Uses the DELETE form without FROM, naming the table both as the target and as the qualifier
    // of sch_id.
    sbuff.append(" DELETE ");
    sbuff.append(queuename);
    sbuff.append(" WHERE  ");
    sbuff.append(queuename);
    sbuff.append(".sch_id ");
    sbuff.append(" = ");
    sbuff.append( Config.getCfg().uniqueToTableId(id) );
    
    java.lang.String query = sbuff.toString();
    stdlog_.debug(query);
    st.executeUpdate(query);
  }
  
  public static void  copyQueueReferenceData(long id,String fromqueue,String toqueue,Statement st) throws SQLException{
    
    StringBuffer sbuff = new StringBuffer();
    
    // INSERT ... SELECT * copies whole rows, so both tables need the same columns in the same
    // order.
    sbuff.append("INSERT INTO ");
    sbuff.append(toqueue);
    sbuff.append(" SELECT * FROM ");
    sbuff.append(fromqueue);
    sbuff.append(" WHERE ");
    sbuff.append(fromqueue);
    sbuff.append(".");
    sbuff.append("sch_id");
    sbuff.append(" = ");
    sbuff.append( Config.getCfg().uniqueToTableId(id) );
    
    java.lang.String query = sbuff.toString();
    stdlog_.debug(query);
    st.executeUpdate(query);
    
    
  }
  
}
