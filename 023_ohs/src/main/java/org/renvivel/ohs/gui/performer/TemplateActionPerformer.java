/*
 * Base for performers on the template table: it keeps the interactor as a TemplateTableInteractor
 * and provides a helper that copies the template signatures and the acquisition template from the
 * table model into the document.
 */
package org.renvivel.ohs.gui.performer;

import alma.obops.perfint.Interactor;

import org.renvivel.ohs.gui.interactor.TemplateTableInteractor;
import org.renvivel.ohs.instruments.TemplateSignature;

public abstract class TemplateActionPerformer extends ActionPerformer{
   private TemplateTableInteractor obEditorInteractor;
   
   public Interactor getInteractor() {
      return obEditorInteractor;
   }

   public void setInteractor(Interactor object) {
      // Throws ClassCastException if the object is not a TemplateTableInteractor.
      obEditorInteractor = (TemplateTableInteractor) object;
      
   }
   
   protected void setTemplatesInDocument(TemplateTableInteractor interactor){
      // Both values are taken from the template model before either is written. The document then
      // receives the signature array first and the acquisition template second.
      TemplateSignature acq = interactor.getAcqTemplateFromTemplateModel();
      TemplateSignature[] sigs = interactor.getTemplatesFromTemplateModel();
      interactor.setTemplateSignaturesInDocument(sigs);
      interactor.setAcqTemplateInDocument(acq);
   }
}
