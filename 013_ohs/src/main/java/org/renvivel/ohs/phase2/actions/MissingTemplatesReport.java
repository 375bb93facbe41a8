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

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;

/*************************************************************************
 *<p><b>MissingTemplatesReport</b> displays a Report Log with
 *observation blocks that reference templates which are not known
 *for their instrument.</p>
 */


public class MissingTemplatesReport extends ActionSuperclass {

    /** The container (folder) to act on. */
    protected ObjectContainer         folderView_;
    
    /** Logger */
    private static Logger stdlog_ = Logger.getLogger(MissingTemplatesReport.class);
    private Media device_;
    protected boolean folder_;
    protected StringBuffer repMiss_ = null;
    /**
     * Static, so every instance shares one report window, which is cleared at the start of each
     * run.
     */
    protected static TextDisplayWidget reportLog_ = 
				        new TextDisplayWidget("Templates report");
    protected int numBad_  = 0;
    protected int numGood_ = 0;
    
    /** Set when all objects have been verified */
    private boolean finished_ = false;
    
    /** OBREP database name */
    private static String obrepDbName_ = 
				    Config.getCfg().getDbName(ObservationBlock.getSuffix());
     
    /**
     * Constructor. 
     *
     * @param folderView the folder view
     * @param folder flag indicating whether to process all elements in
     *               this folder 
     * @param name the name of this action that is shown as the menu item.
     */
    public MissingTemplatesReport( ObjectContainer folderView,
    				   boolean folder,
    				   String name ) {
	super( (JComponent) folderView, name );		
	folderView_ = folderView;
	folder_ = folder;
    }

    /**
     * Constructor for a container that is not itself a component.
     * @param comp the component the action belongs to
     */
    public MissingTemplatesReport( ObjectContainer folderView, JComponent comp,
    				   boolean folder,
    				   String name ) {
	super( comp, name );
	folderView_ = folderView;
	folder_ = folder;
    }
    
    /** 
     *  Method invoked when a user selects this action.
     *
     *  @param evt the event causing the invocation.
     */
    public void actionPerformedImpl( ActionEvent evt ) {

	Long[] idLongs = null;		    
	// Totals are reset on every invocation because the fields outlive a single run.
	numBad_  = 0;
	numGood_ = 0;
	ObjectManager man = ObjectManager.getObjectManager();		
	if ( !folder_ ) { 				 
	    idLongs = folderView_.getAllSelected();
	}
	else {
	    idLongs = folderView_.getAll();					
        }
	
	/* Remove duplicates using static utility */
	idLongs = (Long[])ObjUtils.uniqueOccurrences(idLongs);
	
	// Duplicates are removed before counting, so each OB is verified and counted once; an empty
	// result only shows an error.
	if((idLongs==null) || (idLongs.length==0)) {
	    JOptionPane.showMessageDialog(
	        folderView_.getTopLevelAncestor(),
	        new Object[] {"There is no selected Business Objects ", 
		    "Which object should be verified?"},
		"Nothing selected", JOptionPane.ERROR_MESSAGE);							
	} else {
	    /* Use the database for the query */
	     
	    try {
		Config cfg = Config.getCfg();
		ConnectionPool pool = ConnectionPool.getPool();
		String obrep = ObservationBlock.getSuffix();
		// One statement on the OB repository connection is shared by all verification steps.
		Connection con = pool.acquireConnection(cfg.getUrl(obrep),
					       	cfg.getDbUserName(), 
					       	cfg.getDbPassword());
		Statement stmt = con.createStatement();
		/* Create an instance of the automaton */
		IncrementalMissingTemplates incMissingTemplates = 	   
		    new IncrementalMissingTemplates(stmt, idLongs);			   				  
		incMissingTemplates.con_ = con;
		IncrementalActionAutomaton iaa =
		    new IncrementalActionAutomaton(incMissingTemplates, 
		        		           (JFrame)(folderView_.getTopLevelAncestor()),
		        		           "Verifying..." );
	    } catch (SQLException e) {
		// A failure while connecting shows a dialog, and no verification runs.
		String msg="Error: " + e.getMessage();
	        JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), msg,
		                 		      "SQL error", JOptionPane.ERROR_MESSAGE);
	    }    		
        }				        		
    }
    
    /** 
     *  Incremental action verifying the templates of one OB per step.
     */
    public class IncrementalMissingTemplates implements IncrementalAction  {
	    
	/* Vars needed for method processing. */
	private ObjectManager objMgr =
	    ObjectManager.getObjectManager();
	private Long[] idLongs_;
        private Statement stmt_;
	/* The pooled connection of stmt_, released once all steps are done. */
	private Connection con_;
	private Class objType_;							
                                
	/* Constructor. */
	public IncrementalMissingTemplates(Statement s, Long[] ids) {
	    idLongs_  = ids;
            stmt_ = s;
        }

	/**
	 * Once finished_ is set, no steps are reported remaining, whatever the counter.
	 */
	public int getNumStepsRemaining(int counter) {
	    int rc = 0;
	    if( !finished_ ) {
	        rc = idLongs_.length-counter;
	    }
	    return rc;
        }
					
	public void startOfAction() {
	    // A fresh buffer is used each run, and the shared report window is cleared and hidden
	    // until the final report.
	    repMiss_ = new StringBuffer();
	    finished_ = false;			    
	    
	    /* Reset the report log */
	    reportLog_.clearTextArea();
	    reportLog_.setVisible(false);
        }	    	

	public void endOfAction() {	
	    showFinalMsg();
	    ConnectionPool.getPool().releaseConnection(con_);
	    con_ = null;
	}

	/**
	 * finished_ is set after the last index is verified, so any later call does nothing.
	 */
	public void performStep(int counter) {
	    if( !finished_ )  {
	        doVerify(idLongs_[counter]) ;
	    }
	    if((counter+1)==idLongs_.length) {
		finished_ = true;
	    }
	}	
	
	/******************************************************************	
        *<code>doVerify</code> verifies one observation block at a time.
        *Every template signature referenced by the block is looked up
        *for the block's instrument; templates that are not found are
        *noted down for the final report.
        ******************************************************************/
	 					
	public void doVerify(Long id) {
	    ResultSet rs;				    
	    boolean foundInvalidTemplate = false;
	    boolean didVersionCheck = false;
	    Config config = Config.getCfg();
	    // The unique id is converted to the table id used in the query.
	    long ob_id = config.uniqueToTableId(id);
	
            /* SQL query on multiple tables per ObservationBlock */
            String sql = "SELECT\n" +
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
			 "WHERE    ob.ob_id = " + (ob_id) + "\n" +
	    		 "AND      ts.od_id = ob.ob_id\n" +
	    		 "AND      od.od_id = ob.ob_id\n" +
	    		 "\n" +		 
	    		 "ORDER by ts.ts_index";			    
						
	    /* Loop through all templates referenced by an OB */
	    try {	    	    
	        // One row per template signature of the OB, in ts_index order. An OB with no rows
	        // counts as valid.
	        rs = stmt_.executeQuery							
                     (sql);				
	    	/* Loop through all templates defined in OB */
	        while ( rs.next() ) {
		    TemplateSignature ts = null;

	    	    // OBID is read as an int and widened to long.
	    	    long tInt = rs.getInt("OBID");
	    	    String tStr = rs.getString("OBName").trim();
    		    String obInst = rs.getString("Inst").trim();
	    	    String tsName = rs.getString("TSName").trim();
    		    float ipversion = rs.getFloat("IPvers");	    
	    	    // Id and name are padded to widths 10 and 32, so report lines align.
	    	    String obID = TextUtils.spacePadded(10,tInt);
    		    String obName = TextUtils.padString(tStr,32);
	    
    		    /* TemplateSignature instance */		
	            Instrument inst = InstrumentList.getInstance().
			              getInstrument(obInst, ipversion);
	            // A null signature means the template is unknown for this instrument and IP
	            // version.
	            ts = TemplateSignatureFactory.getTemplate(inst, tsName);
    		    if (ts == null) {
		    	/* Record every bad Template reference + 
		         *flag invalid template exists  */
			if (!foundInvalidTemplate) {
			    repMiss_.append(obID);
			    repMiss_.append(' ');
			    repMiss_.append(obName);
			    foundInvalidTemplate = true;
			}
		    	repMiss_.append(' ');
			repMiss_.append(tsName);
			    			    
			stdlog_.debug(obID+" "+obName+""+obInst+", "+tsName+": BAD");
    		   } else {
			/* Flag that at least one good template was found in OB */
		        if (!didVersionCheck) {
		    	    didVersionCheck = true;
                         }
                   }
		} // End of loop over the OB's template signatures		

		// One unknown template makes the OB bad; the newline closes its report line.
		if (foundInvalidTemplate) {
		    numBad_++;
		    repMiss_.append('\n');
		} else {
		    //Good templates in this OB
                    numGood_++;
                }
	    }
	        catch (SQLException e) {
	        // After an SQL or I/O error, this OB is counted neither as valid nor as missing, since
	        // the counters are updated inside the try.
	        String msg="SQL error: " + e.getMessage();
	        JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), msg,
		                 	      "SQL error", JOptionPane.ERROR_MESSAGE);
	    }
	    catch  (IOException io) {
		String msg="I/O error: " + io.getMessage();
	        JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), msg,
		                 	      "I/O error", JOptionPane.ERROR_MESSAGE);
	    }
			    
	}    
            
	public void showFinalMsg() {

	    // The report holds a UT-stamped header and the bad OB lines, which appear only when
	    // numBad_ > 0. "Verified" is numBad_ + numGood_, so OBs that failed with an error are left
	    // out.
	    StringBuffer report = new StringBuffer();
	    report.append("Missing/Mismatched Templates report ");
	    report.append(TextUtils.currentISODateTime());
	    report.append(" (UT)\n");
	    report.append("==================================================\n\n");

	    /* Identification of observation blocks w/ errors */
	    if (numBad_>0) {
		report.append("The following OBs ");
		report.append("reference unknown templates:\n");
		report.append(repMiss_);
		report.append('\n');
		report.append('\n');
	    }
			
	    /* Final statistics of total verification */
	    report.append("Verified OBs:   ");
	    report.append(numBad_+numGood_);
	    report.append('\n');
		        
	    report.append("Valid:          ");
	    report.append(numGood_);
	    report.append('\n');						
	    
	    report.append("Missing:        ");
	    report.append(numBad_);
	    report.append('\n');
	    report.append('\n');
		        								
	    reportLog_.setTextArea(report.toString());
	    reportLog_.setSize(new Dimension(700, 300));
	    reportLog_.setVisible(true);
	}
	
    }  // End Of IncrementalMissingTemplates
}
