/*
 * Opens the observation block editor for the OB selected in the scheduling tree. perform refuses
 * to run while the finding chart view is open. It then flushes pending tree changes and loads the
 * OB, reusing the document's latest OB when the ids match. For an unlocked node whose run has a
 * different IP version, or whose templates fail the compatibility check, it offers to update this
 * OB or every editable OB of the run. It then builds the ObsBlockDocument, the view mask and the
 * editor, wires in template actions from the Spring context, and shows the obViewWindow dialog.
 * Target classes and tooltips are read once from a resource file into static arrays that every
 * instance shares, and are also passed to Target.
 */
package org.renvivel.ohs.gui.performer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dfs.phase2.Target;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.Baseline;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.SummaryObsBlock;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.findingchart.UIFindingChartBrowser;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.actions.AddTemplateAction;
import org.renvivel.ohs.gui.actions.CalculateExecTimeAction;
import org.renvivel.ohs.gui.actions.DeleteTemplateAction;
import org.renvivel.ohs.gui.actions.DuplicateTemplateAction;
import org.renvivel.ohs.gui.actions.RefreshTemplateListAction;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.obsblock.OBMainEditor;
import org.renvivel.ohs.gui.obsblock.OBMainModel;
import org.renvivel.ohs.gui.obsblock.OBMainView;
import org.renvivel.ohs.gui.obsblock.OBMainViewMask;
import org.renvivel.ohs.gui.obsblock.ObsBlockDocument;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.gui.treetable.JXTreeNodeTimeLink;
import org.renvivel.ohs.instruments.Instrument;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class EditOBActionPerformer extends SchedJXTreeActionPerformer {
    private static Logger LOG = Logger.getLogger(EditOBActionPerformer.class);

    /**
     * Resource path looked up through the system class loader.
     */
    private final static String TARGET_TYPE_FILE = "other/targetClass.dat";

    /**
     * Parallel to targetClassTooltips: entry i of each array describes the same class. Both are
     * filled once, the first time a document is created.
     */
    private static String [] targetClasses;
    private static String [] targetClassTooltips;
    /**
     * The obsBlockDocument bean is fetched on first use and then reused, being re-initialised for
     * each OB that is opened.
     */
    private ObsBlockDocument obsBlockDocument;

    @Override
    public Object perform() {
            SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) this.getInteractor();
            
            // A static flag shared by every finding chart browser blocks editing while that panel
            // is open.
            if(UIFindingChartBrowser.viewFCActive){
                    interactor.displayTitledWarning("Invalid operation", "View Finding Charts panel is open.");
                    return null;
            }

            try {
                    interactor.waitCursor();
                    JXTreeNodeSchedNode selectedNode = interactor.getSelectedNode();

                    // instanceof is false for null, so a missing selection is logged as "null" and
                    // returns FALSE.
                    if(!(selectedNode instanceof JXTreeNodeObsBlock)){
                            LOG.error("attempting to execute EditOBActionPerformer with wrong sched node of type: " +
                                            (selectedNode==null ? "null" : selectedNode.getClass().toString())  );

                            return Boolean.FALSE;
                    }

                    JXTreeNodeObsBlock node = (JXTreeNodeObsBlock) selectedNode;
                    boolean isVerified = node.getSummaryObsBlock().getVerified();
                    ObsBlockNode obsBlockNode = (ObsBlockNode) node.getSchedEdge().getSchedNode();

                    boolean flushChanges = interactor.flushChanges();
                    if(flushChanges){
                            // onChangesFinished runs only when flushChanges reports that changes
                            // were flushed.
                            interactor.onChangesFinished();
                    }

                    ObsBlock ob = ObsBlockDocument.getObsBlockLatest();
                    // The cached latest OB is reused only when it is the same OB; otherwise the OB
                    // is read from the database by id.
                    if(ob == null || !ob.getObId().equals(obsBlockNode.getObId())){
                            ob = getObsBlockService().findById(obsBlockNode.getObId());
                    }
                    
                    if(ob == null){
                        interactor.displayErrorMessage("OB id = " + obsBlockNode.getObId() + " not found in the Database");
                        interactor.normalCursor();
                        return null;
                    }
                    
                    
                    // The version check and update offer apply only to unlocked nodes; a locked
                    // node opens read-only because editable is passed as !node.isLocked().
                    if (!node.isLocked()) {                            
                            SchedRep schedRep = getSelectedSchedRep();
                            BigDecimal runVersion = schedRep.getIpversion(); 
                            BigDecimal obVersion = new BigDecimal(ob.getObsDescription().getIpversion().floatValue());
                            // A float such as 1.1f becomes the exact binary value
                            // 1.10000002384185791015625, and rounding it to two places gives 1.10.
                            // BigDecimal.equals also compares scale, so a run version matches only
                            // when it has two decimals as well.
                            obVersion = obVersion.setScale(2, RoundingMode.HALF_EVEN);
                            String obInstr = ob.getObsDescription().getInstrument();
                            List<Template> obTemplList = ob.getObsDescription().getTemplateSignatures();
                            if (!runVersion.equals(obVersion) || hasIncompatibleTemplatesParameter(obInstr, obVersion.floatValue(), obTemplList)) {
                                int convert = 1;
                                // The open OB view window is closed before the user is asked,
                                // whatever the answer turns out to be.
                                interactor.closeOBViewWindow();
                                convert = interactor.confirmYesNoAllCancel("The Observing run has a new Instrument Package version. "
                                                                + "Would you like to update your OB to the new version?", "Confirm");
                                // 0: update this OB only, 2: update all editable OBs of the run, otherwise abort
                                if (convert == 0) {
                                    getObsBlockService().updateIPVersion(ob, runVersion.floatValue());
                                } else if (convert == 2){                                    
                                    getObsBlockService().updateIPVersion(ob, runVersion.floatValue());
                                    // Every OB summary of the run's observing run is visited. OBs
                                    // whose node is checked in or whose status is not editable are
                                    // skipped, and so is the OB already updated above.
                                    Map<Integer, SummaryObsBlock> summaries = getObsBlockService().findObsBlockSummaries(schedRep.getObsRun().getId());
                                    Collection<SummaryObsBlock> summariesCollection = summaries.values();
                                    for (SummaryObsBlock summary : summariesCollection) {
                                        ObsBlock obsBlock = getObsBlockService().findById(summary.getObId());
                                        ObsBlockNode obNode = getObsBlockService().findObNodeByObId(summary.getObId());
                                        if (!obNode.getStatus().equals(SchedNode.SchedNodeStatus.CHECKED_IN) 
                                                && OBStatus.Status.isEditableStatus(obsBlock.getStatus()) && !ob.equals(obsBlock)) {
                                            getObsBlockService().updateIPVersion(obsBlock, runVersion.floatValue());
                                        }
                                    }
                                } else {                                    
                                    // Any answer other than 0 or 2 leaves the OB unchanged and
                                    // opens no editor.
                                    interactor.normalCursor();
                                    return null;
                                }
                            }
                    }
                    

                    List<Baseline> baseline = this.getPhase2Service().findBaselines();

                    ObsBlockDocument obsBlockDocument = createDocument(obsBlockNode,
                                    ob,                                   
                                    !node.isLocked(),
                                     baseline);


                    // Time intervals are allowed unless the node sits under a time link at an edge
                    // index other than 0; for example, index 0 allows them and index 1 does not.
                    boolean allowTimeIntervals = true;
                    JXTreeNodeSchedNode parentNode = selectedNode.getParent();

                    if(parentNode instanceof JXTreeNodeTimeLink){
                            SchedEdge timeLinkEdge = selectedNode.getSchedEdge();
                            allowTimeIntervals = timeLinkEdge.getIndex().equals(0);
                    }

                    ApplicationContext ctx = Application.instance().getApplicationContext();
                    // The template actions are given to the mask first and are pointed at the
                    // editor's description editor only after createEditor, because the editor is
                    // built from the mask.
                    AddTemplateAction addTemplateAction = (AddTemplateAction)ctx.getBean("addTemplateAction");
                    DeleteTemplateAction deleteTemplateAction = (DeleteTemplateAction)ctx.getBean("deleteTemplateAction");
                    DuplicateTemplateAction duplicateTemplateAction = (DuplicateTemplateAction)ctx.getBean("duplicateTemplateAction");
                    RefreshTemplateListAction refreshTemplateAction = (RefreshTemplateListAction)ctx.getBean("refreshTemplateAction");
                    CalculateExecTimeAction calculateExecTimeAction = (CalculateExecTimeAction)ctx.getBean("calculateExecTimeAction");

                    OBMainViewMask mask = new OBMainViewMask(obsBlockDocument,
                                    addTemplateAction,
                                    deleteTemplateAction,
                                    duplicateTemplateAction,
                                    refreshTemplateAction,
                                    calculateExecTimeAction,
                                    allowTimeIntervals);

                    OBMainEditor editor = createEditor(obsBlockDocument, mask);
                    
                    addTemplateAction.setObsDescriptionEditor(editor.getObsDescriptionEditor());
                    deleteTemplateAction.setObsDescriptionEditor(editor.getObsDescriptionEditor());
                    duplicateTemplateAction.setObsDescriptionEditor(editor.getObsDescriptionEditor());
                    refreshTemplateAction.setObsDescriptionEditor(editor.getObsDescriptionEditor());
                    calculateExecTimeAction.setObsDescriptionEditor(editor.getObsDescriptionEditor());
                    
                    // The window bean is initialised with the editor, the mask and the verified
                    // flag, and is then shown with the OB name as its title.
                    OBMainView obMainView= (OBMainView) ctx.getBean("obViewWindow");

                    obMainView.init(editor,
                                    mask, 
                                    isVerified);
                    
                    obMainView.showDialog(this.getOBName(editor));
                    obMainView.getDialog().repaint();
                    interactor.normalCursor();
            }
            catch(Throwable e) {
                    LOG.error(e);
                    ErrorHandler.handleThrowable(e);
                    interactor.normalCursor();
            }
            return null;
    }


    protected  String getOBName(OBMainEditor obEditor) {
            // The name comes from the document held by the editor's model.
            String obName  = obEditor.getOBMainModel().getDocument().getObsBlockName();
            return obName;
    }

    private void initTargetClasses() throws java.io.IOException {
            InputStream inputStream = ClassLoader.getSystemResourceAsStream(TARGET_TYPE_FILE);
            initialiseTargetClasses(inputStream);
    }

    /**
     * The document is linked to its new model before the editor is built, so the document and
     * editor share one model.
     */
    protected OBMainEditor createEditor(ObsBlockDocument obsBlockDocument, OBMainViewMask mask) throws ServiceException, IOException {

            OBMainModel obMainModel = new OBMainModel(obsBlockDocument, mask);

            obsBlockDocument.setModel(obMainModel);

            OBMainEditor editor = new OBMainEditor(
                            obMainModel, targetClasses, targetClassTooltips, mask);
            
            return editor;
}

    protected ObsBlockDocument createDocument(ObsBlockNode obsBlockNode, ObsBlock obsBlock, boolean editable,
                    List<Baseline> baselines) throws IOException, ServiceException {
            // Target classes are read before the document is initialised; after the first call
            // this does nothing, because the static arrays are already set.
            initTargetClasses();
            ApplicationContext ctx = Application.instance().getApplicationContext();
            if(obsBlockDocument == null)
                obsBlockDocument = (ObsBlockDocument)ctx.getBean("obsBlockDocument");
            obsBlockDocument.init(editable, obsBlock, baselines);

            return obsBlockDocument;
    }

        /**
         * Reads one class per line, taking only the text after the first ':'. Remainders that are
         * blank, 20 characters or shorter, or contain no double quote are skipped. The class is
         * the first 20 characters of the remainder, and the tooltip is the text between the first
         * and last quote, or empty when there is only one quote. For "7:ABCDEFGHIJKLMNOPQRST
         * \"Galaxy\"" the class is "ABCDEFGHIJKLMNOPQRST" and the tooltip is "Galaxy".
         */
        private void initialiseTargetClasses(InputStream objClassFile) throws IOException {

                // Runs only while either array is still null, so the file is parsed once per JVM.
                if ((targetClasses == null) || (targetClassTooltips == null)) {

                        Vector<String> classifications = new Vector<String>();
                        Vector<String> tooltips = new Vector<String>();
                        BufferedReader rdr = null;

                        String line;
                        String objClass = null;
                        String ttip = null;
                        int firstQuote;
                        int lastQuote;
                        int start_objClass = 0;
                        int end_objClass = 20;
                        int index;

                        try {
                                rdr = new BufferedReader(
                                                new InputStreamReader(objClassFile));

                                while (true) {
                                        line = rdr.readLine();

                                        if (line == null) {
                                                break;
                                        }

                                        index = line.indexOf(':');

                                        if (index < 0) {
                                                continue;
                                        }

                                        line = line.substring(index + 1);

                                        if (line.trim().length() == 0) {
                                                continue;
                                        }

                                        if (line.length() <= 20) {
                                                continue;
                                        }

                                        firstQuote = line.indexOf('\"');
                                        lastQuote = line.lastIndexOf('\"');

                                        if ((firstQuote >= 0) && (lastQuote >= 0)) {
                                                objClass = line.substring(0,20);
                                                ttip = (firstQuote < lastQuote) ? line.substring(firstQuote + 1, lastQuote) : "";
                                                classifications.addElement(objClass);
                                                tooltips.addElement(ttip);
                                        }
                                }
                        } catch (IOException e) {
                        }

                        if (rdr != null) {
                                rdr.close();
                        }
                        // Once the arrays are assigned, even empty ones, the guard above stops any
                        // later parse.
                        targetClasses = new String[classifications.size()];
                        classifications.copyInto(targetClasses);
                        targetClassTooltips = new String[tooltips.size()];
                        tooltips.copyInto(targetClassTooltips);

                        // The same arrays are also handed to Target's static setters.
                        Target.setObjectClassValues(targetClasses);
                        Target.setObjectClassTooltips(targetClassTooltips);
                }
        }


        @Override
        public boolean canPerform() {
                try{
                        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) this.getInteractor();

                        JXTreeNodeSchedNode [] nodes = interactor.getSelectedNodes();

                        // The editor opens for exactly one selected node; zero or several selected
                        // nodes disable the action.
                        if(nodes.length != 1) return false;

                        SchedRep schedRep = getSelectedSchedRep();
                        String instrumentName = schedRep.getInst();
                        BigDecimal runVersion = schedRep.getIpversion();
                        // The action is enabled only when an instrument exists for the run's
                        // instrument name and IP version; a ServiceException disables it.
                        Instrument instrument = getInstrumentService().getInstrument(instrumentName, runVersion.floatValue());

                        if(instrument != null)
                                return true;

                        return false;

                } catch (ServiceException e) {
                        LOG.error(e,e);
                }

                return false;

        }

}
