package org.renvivel.ohs.apps.actions;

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

import org.renvivel.ohs.apps.ObjectContainer;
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
 * Missing templates report generator. Reports the OBs that reference unknown
 * templates, and the OBs whose instrument package version does not match the
 * version of the installed instrument package.
 */
 
public class MissingTemplatesReport extends ActionSuperclass
 {
    /**
     * Supplies the ids to verify and serves as the parent component for every dialog this action
     * opens.
     */
    protected ObjectContainer folderView_;
    
    /** Select all the items in list or just selected. */
    protected boolean folder_;
    
    /** Any configuration sources. */
    private Media device_;
    
    /** Number of OBs referencing unknown templates. */
    protected int numBad_,
    
    // and how many were good.
                  numGood_,
		  
		  numVers_;
    
    /** A (potentially) long description of what's missing. */
    protected StringBuffer repMiss_,
    
    /** A (potentially) long description of IP version mismatches. */
                           repVers_;
    
    /** Flag indicating that all steps have been performed. */
    private boolean finished_ = false;

    /** A pop up message to give us feedback. */
    protected static TextDisplayWidget reportLog_ = new TextDisplayWidget("Templates report");
    
    /** Name of the OB repository database, the place where the templates are stored. */
    private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());
    
    /**
     * Creates a new instance of MissingTemplatesReport
     */
    public MissingTemplatesReport(ObjectContainer folderView, boolean forFolder, String textForMenu)
    {
        // Work out what this will do.
        super((JComponent)folderView, textForMenu);
        folderView_ = folderView;
        folder_ = forFolder;
    }

    /** Invoke the menu function */
    public void actionPerformedImpl(ActionEvent evt)
    {
	// Initialise counters and so on.
	numBad_ = 0;
	// These counters are fields that persist between menu uses, so they are reset for each run.
	// numBad_ plus numGood_ gives the number of OBs verified.
	numGood_ = 0;
	numVers_ = 0;
        Long[] idLongs = null;
        ObjectManager objMgr = ObjectManager.getObjectManager();
            
        if (folder_ == false)
        {
            // Displayed in folder view.
            idLongs = folderView_.getAllSelected();
        }
        else
        {
            // Dialog view.
            idLongs = folderView_.getAll();
        }
	
        // Duplicates are removed so each OB is queried and counted only once.
        idLongs = (Long[])ObjUtils.uniqueOccurrences(idLongs);
            
        // With nothing to verify, only the dialog is shown and no database connection is acquired.
        if ((idLongs == null) || (idLongs.length == 0))
        {
            JOptionPane.showMessageDialog(
                folderView_.getTopLevelAncestor(),
                new Object[] {
                    "There is no selected Business Objects ",
                    "Which object should be verified?",
                },
                "Nothing selected",
                JOptionPane.ERROR_MESSAGE);
        }
        else
	// Now set up the actions for all the selected OBs:
	{
	    // Connect to the OB repository database:
	    try {
		Config config = Config.getCfg();
		ConnectionPool connPool = ConnectionPool.getPool();
		String url = config.getUrl(ObservationBlock.getSuffix());
		Connection obContConn = connPool.acquireConnection(url,
								   config.getDbUserName(),
								   config.getDbPassword());
		Statement stmt = obContConn.createStatement();
    
		// Here we can set up the proper OB action with the connection:
		IncrementalMissingTemplates incMissingTemplates = 
		    new IncrementalMissingTemplates(stmt,
				     idLongs);
		incMissingTemplates.conn_ = obContConn;
            
		IncrementalActionAutomaton incrementalAutomaton = new IncrementalActionAutomaton(incMissingTemplates,
						(JFrame)folderView_.getTopLevelAncestor(),
						"Verifying...");
	}
	catch (SQLException e) {
	    String message = "Error: " + e.getMessage();
	    JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
					  message,
					  "SQL error",
					  JOptionPane.ERROR_MESSAGE);
	}
	
	}
    }
    
    
    /**
     * Runs one step per OB id. It writes into the outer class's counters and report buffers, so
     * those must be reset before a run starts.
     */
    public class IncrementalMissingTemplates implements IncrementalAction
    {
	private ObjectManager objMgr = ObjectManager.getObjectManager();
        private Long[] idLongs_;
        private Class objType_;
	private Statement stmt_;
	/** The pooled connection of stmt_, given back to the pool once all steps are done. */
	private Connection conn_;
        
        public IncrementalMissingTemplates(Statement stmt, Long[] list)
        {
            idLongs_ = list;
	    stmt_ = stmt;
        }
        
     
        /**
         * Counts down from the id count until the last step sets finished_, then reports zero. For
         * example, 5 ids at current 2 leaves 3 steps.
         */
        public int getNumStepsRemaining(int current)
        {
            int numSteps = 0;
            
            if (!finished_)
            {
                numSteps = (idLongs_.length - current);
            }
            
            return(numSteps);
        }
        
        /**
         * finished_ is cleared so a new run counts its steps again. The buffers are recreated so a
         * previous run's lines do not reappear.
         */
        public void startOfAction()
       {
	    // Set up data for missing templates & IP mismatch reports.
	    repMiss_ = new StringBuffer();
	    repVers_ = new StringBuffer();
            finished_ = false;
            reportLog_.clearTextArea();
            reportLog_.setVisible(false);
        }
        
        public void endOfAction()
        {
            // Show the collected report.
	    showFinalMsg();
	    // All steps are done, so the connection goes back to the pool.
	    ConnectionPool.getPool().releaseConnection(conn_);
	    conn_ = null;
        }
        
        // Perform one step.
        public void performStep(int index)
        {
            // Once finished_ is set, any further calls do nothing.
            if (finished_ == false)
            {
                doVerify(idLongs_[index]);
            }
            
            // Have we reached the end.
            if ((index + 1) == idLongs_.length)
            {
                // Set after the last index has been processed; with 4 ids, that is index 3.
                finished_ = true;
            }
        }
        
        public void doVerify(Long longId) {
	    // Each flag applies to one OB. obId_seen ensures the OB's id and name are written to
	    // repMiss_ only once, before its first missing template. obVers_seen limits the version
	    // check to one per OB.
	    boolean obId_seen = false;
	    boolean obVers_seen = false;
	    
	    // The query needs the table id, not the unique id used by the object container.
	    long realId = Config.getCfg().uniqueToTableId(longId);
    
	    // Query to be used on the OB repository database
	    String sel1 = 
		new StringBuffer()
		.append("SELECT\n")
		.append("        OBID   = ob.ob_id,\n")
		.append("\t OBName = ob.item_name,\n")
		.append("\t IPvers = ob.instrPkgVersion,\n")
		.append("\t Inst   = od.instrument,\n")
		.append("\t TSName = ts.item_name\n")
		.append("\n")
		.append("FROM   ").append(obrepDbName_).append("..template_signatures ts,\n")
		.append("\t").append(obrepDbName_).append("..obs_descriptions    od,\n")
		.append("\t").append(obrepDbName_).append("..obs_blocks          ob\n")
		.append("\n")
		.append("WHERE    ob.ob_id = ").append(realId).append("\n")
		.append("AND      ts.od_id = ob.ob_id\n")
		.append("AND      od.od_id = ob.ob_id\n")
		.append("\n")
		.append("ORDER by ts.ts_index").toString();
	    
	    // Execute the query and process it:
	    try {
		// Returns one row per template signature of this OB, in ts_index order. If there are no
		// rows, the OB is counted as good.
		ResultSet rs = stmt_.executeQuery(sel1);
		while (rs.next()) {
		    // first retrieve OB identification
		    long obid = (long)rs.getInt("OBID");
		    String obname = rs.getString("OBName").trim();
		    String inst = rs.getString("Inst").trim();
		    String tname = rs.getString("TSName").trim();
		    // Fixed widths (id 10, name 32) keep the columns of each report line aligned.
		    String sobid = TextUtils.spacePadded(10, obid);
		    String sobname = TextUtils.padString(obname, 32);
		    
		    // loop over templates:
		    // the following check returns null if the template is not available.
		    if (null == TemplateSignatureFactory.getTemplate(inst, tname)) {
			if (obId_seen == false) {
			    repMiss_.append(sobid)
				.append(' ')
				.append(sobname);
			    obId_seen = true;
			}
			// Every missing template name goes on the same line of this OB, separated by spaces.
			// The newline is added only after all rows are read.
			repMiss_.append(' ')
			    .append(tname);
			System.out.println(sobid+" "+sobname+inst+", "+tname+": BAD");
		    }
		    else {
		      // template exists. This does not imply, however, that the IP versions match.
		      // obtain and compare the OB's instrument package version with the installed one:
			if (obVers_seen != true) {
			// The version is compared only on the first row whose template is known. An OB whose
			// templates are all missing is therefore never checked for a version mismatch.
			String ip_vers =  rs.getString("IPvers").trim(); 
			String tplVers = InstrumentList.getInstance().getInstrument(inst).getVersion();
			if (! ip_vers.equals(tplVers) ) {
			    System.out.println(sobid+" "+sobname+inst+" <"+ip_vers+">/<"+tplVers+">");
			    repVers_.append(sobid)
				.append(' ')
				.append(sobname)
				.append('<')
				.append(ip_vers)
				.append(">/<")
				.append(tplVers)
			        .append(">\n");
			    // Counts OBs, not templates, because the check runs at most once per OB.
			    numVers_++;
			}// if IP versions mismatch...
			obVers_seen = true;
			} //if obVers_seen != true
		    } // if template existed but version numbers may still not match...
		} // loop over templates found in query...
		
		// count the OB as bad or good.
		if (obId_seen == true) {
		    // One missing template is enough to make the OB bad. The same OB may also have been
		    // counted in numVers_.
		    numBad_++;
		    repMiss_.append('\n');
		}
		else {
		    numGood_++;
		}
		
	    } // try to do query...
	    catch (SQLException e) {
		String message = "SQL error: " + e.getMessage();
		JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
					      message, "SQL error", JOptionPane.ERROR_MESSAGE);
		// An OB whose query fails is counted neither good nor bad. The verified total can then be
		// lower than the number selected.
		return;
	    }
	    catch (IOException e2) {
		String message = "I/O error: " + e2.getMessage();
		JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
					      message, "I/O error", JOptionPane.ERROR_MESSAGE);
		return;
	    }
	}
    
        /**
         * Each section is printed only when its count is non-zero. The summary counts are always
         * printed.
         */
        public void showFinalMsg()
        {
	    StringBuffer buf  = new StringBuffer();
	    buf.append("Missing/Mismatched Templates report ")
	       .append(TextUtils.currentISODateTime())
	       .append(" (UT)\n");
	    buf.append("==================================================\n\n");
	    if (numBad_ > 0) {
		buf.append("The following OBs ");
		buf.append("reference unknown templates:\n");
		buf.append(repMiss_);
		buf.append('\n');
		buf.append('\n');
	    }
	    if (numVers_ > 0) {
		buf.append("The following OBs ");
		buf.append("have IP version mismatch ");
		buf.append("(<OB-vers>/<IP-vers>):\n");
		buf.append(repVers_);
		buf.append('\n');
		buf.append('\n');
	    }
	    buf.append("Verified OBs:   ");
	    // OBs whose query failed are not included in this total.
	    buf.append(numBad_+numGood_);
	    buf.append('\n');
	    buf.append("Valid:          ");
	    buf.append(numGood_);
	    buf.append('\n');
	    buf.append("Missing:        ");
            buf.append(numBad_);
            buf.append('\n');
	    buf.append("IP vers. mism.: ");
            buf.append(numVers_);
            buf.append('\n');
	    buf.append('\n');
	    buf.append("Note that both valid OBs and OBs with missing ");
	    buf.append("templates may have IP version mismatches.\n");
	    reportLog_.setTextArea(buf.toString());
	    reportLog_.setSize(new Dimension(700, 300));
	    reportLog_.setVisible(true);
        }
        
    }
    
}
