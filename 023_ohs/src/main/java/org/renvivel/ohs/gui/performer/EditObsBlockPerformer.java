/*
 * Opens the editor dialog for the observation block chosen in the interactor, after checking that
 * the block's instrument package version matches the one the instrument service has. When the
 * versions differ, the user can update the block's version or cancel, and cancelling opens no
 * editor. Building the editor follows a fixed order: target classes are loaded, then the document,
 * then the actions and mask, then the editor, and last the view. Target classes are parsed from a
 * resource file into static arrays once per class and shared with Target.
 */
package org.renvivel.ohs.gui.performer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Vector;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.InstrumentService;
import org.renvivel.ohs.dal.phase2.service.ObsBlockService;
import org.renvivel.ohs.dfs.phase2.Target;
import org.renvivel.ohs.domain.phase2.Baseline;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.gui.actions.AddTemplateAction;
import org.renvivel.ohs.gui.actions.CalculateExecTimeAction;
import org.renvivel.ohs.gui.actions.DeleteTemplateAction;
import org.renvivel.ohs.gui.actions.DuplicateTemplateAction;
import org.renvivel.ohs.gui.actions.RefreshTemplateListAction;
import org.renvivel.ohs.gui.interactor.EditObsBlockInteractor;
import org.renvivel.ohs.gui.obsblock.OBMainEditor;
import org.renvivel.ohs.gui.obsblock.OBMainModel;
import org.renvivel.ohs.gui.obsblock.OBMainView;
import org.renvivel.ohs.gui.obsblock.OBMainViewMask;
import org.renvivel.ohs.gui.obsblock.ObsBlockDocument;
import org.renvivel.ohs.instruments.Instrument;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class EditObsBlockPerformer extends ActionPerformer {

    private InstrumentService instrService;
    private ObsBlockService obsBlockService;
    private EditObsBlockInteractor editObsBlockInteractor;
    /**
     * Resolved through the system class loader, so the file must be on the application classpath
     * rather than found relative to this class.
     */
    private static final String TARGET_TYPE_FILE = "other/targetClass.dat";
    /**
     * Static cache shared by every instance and filled by the first successful parse; index i here
     * pairs with index i in targetClassTooltips.
     */
    private static String[] targetClasses = null;
    private static String[] targetClassTooltips = null;

    /**
     * @return Returns the editObsBlockInteractor.
     */
    public EditObsBlockInteractor getEditObsBlockInteractor() {
        return editObsBlockInteractor;
    }

    /**
     * @param editObsBlockInteractor The editObsBlockInteractor to set.
     */
    public void setEditObsBlockInteractor(EditObsBlockInteractor editObsBlockInteractor) {
        // Also handed to the base class so that the base class and this field refer to the same
        // interactor.
        setInteractor(editObsBlockInteractor);
        this.editObsBlockInteractor = editObsBlockInteractor;
    }

    @Override
    public Object perform() {
        try {
            // The wait cursor is restored in the finally block, whether the editor opens, an error
            // is shown or an exception is thrown.
            editObsBlockInteractor.waitCursor();
            Integer obId = editObsBlockInteractor.getObId();
            // A null or negative id means nothing is selected, and no lookup is made.
            if (obId == null || obId < 0) {
                editObsBlockInteractor.displayError("No OB in selection");
            } else {
                ObsBlock ob = obsBlockService.findById(obId);
                final boolean isVersionAvailable = isVersionAvailable(ob);
                boolean editOB = true;
                // A mismatch covers two cases: an instrument found with a different version, or no
                // instrument found at all.
                if (!isVersionAvailable) {
                    if (editObsBlockInteractor.confirmYesNo(null,
                            "The OB was created with another Instrument Package version. Would you like to update your OB to the new version?")) {
                        updateVersion(ob);
                    } else {
                        // Declining the update leaves the block untouched and no editor is opened.
                        editOB = false;
                    }
                }
                if (editOB) {
                    boolean allowTimeIntervals = checkTimeLink(obId);
                    List<Baseline> baselines = getPhase2Service().findBaselines();
                    createEditor(ob, allowTimeIntervals, baselines);
                }
            }
        } catch (Exception e) {
            // Any exception from lookup, version update or editor construction is reported here
            // with an empty title, including a ClassCastException from checkTimeLink.
            ErrorMessages.announceError("", e);
        } finally {
            editObsBlockInteractor.normalCursor();
        }
        return null;
    }

    /**
     * Looks up the instrument by the block's stored version and writes that instrument's own
     * version number back through the service; if no instrument is found, nothing is written.
     */
    private void updateVersion(ObsBlock ob) throws ServiceException {
        String instrument = ob.getObsDescription().getInstrument();

        BigDecimal obVersion = new BigDecimal(ob.getObsDescription().getIpversion().floatValue());
        Instrument instr = instrService.getInstrument(instrument, obVersion.floatValue());
        if (instr != null) {
            BigDecimal availableVersion = new BigDecimal(instr.getVersionNumber());
            availableVersion.setScale(2, RoundingMode.HALF_EVEN);
            obsBlockService.updateIPVersion(ob, availableVersion.floatValue());
        }

    }

    /**
     * Builds the block's version from Float.toString so 2.3f becomes exactly 2.3, not its binary
     * expansion. Both sides are then set to scale 2, because BigDecimal.equals compares scale too
     * and 2.3 and 2.30 would otherwise differ. For example, a block version of 2.3 and an
     * instrument version of 2.3 both become 2.30 and match, while 2.3 against 2.31 does not.
     */
    private boolean isVersionAvailable(ObsBlock ob) throws ServiceException {
        String instrument = ob.getObsDescription().getInstrument();

        Float ipversion = ob.getObsDescription().getIpversion();
        BigDecimal obVersion = new BigDecimal(ipversion.toString());
        Instrument instr = instrService.getInstrument(instrument, obVersion.floatValue());
        boolean isVersionAvailable = false;
        if (instr != null) {
            BigDecimal availableVersion = new BigDecimal(instr.getVersionNumber());
            availableVersion = availableVersion.setScale(2, RoundingMode.HALF_EVEN);
            obVersion = obVersion.setScale(2, RoundingMode.HALF_EVEN);
            isVersionAvailable = availableVersion.equals(obVersion);
        }

        return isVersionAvailable;
    }

    /**
     * The actions must exist before the mask, and the mask before the editor. The editor's
     * description editor is injected into the actions only afterwards, which breaks that cycle.
     */
    private void createEditor(ObsBlock ob, boolean allowTimeIntervals, List<Baseline> baselines)
            throws ServiceException, IOException {

        Application app = Application.instance();
        ApplicationContext ctx = app.getApplicationContext();
        ObsBlockDocument obsBlockDocument = createDocument(true, ob, baselines);

        // Create the actions
        AddTemplateAction addTemplateAction = (AddTemplateAction) ctx.getBean("addTemplateAction");
        DeleteTemplateAction deleteTemplateAction = (DeleteTemplateAction) ctx.getBean("deleteTemplateAction");
        DuplicateTemplateAction duplicateTemplateAction = (DuplicateTemplateAction) ctx
                .getBean("duplicateTemplateAction");
        RefreshTemplateListAction refreshTemplateAction = (RefreshTemplateListAction) ctx
                .getBean("refreshTemplateAction");
        CalculateExecTimeAction calculateExecTimeAction = (CalculateExecTimeAction) ctx
                .getBean("calculateExecTimeAction");

        // Create the mask
        OBMainViewMask mask = new OBMainViewMask(obsBlockDocument, addTemplateAction, deleteTemplateAction,
                duplicateTemplateAction, refreshTemplateAction, calculateExecTimeAction, allowTimeIntervals);

        OBMainEditor editor = createEditor(obsBlockDocument, mask);

        // Now that the editor has been created, the reference to the obsDescriptionEditor can be set in the various
        // actions.
        addTemplateAction.setObsDescriptionEditor(editor.getObsDescriptionEditor());
        deleteTemplateAction.setObsDescriptionEditor(editor.getObsDescriptionEditor());
        duplicateTemplateAction.setObsDescriptionEditor(editor.getObsDescriptionEditor());
        calculateExecTimeAction.setObsDescriptionEditor(editor.getObsDescriptionEditor());

        // Fetch the view window
        OBMainView obMainView = (OBMainView) ctx.getBean("obViewWindow");

        obMainView.init(editor, mask, true);
        // The dialog title is the block name taken from the document the editor holds.
        obMainView.showDialog(getOBName(editor));

        obMainView.getDialog().requestFocusInWindow();
    }

    /**
     * Defaults to allowing time intervals. Only a block whose parent is a TimeLink is restricted,
     * and then only the block on the TimeLink's first child edge keeps them. For example, with
     * children OB 12 then OB 15, editing 15 gives false. With no children it stays true, and a
     * first child that is not an ObsBlockNode throws ClassCastException.
     */
    private boolean checkTimeLink(Integer obId) throws ServiceException {
        boolean allowTimeIntervals = true;

        // Check to see if this OB is constrained by a TimeLink
        Integer parentId = editObsBlockInteractor.getParentId();
        if (parentId != null && parentId > 0) {
            SchedNode parentNode = getPhase2Service().findSchedNode(parentId);

            if (parentNode instanceof TimeLink) {
                // Time intervals are only allowed for the first OB of the TimeLink
                List<SchedEdge> children = getPhase2Service().findChildren(parentNode);
                if (children.size() > 0) {
                    SchedEdge timeLinkEdge = children.get(0);
                    SchedNode node = timeLinkEdge.getSchedNode();
                    ObsBlockNode obsBlockNode = (ObsBlockNode) node;
                    allowTimeIntervals = obsBlockNode.getObId().equals(obId);
                }
            }
        }
        return allowTimeIntervals;
    }

    private String getOBName(OBMainEditor obEditor) {
        String obName = obEditor.getOBMainModel().getDocument().getObsBlockName();
        return obName;
    }

    private void initTargetClasses() throws IOException {
        // The resource is opened on every call, even when the static arrays are already filled and
        // the stream is not read.
        InputStream inputStream = ClassLoader.getSystemResourceAsStream(TARGET_TYPE_FILE);
        initialiseTargetClasses(inputStream);
    }

    // createEditor Methods
    private OBMainEditor createEditor(ObsBlockDocument obsBlockDocument, OBMainViewMask mask) throws ServiceException,
            IOException {
        // Create the Model
        OBMainModel obMainModel = new OBMainModel(obsBlockDocument, mask);
        // The model and the document refer to each other, so the document gets its model only
        // after the model is built. The target arrays passed to the editor next are filled by
        // createDocument, so this method must run after it.
        obsBlockDocument.setModel(obMainModel);

        // Create the Editor
        OBMainEditor editor = new OBMainEditor(obMainModel, targetClasses, targetClassTooltips, mask);
        return editor;
    }

    private ObsBlockDocument createDocument(boolean editable, ObsBlock obsBlock, List<Baseline> baselines)
            throws IOException, ServiceException {
        // Loads the target classes before the document bean is initialised.
        initTargetClasses();
        ApplicationContext ctx = Application.instance().getApplicationContext();
        ObsBlockDocument obsBlockDocument = (ObsBlockDocument) ctx.getBean("obsBlockDocument");
        obsBlockDocument.init(editable, obsBlock, baselines);
        return obsBlockDocument;
    }

    /**
     * Parses only while either static array is null. A line must contain ':', and only the text
     * after the first ':' is used. That remainder must be longer than 20 characters and hold a
     * double quote. Its first 20 characters, spaces included, become the class value, and the text
     * between the first and last double quote becomes the tooltip.
     */
    private void initialiseTargetClasses(final InputStream objClassFile) throws IOException {
        if ((targetClasses == null) || (targetClassTooltips == null)) {
            final Vector<String> classifications = new Vector<String>();
            final Vector<String> tooltips = new Vector<String>();

            BufferedReader rdr = null;

            String objClass = null;
            String ttip = null;
            String line;
            int firstQuote;
            int lastQuote;
            // Fixed-width column: the class value is always exactly characters 0 to 19 of the text
            // after the colon.
            final int start_objClass = 0;
            final int end_objClass = 20;

            try {
                rdr = new BufferedReader(new InputStreamReader(objClassFile));

                while ((line = rdr.readLine()) != null) {
                    final int index = line.indexOf(':');

                    // filter out the comments, i.e. all the lines without a ':', assumes that the ':' will appear
                    // after the classification.
                    if (index < 0) {
                        continue;
                    }

                    // strip off the comment
                    line = line.substring(index + 1);

                    // filter out any empty lines
                    if ((line.trim().length() == 0) || (line.length() <= end_objClass)) {
                        continue;
                    }

                    firstQuote = line.indexOf('"');
                    lastQuote = line.lastIndexOf('"');

                    if ((firstQuote < 0) || (lastQuote < 0)) {
                        continue;
                    }

                    objClass = line.substring(start_objClass, end_objClass);
                    ttip = line.substring(firstQuote + 1, lastQuote);

                    classifications.addElement(objClass);
                    tooltips.addElement(ttip);
                }
            } catch (final IOException e) {

            } finally {
                // Closing the reader also closes the underlying stream; an IOException from close
                // propagates to the caller.
                if (rdr != null) {
                    rdr.close();
                }

            }
            // A read error caught above still reaches this point, so rows collected before it are
            // published.
            targetClasses = new String[classifications.size()];
            classifications.copyInto(targetClasses);

            targetClassTooltips = new String[tooltips.size()];
            tooltips.copyInto(targetClassTooltips);

            // Publishes the same arrays to Target, so Target and this class share one instance of
            // each.
            Target.setObjectClassValues(targetClasses);
            Target.setObjectClassTooltips(targetClassTooltips);
        }
    }

    public InstrumentService getInstrService() {
        return instrService;
    }

    public void setInstrService(InstrumentService instrService) {
        this.instrService = instrService;
    }

    public void setObsBlockService(ObsBlockService obsBlockService) {
        this.obsBlockService = obsBlockService;
    }


}
