/*
 * Checks observation blocks in a database for template signatures that TemplateSignatureFactory
 * does not know and for instrument package versions that differ from InstrumentList, then shows a
 * summary. actionPerformedImpl resets the counters, takes the selected or all ids, opens one
 * pooled connection and statement and hands them to IncrementalMissingTemplates. Each step runs
 * one query for one id and writes into the outer buffers repMiss_ and repVers_ and the counters
 * numBad_, numGood_ and numVers_. endOfAction shows the report and releases the connection.
 * Counters are reset in actionPerformedImpl and buffers in startOfAction, so both must run before
 * the first step.
 */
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

import org.apache.log4j.Category;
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
 *  Class for reporting if some OBs has missing or mismatching templates
 * signatures
 */
public class MissingTemplatesReport extends ActionSuperclass {
    protected ObjectContainer folderView_;
    /**
     * Receives a debug line for each version mismatch and each unknown template.
     */
    final private static Category stdlog_ = Category.getInstance(
                                MissingTemplatesReport.class);
    private Media device_;
    protected boolean folder_;
    /**
     * One line per OB with at least one unknown template: its formatted id and name followed by
     * each unknown template name.
     */
    protected StringBuffer repMiss_;
    /**
     * One line per OB whose stored instrument package version differs from the instrument's
     * version in InstrumentList.
     */
    protected StringBuffer repVers_;
    protected static TextDisplayWidget reportLog_ =
                                new TextDisplayWidget("Templates report");
    /**
     * OBs with at least one unknown template; numGood_ counts those with none, including OBs whose
     * query returns no rows.
     */
    protected int numBad_;
    protected int numGood_;
    /**
     * Counted apart from numBad_ and numGood_, so one OB can be both valid and mismatched.
     */
    protected int numVers_;
    /**
     * Set once the last index has been processed; after that performStep skips verification and
     * getNumStepsRemaining reports 0.
     */
    private boolean finished_ = false;
    /**
     * Resolved once when the class loads and used as the database prefix in every query.
     */
    private static String obrepDbName_ = Config.getCfg().
                                    getDbName(ObservationBlock.getSuffix());

    /**
     * Create an report of Business Objects having missing or mismatching
     * templates.
     *
     * @param  folderViewer  the container holding the business objects
     */
    public MissingTemplatesReport(ObjectContainer folderViewer, boolean isFolder,
                          String label)
    {
        super((JComponent)folderViewer, label);

        folderView_ = folderViewer;
        folder_  = isFolder;
    }


    /** Verifies the selected (or all) business objects */
    public void actionPerformedImpl(ActionEvent evt)
    {
        Long[] objList;
        Statement stmt;
        Connection conn;
        numBad_  = 0;
        numGood_ = 0;
        numVers_ = 0;

        ObjectManager.getObjectManager();
        if (folder_ == false)
        {
            objList = folderView_.getAllSelected();
        }
        else
        {
            objList = folderView_.getAll();
        }

        // The null and empty check below applies to the list returned by
        // ObjUtils.uniqueOccurrences.
        objList = (Long[]) ObjUtils.uniqueOccurrences(objList);

        if (objList == null || objList.length == 0)
        {
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                new Object[] {"There is no selected Business Objects ",
                "Which object should be verified?"},
                "Nothing selected",
                JOptionPane.ERROR_MESSAGE);

            return;
        }

        try
        {
            Config cfg = Config.getCfg();
            ConnectionPool pool = ConnectionPool.getPool();
            // The connection uses the OB database URL and the configured credentials; a failure
            // here or in createStatement shows an SQL error dialog and starts no verification.
            conn = pool.acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
                                           cfg.getDbUserName(),
                                           cfg.getDbPassword());
            stmt = conn.createStatement();
            IncrementalMissingTemplates incMissingTemplates = new IncrementalMissingTemplates(stmt, objList);
            // The steps run later; the last one gives the connection back to the pool.
            incMissingTemplates.conn_ = conn;
            new IncrementalActionAutomaton(incMissingTemplates,
				 (JFrame)folderView_.getTopLevelAncestor(), "Verifying...");
        }
        catch (SQLException exc)
        {
            String st = "Error: " + exc.getMessage();

            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                                          st,
                                          "SQL error",
                                          JOptionPane.ERROR_MESSAGE);
        }

        return;
    }

	public class IncrementalMissingTemplates implements IncrementalAction
	{
		private ObjectManager objMgr = ObjectManager.getObjectManager();
		private Long[] idLongs_;
		private Class objType_;
        private Statement stmt_;
        private Connection conn_;

		public IncrementalMissingTemplates(Statement stmt, Long[] idLongs)
		{
			idLongs_ = idLongs;
            stmt_ = stmt;
		}



		public void startOfAction()
		{
			// Fresh buffers for this run; the counters that go with them were zeroed in
			// actionPerformedImpl.
			repMiss_ = new StringBuffer();
			repVers_ = new StringBuffer();
			finished_ = false;
			reportLog_.clearTextArea();
			reportLog_.setVisible(false);
		}

		public void endOfAction()
		{
			showFinalMsg();
			// Released only after the report is built, so the connection stays held through every
			// step of the run.
			ConnectionPool.getPool().releaseConnection(conn_);
			conn_ = null;
		}

		/**
		 * Example: with 3 ids, cur 1 gives 2; once step 2 has set finished_, every call gives 0.
		 */
		public int getNumStepsRemaining(int cur)
		{
            int howMany = 0;

			if (finished_ == false)
				howMany = idLongs_.length - cur;
			return howMany;
		}

		public void performStep(int current)
		{
			if (finished_ == false)
				doVerify(idLongs_[current]);

			// The last index sets finished_ only after its own verification has run.
			if (current + 1 == idLongs_.length)
				finished_ = true;
		}

		public void doVerify(Long id)
		{
			//OB-table values
			long obId;
			String obName;
			String ipVers;

			//TS-table values
			String inst;
			String tsName;
			String inVers;

			final String sTemplate;
			int found;
			boolean bFound;

			// The query uses the table id from Config.uniqueToTableId, not the unique id the
			// container holds.
			id =  new Long(Config.getCfg().uniqueToTableId(id.longValue()));
			// Joins the signature, description and block rows sharing the OB id, giving one row
			// per template signature ordered by ts_index; tables are named in the db..table form
			// and the id is inserted as its decimal text.
			sTemplate = "SELECT\n" +
						"        OBID   = ob.ob_id,\n" +
						"\t OBName = ob.item_name,\n" +
						"\t IPvers = ob.instrPkgVersion,\n" +
						"\t Inst   = od.instrument,\n" +
						"\t TSName = ts.item_name\n" +
						"\n" +
						"FROM   " + obrepDbName_ +
								"..template_signatures ts,\n" +
						"\t" + obrepDbName_ +
								"..obs_descriptions    od,\n" +
						"\t" + obrepDbName_ +
								"..obs_blocks          ob\n" +
						"\n" +
						"WHERE    ob.ob_id = " + id + "\n" +
						"AND      ts.od_id = ob.ob_id\n"+
						"AND      od.od_id = ob.ob_id\n"+
						"\n" +
						"ORDER by ts.ts_index";

			try
			{
				ResultSet rs = stmt_.executeQuery(sTemplate);

				// found marks that this OB already has a line in repMiss_; bFound marks that its
				// version has already been checked.
				found = 0;
				bFound = false;

				while (rs.next())
				{
					ipVers = null;

					obId = rs.getInt("OBID");
					obName = rs.getString("OBName").trim();
					inst = rs.getString("Inst").trim();
					tsName = rs.getString("TSName").trim();

					String sObId = TextUtils.spacePadded(10, obId);
					String sObName = TextUtils.padString(obName, 32);

					// A signature counts as known when TemplateSignatureFactory returns a template
					// for the row's instrument and template name.
					if (TemplateSignatureFactory.
								getTemplate(inst, tsName) != null)
					{
						// Only the first known signature triggers the version check, so each OB
						// adds at most one line to repVers_ and at most one to numVers_.
						if (bFound == false)
						{
							bFound = true;

							ipVers = rs.getString("IPvers").trim();
							inVers = InstrumentList.
										getInstrument(inst).getVersion();

							// The OB's stored instrPkgVersion is compared with the version
							// InstrumentList holds for the same instrument.
							if (inVers.equals(ipVers) == false)
							{
								stdlog_.debug(sObId + " " +
										 sObName +
										 inst + " <" +
										 ipVers + ">/<" +
										 inVers + ">");

								repVers_.append(sObId);
								repVers_.append(' ');
								repVers_.append(sObName);
								repVers_.append('<');
								repVers_.append(ipVers);
								repVers_.append(">/<");
								repVers_.append(inVers);
								repVers_.append(">\n");
								numVers_ ++;
							}
						}
						else
							continue;
					}
					else
					{
						// The first unknown signature starts the OB's line with its id and name,
						// and every unknown name is then appended; e.g. unknown T2 and T3 give one
						// line ending in " T2 T3".
						if (found == 0)
						{
							repMiss_.append(sObId);
							repMiss_.append(' ');
							repMiss_.append(sObName);
							found = 1;
						}
						repMiss_.append(' ');
						repMiss_.append(tsName);
						stdlog_.debug(sObId + " " +
								 sObName +
								 inst + ", " +
								 tsName + ": " +
								 "BAD");
					}
				}

				// An OB with any unknown signature is counted bad and its line is ended; otherwise
				// it is counted good.
				if (found != 0)
				{
					numBad_ ++;
					repMiss_.append('\n');
				}
				else
					numGood_ ++;
			}

			catch (SQLException exc)
			{
				// A failed query or lookup shows a dialog and leaves numBad_ and numGood_
				// unchanged for this OB, so the totals can fall short of the number of ids.
				String st = "SQL error: " + exc.getMessage();
				JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
											  st,
											  "SQL error",
											  JOptionPane.ERROR_MESSAGE);
			}
			catch (IOException exc)
			{
				String st = "I/O error: " + exc.getMessage();

				JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
											  st,
											  "I/O error",
											  JOptionPane.ERROR_MESSAGE);
			}
		}

		public void showFinalMsg()
			{
			StringBuffer repBuf = new StringBuffer();

			repBuf.append("Missing/Mismatched Templates report ");
			repBuf.append(TextUtils.currentISODateTime());
			repBuf.append(" (UT)\n");
			repBuf.append("==================================================\n\n");
			// Each section appears only when its count is nonzero.
			if (numBad_ > 0)
			{
				repBuf.append("The following OBs ");
				repBuf.append("reference unknown templates:\n");
				repBuf.append(repMiss_);
				repBuf.append('\n');
				repBuf.append('\n');
			}
			if (numVers_ > 0)
			{
				repBuf.append("The following OBs ");
				repBuf.append("have IP version mismatch ");
				repBuf.append("(<OB-vers>/<IP-vers>):\n");
				repBuf.append(repVers_);
				repBuf.append('\n');
				repBuf.append('\n');
			}
			// Example: 5 verified OBs with 1 missing give Verified 5, Valid 4, Missing 1; the
			// mismatch count is listed on its own line.
			repBuf.append("Verified OBs:   ");
			repBuf.append(numBad_ + numGood_);
			repBuf.append('\n');
			repBuf.append("Valid:          ");
			repBuf.append(numGood_);
			repBuf.append('\n');
			repBuf.append("Missing:        ");
			repBuf.append(numBad_);
			repBuf.append('\n');
			repBuf.append("IP vers. mism.: ");
			repBuf.append(numVers_);
			repBuf.append('\n');
			repBuf.append('\n');
			repBuf.append("Note that both valid OBs and OBs with missing ");
			repBuf.append("templates may have IP version mismatches.\n");

			reportLog_.setTextArea(repBuf.toString());
			reportLog_.setSize(new Dimension(700, 300));
			reportLog_.setVisible(true);
			}
	}
}
