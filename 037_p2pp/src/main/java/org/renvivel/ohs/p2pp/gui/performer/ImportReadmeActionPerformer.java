/*
 * Imports a readme for the run of the selected tree node from a file the user chooses. perform
 * rejects an empty or checked-in selection, asks for the file and, while trigger actions are
 * disabled, calls importReadme, which creates, keeps or replaces the run's readme depending on its
 * status and copies the file's values into it. Properties from the file that do not apply to the
 * run are listed in a warning, and the readme is then refreshed through the superclass. canPerform
 * applies the same readme-window, single-selection, instrument and service-mode checks as the
 * export action.
 */
package org.renvivel.ohs.p2pp.gui.performer;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.Readme;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.readme.ReadmeDialogue;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.instruments.Instrument;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class ImportReadmeActionPerformer extends ReadmeActionPerformer
{

    private static final Logger LOG = Logger.getLogger( ImportReadmeActionPerformer.class );

    private ObservingRunService localObsRunService;

    @Override
    public Object perform()
    {
        // The interactor comes from the superclass and must be a SchedJXTreeTableInteractor, or
        // this cast fails before the try block.
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
        try {
            JXTreeNodeSchedNode node = interactor.getSelectedNode();
            if (node == null) {
                interactor.displayTitledWarning("Invalid operation", "No object selected");
                return null;
            } else if ( node.isLocked() ) {
                interactor.displayTitledWarning("Invalid operation", "Object is already checked-in.");
                return null;
            }
            // A null file means the chooser was cancelled, and nothing is imported.
            File file = interactor.chooseReadmeFile();
            if ( file != null ) {
                LOG.info("Importing " + file.getName());
                interactor.disableTriggerActions();
                importReadme(file);
            }
        } catch (Throwable e) {
            LOG.error(e,e);
            ErrorHandler.handleThrowable(e);
            return null;
        } finally {
            // Runs on every exit, including the early returns above, so trigger actions are
            // re-enabled for the current selection even after a failure.
            JXTreeNodeSchedNode[] nodes = interactor.getSelectedNodes();
            interactor.enableTriggerActions(nodes);
        }
        return null;
    }

    private void importReadme(File file) throws ServiceException
    {
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor)getInteractor();
        if(LOG.isDebugEnabled()) {
            LOG.debug("-> prepareDocument");
        }
        SchedRep selectedSchedRep = getSelectedSchedRepProposal();
        ObsRun run = selectedSchedRep.getObsRun();

        Readme readme = getReadmeService().getReadme(run.getId());
        // Starts empty so the warning below is skipped whenever no values are copied, as when the
        // readme is checked in or the user declines.
        Set<String> uncopied = new HashSet<String>();

        // Three cases: with no readme a default one is created and filled from the file; a readme
        // not checked out is left alone with a warning; a checked-out readme is replaced only
        // after the user confirms.
        if ( readme == null ){
            readme = getReadmeService().generateDefaultReadme(run, selectedSchedRep.getInst(), selectedSchedRep.getIpversion());
            uncopied = getReadmeService().setDocumentValuesFromFile(readme, file);
        } else if ( readme.getStatus() != Readme.Status.CHECKED_OUT ) {
            interactor.displayTitledWarning("Already Checked-in", "Readme file not imported. It is already checked-in");
        } else {
            int overwrite = JOptionPane.showConfirmDialog(null,
                "Do you wish to overwrite the current readme file ?",
                    "Confirmation",
                    JOptionPane.YES_NO_OPTION);
            // OK_OPTION and YES_OPTION share the value 0, so this accepts the Yes answer.
            if ( overwrite == JOptionPane.OK_OPTION ){
                readme = getReadmeService().generateDefaultReadme(run, selectedSchedRep.getInst(), selectedSchedRep.getIpversion());
                uncopied = getReadmeService().setDocumentValuesFromFile(readme, file);
            }
        }

        // alert the user if properties could NOT be copied
        if ( !uncopied.isEmpty() ){
            // Each property name becomes its own indented dash line, so two names give two lines
            // under the message.
            StringBuffer nonCopiedProps = new StringBuffer();
            Iterator<String> it = uncopied.iterator();
            while (it.hasNext()){
                nonCopiedProps.append( "     - " + it.next() + "\n");
            }
            interactor.displayTitledWarning("Properties not imported", "Some properties were not imported because they are not applicable to this run:\n\n" + nonCopiedProps.toString());
        }

        // Reached in all three cases, including when nothing was imported.
        readme = refreshReadme(selectedSchedRep, run, readme);
    }

    /**
     * Uses the first selected node and returns null when nothing is selected; perform reaches
     * importReadme only after checking the selection.
     */
    protected SchedRep getSelectedSchedRepProposal() throws ServiceException
    {
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor)getInteractor();
        JXTreeNodeSchedNode firstSelectedNode = interactor.getSelectedNode();
        SchedRep schedRep = null;
        if ( firstSelectedNode != null ){
            Integer schedRepId = firstSelectedNode.getSchedEdge().getSchedNode().getSchedRepId();
            schedRep = localObsRunService.findSchedRepProposalById(schedRepId);
        }
        return schedRep;
    }


    @Override
    public boolean canPerform(List<String> canPerformReasons)
    {
        try {
            ApplicationContext ctx = Application.instance().getApplicationContext();
            ReadmeDialogue readmeDialogue = (ReadmeDialogue) ctx.getBean("readmeViewWindow");
            if ( readmeDialogue != null && readmeDialogue.isShowing()){
                canPerformReasons.add("readme panel is open");
                return false;
            }

            SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor)getInteractor();
            JXTreeNodeSchedNode[] nodes = interactor.getSelectedNodes();
            // An empty selection also adds this reason, since its length is not 1.
            if ( nodes.length != 1){
                canPerformReasons.add("no run folder is selected");
            } else {

                JXTreeNodeSchedNode selectedNode = interactor.getSelectedNode();
                Integer schedRepId = selectedNode.getSchedEdge().getSchedNode().getSchedRepId();
                SchedRep schedRep = localObsRunService.findSchedRepById(schedRepId);

                Instrument instrument = getInstrument(schedRep);
                if ( instrument == null){
                    canPerformReasons.add("no instrument package exists for the run");
                } else if ( !instrument.hasReadmeData()){
                    canPerformReasons.add("the instrument package has no readme data");
                }

                // Service mode is detected by comparing the record's mode character with that of
                // Mode.Service.
                boolean isServiceMode = schedRep.getObsMode() == SchedRep.Mode.Service.getCharValue();
                if ( !isServiceMode){
                    canPerformReasons.add("readme cannot be edited in visitor mode");
                }
            }
        } catch (Exception e) {
            LOG.error(e, e);
            canPerformReasons.add(e.getMessage());
        }
        // True only when no reason was collected, so the caller must pass an empty list.
        return canPerformReasons.isEmpty();
    }

    public ObservingRunService getLocalObsRunService()
    {
        return localObsRunService;
    }

    public void setLocalObsRunService(ObservingRunService localObsRunService)
    {
        this.localObsRunService = localObsRunService;
    }

    @Override
    protected Instrument getInstrument(SchedRep schedRep) throws ServiceException 
    {
        // Looks up the package through the superclass's instrument service, keyed by instrument
        // name and the interface version as a float.
        float ipVersion = schedRep.getIpversion().floatValue();
        return getInstrumentService().getInstrument(schedRep.getInst(), ipVersion);
    }

    @Override
    protected List<String> getPreconditionViolations(Readme readme, SchedRep schedRep) throws ServiceException 
    {
        // no precondition checks on import
        return null;
    }

}
