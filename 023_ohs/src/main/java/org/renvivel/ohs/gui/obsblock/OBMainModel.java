/*
 * Model over an ObsBlockDocument that owns three sub-models (target, observation description and
 * constraint set), each produced by an OBMainViewMask for the same document. createSubModels
 * creates a sub-model when its field is null and otherwise rebinds the existing one to the
 * document; when called from the constructor every field is still null, so all three come from the
 * mask. subscribe registers one subscriber on this model and on each non-null sub-model, so it
 * receives changes from all of them. publish goes only to the sub-models, and update ignores its
 * arguments and returns null.
 */
package org.renvivel.ohs.gui.obsblock;

import alma.obops.mvc.v2.Editor;
import alma.obops.mvc.v2.Model;
import alma.obops.mvc.v2.ModelChangeSubscriber;

/**
 * Class for intermediate between observation block document and
 * the GUI view.
 */
public class OBMainModel extends Model {

    private TargetModel targetModel;

    private ObsDescriptionModel obsDescriptionModel;
    
    private ConstraintSetModel constraintSetModel;

    public OBMainModel(ObsBlockDocument obsBlockDocument, OBMainViewMask obViewMask) {
        super(obsBlockDocument);
        createSubModels(obsBlockDocument, obViewMask);
    }

    private void createSubModels(ObsBlockDocument obsBlockDocument, OBMainViewMask obViewMask) {
        if (targetModel == null) {
            targetModel = obViewMask.getTargetModel(obsBlockDocument);
        }
        else {
            targetModel.setDocument(obsBlockDocument);
        }
        if (obsDescriptionModel == null) {
            obsDescriptionModel = obViewMask.getObsDescriptionModel(obsBlockDocument);
        }
        else {
            obsDescriptionModel.setDocument(obsBlockDocument);
        }

        if (constraintSetModel == null) {
            constraintSetModel = obViewMask.getConstraintSetModel(obsBlockDocument);
        }
        else {
            constraintSetModel.setDocument(obsBlockDocument);
        }
    }

    @Override
    public void subscribe(ModelChangeSubscriber rds) {
        // The subscriber is added here as well as to each sub-model, so a single registration
        // covers the whole block.
        super.subscribe(rds);
        if (targetModel != null) {
            targetModel.subscribe(rds);
        }
        if (obsDescriptionModel != null) {
            obsDescriptionModel.subscribe(rds);
        }
        if (constraintSetModel != null) {
            constraintSetModel.subscribe(rds);
        }
    }

    public ObsBlockDocument getDocument() {
        return (ObsBlockDocument) super.getDocument();
    }

    public Object update(Editor editor, String key, Object value) {
        // Changes are not applied at this level; this returns null for any key or value.
        return null;
    }

    public void publish() {
        if (targetModel != null) {
            targetModel.publish();
        }
        if (obsDescriptionModel != null) {
            obsDescriptionModel.publish();
        }
        if (constraintSetModel != null) {
            constraintSetModel.publish();
        }
    }

    public ObsDescriptionModel getObsDescriptionModel() {
        return obsDescriptionModel;
    }

    public TargetModel getTargetModel() {
        return targetModel;
    }

    public ConstraintSetModel getConstraintSetModel() {
        return constraintSetModel;
    }

}
