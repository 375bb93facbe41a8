/*
 * Builds a two-column Swing form for editing a Target, wraps each input in a DocView, and binds
 * every DocView to the current target through a property-name string in setObject. setObject moves
 * this view's listener from the old target to the new one and sets editability from
 * isAllowedToModify. Each later property change on the bound target reaches propertyChange, which
 * runs that check again. The no-argument constructor must create every DocView before its own
 * setObject(null) call, because setObject and setEnabled dereference all of them.
 */
package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.docview.gui.DocView;
import org.renvivel.ohs.gui.models.BoNameModel;
import org.renvivel.ohs.gui.models.DeclinationModel;
import org.renvivel.ohs.gui.models.EpochModel;
import org.renvivel.ohs.gui.models.EquinoxModel;
import org.renvivel.ohs.gui.models.FloatModel;
import org.renvivel.ohs.gui.models.RightAscensionModel;
import org.renvivel.ohs.persistence.Config;

/**
 * Edits the fields of one Target; each DocView binds a field to a named Target property.
 */
public class TargetView extends ObjectView implements PropertyChangeListener {
  private final String rcsid="$Id: TargetView.java,v 1.1 2002/10/07 13:23:16 jdoe Exp $";
  /**
   * The bound target, or null while nothing is bound; setObject is the only method here that
   * assigns it.
   */
  Target        currentTarget_;
  private DocView fieldName_;
  private DocView fieldObjectClass_;
  private DocView fieldRa_;
  private DocView fieldDec_;
  private DocView fieldPropRa_;
  private DocView fieldPropDec_;
  private DocView fieldEquinox_;
  private DocView fieldEpoch_;
  private DocView fieldDiffRA_;
  private DocView fieldDiffDec_;
  private DocView fieldTest_;
  private JLabel   nameLabel_;
  
  public TargetView() {
    setLayout(new BorderLayout());
    // One row with any number of columns, so the left and right panels split the width equally.
    GridLayout gridLayout = new GridLayout(1,0);
    
    JPanel editorPanel = new JPanel(gridLayout);
    add(editorPanel,BorderLayout.NORTH);
    
    JPanel leftPanel = new JPanel();
    JPanel rightPanel = new JPanel();
    leftPanel.setLayout(new BorderLayout());
    rightPanel.setLayout(new BorderLayout());
    editorPanel.add(leftPanel);
    editorPanel.add(rightPanel);
    
    // Labels go in a WEST column and editors in the CENTER column, each a single-column grid. Row
    // i of the labels lines up with row i of the editors only while each label and its editor are
    // added as a pair in the same order.
    JPanel leftLabels     = new JPanel();
    JPanel leftKeyvalues   = new JPanel();
    leftLabels.setLayout(new GridLayout(0,1));
    leftKeyvalues.setLayout(new GridLayout(0,1));
    leftPanel.add(leftLabels,BorderLayout.WEST);
    leftPanel.add(leftKeyvalues,BorderLayout.CENTER);
    
    JPanel rightLabels     = new JPanel();
    JPanel rightKeyvalues   = new JPanel();
    rightLabels.setLayout(new GridLayout(0,1));
    rightKeyvalues.setLayout(new GridLayout(0,1));
    rightPanel.add(rightLabels,BorderLayout.WEST);
    rightPanel.add(rightKeyvalues,BorderLayout.CENTER);
    
    
    JLabel label;
    
    nameLabel_= new JLabel("Name: ");
    nameLabel_.setHorizontalAlignment(SwingConstants.RIGHT);
    leftLabels.add(nameLabel_);
    
    // The name field width follows the configured maximum name length.
    JTextField textField1=new JTextField(Config.getCfg().getMaxNameLength());
    // BoNameModel becomes the field's document, so the text it accepts is governed by that model
    // rather than a plain document.
    textField1.setDocument(new BoNameModel());
    fieldName_=new DocView(textField1);
    leftKeyvalues.add(fieldName_);
    
    label=new JLabel("Right Ascension: ");
    label.setHorizontalAlignment(SwingConstants.RIGHT);
    leftLabels.add(label);
    
    JTextField textField2=new JTextField();
    textField2.setDocument(new RightAscensionModel());
    fieldRa_=new DocView(textField2);
    leftKeyvalues.add(fieldRa_);
    
    label=new JLabel("Declination: ");
    label.setHorizontalAlignment(SwingConstants.RIGHT);
    leftLabels.add(label);
    
    JTextField textField3=new JTextField();
    textField3.setDocument(new DeclinationModel());
    fieldDec_=new DocView(textField3);
    leftKeyvalues.add(fieldDec_);
    
    label=new JLabel("Equinox: ");
    label.setHorizontalAlignment(SwingConstants.RIGHT);
    leftLabels.add(label);
    
    JTextField textField4=new JTextField();
    textField4.setDocument(new EquinoxModel());
    fieldEquinox_=new DocView(textField4);
    leftKeyvalues.add(fieldEquinox_);
    
    label=new JLabel("Epoch: ");
    label.setHorizontalAlignment(SwingConstants.RIGHT);
    leftLabels.add(label);
    
    JTextField textField5=new JTextField();
    textField5.setDocument(new EpochModel());
    fieldEpoch_=new DocView(textField5);
    leftKeyvalues.add(fieldEpoch_);
    
    label=new JLabel("Class: ");
    label.setHorizontalAlignment(SwingConstants.RIGHT);
    rightLabels.add(label);
    
    // The choices are whatever Target.getObjectClassValues() returns when the view is built; later
    // changes to that list are not picked up.
    JComboBox comboBox=new JComboBox(Target.getObjectClassValues());
    // Tooltip text on the object-class selector.
    comboBox.setToolTipText("This is a test");
    fieldObjectClass_=new DocView(comboBox);
    rightKeyvalues.add(fieldObjectClass_);
    label=new JLabel("proper motion RA: ");
    label.setHorizontalAlignment(SwingConstants.RIGHT);
    rightLabels.add(label);
    
    JTextField textField6=new JTextField();
      
    textField6.setDocument(new FloatModel());
    fieldPropRa_=new DocView(textField6);
    rightKeyvalues.add(fieldPropRa_);
    label=new JLabel("proper motion DEC: ");
    label.setHorizontalAlignment(SwingConstants.RIGHT);
    rightLabels.add(label);
    
    JTextField textField7=new JTextField();
    textField7.setDocument(new FloatModel());
    fieldPropDec_=new DocView(textField7);
    rightKeyvalues.add(fieldPropDec_);
    label=new JLabel("Diff RA: ");
    label.setHorizontalAlignment(SwingConstants.RIGHT);
    rightLabels.add(label);
    
    // Unlike the other text fields, the two Diff fields keep the default document that JTextField
    // creates, so their input passes through no model of its own.
    JTextField textFieldDiffRA=new JTextField();
    fieldDiffRA_=new DocView(textFieldDiffRA);
    rightKeyvalues.add(fieldDiffRA_);
    label=new JLabel("Diff DEC: ");
    label.setHorizontalAlignment(SwingConstants.RIGHT);
    rightLabels.add(label);
    
    JTextField textFieldDiffDec=new JTextField();
    fieldDiffDec_=new DocView(textFieldDiffDec);
    rightKeyvalues.add(fieldDiffDec_);
    
    // Starts unbound with editing set from a null target.
    setObject(null);
    
    
  }
  
  /**
   * Delegates to the no-argument constructor first, which binds null, and then binds the given
   * target.
   */
  public TargetView(Target target) {
    this();
    setObject(target);
  }
  
  /**
   * Swing's setEnabled on a container does not cascade to its children, so each DocView is
   * switched explicitly. A new editor added to the form must also be listed here, or it will stay
   * editable when the view is disabled.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    fieldName_.setEnabled(enabled);
    fieldRa_.setEnabled(enabled);
    fieldDec_.setEnabled(enabled);
    fieldPropRa_.setEnabled(enabled);
    fieldPropDec_.setEnabled(enabled);
    fieldEquinox_.setEnabled(enabled);
    fieldEpoch_.setEnabled(enabled);
    fieldDiffRA_.setEnabled(enabled);
    fieldDiffDec_.setEnabled(enabled);
    fieldObjectClass_.setEnabled(enabled);
    
  }
  /**
   * The event's name and values are ignored; any change on the bound target only re-evaluates
   * whether editing is allowed.
   */
  public void propertyChange(PropertyChangeEvent e) {
    
    setEnabled(isAllowedToModify(currentTarget_));
  }
  public BusinessObject getObject() {return (BusinessObject) currentTarget_;}
  /**
   * Narrows to the Target overload, so passing a BusinessObject that is not a Target throws
   * ClassCastException.
   */
  public void setObject(BusinessObject target) { setObject((Target) target);}
  public void setObject(Target target) {
        // Rebinding the same target is skipped, so the listener is not added twice.
        if(target==currentTarget_ && target!=null) return;
        // The old target's listener is removed before switching, so its changes no longer touch
        // this view.
        if (currentTarget_!=null) currentTarget_.removePropertyChangeListener(this);
        currentTarget_=target;
        // Editability is set before the fields are bound, using the new target.
        setEnabled(isAllowedToModify(currentTarget_));        
        // Each string is passed to DocView unchanged as the property name to use on the target. A
        // misspelt name here is not detected in this class.
        fieldName_.setObjectProperty(currentTarget_,"Name");
        fieldRa_.setObjectProperty(currentTarget_,"RA");
        fieldDec_.setObjectProperty(currentTarget_,"Declination");
        fieldPropRa_.setObjectProperty(currentTarget_,"PropRA");
        fieldPropDec_.setObjectProperty(currentTarget_,"ProperDeclination");
        fieldEquinox_.setObjectProperty(currentTarget_,"Equinox");
        fieldEpoch_.setObjectProperty(currentTarget_,"Epoch");
        fieldDiffRA_.setObjectProperty(currentTarget_,"DiffRA");
        fieldDiffDec_.setObjectProperty(currentTarget_,"DiffDec");
        fieldObjectClass_.setObjectProperty(currentTarget_,"ObjectClass");
	// Listening to the new target lets propertyChange recompute editability when it changes.
	if (null != currentTarget_)
	currentTarget_.addPropertyChangeListener(this);
        // Each bind that passes the early return, including the constructor's bind of null, asks
        // for focus on the name field.
        fieldName_.requestFocus();
    }
}
