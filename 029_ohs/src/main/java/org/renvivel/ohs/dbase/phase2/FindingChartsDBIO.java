/*
 * Stores and loads finding charts for observation blocks (OBs). Chart rows live in finding_charts,
 * and the finds table links chart ids to OB ids. read gathers an OB's distinct chart ids from
 * finds and loads each chart, with its binary data only on request. write matches each incoming
 * chart against stored ones, first by checksum and then by name, and then reuses, renames,
 * overwrites or inserts the chart before adding a finds link. Conflicts are rejected with an
 * SQLException carrying a message for the user, and update clears the OB's links through delete
 * before calling write.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.SqlUtils;

public class FindingChartsDBIO
{


    /**
     * Logger; every query built here is logged at debug level.
     */
    private static Category stdlog_ = 
        Category.getInstance( FindingChartsDBIO.class );

    /**
     * Database name resolved once at class load from the configuration for the OB suffix; read
     * qualifies its table names with it as db..table, while the other queries here use bare table
     * names.
     */
    private static String obrepDbName = 
        Config.getCfg().getDbName( ObservationBlock.getSuffix() );


  /**
   * Reads the finding charts attached to the given OB.
   */
    public static FindingChart[] read( Connection dBase
                                      ,long obid
				      ,boolean send_data ) 
        throws ObjectIOException, SQLException, 
        IOException, ObjectNotFoundException
    {


	// Finds the largest stored chart image so the session text size limit set below is large
	// enough that no fc_data value returned later is cut short.
	String sQuery = new String( "SELECT max(datalength(fc_data)) from " + obrepDbName + "..finding_charts" );
	
	Statement qryStmt1 = dBase.createStatement();
	ResultSet rs = qryStmt1.executeQuery( sQuery );
	int iMaxSize = 0;
	// With no rows, max() yields SQL NULL, which getInt reads as 0.
	while( rs.next() ) 
	    iMaxSize = rs.getInt(1);
	
	rs.close();
	
	// This is a session setting, so it stays in effect for later queries on the same connection.
	qryStmt1.execute( new String( "set TEXTSIZE " + iMaxSize ));
	qryStmt1.close();
	
	
        String query = new String( "SELECT fc_id from " 
                                    + obrepDbName 
                                    + "..finds where ob_id = ?" );
        stdlog_.debug( query );

	PreparedStatement qryStmt = dBase.prepareStatement( query );
	qryStmt.setLong( 1, obid );
	rs = qryStmt.executeQuery();
	// A chart linked to the OB more than once, as repeated updateFinds calls can cause, is kept
	// only once here.
	Vector all_fc_ids = new Vector();
	while( rs.next() )
	{
	    // adding finding chart id to vector
	    Integer idInt = new Integer( rs.getInt(1) );
            if (!all_fc_ids.contains( idInt ))
                all_fc_ids.addElement( idInt );
	}
	rs.close();
	qryStmt.close();
	
	
        query = new String( "SELECT * from " 
                                    + obrepDbName 
                                    + "..finding_charts where fc_id = ?" );
        stdlog_.debug( query );

        qryStmt = dBase.prepareStatement( query );
	Vector findingCharts = new Vector();
	// One query per chart id, reusing the prepared statement; an id with no chart row adds nothing
	// to the result.
	for( int i = 0; i < all_fc_ids.size(); i++ )
	{
	    qryStmt.setInt( 1, ((Integer)all_fc_ids.elementAt(i)).intValue() );
            ResultSet rs1 = qryStmt.executeQuery();
            
            while ( rs1.next() )
            {
                FindingChart findingChart = new FindingChart();
                // Trimmed so the name matches the trimmed form that write compares against;
                // fc_type is not read back.
                findingChart.setFcName( rs1.getString( "fc_name" ).trim() );
                findingChart.setCheckSum( rs1.getLong( "fc_checksum" ) );
		// The stream is fetched even when send_data is false; in that case the chart carries only
		// its name and checksum.
		InputStream in  = rs1.getBinaryStream( "fc_data" );
		stdlog_.debug( "!!!!!!!!!!!!!!!!! Setting size" );
		if( send_data == true )
		    findingChart.setFcData( FileIOUtils
					    .convertInputStreamToBinary(in) );
		

                findingCharts.addElement( findingChart );
            }
	    rs1.close();
	}
	qryStmt.close();
	
	FindingChart[] findingChartsArray =
	    new FindingChart [ findingCharts.size()];
	findingCharts.copyInto( findingChartsArray ); 
	
	return findingChartsArray;
        

    }

  /**
   * Usual setter
   */
    public  static void write( Connection dBase
                              ,long obid
                              ,long runid
                              ,FindingChart[] findingChartsArray )
                     throws SQLException, ObjectIOException
    {

        // Charts are handled one at a time, so if a later chart throws, the earlier ones are
        // already stored unless the caller's connection rolls back.
        for( int j = 0; j < findingChartsArray.length; j ++ )
        {
	    // Checksum is the first lookup key: a stored chart with identical contents is reused
	    // whatever its name.
	    long checksum = ( findingChartsArray[j] ).getCheckSum();
	    boolean isSameInDb = false;
	    String query = 
		"SELECT fc_id,fc_name,fc_checksum,run_id " +
		"FROM finding_charts where fc_checksum = " 
		+ checksum;
	    stdlog_.debug( query );
	    Statement qryStmt = dBase.createStatement();
	    ResultSet rs = qryStmt.executeQuery( query );
	    
	    long oldFCId = -1;
	    long oldRunId = -1;
	    String oldName = null;
	    long oldCheckSum = -1;
	    // If several rows share the checksum, the values from the last row read are kept.
	    while( rs.next() )
	    {
		isSameInDb = true;
		oldFCId = rs.getInt( "fc_id" );
		oldRunId = rs.getInt( "run_id" );
		oldName = rs.getString( "fc_name" ).trim();
		oldCheckSum = rs.getLong( "fc_checksum" ); 
	    }
	    rs.close();
	    qryStmt.close();


	    
	    if( isSameInDb == false ) // no chart with the same checksum
	    {

		// The name is concatenated into the SQL, hence the escaping through SqlUtils.
		query = 
		    "SELECT fc_id,fc_name,fc_checksum,run_id " +
		    "FROM finding_charts where fc_name = " 
		    + SqlUtils.sqlEscapedString( findingChartsArray[j].getFcName() );
		stdlog_.debug( query );
		qryStmt = dBase.createStatement();
		rs = qryStmt.executeQuery( query );
		boolean isNameInDb = false;
		oldFCId = -1;
		oldRunId = -1;
		oldName = null;
		oldCheckSum = -1;
		while( rs.next() )
		{
		    isNameInDb = true;
		    oldFCId = rs.getInt( "fc_id" );
		    oldName = rs.getString( "fc_name" ).trim();
		    oldCheckSum = rs.getLong( "fc_checksum" ); 
		    oldRunId = rs.getLong( "run_id" );
		}
		rs.close();
		qryStmt.close();
		
		if( isNameInDb == true )
		{
		    // A chart found by name that belongs to another observing run is never reused or
		    // overwritten.
		    if( runid != oldRunId )
		    {

			StringBuffer sb = new StringBuffer();
			sb.append( "You have already checked in this finding chart\n" );
			sb.append( "for a different Observing Run\n" );
			sb.append( "If you wish to submit this finding chart again.\n" );
			sb.append( "Please write the new Observing Run name  on the finding chart\n" );
			sb.append( "and checkin" );
			throw new SQLException( sb.toString() );
		    }
		    // No stored row has this checksum, so a name match here has different contents; for
		    // example, a stored M31 with checksum 100 and an incoming M31 with checksum 200
		    // overwrites the stored data.
		    if( findingChartsArray[j].getFcName().trim().equals( oldName ) &&
			findingChartsArray[j].getCheckSum()
			!= oldCheckSum )
		    {
			// Say what to do
			Vector obIDs = getOBIds( dBase, oldFCId );
			// Any OB still linking the old chart blocks the overwrite; when reached through
			// update, this OB's own links were already deleted, so only other OBs count.
			if( obIDs.size() > 0 )
			{
			    StringBuffer sb = messageSameName( oldName , obIDs );
			    throw new SQLException( sb.toString() );
			}
			// Update here with the new contents
			updateFindingChartContents( dBase,oldFCId,findingChartsArray[j] );
			
		    }

		    
		    // The existing id is linked to this OB, whether or not its contents were replaced.
		    updateFinds( dBase,obid,oldFCId );
		}
		else if ( isNameInDb == false && isSameInDb  == false )
		{
		    // Write completely new data

		    byte[] data = findingChartsArray[j].getFcData();
		    // available() on a byte array stream is the number of unread bytes, so the length
		    // passed below is data.length.
		    ByteArrayInputStream is = 
			new ByteArrayInputStream( data );
		    // A fresh id is taken for each new chart row and then reused for its finds link.
		    long newDBId = DbaseIOHandler.getDbId();
		    query = new String( "INSERT INTO finding_charts (fc_id,run_id,fc_name,fc_type,fc_checksum,fc_data) VALUES (?,?,?,?,?,?)" );
		    stdlog_.debug( query );
		    PreparedStatement updateStmt =
			dBase.prepareStatement( query );

		    
		    updateStmt.setLong(1, newDBId);
		    updateStmt.setLong(2, runid);
		    updateStmt.setString(3, findingChartsArray[j].getFcName() );
		    updateStmt.setString(4, findingChartsArray[j].getFcType() );
		    updateStmt.setLong(5, checksum );
		    updateStmt.setBinaryStream(6, is, is.available());
		    updateStmt.execute();
		    updateStmt.close();

		    
		    updateFinds( dBase,obid,newDBId );

		}
	    }
	    else 
	    {
		// Same contents under another observing run are rejected with the same message as the name
		// case.
		if( runid != oldRunId )
		{
		    
		    StringBuffer sb = new StringBuffer();
		    sb.append( "You have already checked in this finding chart\n" );
		    sb.append( "for a different Observing Run\n" );
		    sb.append( "If you wish to submit this finding chart again.\n" );
		    sb.append( "Please write the new Observing Run name  on the finding chart\n" );
		    sb.append( "and checkin" );
		    throw new SQLException( sb.toString() );
		}
		// Same contents under a new name: for example, a stored A with checksum 100 and an
		// incoming B with checksum 100 renames A to B, but only when no OB links A.
		if( findingChartsArray[j].getFcName().trim().equals( oldName.trim() ) == false &&
		    findingChartsArray[j].getCheckSum()
		    == oldCheckSum )
		{
		    Vector obIDs = getOBIds( dBase, oldFCId );
		    if( obIDs.size() > 0 )
		    {
			StringBuffer sb = sameContentsMessage( j,oldName,obIDs );
			throw new SQLException( sb.toString() );
		    }

		    // Global change of the name when the old one is not attached

		    updateFindingChartName( dBase,oldFCId,findingChartsArray[j].getFcName() ); 
		    
		}
		// The incoming chart resolves to the stored id here, renamed or not.
		updateFinds( dBase,obid,oldFCId );
	    }
	}
    }// END OF MAIN WRITE ROUTINE

  /**
   * Builds the message for a name clash with different contents, listing each linking OB id on its
   * own line.
   */
  public static StringBuffer messageSameName( String oldName
                                             ,Vector obIDs )
  {
      StringBuffer sb = new StringBuffer();
      sb.append( "You have already checked in a finding chart\n" );
      sb.append( "which has the same name but different contents" );
      sb.append( "(" + oldName );
      sb.append( ")\n" );
      sb.append( "If you wish to checkin your ob choose one of the following options\n" );
      sb.append( "1. Rename the finiding chart to a different name than (" + oldName + ")\n" );
      sb.append( "2. Checkout all of the OB's that are using this finding chart\n" );
      sb.append( "   Attach the new finding chart and checkin. See list below\n" );
      for( int k = 0; k < obIDs.size() ; k ++ )
      {
	  sb.append( obIDs.elementAt(k).toString() + '\n' );
      }

      return sb;
  }
  /**
   * k is the index of the chart in write's array; the listed OB ids are indented by three spaces
   * only when k is 0.
   */
  private static final StringBuffer sameContentsMessage( int k
                                                        ,String oldName
                                                        ,Vector obIDs )
  {
      StringBuffer sb = new StringBuffer();
      sb.append( "You have already checked in a finding chart\n" );
      sb.append( "which has a different name but the same contents" );
      sb.append( "(" + oldName );
      sb.append( ")\n" );
      sb.append( "If you wish to checkin your ob choose one of the following options\n" );
      sb.append( "1. Change the finding chart contents\n" );
      sb.append( "2. Re-attach the orignal finding chart (" + oldName + ")\n" );
      sb.append( "3. Checkout all of the OB's that are using this finding chart\n" );
      sb.append( "   Attach the new finding chart and checkin. See list below :\n" );
      for( int j = 0; j < obIDs.size() ; j ++ )
      {
	  if( k == 0 )
	      sb.append( "   " );

	  sb.append( obIDs.elementAt(j).toString() + '\n' );
      }

      return sb;
  }
  /**
   * Inserts a link without checking for an existing one, so the same pair can be stored twice;
   * read and getOBIds drop such repeats.
   */
  public static void  updateFinds( Connection dBase, long obid, long fcid )
      throws SQLException 
  {
      String query = new String( "INSERT INTO finds (fc_id,ob_id) VALUES (?,?)" );
      stdlog_.debug( query );
      
      PreparedStatement updateStmt = dBase.prepareStatement( query );
      updateStmt.setLong(1, fcid );
      updateStmt.setLong(2, obid );
      
      updateStmt.execute();
      updateStmt.close();
	
  }
  /**
   * Replaces the data and checksum but keeps the name and run; every OB linking this id sees the
   * new contents.
   */
  public static void  
    updateFindingChartContents( Connection dBase, 
                                long fcid,
                                FindingChart fc )
      throws ObjectIOException,SQLException 
  {
      String query = 
          new String( "UPDATE finding_charts set fc_data = ?," +
                      "fc_checksum = ? where fc_id = ?" );
      stdlog_.debug( query );
      // As in write, available() gives the full length of the chart data.
      ByteArrayInputStream is = 
          new ByteArrayInputStream( fc.getFcData() );
      
      PreparedStatement updateStmt = dBase.prepareStatement( query );
      updateStmt.setBinaryStream(1, is, is.available());
      updateStmt.setLong( 2, fc.getCheckSum() );
      updateStmt.setLong( 3, fcid );

      updateStmt.execute();
      updateStmt.close();
	
  }


  /**
   * A rename is global: every OB linking this id sees the new name.
   */
  public static void  updateFindingChartName( Connection dBase, 
                                              long fcid,
                                              String name )
      throws ObjectIOException,SQLException 
  {

      String query = 
          new String( "UPDATE finding_charts set fc_name =  ? where fc_id  = ?" );
      stdlog_.debug( query );
      
      PreparedStatement updateStmt = dBase.prepareStatement( query );
      updateStmt.setString( 1, name );
      updateStmt.setLong( 2, fcid );

      updateStmt.executeUpdate();
      updateStmt.close();
	
  }


  /**
   * Returns the distinct OB ids that link a chart, as Integer values; an empty vector means the
   * chart is unused.
   */
  private static final Vector getOBIds( Connection dBase, long fcid )
      throws SQLException
  {

      String query = new String( "SELECT DISTINCT ob_id from finds where fc_id = "
                                 + fcid );


      Statement stmt = dBase.createStatement();
      ResultSet rs = stmt.executeQuery( query );
      Vector obIDs = new Vector();
      while( rs.next() )
      {
          int ob_id = rs.getInt( "ob_id" );
          if( ! obIDs.contains( new Integer( ob_id )) )
              obIDs.addElement( new Integer( ob_id ) );
      }
      rs.close();
      stmt.close();
      return obIDs;
  }

  /**
   * Removes only the OB's links; chart rows stay in finding_charts for reuse, and the caller's
   * statement is left open.
   */
  public static void delete(Statement dBaseStmt, long nId)
        throws SQLException
    {
    	String query = new String("delete from finds where ob_id = " +
                                  nId);
        stdlog_.debug( query );

    	dBaseStmt.executeUpdate(query );
    }

  /**
   * Update
   */ 
  public static void update( Connection dBase
			    ,long obid
			    ,long runid
			    ,FindingChart[] fc )
      throws SQLException, ObjectIOException
  {
      // Clearing links first means this OB's old attachments no longer count as users when write
      // checks getOBIds.
      Statement stmt = dBase.createStatement();
      delete(stmt, obid);
      stmt.close();
      write(dBase, obid, runid, fc );
  }
}
