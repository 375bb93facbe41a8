/*
 * Finds phase-2 mask rows with no NAID, derives a NAID for each one from its owning block's
 * template parameter, and then copies mask data onto those rows from other rows that share the
 * NAID. `propagateMaskInfo` drives the whole sequence. It first calls `updateNAIDs`, which lists
 * the rows through `getMasksWithoutNAID` and rebuilds each mask in `updateMaskNaid`. That step
 * marks the mask with placeholder id "-99", slot -99 and status NO_MASK. SQL then fills the ADM
 * file, mask id, slot number and OB status of those rows from their siblings. Every query is
 * prefixed with the database name held in `obrepDbName_`.
 */
package org.renvivel.ohs.masktracker;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.renvivel.ohs.dbb.sql.DbbSqlUtils;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.MaskInstrument;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;

/**
 * The <code>Updater</code> fills in missing mask NAIDs and propagates
 * mask information between masks sharing the same NAID.
 * 
 */

public class Updater {

    /*---------------------------------------------------------------------
     * Private member attributes:
     *-------------------------------------------------------------------*/

    private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());

    public static final int MAX_NUM_IDS = 100;

    /*--------------------------------------------------------------------------
    * Public class methods:
    *------------------------------------------------------------------------*/

    public static void updateMaskNaid(long maskId) {
        // The unique mask id converts to a table id that packs the OB id, template-signature index
        // and parameter index. The OB part is then turned back into a unique id so that the owning
        // block can be loaded.
        try {
            ObjectManager objreg = ObjectManager.getObjectManager();
            long tableId = Config.getCfg().uniqueToTableId(maskId); 
            long obid = Mask.extractOBId(tableId);
            long uniqueObId = Config.getCfg().tableToUniqueId(obid, ObservationBlock.class);
            Class clazz = Config.getCfg().getClassFromId(uniqueObId);
            // ts_index 0 is the acquisition template, so a calibration block's signature is the
            // one at tsindex - 1 in its OD; for an OB its own template signature is taken.
            int tsindex = Mask.extractTSIndex(tableId);
            int paramIndex = Mask.extractParamIndex(tableId);
            Mask mask = 
                (Mask) objreg.getBusObj(Media.PHASE2_DB, 
                                maskId, 
                                Mask.class);
            CalibrationBlock cb;
            try {
                cb = (CalibrationBlock) 
                        objreg.getBusObj(Media.PHASE2_DB, 
                                        uniqueObId, 
                                        clazz);
               
            } catch (ObjectNotFoundException ex) {
                // If the owning block is not in the phase-2 database, the mask is left unchanged.
                return;
            }            
            TemplateSignature maskTemplate = null;
            if (cb instanceof ObservationBlock) {
                ObservationBlock ob = (ObservationBlock) cb;
                maskTemplate = ob.getTemplateSignature();
            } else {
                TemplateSignature[] tss = cb.getOd().getSignatures();
                // Only a `tsindex` from 1 to `tss.length` picks a signature; for example,
                // `tsindex` 2 with three signatures gives `tss[1]`. Any other value leaves
                // `maskTemplate` null.
                if (tss != null && tsindex > 0 && tss.length >= tsindex) {
                    maskTemplate = tss[tsindex - 1];
                }
            }
            // The parameter's value is PAF text, and it is parsed only to find the mask NAID.
            Parameter param = maskTemplate.getParamList()[paramIndex];
            StringReader sr = new StringReader(param.getValue());
            String maskNaid = getMaskNAID(new PafFile(sr));
            mask.setMaskNAID(maskNaid);
            // These placeholder values mark the row, so that `propagateMaskInfo` later fills in
            // the real id and slot from sibling rows with the same NAID.
            mask.setMaskId("-99");
            mask.setSlotNum(-99);
            mask.setStatus(Mask.NO_MASK);
            // The instrument of the block's OD must be a MaskInstrument, or the cast fails. Its
            // dummy ADM stands in until a real ADM file is copied from a sibling.
            String dummyADM = ((MaskInstrument) InstrumentList.getInstance().getInstrument(cb.getOd().getInstrument())).getDummyAdm();
            mask.setADMFile(dummyADM);
            // Writes the rebuilt mask back through the object manager.
            objreg.putBusObj (mask);
        } catch (ObjectNotFoundException ex2) {
            // ignore this because it should not happen.
        } catch (ObjectIOException ex3) {
            // do nothing here as if there are too many
            // problems then updateNAIDs 
            // will fail itself.
        } catch (IOException ex4) {
        }       
    }
    
    /** This proceedure updates the masks in phase2 that do not have a 
     * mask naid.
     * @throws SQLException
     * @throws IOException
     * @throws ObjectIOException
     * @throws ObjectNotFoundException
     *
     */
    private static void updateNAIDs() throws SQLException, IOException, ObjectIOException, ObjectNotFoundException {
       ObjectManager.getObjectManager();
       long[] maskIds = getMasksWithoutNAID();
       // `updateMaskNaid` catches its own checked exceptions, so one failing mask does not stop
       // the remaining ones from being processed.
       for (int i = 0; i < maskIds.length; i++) {
           updateMaskNaid(maskIds[i]);
       }
       
    }
    
    /**
     * Returns unique ids for rows whose `mask_naid` is NULL. Each row's `ob_id`, `ts_index` and
     * `param_index` are packed with `Mask.combineIds` and then converted to a unique mask id. When
     * no rows match, a zero-length array is returned.
     */
    public static long[] getMasksWithoutNAID() throws SQLException {
        ConnectionPool pool = ConnectionPool.getPool();
        Connection conn = null;
        Statement stmt = null;
        try {
            conn =
                pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
                    Config.getCfg().getDbUserName(),
                    Config.getCfg().getDbPassword());
            stmt = conn.createStatement();

            // This selects rows that have no NAID and whose ob_status is either not deleted or
            // compares equal to NULL.
            StringBuffer sql = new StringBuffer("SELECT ob_id, ts_index, param_index FROM ");
            sql
            .append(obrepDbName_)
            .append("..masks")
            .append(" WHERE ")
            .append(obrepDbName_)
            .append("..masks.mask_naid IS NULL ")
            .append(" AND ( ")
            .append(obrepDbName_)
            .append("..masks.ob_status != 'D'")
            .append(" OR ")
            .append(obrepDbName_)
            .append("..masks.ob_status = NULL)");
            ResultSet result = stmt.executeQuery(sql.toString());
            System.out.println(sql.toString());
            Vector params = new Vector();
            while (result.next()) {
                long obId = result.getLong("ob_id");
                int tsIndex = result.getInt("ts_index");
                int paramIndex = result.getInt("param_index");
                long tableId =
                    Mask.combineIds(obId, tsIndex, paramIndex);
                long uniqueId = Config.getCfg().tableToUniqueId(tableId, Mask.class);
                params.addElement(new Long(uniqueId));
            }
            long[] maskIds = new long[params.size()];
            for (int i = 0; i < params.size(); i++) {
                maskIds[i] = ((Long)params.elementAt(i)).longValue();
                System.out.println(maskIds[i]);
            }
            return maskIds;
        } finally {
            // The statement is closed before the connection is handed back to the pool.
            if (conn != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                }
                pool.releaseConnection(conn);
            }
        }
    }
 
		
    /**
     * NAIDs are filled first, so the masks just marked with "-99" take part in the copying steps
     * that follow. Those steps run in order: collect the placeholder rows, find a sibling ADM for
     * each, write the ADMs, then copy mask id, slot number and OB status within each NAID group.
     */
    public static void propagateMaskInfo() {
        Connection conn = null;
        Statement stmt = null;
		ConnectionPool pool = ConnectionPool.getPool();
        try {
		   updateNAIDs();
		   conn =
				pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
					Config.getCfg().getDbUserName(),
					Config.getCfg().getDbPassword());
		   stmt = conn.createStatement();

		   //================================================================
		   // Setting the text size
		   //================================================================
		   StringBuffer setAdmFile =
			   new StringBuffer("set TEXTSIZE ");
		   // SET TEXTSIZE raises the maximum text length a SELECT returns to 100000, which keeps
		   // long `adm_file` values from being cut short.
		   setAdmFile.append(100000);
		   stmt.execute(setAdmFile.toString());
           
           
           
           
           // Collects the rows carrying the placeholder mask id set by `updateMaskNaid`.
           StringBuffer sql = new StringBuffer("SELECT mask_naid,ob_id,ts_index,param_index FROM ");
           sql
               .append(obrepDbName_)
			   .append("..masks")
			   .append(" WHERE ")
               .append(obrepDbName_)
			   .append("..masks.mask_id = '")
			   .append("-99")
			   .append("'");
		   ResultSet result = stmt.executeQuery(sql.toString());
           Vector params = new Vector();
           while (result.next()) {
               MaskInfo qm = new MaskInfo();
               qm.maskNaid = result.getString("mask_naid");
               qm.ob_id = result.getInt("ob_id");
               qm.ts_index = result.getInt("ts_index");
               qm.param_index = result.getInt("param_index");
               params.addElement(qm);
           }
           result.close();
           // For each placeholder row, this searches for rows with the same NAID and a real mask
           // id. If several have a non-blank ADM, the one read last wins; for example, siblings
           // with "" and "X.adm" give "X.adm".
           for (int i = 0; i < params.size(); i++) {
               MaskInfo qm = (MaskInfo) params.elementAt(i);
               StringBuffer sql2 = 
                   new StringBuffer("SELECT adm_file FROM ")
                       .append(obrepDbName_)
                       .append("..masks ")
                       .append(" WHERE ")
                       .append(obrepDbName_)
                       .append("..masks.mask_naid = ?")
                       .append(" AND ")
                       .append(obrepDbName_)
                       .append("..masks.mask_id != '")
                       .append("-99")
                       .append("'");
               PreparedStatement ps2 = conn.prepareStatement(sql2.toString());
               try {
                   ps2.setString(1, qm.maskNaid);
                   ResultSet rs2 = ps2.executeQuery();
                   while (rs2.next()) {
                       String adm = rs2.getString("adm_file");
                       if ((adm != null)&&(adm.trim().length() > 0)) {
                           qm.adm_file = adm;
                       }
                   }
                   rs2.close();
               } finally {
                   ps2.close();
               }
           }

           // Only rows for which a sibling ADM was found are updated. A row is matched by NAID
           // plus `ob_id`, `ts_index` and `param_index`. The ADM text is escaped into the SQL,
           // while the NAID is bound as a parameter.
           for (int i = 0; i < params.size(); i++) {
               MaskInfo qm = (MaskInfo) params.elementAt(i);
               if (qm.adm_file != null) {
                   StringBuffer sql3 =
                       new StringBuffer(" UPDATE ")
                           .append(obrepDbName_)
                           .append("..masks")
                           .append(" SET adm_file = ")
                           .append(DbbSqlUtils.sqlEscapedString(qm.adm_file))
                           .append(" where ")
                           .append(obrepDbName_)
                           .append("..masks.mask_naid = ?")
                            .append(" and ")
                            .append(obrepDbName_)
                            .append("..masks.ob_id = ")
                            .append(qm.ob_id)
                            .append(" and ")
                            .append(obrepDbName_)
                            .append("..masks.ts_index = ")
                            .append(qm.ts_index)
                            .append(" and ")
                            .append(obrepDbName_)
                            .append("..masks.param_index = ")
                            .append(qm.param_index);
                   PreparedStatement ps3 = conn.prepareStatement(sql3.toString());
                   try {
                       ps3.setString(1, qm.maskNaid);
                       ps3.executeUpdate();
                   } finally {
                       ps3.close();
                   }
               }
           }
   	
           // A placeholder mask id takes the MAX `mask_id` of its NAID group, but only when the
           // group has at least one real id. The MAX covers the placeholder rows as well.
           StringBuffer sqlM =  
               new StringBuffer("UPDATE ")
                   .append(obrepDbName_)
                   .append("..masks")
                   .append(" SET mask_id = (SELECT  MAX(MT.mask_id) FROM  ")
                   .append(obrepDbName_)
                   .append("..masks MT")
                   .append("                WHERE MT.mask_naid = ")
                   .append(obrepDbName_)
                   .append("..masks.mask_naid)")
                   .append(" WHERE ")
                   .append(obrepDbName_)
                   .append("..masks.mask_id = '")
                   .append("-99")
                   .append("'")
                   .append(" AND EXISTS (SELECT * FROM ")
                   .append(obrepDbName_)
                   .append("..masks MT")
                   .append("                WHERE MT.mask_naid = ")
                   .append(obrepDbName_)
                   .append("..masks.mask_naid")
                   .append("\t\t    AND  MT.mask_id != '")
                   .append("-99")
                   .append("')");
            System.out.println("sql = " + sqlM.toString());
            stmt.executeUpdate(sqlM.toString());
            // A negative slot takes the largest slot in its NAID group when some slot there is 0
            // or more. For example, slots -99, 3 and 5 give 5, because MAX skips past the -99
            // placeholders.
            StringBuffer sqlN = 
                   new StringBuffer("UPDATE ")
                       .append(obrepDbName_)
                       .append("..masks")
                       .append(" SET mask_slot_num = (SELECT MAX(MT.mask_slot_num) FROM ")
                       .append(obrepDbName_)
                       .append("..masks MT")
                       .append("                WHERE MT.mask_naid = ")
                       .append(obrepDbName_)
                       .append("..masks.mask_naid)")
                       .append(" WHERE ")
                       .append(obrepDbName_)
                       .append("..masks.mask_slot_num < 0")
                       .append(" AND EXISTS (SELECT * FROM ")
                       .append(obrepDbName_)
                       .append("..masks MT ")
                       .append(" WHERE MT.mask_naid = ")
                       .append(obrepDbName_)
                       .append("..masks.mask_naid")
                       .append(" AND  MT.mask_slot_num >= 0)");
                System.out.println("sql1 = " + sqlN.toString());
                stmt.executeUpdate(sqlN.toString());

                // An OB status of 'Z' takes the smallest status in its NAID group, but only when
                // some row there is not 'Z'. For example, 'Z' and 'A' give 'A'.
                StringBuffer sqlS = 
                    new StringBuffer("UPDATE ")
                        .append(obrepDbName_)
                        .append("..masks")
                        .append(" SET ob_status = (SELECT MIN(MT.ob_status) FROM ")
                        .append(obrepDbName_)
                        .append("..masks MT")
                        .append("                WHERE MT.mask_naid = ")
                        .append(obrepDbName_)
                        .append("..masks.mask_naid)")
                        .append(" WHERE ")
                        .append(obrepDbName_)
                        .append("..masks.ob_status = 'Z'")
                        .append(" AND EXISTS (SELECT * FROM ")
                        .append(obrepDbName_)
                        .append("..masks MT")
                        .append("                WHERE MT.mask_naid = ")
                        .append(obrepDbName_)
                        .append("..masks.mask_naid")
                        .append("\t\t   AND  MT.ob_status != 'Z')");   
                System.out.println("sql = " + sqlS.toString());
                stmt.executeUpdate(sqlS.toString());      
            } catch (IOException e) {
			  
		    } catch (ObjectIOException e1) {
              
            } catch (ObjectNotFoundException e1) {
                
		    } catch (SQLException e) {
                
		    } finally {
                // A null `conn` here means no connection was acquired, so there is nothing to
                // release.
                if (conn != null) {
                    try {
                        stmt.close();
                    } catch (SQLException e) {
                    }
                    pool.releaseConnection(conn);
                }
            }
        }			
	/**
	 * One placeholder row read in `propagateMaskInfo`. `adm_file` stays null until a sibling row
	 * supplies a non-blank ADM.
	 */
	private static class MaskInfo {

	    public int ob_id;

	    public int ts_index;

	    public int param_index;

	    public String maskNaid;

	    public String adm_file; 
	        
	}
    /**
     * Returns the value of the first INS.MASK.NAID entry in the PAF data. When there is none, it
     * falls back to the file's PAF identifier.
     */
    private static String getMaskNAID(PafFile pf) {
       PafData[] list = pf.getIdentifierList();
       for (int i=0; i  < list.length; i++) {
           if (list[i].getIdentifier().equals("INS.MASK.NAID")) {
             return list[i].getValue();
           }
       }
       return pf.getPafIdentifier();
    }
};
