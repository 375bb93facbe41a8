/*
 * Shows and edits the fields of one ConstraintSet in a Swing panel. Each property is bound to a
 * DocView that wraps a text field or combo box. The constructor lays out two side-by-side columns
 * of label and field grids and starts disabled with no object. setObject moves the listeners from
 * the old constraint set to the new one, binds each DocView to a named property, and enables
 * editing only for a set that is not checked in. After that, any property change on the set
 * re-evaluates editability through isAllowedToModify.
 */
package org.renvivel.ohs.p2pp.views;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.gui.docview.DocView;
import org.renvivel.ohs.gui.models.AirmassModel;
import org.renvivel.ohs.gui.models.BoNameModel;
import org.renvivel.ohs.gui.models.FliModel;
import org.renvivel.ohs.gui.models.MoonAngularModel;
import org.renvivel.ohs.gui.models.SeeingModel;
import org.renvivel.ohs.gui.models.StrehlRatioModel;
import org.renvivel.ohs.persistence.Config;

public class CSView extends ObjectView implements
java.beans.PropertyChangeListener {

	/**
	 * The constraint set on show; both this view and every DocView are registered as its property
	 * listeners while it is set.
	 */
	private ConstraintSet currentCS_;
	private DocView fieldName_;
	private DocView fieldSkyTransparency_;
	private DocView fieldAirmass_;
	private DocView fieldFLI_;
	private DocView fieldMoonAngularDistance_;
	private DocView fieldSeeing_;
	private DocView fieldTelTemp_;
	private DocView fieldStrehlRatio_;

	public CSView() {
		setLayout(new BorderLayout());

		// One row with as many columns as are added, so the left and right panels split the width
		// evenly.
		GridLayout mainLayout = new GridLayout(1, 0);
		JPanel observationPanel = new JPanel(mainLayout);
		add(observationPanel, BorderLayout.NORTH);
		JPanel observationLeftPanel = new JPanel();
		JPanel observationRightPanel = new JPanel();

		observationLeftPanel.setLayout(new BorderLayout());
		observationRightPanel.setLayout(new BorderLayout());
		observationPanel.add(observationLeftPanel);
		observationPanel.add(observationRightPanel);

		// Left column: labels and fields
		JPanel observationLeftLabelPanel = new JPanel();
		JPanel observationLeftFieldPanel = new JPanel();
		// Labels and fields sit in parallel one-column grids, so each label lines up with its
		// field only if both are added in the same order.
		observationLeftLabelPanel.setLayout(new GridLayout(0, 1));
		observationLeftFieldPanel.setLayout(new GridLayout(0, 1));

		observationLeftPanel.add(observationLeftLabelPanel, BorderLayout.WEST);
		observationLeftPanel.add(observationLeftFieldPanel, BorderLayout.CENTER);

		// Right column: labels and fields
		JPanel observationRightLabelPanel = new JPanel();
		JPanel observationRightFieldPanel = new JPanel();
		observationRightLabelPanel.setLayout(new GridLayout(0, 1));
		observationRightFieldPanel.setLayout(new GridLayout(0, 1));

		observationRightPanel.add(observationRightLabelPanel,
				BorderLayout.WEST);
		observationRightPanel.add(observationRightFieldPanel,
				BorderLayout.CENTER);

		// Name
		JLabel nameLabel = new JLabel("Name: ");
		nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		observationLeftLabelPanel.add(nameLabel);
		JTextField nameField = new JTextField(
				Config.getCfg().getMaxNameLength());
		nameField.setDocument(new BoNameModel());
		fieldName_ = new DocView(nameField);
		observationLeftFieldPanel.add(fieldName_);

		// Sky Transparency
		JLabel skyTransparencyLabel = new JLabel("Sky Transparency: ");
		skyTransparencyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		observationLeftLabelPanel.add(skyTransparencyLabel);
		JComboBox skyTransparencyCombo = new JComboBox(ConstraintSet
				.getValidSkyTransparency());
		// Starts on the first valid transparency value until a constraint set is bound.
		skyTransparencyCombo.setSelectedIndex(0);
		fieldSkyTransparency_ = new DocView(skyTransparencyCombo);
		observationLeftFieldPanel.add(fieldSkyTransparency_);

		// Seeing
		JLabel seeingLabel = new JLabel("Seeing: ");
		seeingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		observationLeftLabelPanel.add(seeingLabel);
		JTextField seeingField = new JTextField();
		seeingField.setToolTipText(" Enter value between range : 0.2..2.0");
		// The tooltip states the range, but input is handled by the SeeingModel document.
		seeingField.setDocument(new SeeingModel());
		fieldSeeing_ = new DocView(seeingField);
		observationLeftFieldPanel.add(fieldSeeing_);

		// Airmass
		JLabel airmassLabel = new JLabel("Airmass : ");
		airmassLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		observationRightLabelPanel.add(airmassLabel);
		JTextField airmassField = new JTextField();
		airmassField.setDocument(new AirmassModel());
		airmassField
				.setToolTipText(" Enter value between range : 1.0..5.0");
		fieldAirmass_ = new DocView(airmassField);
		observationRightFieldPanel.add(fieldAirmass_);

		// Lunar FLI
		JLabel FLILabel = new JLabel("Lunar Illumination : ");
		FLILabel.setHorizontalAlignment(SwingConstants.RIGHT);
		observationRightLabelPanel.add(FLILabel);
		JTextField FLIField = new JTextField();
		FLIField.setDocument(new FliModel());
		FLIField.setToolTipText(" Enter value between range : 0.0..1.0");
		fieldFLI_ = new DocView(FLIField);
		observationRightFieldPanel.add(fieldFLI_);

		// Moon Angular Distance
		JLabel moonAngularDistanceLabel = new JLabel(
				"Moon Angular Distance : ");
		moonAngularDistanceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		observationRightLabelPanel.add(moonAngularDistanceLabel);
		JTextField moonAngularDistanceField = new JTextField();
		moonAngularDistanceField.setDocument(new MoonAngularModel());
		moonAngularDistanceField
				.setToolTipText(" Enter value between range : 0..180");
		fieldMoonAngularDistance_ = new DocView(moonAngularDistanceField);
		observationRightFieldPanel.add(fieldMoonAngularDistance_);

		// Strehl Ratio
		JLabel strehlRatioLabel = new JLabel("Strehl Ratio : ");
		strehlRatioLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		// Strehl ratio is added last to the left column, below Seeing, even though its section
		// comes after the right-column fields.
		observationLeftLabelPanel.add(strehlRatioLabel);
		JTextField strehlRatioField = new JTextField();
		strehlRatioField
				.setToolTipText(" NAOS Only: enter ratio such that 0.0 < ratio < 1.0");
		strehlRatioField.setDocument(new StrehlRatioModel());
		fieldStrehlRatio_ = new DocView(strehlRatioField);
		observationLeftFieldPanel.add(fieldStrehlRatio_);

		setEnabled(false);
		// currentCS_ is still null here, so this call returns at once and leaves the fields
		// unbound.
		setObject(null);
	}

	/**
	 * Applies the flag to the panel and to every DocView it built.
	 */
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		fieldName_.setEnabled(enable);
		fieldSkyTransparency_.setEnabled(enable);
		fieldAirmass_.setEnabled(enable);
		fieldFLI_.setEnabled(enable);
		fieldMoonAngularDistance_.setEnabled(enable);
		fieldSeeing_.setEnabled(enable);
		fieldStrehlRatio_.setEnabled(enable);
	}

	/**
	 * Any property change on the bound set, such as a check-in, re-evaluates whether editing is
	 * allowed.
	 */
	public void propertyChange(java.beans.PropertyChangeEvent evt) {
		setEnabled(isAllowedToModify(currentCS_));
	}

	public BusinessObject getObject() {
		return currentCS_;
	}

	/**
	 * A non-null argument that is not a ConstraintSet throws ClassCastException in the cast.
	 */
	public void setObject(BusinessObject cs) {
		ConstraintSet c = (org.renvivel.ohs.dfs.ConstraintSet) cs;
		setObject(c);

	}

	public void setObject(ConstraintSet cs) {
		// Returning for the same object keeps the listeners from being registered twice.
		if (cs == currentCS_)
			return;
		// The old set must drop this view and every DocView, or it would keep updating fields that
		// now show another set.
		if (currentCS_ != null) {
			currentCS_.removePropertyChangeListener(this);
			currentCS_.removePropertyChangeListener(fieldName_);
			currentCS_.removePropertyChangeListener(fieldSkyTransparency_);
			currentCS_.removePropertyChangeListener(fieldAirmass_);
			currentCS_.removePropertyChangeListener(fieldFLI_);
			currentCS_
					.removePropertyChangeListener(fieldMoonAngularDistance_);
			currentCS_.removePropertyChangeListener(fieldSeeing_);
			currentCS_.removePropertyChangeListener(fieldStrehlRatio_);
		}

		currentCS_ = cs;
		// A null or checked-in set leaves every field disabled.
		setEnabled(cs != null && !cs.isCheckedIn());

		// Each DocView is bound to the new set through a property name given as a plain string; a
		// null set is passed through unchanged.
		fieldName_.setObjectProperty(cs, "Name");
		fieldSkyTransparency_
				.setObjectProperty(cs, "SkyTransparency");
		fieldAirmass_.setObjectProperty(cs, "Airmass");
		fieldFLI_.setObjectProperty(cs, "FractionalLunarIllumination");
		fieldMoonAngularDistance_.setObjectProperty(cs,
				"MoonAngularDistance");
		fieldSeeing_.setObjectProperty(cs, "Seeing");
		fieldStrehlRatio_.setObjectProperty(cs, "StrehlRatio");

		// Listeners are added only after the fields are bound to the new set.
		if (currentCS_ != null) {
			currentCS_.addPropertyChangeListener(this);
			currentCS_.addPropertyChangeListener(fieldName_);
			currentCS_.addPropertyChangeListener(fieldSkyTransparency_);
			currentCS_.addPropertyChangeListener(fieldAirmass_);
			currentCS_.addPropertyChangeListener(fieldFLI_);
			currentCS_
					.addPropertyChangeListener(fieldMoonAngularDistance_);
			currentCS_.addPropertyChangeListener(fieldSeeing_);
			currentCS_.addPropertyChangeListener(fieldStrehlRatio_);
		}
		fieldName_.requestFocus();

	}

}
