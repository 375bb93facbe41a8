/*
 * Builds a Spring Rich Client form over a form model that wraps the given TargetPackage, with ten
 * properties each on its own row in a label-plus-field table. A separate factory method returns a
 * right-ascension text field whose document is a RightAscensionModel.
 */
package org.renvivel.ohs.p2pp.gui.springrc;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.renvivel.ohs.core.gui.models.RightAscensionModel;
import org.renvivel.ohs.domain.phase2.TargetPackage;
import org.springframework.richclient.form.AbstractForm;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.swing.SwingBindingFactory;
import org.springframework.richclient.form.builder.TableFormBuilder;

public class TargetForm extends AbstractForm
{
  public static final String FORM_NAME = "targetForm";

  public TargetForm(TargetPackage target)
  {
    super(FormModelHelper.createFormModel(target), FORM_NAME);

  }
    
  protected JComponent createFormControl() {

      SwingBindingFactory bf = (SwingBindingFactory) getBindingFactory();
      
      TableFormBuilder formBuilder = new TableFormBuilder(bf);

      // The label column is left-aligned at its preferred width, so labels do not stretch when the
      // form widens.
      formBuilder.setLabelAttributes("colGrId=label colSpec=left:pref");

      // Each add binds the named property of the wrapped TargetPackage and row() closes the row;
      // the names must match properties of that class for binding to succeed.
      formBuilder.add("itemName"); formBuilder.row();
      
      formBuilder.add("ra"); formBuilder.row();

      formBuilder.add("dec"); formBuilder.row();
      
      formBuilder.add("equinox"); formBuilder.row();
      
      formBuilder.add("epoch"); formBuilder.row();
      
      formBuilder.add("objClass"); formBuilder.row();

      formBuilder.add("propra"); formBuilder.row();
      
      formBuilder.add("propdec"); formBuilder.row();
      
      formBuilder.add("diffra"); formBuilder.row();
      
      formBuilder.add("diffdec"); formBuilder.row();
      
      JComponent res = formBuilder.getForm();
      // The form control carries the same name as the form, FORM_NAME.
      res.setName(FORM_NAME);
      return res;

  }
  
  

  /**
   * Each call creates a new field; its document is replaced by a RightAscensionModel, and the
   * tooltip states the HH:MM:SS.SSS format it expects.
   */
  public JTextField getTextFieldRA() {
    JTextField textField = new JTextField();
    textField.setName("textFieldRA");
    textField.setDocument(new RightAscensionModel());
    textField.setToolTipText("Valid format is HH:MM:SS.SSS, with 0 <= HH <= 24");
    return textField;
  }
  
}
