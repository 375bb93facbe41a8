/*
 * Opens the readme editor for the run folder selected in the runs tree, and decides whether that
 * action is allowed. perform shows a wait cursor, builds a ReadmeDocument from the stored readme
 * or a generated default, and hands it to the readmeViewWindow dialogue bean. canPerform collects
 * the reasons that block editing: no selection, no instrument package or readme data, or a
 * visitor-mode run. When there are no reasons it updates the checked-in/out visuals; otherwise it
 * blanks any open dialogue.
 */
package org.renvivel.ohs.p2pp.gui.performer;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.Readme;
import org.renvivel.ohs.domain.phase2.ReadmeMetaData;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.readme.ReadmeDialogue;
import org.renvivel.ohs.gui.readme.ReadmeDocument;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.p2pp.gui.interactor.EditeReadmeInteractor;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

/**
 * This class is resposnible for editing the relevant readme.
 *  
 * The class opens the ReadmeDialogue for the readme of the selected
 * run folder and returns.
 * 
 *
 */

public class EditReadmeActionPerformer extends ReadmeActionPerformer  {

	private static final Logger LOG = Logger.getLogger(EditReadmeActionPerformer.class);	


	/**
	 * The cast assumes the performer's interactor is a SchedJXTreeTableInteractor. Any exception
	 * from building or showing the document is passed to ErrorHandler, and perform still returns
	 * null.
	 */
	public Object perform() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> perform");
		}
		SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor)getInteractor();

		try {
			interactor.waitCursor();
			ReadmeDocument document = prepareDocument();
			ApplicationContext ctx = Application.instance().getApplicationContext();
			ReadmeDialogue dialogue = (ReadmeDialogue) ctx.getBean("readmeViewWindow");
			dialogue.init(document);
			interactor.normalCursor();
		}
		catch (Exception e) {
			ErrorHandler.handleThrowable ( e );
		} 
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- perform");
		}
		return null;
	}

	/*
	 *  Build up an ReadMeDocument object
	 *  
	 */
	private ReadmeDocument prepareDocument() throws ServiceException {	
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> prepareDocument");
		}
		SchedRep selectedSchedRep = getSelectedSchedRepProposal();
		ObsRun run = selectedSchedRep.getObsRun();
		Readme readme = getReadmeService().getReadme(run.getId());
		// When no readme is stored for the run yet, a default one is generated from the folder's
		// instrument name and package version.
		if (readme == null) {
			readme = getReadmeService().generateDefaultReadme(run, selectedSchedRep.getInst(), selectedSchedRep.getIpversion());
		}
		// This is special check used to only refresh a template
		// document under certain conditions.
		readme = refreshReadme(selectedSchedRep, run, readme);
		ReadmeMetaData metaData = getReadmeService().getInstrumentMetaData(selectedSchedRep.getInst(), selectedSchedRep );
		// Service mode is detected by comparing the folder's mode character with the character of
		// the Service enum constant; the document receives this flag.
		boolean isServiceMode = (selectedSchedRep.getObsMode()==SchedRep.Mode.Service.getCharValue());
		ApplicationContext ctx = Application.instance().getApplicationContext();
		ReadmeDocument document = (ReadmeDocument) ctx.getBean("readmeDocument");
		document.init(selectedSchedRep, readme, metaData, isServiceMode);

		if (LOG.isDebugEnabled()) {
			LOG.debug("<- prepareDocument");
		}
		return document;
	}

	/**
	 * Fetches the observingRunService bean directly from the application context and loads the
	 * sched rep whose id is held by the first selected tree node. Returns null when no node is
	 * selected.
	 */
	protected SchedRep getSelectedSchedRepProposal () throws ServiceException {
		ObservingRunService localObsRunService = (ObservingRunService)Application.instance().getApplicationContext().getBean("observingRunService");
		
		SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor)getInteractor();
		JXTreeNodeSchedNode firstSelectedNode = interactor.getSelectedNode();
		
		SchedRep schedRep = null;
		if (firstSelectedNode != null) {
			Integer schedRepId = firstSelectedNode.getSchedEdge().getSchedNode().getSchedRepId();
			schedRep = localObsRunService.findSchedRepProposalById(schedRepId);
        }
		return schedRep;
	}
	
	/**
	 * Returns true only if cantPerformReasons is empty afterwards, so reasons already in the list
	 * on entry also block the action. A visitor-mode run adds its reason even when the instrument
	 * checks have already failed, so several reasons can be reported at once.
	 */
	@Override
	public boolean canPerform(List<String> cantPerformReasons) throws ServiceException {	
	    EditeReadmeInteractor interactor = (EditeReadmeInteractor)getInteractor();
	    
	    JXTreeNodeSchedNode selectedNode = interactor.getSelectedNode();
	    if (selectedNode == null) {
			cantPerformReasons.add ( "no run folder is selected" );			
		}
	    else {
	    	// Verify that the selected schedrep actually has an current/latest instrument
	    	// package, and that package has readme data. And also verify that the 
	    	// mode is service mode.
	    	SchedRep schedRep = this.getSelectedSchedRep();
	    	Instrument instrument = this.getInstrument(schedRep);
	    	if (instrument == null) {
	    		cantPerformReasons.add("no instrument package exists for the run");
	    	} else if (!instrument.hasReadmeData()) {
	    		cantPerformReasons.add("the instrument package has no readme data");
	    	}	    	
	    	boolean isServiceMode = schedRep.getObsMode()==SchedRep.Mode.Service.getCharValue();
	    	if ( !isServiceMode ) {
	    	  cantPerformReasons.add ( "readme cannot be edited in visitor mode" );
	    	} 
	    	// The readme is read only when every check passed, so that the interactor can show
	    	// whether it is checked in or out.
	    	if ( cantPerformReasons.isEmpty() ) {	     
	    	  Readme readme = getReadmeService().getReadme(schedRep.getObsRun().getId());
	    	  interactor.alterVisualsToShowCheckedInOutState(readme, isServiceMode);
	        } else {
	          // Clear the document of a showing dialogue if the checks failed
		    	ReadmeDialogue readmeDialogue = (ReadmeDialogue) Application.instance().getApplicationContext().getBean("readmeViewWindow");
		    	if (readmeDialogue != null && readmeDialogue.isShowing()) {			    	
		    		// Hide the existing document (if any). Null means "no contents"
		    		readmeDialogue.init(null);
		    	}
	    	}
	    }
		return cantPerformReasons.isEmpty();
	}
	
	@Override
	protected List<String> getPreconditionViolations(Readme readme, SchedRep schedRep) throws ServiceException {
		return null;
	}
}
