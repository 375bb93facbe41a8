/*
 * Builds a Swing form that shows one Target at a time: its name, right ascension, declination,
 * equinox, epoch, object class, proper motions and differential motions. The constructor lays out
 * labels and DocView-wrapped fields in a left and a right column pair, giving each text field a
 * document model suited to its kind of value. setObject switches the shown target. It stops
 * listening to the old one, sets the enabled state from isAllowedToModify, hands every DocView the
 * new target with a property name, and then listens to the new target. propertyChange re-applies
 * the permission check whenever the listened target fires an event.
 */
package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.renvivel.ohs.core.docview.gui.DocView;
import org.renvivel.ohs.core.gui.models.BoNameModel;
import org.renvivel.ohs.core.gui.models.DeclinationModel;
import org.renvivel.ohs.core.gui.models.DoubleModel;
import org.renvivel.ohs.core.gui.models.EpochModel;
import org.renvivel.ohs.core.gui.models.EquinoxModel;
import org.renvivel.ohs.core.gui.models.RightAscensionModel;
import org.renvivel.ohs.core.gui.widgets.ToolTipJComboBox;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.Config;

/**
 * This class extends a JPanel. The JPanel is used to display a Business Property
 * for the User interface and is used with the DocView class to display a Target.
 * These include:  Object Class, RA, Declination, Equinox, Epoch, Proper motion
 * in RA and DEC, and Differential Motion.
 */
public class TargetView extends ObjectView implements PropertyChangeListener
{

	/** Version control identifier. */

	private final String rcsid = "$Id: TargetView.java,v 1.5.12.2 2007-07-20 11:58:33 jdoe Exp $";

	/**
	 * The one target this view listens to and shows; null when the form is empty.
	 */
	Target currentTarget_;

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

	private JLabel nameLabel_;

	public TargetView()
	{
		setLayout(new BorderLayout());

		// One row with as many columns as are added, so the left and right panels split the width
		// equally.
		GridLayout outerGrid = new GridLayout(1, 0);
		JPanel outerPanel = new JPanel(outerGrid);

		add(outerPanel, BorderLayout.NORTH);
		JPanel leftPanel = new JPanel();
		JPanel rightPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout());
		rightPanel.setLayout(new BorderLayout());

		outerPanel.add(leftPanel);
		outerPanel.add(rightPanel);

		JPanel leftCol1 = new JPanel();
		JPanel leftCol2 = new JPanel();
		// One column whose rows grow with each add, so the label column and the field column pair
		// up only by the order in which labels and fields are added; adding one without the other
		// shifts every later row.
		leftCol1.setLayout(new GridLayout(0, 1));
		leftCol2.setLayout(new GridLayout(0, 1));
		// WEST gives the labels their preferred width and CENTER lets the fields take the
		// remaining width.
		leftPanel.add(leftCol1, BorderLayout.WEST);
		leftPanel.add(leftCol2, BorderLayout.CENTER);

		JPanel rightCol1 = new JPanel();
		JPanel rightCol2 = new JPanel();
		rightCol1.setLayout(new GridLayout(0, 1));
		rightCol2.setLayout(new GridLayout(0, 1));
		rightPanel.add(rightCol1, BorderLayout.WEST);
		rightPanel.add(rightCol2, BorderLayout.CENTER);

		// Target Name
		nameLabel_ = new JLabel("Name: ");
		nameLabel_.setHorizontalAlignment(SwingConstants.RIGHT);
		leftCol1.add(nameLabel_);
		// The column count only sets the field's preferred width; it does not limit how many
		// characters can be typed.
		JTextField tf = new JTextField(Config.getCfg().getMaxNameLength());
		tf.setDocument(new BoNameModel());
		fieldName_ = new DocView(tf);
		tf.setToolTipText("Target name");
		leftCol2.add(fieldName_);

		// Right ascension
		JLabel lab = new JLabel("Right Ascension: ");
		lab.setHorizontalAlignment(SwingConstants.RIGHT);
		leftCol1.add(lab);
		tf = new JTextField();
		tf.setDocument(new RightAscensionModel());
		fieldRa_ = new DocView(tf);

		tf.setToolTipText("Target RA (hhmmss.sss)");
		leftCol2.add(fieldRa_);

		// Declination
		lab = new JLabel("Declination: ");
		lab.setHorizontalAlignment(SwingConstants.RIGHT);
		leftCol1.add(lab);
		tf = new JTextField();
		tf.setDocument(new DeclinationModel());
		fieldDec_ = new DocView(tf);

		tf.setToolTipText("Target DEC (+/-ddmmss.sss)");
		leftCol2.add(fieldDec_);

		// Equinox
		lab = new JLabel("Equinox: ");
		lab.setHorizontalAlignment(SwingConstants.RIGHT);
		leftCol1.add(lab);
		tf = new JTextField();
		tf.setDocument(new EquinoxModel());
		fieldEquinox_ = new DocView(tf);
		tf.setToolTipText("Coordinate System Reference Date (Standard Epoch, e.g. 1950.0, 2000.0)");
		leftCol2.add(fieldEquinox_);

		// Epoch
		lab = new JLabel("Epoch: ");
		lab.setHorizontalAlignment(SwingConstants.RIGHT);
		leftCol1.add(lab);
		tf = new JTextField();
		tf.setDocument(new EpochModel());
		fieldEpoch_ = new DocView(tf);
		tf.setToolTipText("Epoch for which the coordinates are specified");
		leftCol2.add(fieldEpoch_);

		// Object Class
		lab = new JLabel("Class: ");
		lab.setHorizontalAlignment(SwingConstants.RIGHT);
		rightCol1.add(lab);
		// The combo box takes its choices and their tooltips from Target, so the list is fixed
		// when the view is built.
		ToolTipJComboBox gComboBox = new ToolTipJComboBox(Target.getObjectClassValues(),
				Target.getObjectClassTooltips());
		gComboBox.setToolTipText("Classification");
		fieldObjectClass_ = new DocView(gComboBox);
		rightCol2.add(fieldObjectClass_);
		// Proper motion RA
		lab = new JLabel("proper motion RA: ");
		lab.setHorizontalAlignment(SwingConstants.RIGHT);
		rightCol1.add(lab);
		tf = new JTextField();
		tf.setDocument(new DoubleModel());
		fieldPropRa_ = new DocView(tf);
		tf.setToolTipText("Proper motion in R.A. (arcsec/year)");
		rightCol2.add(fieldPropRa_);

		// Proper motion Dec
		lab = new JLabel("proper motion DEC: ");
		lab.setHorizontalAlignment(SwingConstants.RIGHT);
		rightCol1.add(lab);
		tf = new JTextField();
		tf.setDocument(new DoubleModel());
		fieldPropDec_ = new DocView(tf);

		tf.setToolTipText("Proper motion in Dec. (arcsec/year)");
		rightCol2.add(fieldPropDec_);

		// Diff RA
		lab = new JLabel("Diff RA: ");
		lab.setHorizontalAlignment(SwingConstants.RIGHT);
		rightCol1.add(lab);
		tf = new JTextField();
		tf.setDocument(new DoubleModel());
		fieldDiffRA_ = new DocView(tf);

		tf.setToolTipText("Moving target differential motion in R.A. (arcsec/sec)");
		rightCol2.add(fieldDiffRA_);

		// Diff Dec
		lab = new JLabel("Diff DEC: ");
		lab.setHorizontalAlignment(SwingConstants.RIGHT);
		rightCol1.add(lab);
		tf = new JTextField();
		tf.setDocument(new DoubleModel());
		fieldDiffDec_ = new DocView(tf);
		tf.setToolTipText("Moving target differential motion in Dec. (arcsec/sec)");
		rightCol2.add(fieldDiffDec_);

		// With currentTarget_ still null, the early-return guard in setObject does not fire, so
		// every field is bound to null and the enabled state is computed for no target.
		setObject(null);
	}

	public TargetView(Target target)
	{
		// this() first builds the whole layout and binds to null, so the target is attached only
		// after every field exists.
		this();
		setObject(target);
	}

	public void setEnabled(boolean enable)
	{
		// The panel and then each field are switched individually, because enabling the container
		// alone does not change its children.
		super.setEnabled(enable);

		fieldName_.setEnabled(enable);
		fieldRa_.setEnabled(enable);
		fieldDec_.setEnabled(enable);
		fieldPropRa_.setEnabled(enable);
		fieldPropDec_.setEnabled(enable);
		fieldEquinox_.setEnabled(enable);
		fieldEpoch_.setEnabled(enable);
		fieldDiffRA_.setEnabled(enable);
		fieldDiffDec_.setEnabled(enable);
		fieldObjectClass_.setEnabled(enable);
	}

	public void propertyChange(PropertyChangeEvent ev)
	{
		// The event's content is ignored; any property change on the target re-runs the permission
		// check.
		setEnabled(isAllowedToModify(currentTarget_));
	}

	public org.renvivel.ohs.dfs.BusinessObject getObject()
	{
		return (currentTarget_);
	}

	public void setObject(org.renvivel.ohs.dfs.BusinessObject newBO)
	{
		// A business object that is not a Target makes this cast throw ClassCastException; null
		// passes through.
		setObject((org.renvivel.ohs.dfs.Target) newBO);
	}

	public void setObject(org.renvivel.ohs.dfs.Target newTarget)
	{
		// Ignore, if a non-null object hasn't changed.
		if (newTarget == currentTarget_ && newTarget != null)
		{
			return;
		}

		// Only listen to changes in one object at a time.
		if (currentTarget_ != null)
		{
			// The listener must be removed before the field is overwritten, otherwise the old
			// target would keep triggering propertyChange.
			currentTarget_.removePropertyChangeListener(this);
		}

		currentTarget_ = newTarget;

		// Set Editabled Status according to Business Permissions
		setEnabled(isAllowedToModify(currentTarget_));

		// The property names are plain strings handed to each DocView with the target, so a
		// misspelt name is not caught by the compiler.
		fieldName_.setObjectProperty(currentTarget_, "Name");
		fieldRa_.setObjectProperty(currentTarget_, "RA");
		fieldDec_.setObjectProperty(currentTarget_,"Declination");
		fieldPropRa_.setObjectProperty(currentTarget_, "PropRADouble");
		fieldPropDec_.setObjectProperty(currentTarget_, "ProperDeclinationDouble");
		fieldEquinox_.setObjectProperty(currentTarget_, "Equinox");
		fieldEpoch_.setObjectProperty(currentTarget_, "Epoch");
		fieldDiffRA_.setObjectProperty(currentTarget_, "DiffRADouble");
		fieldDiffDec_.setObjectProperty(currentTarget_, "DiffDecDouble");
		fieldObjectClass_.setObjectProperty(currentTarget_, "ObjectClass");

		// Listening starts only after every field is bound, so a property change cannot reach the
		// view while it is half switched.
		if (currentTarget_ != null)
		{
			currentTarget_.addPropertyChangeListener(this);
		}

		// Focus goes back to the name field after every switch, including a switch to null.
		fieldName_.requestFocus();

	}

} // end-class TargetView
