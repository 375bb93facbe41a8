/*
 * Opens the readme for the selected scheduled run and decides whether that action is enabled.
 * perform gets a ReadmeDocument from prepareDocument and shows it in a ReadmeDialogue.
 * prepareDocument loads the run's stored readme, generates a default when none exists, and
 * refreshes it when its ipVersion differs from the selected SchedRep's. canPerform gathers the
 * reasons that block the action: no selected node, no instrument for the run's instrument and
 * ipVersion, or an instrument without readme data. The two paths find the run differently: one
 * uses the single selected node and a proposal lookup, the other uses the first selected root node
 * and a plain lookup. Both lookups go through the "localObservingRunService" bean.
 */
package org.renvivel.ohs.vot.performer;

import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.service.InstrumentService;
import org.renvivel.ohs.dal.phase2.service.ReadmeService;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.Readme;
import org.renvivel.ohs.domain.phase2.ReadmeMetaData;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.performer.ActionPerformer;
import org.renvivel.ohs.gui.readme.ReadmeDialogue;
import org.renvivel.ohs.gui.readme.ReadmeDocument;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.SchedJXTreeTableContext;
import org.renvivel.ohs.instruments.Instrument;
import org.springframework.richclient.application.Application;

public class ViewReadmeActionPerformer extends ActionPerformer {
    
    private static final Logger       LOG = Logger.getLogger( ViewReadmeActionPerformer.class );

    /**
     * Set through setReadmeService and stays null until then; prepareDocument uses it for every
     * readme lookup, generation and refresh.
     */
    private ReadmeService readmeService;
    private InstrumentService instrumentService;
    
    /**
     * Any exception from building or showing the document is logged and passed to ErrorHandler
     * rather than thrown, and the result is always null.
     */
    public Object perform() {

        if (LOG.isDebugEnabled()) { LOG.debug("-> perform"); }

        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor)getInteractor();
        
        try {
            
            ReadmeDocument document = prepareDocument();
            ReadmeDialogue dialogue = new ReadmeDialogue( interactor.getTopLevelFrame(), document);
            dialogue.setVisible(true);
            // Runs once setVisible returns and releases the dialogue's window resources.
            dialogue.dispose();
            
        }
        catch (Exception e) {
            LOG.error( e, e );
            ErrorHandler.handleThrowable(e);
        }
        
        if (LOG.isDebugEnabled()) { LOG.debug("<- perform"); }
        return null;
    }
    
    
    private ReadmeDocument prepareDocument() throws ServiceException {

        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor)getInteractor();
        
        if (LOG.isDebugEnabled()) { LOG.debug("-> prepareDocument"); }
        
        SchedRep selectedSchedRep = getSelectedSchedRepProposal();

        // The readme is stored per observing run, so the run id is its key.
        int runId = selectedSchedRep.getObsRun().getId();
        Readme readme = readmeService.getReadme( runId );
        // Null means no readme is stored for this run yet, so a default is built from the run,
        // instrument and ipVersion.
        if (readme == null) {
            readme = readmeService.generateDefaultReadme( selectedSchedRep.getObsRun(), selectedSchedRep.getInst(), 
                    selectedSchedRep.getIpversion() );
        }
        
        // For example, a stored readme at ipVersion 1.0 with the run at 1.1 fails the equals test,
        // so the readme is replaced by refreshReadme and the user is told the new version.
        if (!readme.getIpVersion().equals( selectedSchedRep.getIpversion() )) {

            // The readme's ipVersion differs from the run's ipVersion, so refresh the readme now.
            readme = readmeService.refreshReadme( selectedSchedRep.getObsRun(), selectedSchedRep.getInst(), selectedSchedRep.getIpversion() );
            
            // Inform user of update.
            JOptionPane.showMessageDialog( interactor.getTopLevelFrame(), "The readme file has been updated to ipVersion " + selectedSchedRep.getIpversion().toString() );
        }
        
        // The metadata depends on the instrument and on the whole SchedRep, not only the run.
        ReadmeMetaData metaData = readmeService.getInstrumentMetaData( selectedSchedRep.getInst(), selectedSchedRep );
        
        ReadmeDocument document = new ReadmeDocument( selectedSchedRep, readme, metaData, false );
        
        if (LOG.isDebugEnabled()) { LOG.debug("<- prepareDocument"); }
        
        return document;
    }


    
    /**
     * Uses the single node from getSelectedNode and findSchedRepProposalById, and returns null
     * when no node is selected.
     */
    protected SchedRep getSelectedSchedRepProposal ( ) throws ServiceException {
        
        ObservingRunService localObsRunService = (ObservingRunService) Application.instance().getApplicationContext().getBean( "localObservingRunService" );

        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor)getInteractor();
        JXTreeNodeSchedNode firstSelectedNode = interactor.getSelectedNode();
        
        SchedRep schedRep = null;
        
        if (firstSelectedNode != null) {
            
            Integer schedRepId = firstSelectedNode.getSchedEdge().getSchedNode().getSchedRepId();
            schedRep = localObsRunService.findSchedRepProposalById( schedRepId );

        }
        
        return schedRep;
    }
    
    /* (non-Javadoc)
     * @see org.renvivel.ohs.gui.performer.ActionPerformer#canPerform(java.util.List)
     * This method will be responsible for enabling the View Readme button.
     */
    public boolean canPerform(List<String> canPerformReasons) throws ServiceException {
        
        // This cast is to SchedJXTreeTableContext, while the other methods cast to
        // SchedJXTreeTableInteractor, so the interactor must be of both types.
        SchedJXTreeTableContext interactor = (SchedJXTreeTableContext)getInteractor();

        // A schedRep/node must be selected to consider performing this action to enable the 
        // View Readme button.
        JXTreeNodeSchedNode selectedNode = interactor.getSelectedNode();
        // The selection test uses getSelectedNode, but the run checked below comes from the first
        // selected root node.
        if (selectedNode == null) {
            canPerformReasons.add( "no run folder is selected" );
        }
        
        else {
        
            // Get instrument from matching sched node.
            
            SchedRep schedRep = getSelectedSchedRep();
            Instrument instrument = getInstrument( schedRep );
            
            if (instrument == null) {
                canPerformReasons.add( "no instrument package exists for the run" );
            }
            else if (!instrument.hasReadmeData()) {
                canPerformReasons.add( "the instrument package has no readme data" );
            }

        }
         
        // Reasons already in the list passed in also keep the action disabled, because only an
        // empty list returns true.
        return canPerformReasons.isEmpty();
    }

    /**
     * If a matching instrument cannot be found, null is returned.
     */
    protected Instrument getInstrument(SchedRep schedRep) throws ServiceException {
        
        // The instrument service looks instruments up by a float ipVersion, so the run's version
        // is converted here.
        float ipVersion = schedRep.getIpversion().floatValue();
        return getInstrumentService().getInstrument( schedRep.getInst(), ipVersion );
    }
    
    
    
    /**
     * Returns null when no root node is selected; with several selected, only the first is used.
     */
    public SchedRep getSelectedSchedRep() throws ServiceException {
        
        SchedRep schedRep = null;
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor)getInteractor();
        JXTreeNodeSchedNode[] selectedRunNodes = interactor.getSelectedRootNodes();

        if (selectedRunNodes.length > 0) {
            // Only the first selected run node is used.
            Integer schedRepId = selectedRunNodes[0].getSchedEdge().getSchedNode().getSchedRepId();
            schedRep = getSchedRep( schedRepId );
        }
        
        return schedRep;
    }
    
    /**
     * Uses findSchedRepById, unlike the proposal lookup in getSelectedSchedRepProposal.
     */
    protected SchedRep getSchedRep(Integer schedRepId) throws ServiceException {
        ObservingRunService localObsRunService = (ObservingRunService) Application.instance().getApplicationContext().getBean( "localObservingRunService" );
        SchedRep schedRep = localObsRunService.findSchedRepById(schedRepId);
        return schedRep;
    }

    public void setReadmeService( ReadmeService readmeService ) {
        this.readmeService = readmeService;
    }

    public void setInstrumentService( InstrumentService instrumentService ) {
        this.instrumentService = instrumentService;
    }

    public InstrumentService getInstrumentService() {
        return instrumentService;
    }

}
