package org.renvivel.ohs.phase2.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * Swing action that checks every selected OB's template signatures against the known templates and
 * lists the OBs that reference templates it cannot load.
 */
public class MissingTemplatesReport extends ActionSuperclass {

  
   /**
   *General Item selected by mouse click
   */
  protected ObjectContainer folderView_;


  private static Category stdlog_ =
       Category.getInstance(MissingTemplatesReport.class);
   /**
   * Indicates where the item is located
   */
  private Media device_;

  /**
   * For item selected, is it whole folder or not?
   */
  protected boolean folder_;

  // Buffer to hold missing/bad OBs.

  protected StringBuffer repMiss_  = null;

  /** Top level container for the menu output.*/
  protected static TextDisplayWidget reportLog_ = 
    new TextDisplayWidget("Templates report");

  // Counters for missing and good OBs.

  protected int numBad_  = 0;
  protected int numGood_ = 0;

/**
 * Set after the last id is processed; once set, getNumStepsRemaining returns 0 and performStep
 * skips verification.
 */
private boolean finished_ = false;
/**
 * Resolved once when the class loads; the name is spliced into the query text as the database
 * prefix of every table.
 */
private static String obrepDbName_ = 
	org.renvivel.ohs.persistence.Config.getCfg().getDbName(ObservationBlock.getSuffix());

  
public MissingTemplatesReport(ObjectContainer parentContent, boolean folder, String label) {
    super( (JComponent) parentContent, label);
    folderView_ = parentContent;
    folder_ = folder;
  }


  public void actionPerformedImpl(ActionEvent evt) {
	    // Get the selected BusinessObject. 
	    // -- it could be a single object or a Folder (or FolderTree).
	    
	    Long selection[] = null;
	    // Single-object mode checks only the highlighted items; folder mode checks everything in
	    // the view.
	    if (!folder_)
    			selection = folderView_.getAllSelected();
    else
      selection = folderView_.getAll();

    ObjectManager.getObjectManager();

    
    // Duplicate ids are dropped so that an OB selected twice is counted only once.
    Long[] fFilteredIds = (Long[]) ObjUtils.uniqueOccurrences(selection);

    // A null or empty selection stops here, before any connection is taken from the pool.
    if ( (fFilteredIds == null) ||  (fFilteredIds.length == 0) ) {
    	JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
  				  new Object[] {"There is no selected Business Objects ",
  				  "Which object should be verified?"
  				 },  
  				  "Nothing selected", 
            JOptionPane.ERROR_MESSAGE);
    	return;
    }
    // 
    Connection con = null;
    Statement stmt = null;

    try {
    // Get connection
    Config cfg = Config.getCfg();
    ConnectionPool cp = ConnectionPool.getPool();
    // The same database URL and credentials are used as for observation blocks, because all
    // queried tables live in that database.
    con = cp.acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),cfg.getDbUserName(),cfg.getDbPassword());

    // Create a statement as one will be needed later
    stmt = con.createStatement();
     
  
  // Do the IncrementalActionAutomaton processing

    IncrementalMissingTemplates incMissingTemplates = new IncrementalMissingTemplates(stmt,fFilteredIds);
    // The steps run later; the last one gives the connection back to the pool.
    incMissingTemplates.con_ = con;
    IncrementalActionAutomaton ofudge = 
    new IncrementalActionAutomaton(
        incMissingTemplates,
          (JFrame)folderView_.getTopLevelAncestor(),"Verifying...");
    
    } catch (SQLException ex ) {
      // A failure to connect or to create the statement ends the action with a dialog; no
      // verification step runs.
      String errMsgStr = "Error: " + ex.getMessage();
      JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), errMsgStr, "SQL error", JOptionPane.ERROR_MESSAGE);
    } 
  }  
  
  
  /**
   * One step per OB id; the report text and counters live in the outer action, so they accumulate
   * over a whole run.
   */
  public class IncrementalMissingTemplates implements IncrementalAction {
    
    private ObjectManager objMgr;
    private Long[] idLongs_;
    private Class objType_;
    private Statement stmt_;
    private Connection con_;
    
    public IncrementalMissingTemplates(Statement s,Long[] ids) {
      stmt_ = s;
      objMgr = ObjectManager.getObjectManager();      
      idLongs_ = ids;
    }
    
    /**
     * Example: with 5 ids at step 2 this returns 3; after finished_ is set it returns 0 whatever
     * the step.
     */
    public int getNumStepsRemaining(int currStep) {
      // Additionaly, if the flag finished_ is set, do not do any more steps.
      int rc;
      		rc = 0;
  			if (!finished_) rc = idLongs_.length - currStep;
  			
      		return rc;
    }   
    
    /**
     * The text buffer, numBad_ and numGood_ are reset at the start of each run, so totals
     * cover only the current run.
     */
    public void startOfAction() {
    	repMiss_  = new StringBuffer();
    	numBad_  = 0;
    	numGood_ = 0;
    	finished_ = false;
    	reportLog_.clearTextArea();
    	reportLog_.setVisible(false);
    }
    
//  One final message summarizing the checks.    
    public void endOfAction() {
    	showFinalMsg();
    	ConnectionPool.getPool().releaseConnection(con_);
    	con_ = null;
    }

    /**
     * Each step verifies one OB, and finished_ is set when step + 1 equals the number of ids.
     */
    public void performStep(int step){
      // For each OB id :
      //  - read its template signatures from the DB
      //  - ensure all templates are valid.
    	
    	if (!finished_) doVerify(idLongs_[step]);
    	
    	// After the last id, mark the action as finished.

    	if (step+1 == idLongs_.length ) { 
    		finished_ = true;
    	}
    }
    
  	/**
  	 * Adds one line to repMiss_ per OB with at least one unloadable template and increments
  	 * exactly one of numBad_ or numGood_.
  	 */
  	public void doVerify(Long idLong) {
  		// OBs for verification.
  		long id = Config.getCfg().uniqueToTableId(idLong);
  		
  		// The id is concatenated into the SQL; it is a long, so no quoting is involved. Rows come
  		// back in template-signature order.
  		String sel =
  	   
  		"SELECT\n" +
  		"        OBID   = ob.ob_id,\n" +
  		"\t OBName = ob.item_name,\n" +
  		"\t IPvers = od.ipversion,\n" +
  		"\t Inst   = od.instrument,\n" +
  		"\t TSName = ts.item_name\n" +
  		"\n" +
  		"FROM   " + obrepDbName_ + "..template_signatures ts,\n" +
  		"\t" + obrepDbName_ + "..obs_descriptions    od,\n" +
  		"\t" + obrepDbName_ + "..obs_blocks          ob\n" +
  		"\n" +                   
  		"WHERE    ob.ob_id = " + id + "\n" +
  		"AND      ts.od_id = ob.ob_id\n" +
  		"AND      od.od_id = ob.ob_id\n" +
  		"\n" +
  		"ORDER by ts.ts_index";
  		
    	// On an SQL or I/O error this OB increments neither counter, so the final totals can be
    	// less than the number selected.
    	try { 
    		ResultSet rs = stmt_.executeQuery(sel);
    
    		// Flags kept across all template signatures of this OB.
    		boolean bad = false;
    		// Set but never read; an OB with no signature rows still counts as good because bad
    		// stays false.
    		boolean good  = false;
    
    		while (rs.next()) {
    			
    			// Attribs of DFS business object.
    			long   depId       = rs.getInt ("OBID");
    			// trim() throws if any of these columns is null.
    			String busObjName  = rs.getString ("OBName");
    			String busObjClass = rs.getString ("Inst");
    			String tsName      = rs.getString ("TSName");
    	  		float tsRelease    = rs.getFloat ("IPvers");
    	  	 
    	  		busObjName  = busObjName.trim();
    	  		busObjClass = busObjClass.trim();
    	  		tsName      = tsName.trim();
    	  	 
    	  		// Formatted columns for the report and the log.
    	  		String col1 = TextUtils.spacePadded(10,depId);
    	  		// Fixed-width columns (10 for the id, 32 for the name) keep the report aligned.
    	  		String col2 = TextUtils.padString(busObjName,32);

    	  		// OB verification.
    	  		// Instantiate the signature and try and load the template.
    	  		Object chkTemplate = TemplateSignatureFactory.getTemplate(
    	  				InstrumentList.getInstance().getInstrument(busObjClass,tsRelease),tsName);	
    	  
    	  		if (chkTemplate != null) {
    	  			// Template is present.
    	  			good = true;
    	  		} else {
    	  			// Template is NOT present. Start a new buffer entry
    	  			// unless the OB has been marked bad already.
    	  			if (!bad) {
    	  				// The id and name are written only for the first missing template; later
    	  				// misses of the same OB append just their names to the same line.
    	  				repMiss_.append(col1);
    	  				repMiss_.append(' ');
    	  				repMiss_.append(col2);
    	  				bad  = true;
    	  			}
    	  			repMiss_.append(' ');
    	  			repMiss_.append(tsName);
    	  			stdlog_.debug(
    	  				col1 + " " + col2 +  busObjClass + ", " + tsName + ": BAD");
    	  		}
    		}// End of TS extracted from OB
    		if (bad) {
    			// The newline closes the line for this OB only when something was written to it.
    			numBad_ ++; repMiss_.append('\n');
    		} else {
    			numGood_ ++;
    		}
    	
    	} catch (SQLException ex) { 
    		String errMsgStr = "SQL error: " + ex.getMessage();
    		JOptionPane.showMessageDialog
    			(folderView_.getTopLevelAncestor(),errMsgStr,"SQL error",JOptionPane.ERROR_MESSAGE);
    	} catch (IOException ioEx ) {
    		String errMsgStr = "I/O error: " + ioEx.getMessage();
    		JOptionPane.showMessageDialog
    			(folderView_.getTopLevelAncestor(),errMsgStr,"I/O error",JOptionPane.ERROR_MESSAGE);
    	}

    }// End of doVerify()
    
    // One final message summarizing the checks.    
    public void showFinalMsg() {
    	StringBuffer msg = new StringBuffer();
    	msg.append("Missing/Mismatched Templates report "+TextUtils.currentISODateTime()+" (UT)\n");
    	msg.append("==================================================\n\n");
    	// The OB list is printed only when at least one OB failed; the counts are always printed.
    	if (numBad_ > 0) {
    		msg.append("The following OBs ");
    		msg.append("reference unknown templates:\n");
    		msg.append(repMiss_);
    		msg.append('\n');
    		msg.append('\n');
    	}
    	
    	msg.append("Verified OBs:   ");msg.append(numBad_ + numGood_);msg.append('\n');
    	msg.append("Valid:          ");msg.append(numGood_              );msg.append('\n');
    	msg.append("Missing:        ");msg.append(numBad_                );msg.append('\n');
    	msg.append('\n');
    	
    	
    	// The widget is static, so all instances of this action share one report window.
    	reportLog_.setTextArea(msg.toString());
    	reportLog_.setSize(new Dimension(700,300));
    	reportLog_.setVisible(true);
  			
    }
    
}
}
