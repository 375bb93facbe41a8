/*
 * Displays and edits a Target's name, coordinates, equinox, epoch, proper motions, diff values and
 * object class in two labelled columns. Each editor is wrapped in a DocView, and setObject binds
 * it by property name to the current target. setObject also moves the view's property change
 * registration from the old target to the new one. Any change event from the target re-evaluates
 * isAllowedToModify and enables or disables all fields together.
 */
package org.renvivel.ohs.p2pp.views;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.gui.docview.DocView;
import org.renvivel.ohs.gui.models.BoNameModel;
import org.renvivel.ohs.gui.models.DeclinationModel;
import org.renvivel.ohs.gui.models.EpochModel;
import org.renvivel.ohs.gui.models.EquinoxModel;
import org.renvivel.ohs.gui.models.FloatModel;
import org.renvivel.ohs.gui.models.RightAscensionModel;
import org.renvivel.ohs.persistence.Config;

/** 
 * This class is the viewer class for viewing and editing sky coordinate information
 * of a Target.
 */

public class TargetView extends ObjectView implements PropertyChangeListener {
  private final String rcsid = "$Id: TargetView.java,v 1.27 2002/04/30 15:10:09 userx Exp $";
    
    /**
     * The current target to be displayed or edited.
     */
    Target currentTarget_;
   
    /**
     * The formatted text fields to display the values.
     */
    private DocView fieldName_;
    /**
     * Each DocView wraps one editor component and is bound to one Target property in setObject.
     */
    private DocView fieldObjectClass_, fieldRa_, fieldDec_;
    private DocView fieldPropRa_, fieldPropDec_, fieldEquinox_, fieldEpoch_, fieldDiffRA_, fieldDiffDec_;

    private DocView fieldTest_;

    private JLabel nameLabel_;
    
    public TargetView() {
        setLayout( new BorderLayout() ) ;

	// One row with any number of columns puts the left and right halves side by side.
	GridLayout grid = new GridLayout(1,0);

	JPanel bigPanel = new JPanel(grid);
	add( bigPanel, BorderLayout.NORTH ) ;

	JPanel leftPanel = new JPanel();
	JPanel rightPanel = new JPanel();
	leftPanel.setLayout( new BorderLayout() );
	rightPanel.setLayout( new BorderLayout() );
	bigPanel.add( leftPanel );
	bigPanel.add( rightPanel );
	
	JPanel leftSideLabelPanel = new JPanel();
	JPanel leftSideFieldsPanel = new JPanel();
	// Labels and fields are stacked in matching order, so the label at row i sits beside the field
	// at row i. Each half gets five entries, so the rows also line up across the halves.
	leftSideLabelPanel.setLayout( new GridLayout(0,1) );
	leftSideFieldsPanel.setLayout( new GridLayout(0,1) );
	leftPanel.add( leftSideLabelPanel, BorderLayout.WEST );
	leftPanel.add( leftSideFieldsPanel, BorderLayout.CENTER );

	JPanel rightSideLabelPanel = new JPanel();
	JPanel rightSideFieldsPanel = new JPanel();
	rightSideLabelPanel.setLayout( new GridLayout(0,1) );
	rightSideFieldsPanel.setLayout( new GridLayout(0,1) );
	rightPanel.add( rightSideLabelPanel, BorderLayout.WEST );
	rightPanel.add( rightSideFieldsPanel, BorderLayout.CENTER );

	nameLabel_ = new JLabel("Name: ");
	nameLabel_.setHorizontalAlignment( JLabel.RIGHT );
	leftSideLabelPanel.add( nameLabel_ );
	// The field width in columns comes from the configured maximum name length.
	JTextField nameField = new JTextField( Config.getCfg().getMaxNameLength() );
	// The name text lives in a BoNameModel document instead of the default one.
	nameField.setDocument( new BoNameModel() );
	fieldName_ = new DocView( nameField);		
	leftSideFieldsPanel.add( fieldName_ );

	JLabel raLabel = new JLabel("Right Ascension: ");
	raLabel.setHorizontalAlignment( JLabel.RIGHT );
	leftSideLabelPanel.add( raLabel );
	JTextField raField = new JTextField();
	raField.setDocument( new RightAscensionModel() );
	fieldRa_ = new DocView( raField );
	leftSideFieldsPanel.add( fieldRa_ );

	JLabel decLabel = new JLabel("Declination: ");
	decLabel.setHorizontalAlignment( JLabel.RIGHT );
	leftSideLabelPanel.add( decLabel );
	JTextField decField = new JTextField();
	decField.setDocument( new DeclinationModel() );
	fieldDec_ = new DocView( decField );
	leftSideFieldsPanel.add( fieldDec_ );

	JLabel equinoxLabel = new JLabel("Equinox: ");
	equinoxLabel.setHorizontalAlignment( JLabel.RIGHT );
	leftSideLabelPanel.add( equinoxLabel );
	JTextField equinoxField = new JTextField();
	equinoxField.setDocument( new EquinoxModel() );
	fieldEquinox_ = new DocView( equinoxField );
	leftSideFieldsPanel.add( fieldEquinox_ );

	JLabel epochLabel = new JLabel("Epoch: ");
	epochLabel.setHorizontalAlignment( JLabel.RIGHT );
	leftSideLabelPanel.add( epochLabel );
	JTextField epochField = new JTextField();
	epochField.setDocument( new EpochModel() );
	fieldEpoch_ = new DocView( epochField );	
	leftSideFieldsPanel.add( fieldEpoch_ );

	JLabel objectClassLabel = new JLabel("Class: ");
	objectClassLabel.setHorizontalAlignment( JLabel.RIGHT );
	rightSideLabelPanel.add( objectClassLabel );
	// The combo box choices come from Target.getObjectClassValues().
	JComboBox objectClassField = new JComboBox( Target.getObjectClassValues() );
	objectClassField.setToolTipText( "This is a test" );
	fieldObjectClass_ = new DocView( objectClassField);
	rightSideFieldsPanel.add( fieldObjectClass_ );

	JLabel propRaLabel = new JLabel("proper motion RA: ");
	propRaLabel.setHorizontalAlignment( JLabel.RIGHT );
	rightSideLabelPanel.add( propRaLabel );
	JTextField propRaField = new JTextField();
	propRaField.setDocument( new FloatModel() );
	fieldPropRa_ = new DocView( propRaField );
	rightSideFieldsPanel.add( fieldPropRa_ );

	JLabel propDecLabel = new JLabel("proper motion DEC: ");
	propDecLabel.setHorizontalAlignment( JLabel.RIGHT );
	rightSideLabelPanel.add( propDecLabel );
	JTextField propDecField = new JTextField();
	propDecField.setDocument( new FloatModel() );
	fieldPropDec_ = new DocView( propDecField );
	rightSideFieldsPanel.add( fieldPropDec_ );
	
	JLabel diffRaLabel = new JLabel("Diff RA: ");
	diffRaLabel.setHorizontalAlignment( JLabel.RIGHT );
	rightSideLabelPanel.add( diffRaLabel );
	// The diff fields keep the default document, so they accept any text.
	JTextField diffRaField = new JTextField();
	fieldDiffRA_ = new DocView( diffRaField );
	rightSideFieldsPanel.add( fieldDiffRA_ );

	JLabel diffDecLabel = new JLabel("Diff DEC: ");
	diffDecLabel.setHorizontalAlignment( JLabel.RIGHT );
	rightSideLabelPanel.add( diffDecLabel );
	JTextField diffDecField = new JTextField();
	fieldDiffDec_ = new DocView( diffDecField );
	rightSideFieldsPanel.add( fieldDiffDec_ );

 	// With no target the fields are left unbound and disabled.
 	setObject(null);
  }

    /** 
     * The constructor.
     */
public TargetView(Target targetOB) {
	// this() has already bound everything to null; the second call then binds the given target.
	this();
	setObject( targetOB );
}

/** Enables or disables all fields of the viewer.
	 */
	public void setEnabled( boolean b ){
		// The superclass is updated first, then every DocView, so all fields share one enabled
		// state.
		super.setEnabled( b );
    fieldName_.setEnabled( b );
    fieldRa_.setEnabled( b );
    fieldDec_.setEnabled( b );
    fieldPropRa_.setEnabled( b );
    fieldPropDec_.setEnabled( b );
    fieldEquinox_.setEnabled( b );
    fieldEpoch_.setEnabled( b );
    fieldDiffRA_.setEnabled( b );
    fieldDiffDec_.setEnabled( b );
    fieldObjectClass_.setEnabled( b );
	}

    /* This method is called if a property changed on the Target Object. */
    public void propertyChange( PropertyChangeEvent evt ){
	// Any property change on the target re-checks edit permission, so a change to a target's state
	// can lock or unlock the fields.
	setEnabled( isAllowedToModify( currentTarget_ ) );
    }

    /** 
     * Returns the current business object being edited.
     */
    public BusinessObject getObject() {return (BusinessObject) currentTarget_;}
    
    /** 
     * Sets and displays a new target for editing.
     */
    public void setObject(BusinessObject object) {setObject( (Target) object );}
    /**
     * Passing the current non-null target again does nothing, including no rebinding.
     */
    public void setObject(Target currentTarget) {
      // Comparison is by reference; a different but equal Target object is still rebound.
      if (currentTarget == currentTarget_ && currentTarget != null) return;
    
      // The listener is removed from the old target before the switch, so through setObject the
      // view stays registered on at most one target.
      if (currentTarget_!=null)
        currentTarget_.removePropertyChangeListener( this );
      currentTarget_ = currentTarget;

      // Enabling is set before binding; with null, the result depends on isAllowedToModify(null).
      setEnabled( isAllowedToModify( currentTarget_ ) );

      // Each string is the property name that DocView binds to on the target; a null target leaves
      // the field unbound.
      fieldName_.setObjectProperty( currentTarget_, "Name" );
      fieldRa_.setObjectProperty( currentTarget_, "RA" );
      fieldDec_.setObjectProperty( currentTarget_, "Declination" );
      fieldPropRa_.setObjectProperty( currentTarget_, "PropRA" );
      fieldPropDec_.setObjectProperty( currentTarget_, "ProperDeclination" );
      fieldEquinox_.setObjectProperty( currentTarget_, "Equinox" );
      fieldEpoch_.setObjectProperty( currentTarget_, "Epoch" );
      fieldDiffRA_.setObjectProperty( currentTarget_, "DiffRA" );
      fieldDiffDec_.setObjectProperty( currentTarget_, "DiffDec" );
      fieldObjectClass_.setObjectProperty( currentTarget_, "ObjectClass" );

      // Registration comes after binding, so change events from the new target find the fields
      // already bound.
      if (currentTarget_!=null)
        currentTarget_.addPropertyChangeListener( this );
      
      // The name field gets focus on every switch, including a switch to null.
      fieldName_.requestFocus();

    }

}
