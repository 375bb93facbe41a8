/*
 * Renders each cell of a template parameter table, where a column's data item decides the kind of
 * cell. For a template column, the row indexes that template's display parameters: booleans become
 * a check box, other values a label in red or black by validity, and rows past the last parameter
 * stay blank. Cells of other columns show their value in italics. The same few component instances
 * are returned for every cell, so each call resets the text, tooltip, opacity and colours it
 * relies on. The column holding the table selection is drawn on a desaturated selection colour.
 */
package org.renvivel.ohs.gui.obsblock;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.renvivel.ohs.core.gui.widgets.TableRendererPerformance;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * Cell renderer for template parameter tables. Boolean parameters are shown
 * as a check box, other parameters as a label coloured by their validity, and
 * non-template cells as an italic label.
 */

public class RendererFactory implements TableCellRenderer,
		TableRendererPerformance {

	/**
	 * Shared label for parameter values and the "-" placeholder.
	 */
	private JLabel rendererComponent = new JLabel("");

	/**
	 * Italic label for blank rows and cells outside template columns.
	 */
	private JLabel labelComponent;
	private JCheckBox rendererComponentCheckBox;
	/**
	 * Cached on the first desaturate call and reused afterwards.
	 */
	private Color desaturatedBackgroundColour;

	public RendererFactory() {
		RendererUtils.setCellPadding(rendererComponent);
		addCellBorder(rendererComponent);

		// Transparent so that only the cell or selection background shows behind it.
		rendererComponentCheckBox = new JCheckBox(null, null, false);
		rendererComponentCheckBox.setBorderPainted(true);
		rendererComponentCheckBox.setOpaque(false);
		RendererUtils.setCellPadding(rendererComponentCheckBox);
		addCellBorder(rendererComponentCheckBox);
		labelComponent = new JLabel("");
		labelComponent.setOpaque(true);
		labelComponent.setBorder(BorderFactory.createLineBorder(
				rendererComponent.getBackground(), 0));
		Font f = rendererComponent.getFont();
		labelComponent.setFont(new Font(f.getFamily(), Font.ITALIC, f.getSize()));
		RendererUtils.setCellPadding(labelComponent);
		addCellBorder(labelComponent);
	}

	/**
	 * Wraps the existing padding border inside a zero-width black line border.
	 */
	private void addCellBorder(JComponent component) {
		component.setBorder(BorderFactory
				.createCompoundBorder(
						BorderFactory.createLineBorder(Color.black, 0),
						component.getBorder()));
	}

	/**
	 * Left empty, so these calls on the renderer do nothing.
	 */
	public void validate() {
	}

	public void revalidate() {
	}

	public void repaint(long tm, int x, int y, int width) {
	}

	public void repaint(Rectangle r) {
	}

	/** The value parameter is a string of the actual name, not a vector etc. */
	@Override
	public Component getTableCellRendererComponent(final JTable table,
			final Object value, boolean isSelected, boolean isFocused,
			final int row, final int column) {

		// Assumes the table's model is a TemplateModel.
		TemplateModel model = (TemplateModel) table.getModel();
		int selectedColumnNum = table.getSelectedColumn();

		// When the selected column holds a String array, the highlight moves to the column to its
		// right.
		if (model.getDataItem(selectedColumnNum) instanceof String[]) {
			selectedColumnNum++;
		}

		JComponent component = null;

		Object obj = model.getDataItem(column);

		// A null value, a non-template column or row -1 takes the italic-label branch below.
		if (value != null && obj instanceof TemplateSignature && row != -1) {
			TemplateSignature ts = (TemplateSignature) obj;

			Parameter[] parameters = ts.getDisplayParamList();

			if (parameters != null) {

				// A template with no display parameters shows "-" in row 0 of column 1 with an
				// explanatory tooltip.
				if (column == 1 && row == 0 && parameters.length == 0) {
					rendererComponent.setText("-");
					component = rendererComponent;

					if (column == selectedColumnNum) {
						component.setOpaque(true);
						component
								.setBackground(desaturate(RendererUtils
										.getSelectionBackground()));
					} else {
						component.setOpaque(false);
					}

					component
							.setToolTipText("There are no editable parameters for this template");
					component.setForeground(RendererUtils.getNormalForeground());
				} else if (row >= parameters.length) {
					labelComponent.setText("");
					component = labelComponent;
				} else {
					Parameter currParam = parameters[row];

					// The check box state comes from the parameter's own value, not from the cell
					// value.
					if (currParam.getType().equals("boolean")) {
						rendererComponentCheckBox
								.setSelected(isTrue(currParam.getValue()));
						component = rendererComponentCheckBox;
					} else {
						rendererComponent.setText((String) value);
						// The cell value is checked against the parameter, e.g. an invalid entry
						// is drawn in red.
						Color colour = currParam.verifyValue((String) value) ? Color.black
								: Color.red;
						rendererComponent.setForeground(colour);
						component = rendererComponent;
					}

					component.setToolTipText(getToolTipText(currParam));

					if (column == selectedColumnNum) {
						component.setOpaque(true);
						component
								.setBackground(desaturate(RendererUtils
										.getSelectionBackground()));

						// In the highlighted column an invalid value stays red; a valid one uses
						// the table's normal foreground.
						if (!currParam.verifyValue((String) value)) {
							rendererComponent.setForeground(Color.red);
						} else {
							component.setForeground(RendererUtils
									.getNormalForeground());

						}
					} else {
						component.setOpaque(false);
					}
				}
			}
		}
		else {
			labelComponent.setText((String) value);

			labelComponent.setForeground(RendererUtils.getNormalForeground());
			labelComponent.setToolTipText((String) value);
			component = labelComponent;
		}

		return component;
	}

	/**
	 * Desaturate the provided color; the result is computed once and cached.
	 */
	private Color desaturate(final Color selectionBackground) {
		// The colour is computed only once; later calls return the cached colour whatever is
		// passed in.
		if (desaturatedBackgroundColour == null) {
			int r = selectionBackground.getRed();
			int g = selectionBackground.getGreen();
			int b = selectionBackground.getBlue();

			// Convert to HSB
			float[] hsbvals = new float[3];
			Color.RGBtoHSB(r, g, b, hsbvals);

			// Reduce saturation to 20%.
			desaturatedBackgroundColour = new Color(Color.HSBtoRGB(hsbvals[0],
					hsbvals[1] * 0.2f, hsbvals[2]));

		}
		return desaturatedBackgroundColour;
	}

	private final boolean isTrue(String value) {
		// Accepts "true", "TRUE", "t" or "T"; anything else, null included, counts as false.
		return "True".equalsIgnoreCase(value) || "T".equalsIgnoreCase(value);
	}

	/** Return the tool tip text for the given field */
	private String getToolTipText(final Parameter parameter) {
		String text = null;

		// Fixed parameters get a fixed message instead of their own tooltip.
		if (parameter.isFixed()) {
			text = "Fixed Value cannot be edited";
		} else {
			text = parameter.getToolTipText();
		}

		String miniHelp = parameter.getMiniHelp();

		// Help is appended only when mini help is non-empty; e.g. tooltip "0..10" with help
		// "Exposure" gives "Range : 0..10\n Help : Exposure".
		if (miniHelp != null && miniHelp.length() > 0) {
			// File-type parameters get the help line without the "Range" prefix.
			if (parameter.getType().equals("paramfile")
					|| parameter.getType().equals("file")) {
				text = text + "\n " + "Help : " + miniHelp;

			} else {

				text = "Range" + " : " + text + "\n " + "Help : "
						+ miniHelp;

			}
		}

		return text;
	}
}
