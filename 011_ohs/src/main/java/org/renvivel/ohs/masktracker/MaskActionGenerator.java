/*
 * An abstract base for mask actions: subclasses supply generateOrder and receiveReport, while this
 * class supplies two helpers. getMaskIdsForOB queries the observation database for the
 * manufactured masks of one observation block and pairs each mask id with the template parameter
 * name it belongs to. getIndexString turns such a parameter name into its numeric index. The
 * database name is read from the configuration once, when the class is loaded, and is shared by
 * every query.
 */
package org.renvivel.ohs.masktracker;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.renvivel.ohs.dbb.sql.DbbSqlUtils;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.ConnectionPool;

/**
 * Mask Action to be generated.
 *
 */

public abstract class MaskActionGenerator  {

    // database name to be used
    private static String obrepDbName_ = Config.getCfg().getDbName( ObservationBlock.getSuffix() );

    // class holding information where to find the mask(s)
    public class IdInfo {
        /**
         * IdInfo is a non-static inner class, so each instance is tied to a generator object;
         * getMaskIdsForOB creates them through its own instance.
         */
        public String paramName_;  // template parameter where to find mask(s)
        public String maskId_;
    }


    public MaskActionGenerator() {
    }


    /**
     * Return one or several order elements
     * @return    string
     */

    public abstract String generateOrder(int nord);

    /**
     * Process report message.
     * @param      msg         message string's name
     */

    public abstract void receiveReport(String msg);


    /**
     * Converts the unique ob id with uniqueToTableId, takes a pooled connection, and runs one join
     * over the masks and parameters tables. It keeps only rows with the manufactured status and
     * returns one IdInfo per row, in result set order.
     */
    public IdInfo[] getMaskIdsForOB(long obId)
	throws SQLException {
	ConnectionPool connectionPool = ConnectionPool.getPool();
	Connection connection = null;
	Statement stmt=null;
	Vector result=new Vector();
	long observeId=Config.getCfg().uniqueToTableId(obId);

	try {
	    connection =
		connectionPool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
						 Config.getCfg().getDbUserName(),
						 Config.getCfg().getDbPassword());
	    // get select statement
	    stmt=connection.createStatement();
	    StringBuffer query=new StringBuffer();
	    query.append("SELECT ");
	    query.append(obrepDbName_).append("..masks.mask_id , ");
	    query.append(obrepDbName_).append(" ..parameters.item_name ");
	    query.append("FROM ").append(obrepDbName_).append("..masks ,");
	    query.append(obrepDbName_).append("..parameters"); 
	    // query of ob masks with status MASK_MANUFACTURED 
	    // from ob block with unique to table id {masks.ob_id}
	    query.append(" WHERE ");
	    query.append(obrepDbName_).append(".. masks.ob_id = ");
	    query.append(observeId).append(" AND ");
	    query.append(obrepDbName_).append("..masks.ob_status = ");
	    // The status constant goes through sqlEscapedString so it is embedded as a quoted SQL
	    // string literal.
	    query.append(DbbSqlUtils.sqlEscapedString(Mask.MASK_MANUFACTURED)).append(" AND ");
	    //Connect selections   
	    query.append(obrepDbName_).append("..masks.ob_id = ");
	    // These equalities pair each mask row with its parameter row on ob id, ts_index and
	    // param_index, so item_name belongs to that mask's parameter.
	    query.append(obrepDbName_).append("..parameters.od_id").append(" AND ");
	    query.append(obrepDbName_).append("..masks.ts_index = ");
	    query.append(obrepDbName_).append("..parameters.ts_index").append(" AND ");
	    query.append(obrepDbName_).append("..masks.param_index = ");
	    query.append(obrepDbName_).append("..parameters.param_index");

	    System.out.println("sql = "+query.toString());
	    ResultSet rs=stmt.executeQuery(query.toString());
	    while(rs.next()) { 
		System.out.println("Adding "+rs.getString("mask_id"));
		IdInfo idInfoHelper=new IdInfo();
		idInfoHelper.paramName_=rs.getString("item_name");
		idInfoHelper.maskId_=rs.getString("mask_id");
		result.addElement(idInfoHelper);
	    }
	    // When no row matches, the result is an array of length zero, not null.
	    IdInfo[] retVal=new IdInfo[result.size()];
	    result.copyInto(retVal);
	    return retVal;
	} finally {
	    // The statement is closed only when a connection was acquired, and a close error is
	    // ignored so that the connection still goes back to the pool.
	    if ( connection != null ) {
		try {
		    stmt.close();
		    stmt = null;
		} catch (SQLException e) {}
		connectionPool.releaseConnection(connection);
	    }
	}
    }
    
    /**
     * Returns -1 when the name does not start with INS.ADP. Otherwise it parses everything from
     * the first digit to the end, so INS.ADP.2222 gives 2222. A trailing non-digit makes the
     * Integer constructor throw NumberFormatException. A name with no digit leaves beginIndex at
     * -1, and substring then throws.
     */
    public int getIndexString(String paramName){
	int value=-1;
	//assumed structure of paramName= INS.ADP.2222 
	if(paramName.startsWith("INS.ADP")){
	    int beginIndex=-1; //-1 means not found
	    int endIndex=-1;
	    for(int k=0;k<paramName.length();k++){
		if(Character.isDigit(paramName.charAt(k))){
		    beginIndex=k;
		    break;
		}
	    }
	    String maskIndex=paramName.substring(beginIndex,paramName.length());
	    System.out.println("Idx String "+maskIndex);
	    Integer maskI=new Integer(maskIndex);
	    return maskI.intValue();
	}
	return value;
    }
}
