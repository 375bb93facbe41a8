/*
 * Checks a set of OBs for template references that the OB's instrument configuration does not
 * know, and shows a text report of the offenders. The action collects ids (the selection or the
 * whole folder), removes duplicates and hands them to an inner incremental step object, which
 * IncrementalActionAutomaton runs under a progress label. Each step loads one OB and tests its
 * templates. The outer fields repMiss_, numBad_, numGood_ and finished_ are the state the action
 * and its steps share, and the static report window is cleared at the start of a run and filled at
 * the end.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;

/**
 * Reports the OBs of a container that reference unknown templates.
 */
public  class MissingTemplatesReport extends ActionSuperclass {

	private static final long serialVersionUID = 1L;
		
	protected ObjectContainer folderView_;
	
	private static Logger stdlog_ = Logger.getLogger(MissingTemplatesReport.class);

	// If this flag is TRUE, the action will work with the whole
	// container (a DBB folder), INC. THE OBS NOT VISIBLE
	protected boolean folder_;
    
    /**
     * Accumulates one line per bad OB; it is recreated in startOfAction, so it holds nothing
     * useful before a run starts.
     */
    protected StringBuffer repMiss_ = null;
    /**
     * Static, so every instance of this action writes into the same report window; startOfAction
     * clears and hides it before each run.
     */
    protected static TextDisplayWidget reportLog_ = new TextDisplayWidget("Templates report");
     
    /**
     * Reset in actionPerformedImpl. An OB whose lookup throws is counted in neither counter, so
     * their sum can be lower than the number of ids.
     */
    protected int numBad_ = 0;
    protected int numGood_ = 0;
    
    /**
     * Set once the last id has been verified; after that, both step methods stop doing work.
     */
    private boolean finished_ = false;
        

    /**
     * Action to iterate over the selected items of the
     * specified view. 
     * If false, then only the selected items of the DBB view are considered
     * @param folderView the DB folder view (containing one or more database objects)
     * @param folder flag that indicates whether the WHOLE folder must be considered or not
     * @param name command name
     */
    public MissingTemplatesReport(final ObjectContainer folderView, 
                        final boolean folder, 
                        final String name) {
        super((JFrame)folderView.getTopLevelAncestor(), name);
        folderView_ = folderView;
        folder_ = folder;
    }
    
    public MissingTemplatesReport(final ObjectContainer folderView, 
            final JComponent comp, 
            final boolean folder, 
            final String name) {
        super(comp, name);
        folderView_ = folderView;
        folder_ = folder;
    }
	

    /**
     * Overrides the ActionSuperclass same method. Provides the
     * actual implementation of this Action.
     */
    @Override
    public void actionPerformedImpl(final ActionEvent evt) {
        // check: is there something selected to be verified?
    	Integer[] ids = null;
    	numBad_ = 0;
        numGood_ = 0;
        
        if (!folder_){
        	ids = folderView_.getSelectedIds();
        } else {
        	ids = folderView_.getAllIds();
        }
        // Duplicates are removed so that a selection holding the same OB twice is verified and
        // counted once.
        ids = (Integer[])ObjUtils.uniqueOccurrences(ids);
        // An empty or missing id list only shows a warning and starts no run.
        if ( (ids==null) || (ids.length==0)){
			ErrorMessages.announceWarn(  "There are no selected OBs");
        }else {
            try{
                // The automaton drives the inner steps against the view's top-level frame; any
                // exception while starting it is shown in an error dialog and not propagated.
                new IncrementalActionAutomaton(new IncrementalMissingTemplates(ids), 
                        (JFrame)folderView_.getTopLevelAncestor(), "Verifying...");   
            }catch (Exception e){
            	String message = "Error: " + e.getMessage();
                JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                        message, "SQL error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public class IncrementalMissingTemplates implements IncrementalAction {

		private Integer[] obIds;

		public IncrementalMissingTemplates(Integer[] ids) {
			this.obIds = ids;
		}

		/**
		 * @see org.renvivel.ohs.core.gui.baseaction.IncrementalAction#getNumStepsRemaining(int)
		 */
		public int getNumStepsRemaining(final int counter) {
			// Counts down from the id count: with 3 ids and counter 1 it returns 2, and once
			// finished_ is set it returns 0 whatever the counter.
			int rc = 0;
			if (!finished_) {
				rc = obIds.length - counter;
			}
			return rc;
		}

		/**
		 * @see org.renvivel.ohs.core.gui.baseaction.IncrementalAction#startOfAction()
		 */
		public void startOfAction() {
			repMiss_ = new StringBuffer();
			finished_ = false;
			reportLog_.clearTextArea();
			reportLog_.setVisible(false);
			// everything appears in endOfAction()
		}

		/**
		 * @see org.renvivel.ohs.core.gui.baseaction.IncrementalAction#endOfAction()
		 */
		public void endOfAction() {
			showFinalMsg();
		}

		public void performStep(final int counter) {
			if (!finished_) {
				doVerify(obIds[counter]);
			}
			// finished_ flips after the last index, e.g. after counter 2 with 3 ids; later calls
			// then skip verification and never index the array.
			if (counter + 1 == obIds.length) {
				finished_ = true;
			}
		}

		public void doVerify(Integer obId) {
			try {
				boolean foundInvalidTemplate = false;
				boolean didVersionCheck = false;
				ObsBlock obsBlock;
				// All lookups go through the phase-2 service, and a missing OB, a missing
				// instrument or any other failure lands in the catch below.
				obsBlock = QueueManager.getObController().getPhase2Service().findObsBlock(obId);
				Integer tInt = obId;
				String tStr = obsBlock.getItemName();
				String obInst = obsBlock.getObsDescription().getInstrument();
				float ipversion = obsBlock.getObsDescription().getIpversion();
				List<Template> templateSignatures = obsBlock.getObsDescription().getTemplateSignatures();
				for (Template template : templateSignatures) {
					TemplateSignature ts = null;
					String tsItemName = template.getItemName();
					String obID = TextUtils.spacePadded(10, tInt
							.intValue());
					String obName = TextUtils.padString(tStr, 32);
					// A null instrument becomes an ObjectNotFoundException, so the OB gets an
					// error dialog and is counted neither good nor bad.
					Instrument inst = QueueManager.getObController().getPhase2Service().getInstrument(obInst,
							ipversion);
					if (inst == null) {
						throw new ObjectNotFoundException(
								"There is no instrument configuration "
										+ obInst + ipversion
										+ " available for this ob:" + obId);
					}
					ts = TemplateSignatureFactory.getTemplate(inst,
							tsItemName);

					// A template that resolves needs no report entry, so the loop moves on to the
					// next one.
					if (ts != null) {
						if(!didVersionCheck) {
							didVersionCheck = true;
						}
						continue;
					}
					// The OB id (padded to 10 characters) and its name (padded to 32) are written
					// only before the first unknown template; each further unknown name goes on
					// the same line, separated by a space.
					if (!foundInvalidTemplate){
						repMiss_.append(obID);
						repMiss_.append(' ');
						repMiss_.append(obName);
						foundInvalidTemplate = true;
					}
					repMiss_.append(' ');
					repMiss_.append(tsItemName);
					stdlog_.debug(obID + " " + obName + obInst + ", "
							+ tsItemName + ": BAD");
				}
				// An OB with no unknown templates, including one with no templates at all, counts
				// as valid; a bad OB ends its report line with a newline.
				if (foundInvalidTemplate) {
					numBad_ = numBad_ + 1;
					repMiss_.append('\n');
				} else {
					numGood_ = numGood_ + 1;
				}
			} catch (Exception e) {
				// Errors are reported per OB in a modal dialog, and the run continues with the
				// next id.
				String  message = " error: " + e.getMessage();
				JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
						message, "I/O error", JOptionPane.ERROR_MESSAGE);
			}
		}


        public void showFinalMsg(){
            StringBuffer report = new StringBuffer();
            report.append("Missing/Mismatched Templates report ");
            report.append(TextUtils.currentISODateTime());
            report.append(" (UT)\n");
            report.append("==================================================\n\n");

            // The list of offenders is printed only when at least one bad OB was found; the totals
            // follow either way.
            if (numBad_ > 0){
                report.append("The following OBs ");
                report.append("reference unknown templates:\n");
                report.append(repMiss_);
                report.append('\n');
                report.append('\n');
            }
            report.append("Verified OBs:   ");
            // Verified is the sum of valid and missing, so OBs that raised an error are left out
            // of this total.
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
            reportLog_.setSize(new Dimension(700,300));
            reportLog_.setVisible(true);
        }

	}
}
