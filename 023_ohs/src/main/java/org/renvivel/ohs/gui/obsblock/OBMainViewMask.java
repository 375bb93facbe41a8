/*
 * Decides which sections the main editor of an observation block shows and whether they can be
 * edited. The constructor reads the block's kind and editability once and stores them as flags.
 * applyMask then turns those flags into an ordered array of panels taken from an OBMainEditor. The
 * factory methods build a model or editor only for enabled sections and return null for the rest.
 * The template actions passed to the constructor are kept only to hand them to the description
 * editor.
 */
package org.renvivel.ohs.gui.obsblock;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.renvivel.ohs.domain.phase2.Baseline;
import org.renvivel.ohs.gui.actions.AddTemplateAction;
import org.renvivel.ohs.gui.actions.CalculateExecTimeAction;
import org.renvivel.ohs.gui.actions.DeleteTemplateAction;
import org.renvivel.ohs.gui.actions.DuplicateTemplateAction;
import org.renvivel.ohs.gui.actions.RefreshTemplateListAction;
import org.renvivel.ohs.gui.obsblock.timeinterval.TimeIntervalsEditor;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;

public class OBMainViewMask {

    /**
     * True for every non-calibration block; it gates the target panel, the target model and the
     * target editor.
     */
    private boolean                       hasTarget;

    /**
     * True for every non-calibration block; it gates the constraint set panel, model and editor.
     */
    private boolean                       hasConstraintSet;

    /**
     * Both time-interval flags copy allowTimeIntervals for non-calibration blocks and are false
     * for calibration blocks; if either is true, the time intervals editor is shown and created.
     */
    private boolean                       hasTimeInts;

    private boolean                       hasSidTimeInts;

    /**
     * Taken from the document only on the non-calibration path, and handed to the constraint set
     * editor.
     */
    private InstrumentConstraintConfig[]  instrConstraints;

    private boolean                       hasInstrumentComments;

    private String                        labelInstrumentComments;

    private AddTemplateAction             addTemplateAction;

    private DeleteTemplateAction          deleteTemplateAction;

    private DuplicateTemplateAction       duplicateTemplateAction;

    private RefreshTemplateListAction     refreshTemplateListAction;

    private CalculateExecTimeAction       calculateExecTimeAction;

    /**
     * Inverse of the document's editability when the mask was built; later changes to the document
     * do not update it.
     */
    private Boolean                       isReadOnly;

    /**
     * Kept so the time intervals and constraint set editors are built on the same document the
     * flags were read from.
     */
    private ObsBlockDocument              ob;

    public OBMainViewMask(ObsBlockDocument ob,
                          AddTemplateAction addTemplateAction,
                          DeleteTemplateAction deleteTemplateAction,
                          DuplicateTemplateAction duplicateTemplateAction,
                          RefreshTemplateListAction refreshTemplateListAction,
                          CalculateExecTimeAction calculateExecTimeAction,
                          boolean allowTimeIntervals) {

        this.ob = ob;
        this.addTemplateAction = addTemplateAction;
        this.deleteTemplateAction = deleteTemplateAction;
        this.duplicateTemplateAction = duplicateTemplateAction;
        this.refreshTemplateListAction = refreshTemplateListAction;
        this.calculateExecTimeAction = calculateExecTimeAction;

        // Calibration blocks get no target, constraint set or time interval sections and no
        // instrument constraints. Other blocks always get target and constraint set, while both
        // time-interval kinds follow allowTimeIntervals.
        if (ob.isCalibBlock()) {
            init(!ob.isEditable(),
                 false,
                 false,
                 false,
                 false,
                 null,
                 ob.hasInstrumentComments(),
                 ob.getBaselines(),
                 ob.getLabelInstrumentComments());
        } else {
            init(!ob.isEditable(),
                 true,
                 true,
                 allowTimeIntervals,
                 allowTimeIntervals,
                 ob.getInstrumentConstraints(),
                 ob.hasInstrumentComments(),
                 ob.getBaselines(),
                 ob.getLabelInstrumentComments());
        }

    }

    /**
     * Only stores its arguments in fields; the baselines argument is accepted but not kept.
     */
    private void init(boolean readOnly,
                      boolean hasTarget,
                      boolean hasConstraintSet,
                      boolean hasTimeInts,
                      boolean hasSidTimeInts,
                      InstrumentConstraintConfig[] instrConstraints,
                      boolean hasInstrumentComments,
                      List<Baseline> baselines,
                      String labelInstrumentComments) {

        this.isReadOnly = readOnly;
        this.hasTarget = hasTarget;
        this.hasConstraintSet = hasConstraintSet;
        this.hasTimeInts = hasTimeInts;
        this.hasSidTimeInts = hasSidTimeInts;
        this.instrConstraints = instrConstraints;
        this.hasInstrumentComments = hasInstrumentComments;
        this.labelInstrumentComments = labelInstrumentComments;
    }

    /**
     * Panels are added in a fixed order: description always, then target, constraint set and time
     * intervals, each only when its flag is set. The resulting array is what the caller lays out.
     */
    public JPanel[] applyMask(OBMainEditor obMainEditor) {

        List<JPanel> paneList = new ArrayList<JPanel>();
        paneList.add(obMainEditor.getObsDescriptionEditor());
        obMainEditor.getObsDescriptionEditor().setEnabled(!isReadOnly);
        // Instrument comments are switched on or off only when the view is editable; in read-only
        // mode the description editor's comment state is left as it was.
        if (!isReadOnly)
            obMainEditor.getObsDescriptionEditor()
                        .enableInstrumentComments(hasInstrumentComments,
                                                  labelInstrumentComments);
        if (hasTarget) {
            obMainEditor.getTargetEditor().setEnabled(hasTarget);
            // This second call decides the final enabled state, so the target panel is enabled
            // exactly when the view is not read-only.
            obMainEditor.getTargetEditor().setEnabled(!isReadOnly);
            paneList.add(obMainEditor.getTargetEditor());
        }
        if (hasConstraintSet) {
            paneList.add(obMainEditor.getConstraintSetEditor());
            // The constraint set panel is only ever disabled here; when editable, its enabled
            // state is left as the editor set it.
            if (isReadOnly) {
                obMainEditor.getConstraintSetEditor().setEnabled(false);
            }
        }

        if (hasTimeInts || hasSidTimeInts) {
            obMainEditor.getTimeIntervalsEditor().setEnabled(!isReadOnly);
            paneList.add(obMainEditor.getTimeIntervalsEditor());
            // Passes the read-only state on to the time intervals editor, in addition to disabling
            // it as a panel.
            applyTimeIntervalMask(hasTimeInts,
                                  hasSidTimeInts,
                                  obMainEditor.getTimeIntervalsEditor());
        }
        JPanel[] result = paneList.toArray(new JPanel[paneList.size()]);
        return result;
    }

    private void applyTimeIntervalMask(boolean hasTimeInts,
                                       boolean hasSidTimeInts,
                                       TimeIntervalsEditor timeIntervalsEditor) {
        timeIntervalsEditor.setReadOnly(isReadOnly);
    }

    /**
     * Returns null for calibration blocks, so callers must check for null before using the target
     * model.
     */
    public TargetModel getTargetModel(ObsBlockDocument obsBlockDocument) {
        if (hasTarget) {
            return new TargetModel(obsBlockDocument);
        }

        return null;
    }

    public ObsDescriptionModel getObsDescriptionModel(ObsBlockDocument obsBlockDocument) {
        return new ObsDescriptionModel(obsBlockDocument);

    }

    
    /**
     * Reads the description model from mainModel, so that model must be created before this editor
     * is.
     */
    public ObsDescriptionEditor getObsDescriptionEditor(OBMainModel mainModel) {
        return new ObsDescriptionEditor(mainModel.getObsDescriptionModel(),
                                        addTemplateAction,
                                        deleteTemplateAction,
                                        duplicateTemplateAction,
                                        refreshTemplateListAction,
                                        calculateExecTimeAction);
    }

    public TargetEditor getTargetEditor(OBMainModel mainModel,
                                        String[] targetClasses,
                                        String[] targetClassTooltips) {
        if (hasTarget) {
            return new TargetEditor(mainModel.getTargetModel(),
                                    targetClasses, targetClassTooltips);
        }

        return null;
    }

    /**
     * Built from the stored document rather than from mainModel; returns null when neither
     * time-interval kind is allowed.
     */
    public TimeIntervalsEditor getTimeIntervalsEditor(OBMainModel mainModel) {
        if (!hasTimeInts && !hasSidTimeInts) {
            return null;
        }
        return new TimeIntervalsEditor(ob);
    }

    public ConstraintSetModel getConstraintSetModel(ObsBlockDocument obsBlockDocument) {
        if (hasConstraintSet) {
            return new ConstraintSetModel(obsBlockDocument);
        }
        return null;
    }

    /**
     * Uses the constraint set model already held by mainModel, together with the stored instrument
     * constraints and document.
     */
    public ConstraintSetEditor getConstraintSetEditor(OBMainModel mainModel) {
        if (hasConstraintSet) {
        return new ConstraintSetEditor(mainModel.getConstraintSetModel(),
                                       instrConstraints, ob);
        }
        return null;
    }
}
