/*
 * Top-level editor for an OBMainModel that holds four sub-editors (observation description,
 * target, time intervals, constraint set), each created by an OBMainViewMask from the same model.
 * Before the mask is asked for them, the constructor installs a process-wide DomainAdaptorFactory
 * and registers two editor plugins globally, so constructing another OBMainEditor installs them
 * again. Any sub-editor may be null and can be replaced through its setter; refresh first
 * refreshes this editor and then each non-null sub-editor. The visible panels are produced by the
 * mask from this editor, which is why build does nothing.
 */
package org.renvivel.ohs.gui.obsblock;

import alma.obops.mvc.v2.Editor;

import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.gui.mvc.OHSEditor;
import org.renvivel.ohs.core.gui.mvc.ToolTipJComboBoxEditorPlugin;
import org.renvivel.ohs.core.gui.widgets.ToolTipJComboBox;
import org.renvivel.ohs.domain.docviewdatatrans.DomainAdaptorFactory;
import org.renvivel.ohs.gui.obsblock.timeinterval.TimeIntervalsEditor;

/**
 * Class for controlling the interface for the full
 * set of Observation Block attributes.
 */
public class OBMainEditor extends OHSEditor {

    private static final long serialVersionUID = 1L;

    private ObsDescriptionEditor obsDescriptionEditor;

    private TargetEditor targetEditor;

    private TimeIntervalsEditor timeIntervalsEditor;
    
    private ConstraintSetEditor constraintSetEditor;

    /**
     * Creates the sub-editors through the given mask.
     */
    public OBMainEditor(OBMainModel m,
            String[] targetClasses, 
            String[] targetClassTooltips,
            OBMainViewMask mask) {
        super(m);

        // The adaptor factory and both plugins are set up before the mask creates the sub-editors
        // below.
        AdaptorFactory.setInstance(new DomainAdaptorFactory());

        Editor.plugin(new ToolTipJComboBoxEditorPlugin(ToolTipJComboBox.class));
        Editor.plugin(new ODTemplateTableEditorPlugin(ODTemplateTable.class));

        // The target editor also receives the target class names and their tooltips, passed
        // through unchanged.
        obsDescriptionEditor = mask.getObsDescriptionEditor(getOBMainModel());
        targetEditor = mask.getTargetEditor(getOBMainModel(), targetClasses, targetClassTooltips);
        timeIntervalsEditor = mask.getTimeIntervalsEditor(getOBMainModel());
        constraintSetEditor = mask.getConstraintSetEditor(getOBMainModel());
    }

    public OBMainModel getOBMainModel() {
        // The cast holds for the model given to the constructor, which is declared as OBMainModel.
        return (OBMainModel)getModel();
    }

    protected void build() {
        // EMPTY METHOD

    }

    @Override
    public void refresh() {
        // Each sub-editor is checked for null because the mask or a setter may leave it unset.
        super.refresh();
        if (obsDescriptionEditor != null) {
            obsDescriptionEditor.refresh();
        }
        if (targetEditor != null) {
            targetEditor.refresh();
        }
        if (timeIntervalsEditor != null) {
            timeIntervalsEditor.refresh();
        }
        if (constraintSetEditor != null) {
            constraintSetEditor.refresh();
        }
    }

    public TargetEditor getTargetEditor() {
        return targetEditor;
    }

    public void setTargetEditor(TargetEditor targetEditor) {
        this.targetEditor = targetEditor;
    }

    public ObsDescriptionEditor getObsDescriptionEditor() {
        return obsDescriptionEditor;
    }

    public void setObsDescriptionEditor(ObsDescriptionEditor obsDescriptionEditor) {
        this.obsDescriptionEditor = obsDescriptionEditor;
    }

    public TimeIntervalsEditor getTimeIntervalsEditor() {
        return timeIntervalsEditor;
    }

    public void setTimeIntervalsEditor(TimeIntervalsEditor timeIntervalsEditor) {
        this.timeIntervalsEditor = timeIntervalsEditor;
    }

    /**
     * Overrides default method so that the call does not cascade
     * down to the sub-editors.
     */
    @Override
    public void setEnabled(boolean enabled) {
        //EMPTY METHOD
    }

    public ConstraintSetEditor getConstraintSetEditor() {
        return constraintSetEditor;
    }

    public void setConstraintSetEditor(ConstraintSetEditor constraintSetEditor) {
        this.constraintSetEditor = constraintSetEditor;
    }

}
