/*
 * Handles mask reports from the VIMOS instrument; only insertion reports do any work. An insertion
 * report arrives as PAF text and is processed in one transaction. Masks currently marked inserted
 * get slot -99 and are set back to manufactured. Each mask named in the report then gets its slot
 * number and inserted status by bar code, and the ob_ids tied to inserted masks are read back
 * without repeats. Those ids replace the item list of the default mask queue, table id 1, which is
 * stored, refreshed and reloaded through the ObjectManager.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.MaskInstrument;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.SqlUtils;

/**
 * Receives and processes reports on masks from an instrument.
 */
public class VIMOSReportImp implements MaskReport {

  /**
   * Cached class used to name the logger, filled on first use by loadClass.
   */
  static Class vimosReportImpClass;
  // Log4j std log
  private static Category stdlog_ = Category.getInstance(vimosReportImpClass == null ? (vimosReportImpClass = loadClass("[Lorg.renvivel.ohs.dbase.phase2.VIMOSReportImp;", false)) : vimosReportImpClass);
  
  private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());   
  
  /**
   * Receives a DiscardingReport
   */
  public void receiveDiscardingReport(String msg) throws SQLException {
	//nothing to do for VIMOS at the time being
  }
  
  /**
   * Receives a InsertionReport send by an instrument
   * and puts the OBs of the inserted masks into the
   * default mask queue.
   */
  public void receiveInsertionReport(String msg) throws 
SQLException, ObjectIOException, ObjectNotFoundException, IOException {
	 
		ConnectionPool cpool = ConnectionPool.getPool();
		Connection conn = null;
		Statement stat = null;
		PafData [] pafDataList = null;
		Vector obIdList = new Vector();
		Long [] obIdArray = new Long[0];
		boolean defaultQueueExists = false;
		
		try {
			pafDataList = new PafFile(new StringReader(msg)).getIdentifierList();
			conn = cpool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
										Config.getCfg().getDbUserName(),
										Config.getCfg().getDbPassword());
			// Auto-commit is off so that the slot reset, status reset, slot updates and OB query
			// below commit together, or are rolled back on an SQLException.
			conn.setAutoCommit(false);
			stat = conn.createStatement();
			// Order matters: initSlotNums selects masks by inserted status, so it must run before
			// resetToMaskManufactured clears that status. updateSlots then marks only this
			// report's masks as inserted, and getOBs reads just those.
			initSlotNums(stat);
			resetToMaskManufactured(stat);
			updateSlots( stat, pafDataList );
			obIdArray = getOBs( stat, obIdList );
			conn.commit();
		} 
   	catch ( SQLException sqle ) {
			try {
				if( conn != null ) conn.rollback();
		  } catch( SQLException sqle1 ) {
			  	sqle1.printStackTrace();
		  }
			sqle.printStackTrace();
			throw sqle;
		}
		finally {
			if( conn != null ) {
				try {
					conn.rollback();
					conn.setAutoCommit(true);
					// Uncommitted work is rolled back and auto-commit is restored before the
					// connection goes back to the pool, so later users of the pooled connection
					// are unaffected.
					stat.close();
				} catch( SQLException sqle ) {
				}			
				cpool.releaseConnection(conn);
			}
		}
	
		// isInRegistry is checked before any getBusObj call, so defaultQueueExists reflects the
		// registry as it stood when the method began; forgetBusObj below runs only when it was
		// false.
		ObjectManager om = ObjectManager.getObjectManager();
		
		//check if there is already an IDL-level default queue for VIMOS:
		if( om.isInRegistry( Config.getCfg().tableToUniqueId(1L, 
			maskQueueClass == null ? (maskQueueClass = loadClass("[Lorg.renvivel.ohs.dfs.MaskQueue;", false)) : maskQueueClass)) ) {
		  defaultQueueExists = true;
		}
		
		//get the default Queue
		Queue q = (Queue)om.
				getBusObj( Media.DBASE, 
							Config.getCfg().tableToUniqueId(1L, 
								maskQueueClass == null ? (maskQueueClass = loadClass("[Lorg.renvivel.ohs.dfs.MaskQueue;", false)) : maskQueueClass), 
								maskQueueClass == null ? (maskQueueClass = loadClass("[Lorg.renvivel.ohs.dfs.MaskQueue;", false)) : maskQueueClass);
		om.putBusObj( q );
	
		//this part should be done by the persistence layer:
		//transfer the information from DBITs to IDL Agregates:
		Vector vQueueItem = new Vector();
		// Each OB id becomes a QueueItem whose last argument is its array index, so queue order
		// follows getOBs, which is ascending ob_id. An empty array leaves the queue with no items.
		for( int i = 0; i < obIdArray.length; i++ ) {
		  QueueItem qi = new QueueItem( obIdArray[i].longValue(), 1L, i );
			vQueueItem.addElement( qi );	
		}
		QueueItem [] qia = new QueueItem[vQueueItem.size()];
		vQueueItem.copyInto(qia);
		q.setQueueList( qia );
		
		om.putBusObj( q );
		
		// After putBusObj the queue is refreshed and fetched again, so q ends up as the object
		// returned by a fresh getBusObj rather than the one built above.
		om.refreshBusObj( Media.DBASE,
						  q.getId(),
						  maskQueueClass == null ? (maskQueueClass = loadClass("[Lorg.renvivel.ohs.dfs.MaskQueue;", false)) : maskQueueClass );
		//refresh Queue by reloading it 
		q = (Queue)om.
				getBusObj( Media.DBASE, 
							Config.getCfg().tableToUniqueId(1L, 
								maskQueueClass == null ? (maskQueueClass = loadClass("[Lorg.renvivel.ohs.dfs.MaskQueue;", false)) : maskQueueClass),
								maskQueueClass == null ? (maskQueueClass = loadClass("[Lorg.renvivel.ohs.dfs.MaskQueue;", false)) : maskQueueClass);
		q.setIsNew(false);
		if( false == defaultQueueExists ) {
			om.forgetBusObj( Media.DBASE,
							q.getId(),
							maskQueueClass == null ? (maskQueueClass = loadClass("[Lorg.renvivel.ohs.dfs.MaskQueue;", false)) : maskQueueClass );
		}
		q.setUpdate(false);
	 }

		/**
		 * Reads the ob_id of every OB linked to an inserted mask, sorted by ob_id, and appends
		 * them to obIdList. Because the list is sorted, dropping an id equal to its successor
		 * removes every duplicate: ids 5, 5, 7, 9, 9 give 5, 7, 9. No rows give an empty array.
		 */
		public Long [] getOBs( Statement stat, Vector obIdList ) throws SQLException  {
		StringBuffer sb = new StringBuffer();
			
		sb.append("SELECT ob_id from " + obrepDbName_ + "..obsblk_masks," + obrepDbName_ + "..masks WHERE " +
				obrepDbName_ + "..obsblk_masks.mask_id = " + obrepDbName_ + "..masks.mask_id AND " + 
				obrepDbName_ + "..masks.mask_status = " + SqlUtils.sqlEscapedString(Mask.MASK_INSERTED) +
				" order by " + obrepDbName_ + "..obsblk_masks.ob_id");
		stdlog_.info("Get OB's " + sb.toString());
		ResultSet 	rs = stat.executeQuery( sb.toString() );
		
		while( rs.next() ) { 
		 obIdList.addElement( new Long( rs.getLong("ob_id") ));
		}
				
		int currentInstrumentSize = 0;

		System.out.println("OB ID Size " + obIdList.size() );
		//now eliminate consecutive duplicates
		Vector	filelteredIDList = new Vector();
		MaskInstrument vimos = (MaskInstrument)InstrumentList.getInstance().getInstrument("VIMOS");
		int queueSize = obIdList.size();
		for( int j = 0; j < queueSize; j++ ) {
			Long currLong = (Long)obIdList.elementAt( j );
			// An element other than the last is kept only when the next one differs, so from a run
			// of equal ids only its final copy survives.
			if(  j < (queueSize-1) ) {
				Long nextLong = (Long)obIdList.elementAt( j + 1 );
				if( currLong.longValue() != nextLong.longValue() ) {
					currentInstrumentSize++;
					if( currentInstrumentSize == vimos.getCabinetCount() ) {
						currentInstrumentSize = 1;
					}	
					filelteredIDList.addElement( currLong );
				}
			}
			else { //last element: always inserted
				currentInstrumentSize++;
				filelteredIDList.addElement( currLong );
			}
		}
		System.out.println("NEQ OB SIZE " + filelteredIDList.size() );
		Long [] larr = new Long[filelteredIDList.size()];

		filelteredIDList.copyInto(larr);
		return larr;
		}
	
		/**
		 * Scans the PAF identifiers for names that start with INS.MASK and end with .ID. Each such
		 * entry's value is a bar code, and the entry right after it holds the slot number, so the
		 * list must keep that pairing.
		 */
		private final void updateSlots( Statement stat, PafData [] pafDataList ) throws SQLException {
				for( int i = 0; i < pafDataList.length; i++ ) {
					String currParm = pafDataList[i].getIdentifier();
					
		
					if( currParm.startsWith("INS.MASK") && currParm.endsWith(".ID") ) {
					
						// The loop leaves firstIndexOf at the last digit in the name. For
						// INS.MASK3.ID that is index 8, and the text up to the final dot gives
						// idxString "3".
						int firstIndexOf = -1;
						int lastIndexOf = -1;
						
						// position of the last digit in the parameter name
						for( int j = 0; j < currParm.length(); j++ ) {
							if( Character.isDigit( currParm.charAt(j) )) {
								firstIndexOf  = j;
							}
						}
												
						String idxString =  currParm.substring( firstIndexOf, currParm.lastIndexOf('.') );
						int idx = -1;
						stdlog_.info("Idx String " + idxString );
						try {
							idx = new Integer( idxString ).intValue();
						} catch( NumberFormatException nfe ) {
							nfe.printStackTrace();
						}
						// the value of the following parameter is the slot number
						updateSlot( stat, pafDataList[i].getValue(), new Integer( pafDataList[i+1].getValue() ) );
					}
				}
		}
		/**
		 * Sets every inserted mask back to manufactured, so after updateSlots only the masks named
		 * in the report are inserted.
		 */
		private final void resetToMaskManufactured( Statement stat ) throws SQLException {
			String sql = "UPDATE " + obrepDbName_ + "..masks SET mask_status = " +
						  SqlUtils.sqlEscapedString(Mask.MASK_MANUFACTURED) + " WHERE " + 
						  obrepDbName_ + "..masks.mask_status = " +
						  SqlUtils.sqlEscapedString(Mask.MASK_INSERTED);
			stat.executeUpdate( sql );
		}
		/**
		 * Gives each currently inserted mask slot -99, so masks missing from the report keep -99
		 * rather than an earlier slot number.
		 */
		private final void initSlotNums( Statement stat ) throws SQLException {
			String sql = "UPDATE " + obrepDbName_ + "..masks SET mask_slot_num =  -99" + " WHERE " + 
						  obrepDbName_ + "..masks.mask_status = " +
						  SqlUtils.sqlEscapedString(Mask.MASK_INSERTED);
			stat.executeUpdate( sql );
		}
		/**
		 * Runs two separate updates by bar code: first the slot number, then status 'I'. The slot
		 * number is concatenated into the SQL, while the bar code is bound as a parameter. A bar
		 * code matching no mask changes no rows.
		 */
		private final void updateSlot( Statement stat, String bar_code, int slotNum ) throws SQLException {
			String sql = "UPDATE " + obrepDbName_ + 
				"..masks SET mask_slot_num = " + slotNum + " WHERE " + obrepDbName_ + 
				"..masks.bar_code = ?";
			stdlog_.info("sql = " + sql );
			executeBarCodeUpdate( stat, sql, bar_code );
			String sql1 = "UPDATE " + obrepDbName_ + 
				"..masks SET mask_status = 'I' "  + " WHERE " + obrepDbName_ + 
				"..masks.bar_code = ?";
			stdlog_.info("sql = " + sql1 );
			executeBarCodeUpdate( stat, sql1, bar_code );
		}
		// runs an update whose only parameter is the bar code
		private final void executeBarCodeUpdate( Statement stat, String sql, String bar_code ) throws SQLException {
			// The prepared statement comes from the same connection as stat, so it runs inside the
			// caller's transaction, and it is closed in finally even if the update fails.
			PreparedStatement pstat = stat.getConnection().prepareStatement( sql );
			try {
				pstat.setString( 1, bar_code );
				pstat.executeUpdate();
			} finally {
				pstat.close();
			}
		}
			

/**
 * Receives a ManufacturingReport; nothing to do for VIMOS.
 */
public void receiveManufacturingReport(String msg) throws SQLException {
		
	}
/**
 * Lazily cached MaskQueue class, filled by the first loadClass call in receiveInsertionReport.
 */
static Class maskQueueClass;

/**
 * Resolves a class by name. When isClass is false, the name is an array descriptor such as
 * [Lpkg.Name; and the element type is returned. A missing class is rethrown as
 * NoClassDefFoundError.
 */
static Class loadClass(String s, boolean isClass) {
try {
	Class cls = Class.forName(s);
	if (!isClass)
		cls = cls.getComponentType();
	return cls;
} catch (ClassNotFoundException ex) {
	throw new NoClassDefFoundError(ex.getMessage());
}

}
}
