/*
 * Builds mask-manufacturing orders for OBs and applies the mask-manufacturing reports that come
 * back. generateOrder refreshes mask info and collects OBs through an OTOBChecker run on the Swing
 * thread. It keeps only OBs whose set of mask NAIDs, read from the masks table, has not been seen
 * already, and serialises them through optimiseMaskManufacturing. receiveReport parses a PAF
 * report, getMMRs pulls the numbered INS.MASKn and INS.ADMn keywords from it, and updateMaskIds
 * writes them to the masks table in one transaction. identifierList_ is state shared across calls:
 * receiveReport sets it and getMMRs reads it, so getMMRs only works after a report has been
 * parsed.
 */
package org.renvivel.ohs.masktracker;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbSqlUtils;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.MaskInstrument;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.ot.util.DBUtil;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.OutOfMemoryReport;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.TextUtils;

public class MaskManufacturing extends MaskActionGenerator {
  
  /**
   * Database name used to qualify the masks table in every SQL statement here; it is read from the
   * config once, when the class loads.
   */
  private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());
  /**
   * Identifier/value pairs of the last report parsed by receiveReport; null until the first report
   * arrives, and read only through findKeywordValue.
   */
  private PafData[] identifierList_;
  private static MaskManufacturing instance_ = null;
  private static Category stdlog_ = Category.getInstance(ConnectionPool.class);
  
  /**
   * Report window shared by all instances; generateOrder replaces its text with the ids of OBs the
   * checker rejected.
   */
  private static TextDisplayWidget log_ = new TextDisplayWidget("Report");
  private String defaultAdpData_ = "PAF.HDR.START\n"
                                  + "PAF.TYPE \"paramfile\" ;\n"
                                  + "PAF.ID \"3277996668361\" ;\n"
                                  + "PAF.NAME \"ThisIsADummyAdm.adm\" ;\n"
                                  + "PAF.DESC \"ADM:\" ;\n"
                                  + "PAF.CRTE.NAME \"gbr2adm.awk\" ;\n"
                                  + "PAF.CRTE.DAYTIM \"2001-08-01T14:19:21.000\" ;\n"
                                  + "PAF.LCHG.NAME \" ;\" ;\n"
                                  + "PAF.LCHG.DAYTIM \" ;\" ;\n"
                                  + "PAF.CHCK.NAME \" ;\" ;\n"
                                  + "PAF.CHCK.DAYTIM\" ;\" ;\n"
                                  + "PAF.CHCK.CHECKSUM \"00000\" ;\n"
                                  + "PAF.HDR.END\n"
                                  + "TPL.FILE.DIRNAME \"$INS_ROOT/$INS_USER/ADF\" ;\n"; 
  
  /**
   * Private, so the only instance comes from getInstance.
   */
  private MaskManufacturing() {};
  
  /**
   * Creates the instance on the first call and returns that same instance on every later call.
   */
  public static MaskManufacturing getInstance() {
      if (instance_ == null) {
          instance_ = new MaskManufacturing();
      }
      return instance_;
  }

  /**
   * Returns the OBD text for the OBs of obsId that need masks made, or an empty string if any
   * Exception is caught (its stack trace is printed); an OutOfMemoryError is shown to the user and
   * then rethrown.
   */
  public String generateOrder(int obsId) {

      String pafData = "";
      try {

          // first, update any information in the observing run block with any new info from the
          // Dbase
          Updater.propagateMaskInfo();

          // collect the OBs to be manufactured; OBs whose status is not
          // correct end up in the checker's error list
          OTOBChecker checker = new OTOBChecker(obsId, true, Mask.PENDING_MANUFACTURED);
          // invokeAndWait runs the checker on the event dispatch thread and blocks until it ends,
          // so getOBs and getErrorList read finished results; its InterruptedException and
          // InvocationTargetException are caught below.
          SwingUtilities.invokeAndWait(checker);
          CalibrationBlock[] obs = checker.getOBs(); 
          
          Vector obsIds = new Vector();
          Vector naidInfos = new Vector();
          Vector obsIdsPutOnOut = new Vector();
          
          // Duplicate removal example: OB 10 with NAIDs [A,B], OB 11 with [A,B] and OB 12 with [C]
          // give obsIds [10,12], because 11 matches the info stored for 10. Matching is by
          // position, so [B,A] would not match [A,B].
          for (int i = 0; i < obs.length; i++) {

              // we need to find any duplicate entries for OBs which might
              // have multiple masks in observations from naids , so look up
              // the naids and submit only if the set of naids is different.
              MaskNaidInfo mni = getNaidInfo(Config.getCfg().uniqueToTableId(obs[i].getId()));

              // we need to find any duplicate naid pairs
              boolean addFlag = true;
              for (int j = 0; j < naidInfos.size(); j++) {
                  MaskNaidInfo newmni = (MaskNaidInfo) naidInfos.elementAt(j);
                  if (newmni.equals(mni)) {
                      // set flag so not added
                      addFlag = false;
                      break;
                  }
              }
              if (addFlag) {
                  // Ids are boxed as Long so that optimiseMaskManufacturing can test membership
                  // with contains(new Long(...)), which relies on Long.equals.
                  obsIds.addElement(new Long(obs[i].getId()));
                  naidInfos.addElement(mni);
              }
          }

          // Each error-list entry is cast to Long and printed as an OB id under the explanatory
          // header.
          Vector errorList = checker.getErrorList();
          StringBuffer sb = new StringBuffer();
          sb.append("The following OBS could not be sent\n");
          sb.append("Mask Status must be NoMask\n");
          for (int i = 0; i < errorList.size(); i++) {
              Long ll = (Long) errorList.elementAt(i);
              sb.append(ll.longValue());
              sb.append("\n");
          }
          log_.setTextArea(sb.toString());

          // The full obs array is passed in; optimiseMaskManufacturing itself skips the OBs whose
          // ids are not in obsIds.
          String obString = optimiseMaskManufacturing(obs, obsIds);

          return obString;

      } catch (InterruptedException e) {
          e.printStackTrace();
      } catch (InvocationTargetException e) {
          e.printStackTrace();
      } catch (IOException e) {
          e.printStackTrace();
      }catch (Exception e) {
          e.printStackTrace();
      }
      catch (OutOfMemoryError e) {
	e.printStackTrace();
	OutOfMemoryReport.showMessage();
	throw e;
    }
      return pafData;
  }

  /**
   * Appends the OBD text of each OB in obs whose id is in obsIds. toOBDFormat gets true only for
   * index 0 of obs, so if obs[0] is filtered out, no OB gets true. Across the whole call, the
   * first INS.ADP parameter with a given PAF identifier keeps its value, and later repeats are
   * given the instrument's dummy ADM before output. Afterwards the signatures are restored from
   * copies. On an empty or null obs, an empty string is returned and no statuses are set.
   */
  private String optimiseMaskManufacturing(CalibrationBlock[] obs, Vector obsIds)
                  throws IOException {

      StringBuffer sb = new StringBuffer();      
      
      Instrument inst = null;
      
      if (obs != null && obs.length > 0) {

          // PAF identifiers of the INS.ADP values already written, shared by all OBs of this call.
          Vector vec = new Vector();


          for (int i = 0; i < obs.length; i++) {

              if (obsIds.contains(new Long(obs[i].getId()))) {                     

                  TemplateSignature[] tsig = null;
                  TemplateSignature tsigobj = null;
                  Parameter[] params = null;
                  // Every element of a CalibrationBlock array passes this test, so this branch
                  // always runs. For an ObservationBlock, the next branch then replaces tsigobj
                  // and params with those of its own template signature.
                  if (obs[i] instanceof CalibrationBlock) {
                      tsig = obs[i].getOd().getSignatures();

                      // keep a copy of the signature so it can be restored after output
                      tsigobj = new TemplateSignature(tsig[0]);
                      params = tsig[0].getParamList();
                  }
                  
                  if (obs[i] instanceof ObservationBlock) {
                      tsigobj = new TemplateSignature(((ObservationBlock) obs[i]).getTemplateSignature());
                      params = (((ObservationBlock) obs[i]).getTemplateSignature()).getParamList();
                  }
                  
                  // get the instrument
                  inst = InstrumentList.getInstance().getInstrument(obs[i].getOd().getInstrument());
                      
                  if (inst.hasMasks()) {

                      for (int k = 0; k < params.length; k++) {                             
                      // find out if the parameter is a Mask
                      if (params[k].getName().indexOf("INS.ADP") != -1) {

                          // The parameter value is parsed as PAF text only to read its identifier;
                          // a parse IOException propagates up to generateOrder.
                          StringReader reader = new StringReader(params[k].getValue());
                          PafFile paf = new PafFile(reader);
                          String pafId = paf.getPafIdentifier();
                          // now see if this parameter is a new one or a repeat one                
                          if (!vec.contains(pafId)) {
                              vec.addElement(pafId);
                          } else {
                              // set the data to be a dummy struct
                              stdlog_.debug("!!!!!!!!!!!!!!!!!!!!! Settting Defult adp data in parameters");
                              if (inst.hasMasks()) {
                            	  // The dummy ADM is held in escaped form, so it is unescaped
                            	  // before it replaces the repeated value.
                            	  params[k].setValue(TextUtils.revertEscapedString(((MaskInstrument)inst).getDummyAdm()));
                              }
                          }
                      }
                      
                  }
                  
                  if (i == 0) {
                      sb.append(obs[i].toOBDFormat(true));
                  } else {
                      sb.append(obs[i].toOBDFormat(false));
                  }

                  // For a plain CalibrationBlock, the saved copy is put back as the first
                  // signature. For an ObservationBlock, the signature array is set back unchanged
                  // and the copy is installed as its template signature.
                  if (obs[i] instanceof CalibrationBlock) {
                      if (!(obs[i] instanceof ObservationBlock)) {
                          tsig[0] = tsigobj;
                      }
                      (obs[i]).getOd().setSignatures(tsig);
                  }
                  if (obs[i] instanceof ObservationBlock) {
                      ((ObservationBlock) obs[i]).setTemplateSignature(tsigobj);
                  }
              }                      

          }
      }
      }
      // inst is the instrument of the last OB processed. The status is set on every OB in obs,
      // including those skipped as duplicates.
      if (inst != null && inst.hasMasks()) {
    	  DBUtil.setMaskStatuses(obs, Mask.PENDING_MANUFACTURED, ((MaskInstrument)inst).getDummyNaid());
      }
      stdlog_.debug(sb.toString());
      return sb.toString();
  }

  
  /**
   * Receives a mask manufacturing report in PAF format and stores the
   * mask ids and ADM data it contains in the database.
   */
  public void receiveReport(String mmr) {

      PafFile pafFile;
      try {


          // first, update any information in the observing run block with any new info from the
          // Dbase
          Updater.propagateMaskInfo();

          pafFile = new PafFile(new StringReader(mmr));

          // Must be set before getMMRs runs, because getMMRs reads these pairs through
          // findKeywordValue.
          identifierList_ = pafFile.getIdentifierList();

          DbaseMaskReports.MaskInfo[] mmrs = getMMRs();

          updateMaskIds(mmrs);


      } catch (IOException e) {
          // Only parse errors land here; SQL errors are handled inside updateMaskIds.
          e.printStackTrace();
      }

  }
  
  /**
   * Applies all report entries in one transaction. Autocommit is off, every updateMask call shares
   * one statement, and the commit comes only after the last entry, so an SQLException rolls back
   * the whole batch. Autocommit is switched back on before the connection returns to the pool, so
   * the next user does not inherit manual-commit mode.
   */
  private void updateMaskIds(DbaseMaskReports.MaskInfo[] mmrs) {

      ConnectionPool pool = ConnectionPool.getPool();
      Connection con = null;
      Statement st = null;

      try {
          con = pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
                          Config.getCfg().getDbUserName(), Config.getCfg().getDbPassword());
          // use transactions
          con.setAutoCommit(false);
          st = con.createStatement();
          for (int i = 0; i < mmrs.length; i++) {
              updateMask(st, mmrs[i]);
          }
          con.commit();

      } catch (SQLException sqle) {

          try {
              if (con != null) {
                  con.rollback();
              }
          } catch (SQLException sql1) {
              sql1.printStackTrace();
          }

          sqle.printStackTrace();       

      } finally {
          if (con != null) {
              try {
                  con.setAutoCommit(true);
                  if (st != null) {
                      st.close();
                  }
              } catch (SQLException sq) {
              }
              pool.releaseConnection(con);
          }
      }

      
  }
  
  private void updateMask(Statement st,DbaseMaskReports.MaskInfo mmr) throws SQLException {
      
      // The dummy NAID comes from the instrument registered as "VIMOS", which is cast to
      // MaskInstrument.
      String dummyNaid = ((MaskInstrument)InstrumentList.getInstance().getInstrument("VIMOS")).getDummyNaid();
      
      StringBuffer sb = new StringBuffer();
      // Three updates, each keyed on mask_naid, set mask_id, then adm_file, then ob_status; string
      // values pass through sqlEscapedString.
      sb.append("UPDATE ").append(obrepDbName_).append("..masks")
        .append(" SET mask_id = ").append(DbbSqlUtils.sqlEscapedString(mmr.getMaskId()))
        .append(" WHERE ").append(obrepDbName_).append("..masks.mask_naid = ").append(DbbSqlUtils.sqlEscapedString(mmr.getNaid()));
     
      System.out.println(">>>>>>>>>>>> SQL " + sb.toString());
      
      st.executeUpdate(sb.toString());
      
      // The report carries the ADM text in escaped form, so it is unescaped before it is stored.
      String value = TextUtils.revertEscapedString(mmr.getParamValue());
      sb = new StringBuffer();
      sb.append("UPDATE ").append(obrepDbName_).append("..masks")
        .append(" SET adm_file = ").append(DbbSqlUtils.sqlEscapedString(value))
        .append(" WHERE ").append(obrepDbName_).append("..masks.mask_naid = ").append(DbbSqlUtils.sqlEscapedString(mmr.getNaid()));
      
      st.executeUpdate(sb.toString());

      sb = new StringBuffer();
      // Rows whose NAID is the dummy NAID keep their status, although they still received the mask
      // id and ADM file from the two updates above.
      sb.append("UPDATE ").append(obrepDbName_).append("..masks")
        .append(" SET ob_status = 'M'")        
        .append(" WHERE ").append(obrepDbName_).append("..masks.mask_naid = ").append(DbbSqlUtils.sqlEscapedString(mmr.getNaid()))
        .append(" AND ").append(obrepDbName_).append("..masks.mask_naid != '").append(dummyNaid).append("'");
      
      st.executeUpdate(sb.toString());
      

  }

  /**
   * Returns the distinct mask NAIDs stored for obId, in the order the database returns them. If an
   * SQLException occurs it is ignored, and the NAIDs read so far are returned, which may be none.
   */
  private MaskNaidInfo getNaidInfo(long obId) {

      ConnectionPool pool = ConnectionPool.getPool();
      Connection con = null;
      Statement st = null;
      ResultSet rs = null;

      String maskNaid = null;
      Vector v = new Vector();

      try {
          con = pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
                          Config.getCfg().getDbUserName(), Config.getCfg().getDbPassword());
          st = con.createStatement();

          String sql = "SELECT DISTINCT  mask_naid from " + obrepDbName_ + "..masks " + " WHERE "
                          + obrepDbName_ + "..masks.ob_id = " + obId;
          System.out.println("SQL " + sql);

          rs = st.executeQuery(sql);
          while (rs.next()) {
              maskNaid = rs.getString("mask_naid");
              v.addElement(maskNaid);
          }
          pool.releaseConnection(con);

      } catch (SQLException sqle) {

      } finally {
          try {
              if (rs != null) {
                  rs.close();
              }
              if (st != null) {
                  st.close();
              }
          } catch (SQLException sq) {
          }

          pool.releaseConnection(con);
      }
      
      String[] naids = new String[v.size()]; 
      v.copyInto(naids);

      return new MaskNaidInfo(naids);
  }

  /**
   * Linear scan; returns the value of the first identifier equal to key, or null if no identifier
   * matches.
   */
  private String findKeywordValue(String key) {
      
      for (int i=0; i<identifierList_.length; i++) {
          if (identifierList_[i].getIdentifier().equals(key)) {
              return identifierList_[i].getValue();
          }
      }
      return null;
  }
  
  
  
  /**
   * Reads numbered keywords starting at 1: for each n it reads INS.MASKn.NAID, INS.MASKn.ID and
   * INS.ADMn, and stops at the first n without a NAID. Example: NAIDs for 1 and 2 but not 3 give
   * two entries, and a missing 2 stops the scan after 1 even if 3 exists. A missing ID or ADM is
   * stored as null.
   */
  public DbaseMaskReports.MaskInfo[] getMMRs() throws IOException {
      
      Vector v = new Vector();
      
      boolean moreParams = true;
      int cnt = 1;

      
      while(moreParams) {          
          String key = "INS.MASK" + cnt + ".NAID";
          String naid = findKeywordValue(key);
          if (naid == null) { // no more parameters
              break;
          }
          
          key = "INS.MASK" + cnt + ".ID";
          String maskId = findKeywordValue(key);          
          
          key = "INS.ADM" + cnt;
          String value = findKeywordValue(key);
          
          DbaseMaskReports.MaskInfo mi = new DbaseMaskReports.MaskInfo();
          mi.setParamValue(value);
          mi.setNaid(naid);
          mi.setMaskId(maskId);
          
          v.addElement(mi);
          
          cnt++;          
          
      }
      
      
      DbaseMaskReports.MaskInfo[] out = new DbaseMaskReports.MaskInfo[v.size()];
      System.out.println("@@@@@@@@ Mask Record " + out.length);
      v.copyInto(out);     
      return out;
      
  };  


  // INNER CLASSES
  public class MaskParam {

      public long ob_id;
      public int ts_index;
      public int param_index;
      public CalibrationBlock cb;

  }

  /**
   * The set of mask NAIDs belonging to one OB.
   */
  private class MaskNaidInfo {
      public String[] maskNaids_;

      public MaskNaidInfo(String[] mn) {
          maskNaids_ = mn;
      }

      /**
       * Overloads rather than overrides Object.equals, so it is picked only when the argument's
       * static type is MaskNaidInfo, as with the cast in generateOrder. Arrays of different length
       * are unequal; otherwise the arrays are compared entry by entry at each position.
       */
      public boolean equals(MaskNaidInfo mn) {
          String[] mn1 = mn.maskNaids_;
          if (maskNaids_.length != mn1.length) {
              return false;
          } else {
              for (int i = 0; i < mn1.length; i++) {
                  if (!mn1[i].equals(maskNaids_[i])) {
                      return false;
                  }
              }
              return true;
          }
      }

  }
  
}
