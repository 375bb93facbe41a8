/*
 * Exports the readme of the observing run behind the selected tree node to a file in a directory
 * the user picks. perform resolves the node to its scheduling record and run, creates a default
 * readme through the readme service when the run has none, exports it as text and writes it unless
 * the user declines to overwrite an existing file. canPerform enables the action only when the
 * readme window is closed, exactly one node is selected, the run's instrument package has readme
 * data and the run is in service mode. The interactor and the three services are injected through
 * setters and must be set before either method runs.
 */
package org.renvivel.ohs.p2pp.gui.performer;

import alma.obops.perfint.Interactor;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.service.InstrumentService;
import org.renvivel.ohs.dal.phase2.service.ReadmeService;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.gui.performer.ActionPerformer;
import org.renvivel.ohs.gui.readme.ReadmeDialogue;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.p2pp.gui.interactor.ExportReadmeInteractor;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class ExportReadmeActionPerformer extends ActionPerformer
{

    private static final Logger LOG = Logger.getLogger( ExportReadmeActionPerformer.class );

    private ReadmeService readmeService;
    private ExportReadmeInteractor interactor;

    private ObservingRunService localObsRunService;
    private InstrumentService instrumentService;

    @Override
    public Object perform()
    {
        try {
            JXTreeNodeSchedNode selectedNode = this.interactor.getSelectedNode();
            // The node maps to a scheduling record id, which is looked up to reach the run; both
            // readme service calls below key on the run id.
            Integer schedRepId = selectedNode.getSchedEdge().getSchedNode().getSchedRepId();
            SchedRep schedRep = this.localObsRunService.findSchedRepById(schedRepId);
            ObsRun run = schedRep.getObsRun();

            // Check if run has a readme. If not, create one.
            if (this.readmeService.getReadme(run.getId()) == null){
                this.readmeService.generateDefaultReadme(run, schedRep.getInst(), schedRep.getIpversion());
            }

            String report = this.readmeService.export(run.getId());

            File directory = this.interactor.getExportDirectory();
            // The file name comes from the run code: it is trimmed, dots and opening parentheses
            // become underscores and the closing parenthesis becomes the extension, so
            // "060.A-9001(B)" gives "060_A-9001_B.rdx". Dots are replaced before the extension is
            // added, which keeps the extension's own dot; a code without a closing parenthesis
            // gets no extension.
            String filename = schedRep.getObsRun().getRunCode().trim().replace('.','_').replace('(','_').replace(")",".rdx");
            File exportFile = new File(directory,filename);
            // The overwrite prompt appears only when the file already exists, because the check
            // short-circuits; answering no skips the write without any message.
            if ( !exportFile.exists() || this.interactor.confirmOverwrite(exportFile) ){
                FileIOUtils.stringToFile(report,exportFile.getAbsolutePath());
            }
        } catch (Exception e) {
            // Any failure is logged and shown in an error dialog; perform always returns null.
            LOG.error(e,e);
            JOptionPane.showMessageDialog(null, "The readme could not be exported: " + e.getMessage(),
                    "Export readme", JOptionPane.ERROR_MESSAGE);
        }
        return null;
    }

    @Override
    public boolean canPerform(List<String> canPerformReasons)
    {
        try {
            ApplicationContext ctx = Application.instance().getApplicationContext();
            ReadmeDialogue readmeDialogue = (ReadmeDialogue) ctx.getBean("readmeViewWindow");
            // An open readme window blocks the action at once, with only this reason recorded.
            if ( readmeDialogue != null && readmeDialogue.isShowing()){
                canPerformReasons.add("readme panel is open");
                return false;
            }

            JXTreeNodeSchedNode[] selectedNodes = this.interactor.getSelectedNodes();
            // Zero or several selected nodes add a reason; the remaining checks run only for a
            // single selection.
            if ( selectedNodes == null || selectedNodes.length != 1){
                canPerformReasons.add("no run folder is selected");
            } else {
                JXTreeNodeSchedNode selectedNode = Arrays.asList(selectedNodes).get(0);
                Integer schedRepId = selectedNode.getSchedEdge().getSchedNode().getSchedRepId();
                SchedRep schedRep = this.localObsRunService.findSchedRepById(schedRepId);

                Instrument instrument = getInstrument(schedRep);
                if ( instrument == null){
                    canPerformReasons.add("no instrument package exists for the run");
                } else if ( !instrument.hasReadmeData()){
                    canPerformReasons.add("the instrument package has no readme data");
                }

                // Every failing check is recorded, so one run can collect both an instrument
                // reason and the visitor-mode reason.
                boolean isServiceMode = schedRep.getObsMode() == SchedRep.Mode.Service.getCharValue();
                if ( !isServiceMode){
                    canPerformReasons.add("readme cannot be edited in visitor mode");
                }
            }
        } catch (Exception e) {
            LOG.error(e, e);
            canPerformReasons.add(e.getMessage());
        }
        // True only when no reason was added, so the caller must pass an empty list; a thrown
        // exception adds its message and so disables the action.
        return canPerformReasons.isEmpty();
    }

    protected Instrument getInstrument(SchedRep schedRep) throws ServiceException {
        float ipVersion = schedRep.getIpversion().floatValue();
        return this.instrumentService.getInstrument(schedRep.getInst(), ipVersion);
    }

    public void setReadmeService(ReadmeService readmeService)
    {
        this.readmeService = readmeService;
    }

    @Override
    public void setInteractor(Interactor interactor)
    {
        // The cast requires an ExportReadmeInteractor, and the superclass is given the same
        // interactor.
        this.interactor = (ExportReadmeInteractor) interactor;
        super.setInteractor(interactor);
    }

    public void setLocalObsRunService(ObservingRunService localObsRunService)
    {
        this.localObsRunService = localObsRunService;
    }

    public void setInstrumentService(InstrumentService instrumentService)
    {
        this.instrumentService = instrumentService;
    }


}
