/*
 * Lays out the observation-description editor as a two-row grid: the details panel at top left at
 * its natural size, and the templates panel below it, stretching to fill the remaining space. The
 * constructor stores the model before building the layout, because the templates panel takes its
 * table model from it. The remaining getters forward to widgets of the two child panels, so
 * callers reach them through this panel alone.
 */
package org.renvivel.ohs.gui.obsblock;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ObsDescriptionPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private ObsDescriptionDetailsPanel obsDescriptionDetailsPanel;
	private TemplatesPanel templatesPanel;
	/**
	 * Source of the table model handed to the templates panel when that panel is first built.
	 */
	private ObsDescriptionModel obsDescriptionModel;

	/**
	 * The model must be assigned before initialize runs, since getTemplatesPanel reads its table
	 * model.
	 */
	public ObsDescriptionPanel(ObsDescriptionModel model) {
		this.obsDescriptionModel = model;
		initialize();
	}

	private void initialize() {
		setLayout(new GridBagLayout());
		// Row 0 gets insets top 5, left 5, bottom 0, right 5, so no gap sits between the two rows.
		GridBagConstraints gridBagConstraints = createGridBagConstraints(0, 0,
				GridBagConstraints.NORTHWEST, 5, 5, 0, 5);

		JPanel panel = getObsDescriptionDetailsPanel();
		add(panel, gridBagConstraints);

		gridBagConstraints = createGridBagConstraints(0, 1,
				GridBagConstraints.SOUTHWEST, 0, 5, 5, 5);

		// Only the templates row takes extra width and height, so resizing grows the table while
		// the details stay at their preferred size.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;

		panel = getTemplatesPanel();

		add(panel, gridBagConstraints);
	}

	/**
	 * Sets only grid position, anchor and insets; weights and fill keep the GridBagConstraints
	 * defaults of 0 and NONE.
	 */
	private GridBagConstraints createGridBagConstraints(int x, int y,
			int anchor, int insetTop, int insetLeft, int insetBottom,
			int insetRight) {
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = x;
		gridBagConstraints.gridy = y;
		gridBagConstraints.anchor = anchor;
		gridBagConstraints.insets = new Insets(insetTop, insetLeft, insetBottom,
				insetRight);

		return gridBagConstraints;
	}

	public ObsDescriptionDetailsPanel getObsDescriptionDetailsPanel() {
		if (obsDescriptionDetailsPanel == null) {
			obsDescriptionDetailsPanel = new ObsDescriptionDetailsPanel();
		}
		return obsDescriptionDetailsPanel;
	}

	/**
	 * The table model is read once, at first call; a later setTableModel on the model does not
	 * reach an existing templates panel.
	 */
	public TemplatesPanel getTemplatesPanel() {
		if (templatesPanel == null) {
			templatesPanel = new TemplatesPanel(
					obsDescriptionModel.getTableModel());
		}
		return templatesPanel;
	}

	/**
	 * This and the other forwarding getters use the child fields directly, relying on the
	 * constructor having created both panels.
	 */
	public JTextField getTextFieldName() {
		return obsDescriptionDetailsPanel.getTextFieldODName();
	}

	public JButton getButtonAdd() {
		return obsDescriptionDetailsPanel.getButtonAdd();
	}

	public JButton getButtonDelete() {
		return obsDescriptionDetailsPanel.getButtonDelete();
	}

	public JButton getButtonDuplicate() {
		return obsDescriptionDetailsPanel.getButtonDuplicate();
	}

	public JComboBox getComboBoxTemplateType() {
		return obsDescriptionDetailsPanel.getComboBoxTemplateType();
	}

	public JList getListTemplate() {
		return obsDescriptionDetailsPanel.getListTemplate();
	}

	public ODTemplateTable getTemplateTable() {
		return templatesPanel.getTableObsDescription();
	}

	public JTextField getTextFieldExecutionTime() {
		return obsDescriptionDetailsPanel.getTextFieldExecutionTime();
	}

	public JTextField getTextFieldUserComments() {
		return obsDescriptionDetailsPanel.getTextFieldUserComments();
	}

	public JTextField getTextFieldInstrComments() {
		return obsDescriptionDetailsPanel.getTextFieldInstrumentComments();
	}

	public JButton getButtonCalculateExecutionTime() {
		return obsDescriptionDetailsPanel.getButtonCalculateExecutionTime();
	}

	public void setExecutionTime(Integer executionTime) {
		obsDescriptionDetailsPanel.setExecutionTime(executionTime);
	}

	/**
	 * Enabling or disabling is applied to both child panels.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		obsDescriptionDetailsPanel.setEnabled(enabled);
		templatesPanel.setEnabled(enabled);
	}

	/**
	 * Hand through to the ObsDescriptionDetailsPanel
	 */
	public JLabel getLabelInstrumentComments() {
		return obsDescriptionDetailsPanel.getLabelInstrumentComments();
	}
	
	public JLabel getConfigLabelInstrumentComments() {
		return obsDescriptionDetailsPanel.getConfigLabelInstrumentComments();
	}

}
