/*
 * Shows a pre-imaging checkbox, a requirements text area and, only when the document requires
 * sources, a list of source options plus a free-text Other field. init builds and lays out the
 * components, then bind loads the saved values and attaches listeners that write changes back to
 * the document. The checkbox and list write on each change, and the two text areas write trimmed
 * text when they lose focus. The checkbox also enables or disables the other inputs through
 * enableDisableComponents, while the document's editable flag, read at construction, decides which
 * controls accept input.
 */
package org.renvivel.ohs.gui.readme;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.renvivel.ohs.core.gui.models.LimitedCharsModel;
import org.springframework.richclient.control.GradientPanel;

/**
 * Defines if document is preimaging and if so requests details of the
 * pre-imaging requirements.
 * 
 * 
 */
class PreImagingPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	private JCheckBox isPreImaging;

	private JTextArea requirements;

	/**
	 * Null when the document does not require sources, like otherOptions; code touching either
	 * must check areSourcesRequired or null first.
	 */
	private JList options;

	private JTextArea otherOptions;

	public PreImagingPanel(JDialog container, final ReadmeDocument document) {
		// init must run first because bind reads the fields it creates.
		init(document);
		bind(document);
	}

	private void bind(final ReadmeDocument document) {
		// Registered before the saved state is applied; setSelected fires no action event, so
		// loading the saved flag does not write it back, and the enable state is set explicitly
		// two lines below.
		isPreImaging.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				enableDisableComponents(isPreImaging.isSelected());
				document.setIsPreImaging(isPreImaging.isSelected());
			}
		});
		isPreImaging.setSelected(document.isPreImaging());
		enableDisableComponents(document.isPreImaging());

		if (document.areSourcesRequired()) {
			options.addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					// Adjusting events are skipped so the document is written once per finished
					// selection, not for every step of a drag.
					if (e.getValueIsAdjusting()) {
						return;
					}

					Object[] selectedValues = options.getSelectedValues();
					// The whole current selection replaces the stored sources each time.
					document.setSources(selectedValues);
				}
			});
			Set<String> selectedValues = document.getSources();
			int index = 0;
			// Sized by the saved set; unused slots for values not found in the model are dropped
			// before selecting. Setting the selection here fires the listener above, so it
			// writes the same sources back.
			int[] selectedIndices = new int[selectedValues.size()];
			// Example: saved sources {A, Z} and a model holding A at index 1 only give
			// selectedIndices [1, 0] with index 1, so the selection becomes [1].
			for (int i = 0; i < options.getModel().getSize(); i++) {
				Object nextOption = options.getModel().getElementAt(i);
				if (selectedValues.contains(nextOption)) {
					selectedIndices[index++] = i;
				}
			}
			options.setSelectedIndices(Arrays.copyOf(selectedIndices, index));

			// Other sources are saved trimmed when focus leaves the field; the setText below does
			// not change focus, so loading triggers no save.
			otherOptions.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					document
							.setOtherSources(otherOptions.getText().trim());
				}
			});
			otherOptions.setText(document.getOtherSources());
		}

		// Requirements likewise save only on focus loss; typing alone never reaches the document.
		requirements.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {
				document.setPreImagingRequirements(requirements
						.getText().trim());
			}

		});
		requirements.setText(document.getPreImagingRequierments());
	}

	/**
	 * options and otherOptions exist only when sources are required, hence the null checks. The
	 * list also needs the checkbox enabled, so a read-only document keeps it disabled even when
	 * pre-imaging is on; the text areas only toggle enabled, while the editable flag set in init
	 * still governs input.
	 */
	private void enableDisableComponents(boolean newState) {
		if (options != null) {
			options.setEnabled(newState && isPreImaging.isEnabled());
		}
		if (otherOptions != null) {
			otherOptions.setEnabled(newState);
		}
		requirements.setEnabled(newState);
	}

	private void init(final ReadmeDocument document) {
		isPreImaging = new JCheckBox("Is this a Pre-imaging run?");
		isPreImaging.setName("isPreImaging");
		isPreImaging.setOpaque(false);
		// A read-only document disables the checkbox, which in turn keeps the source list disabled
		// in enableDisableComponents.
		isPreImaging.setEnabled(document.isReadmeEditable());
		
		if (document.areSourcesRequired()) {
			options = new JList<>(document
					.getPreImagingSourceOptions());
			options.setName("options");
			options.setEnabled(document.isReadmeEditable());

			// Three rows; its width comes from the sources panel, which stretches it horizontally.
			otherOptions = new JTextArea(new LimitedCharsModel(80), "", 3, 0);
			otherOptions.setName("otherOptions");
			otherOptions.setLineWrap(true);
			otherOptions.setWrapStyleWord(true);
			otherOptions.setEditable(document.isReadmeEditable());
			otherOptions.setMinimumSize(otherOptions.getSize());
		}

		// 14 rows by 45 columns, shown in a vertical-only scroll pane titled Requirements.
		requirements = new JTextArea(new LimitedCharsModel(800), "", 14, 45);
		requirements.setName("requirements");
		requirements.setLineWrap(true);
		requirements.setWrapStyleWord(true);
		requirements.setEditable(document.isReadmeEditable());

		JScrollPane scrollPane = new JScrollPane(requirements,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setName("scrollPanePreImg");
		scrollPane.setBorder(BorderFactory.createTitledBorder("Requirements"));
		scrollPane.setOpaque(false);
		JPanel panel = new GradientPanel();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		// Sources column: the list takes all spare height in row 0, the Other label sits in row 1,
		// and the other-sources field fills the width in row 2.
		JPanel sourcesPanel = null;
		if (document.areSourcesRequired()) {
			sourcesPanel = new JPanel(new GridBagLayout());
			sourcesPanel.setName("sourcesPanel");
			GridBagConstraints sourcesConstraints = new GridBagConstraints();
			sourcesPanel.setBorder(BorderFactory.createTitledBorder("Sources"));
			sourcesPanel.setOpaque(false);
			sourcesConstraints.weightx = 1;
			sourcesConstraints.weighty = 1;
			sourcesConstraints.insets = new Insets(5, 10, 0, 10);
			sourcesConstraints.fill = GridBagConstraints.BOTH;
			sourcesPanel.add(new JScrollPane(options), sourcesConstraints);
			sourcesConstraints.gridy = 1;
			sourcesConstraints.weighty = 0;
			sourcesConstraints.fill = GridBagConstraints.NONE;
			sourcesConstraints.insets = new Insets(20, 10, 0, 10);
			sourcesConstraints.anchor = GridBagConstraints.LINE_START;
			sourcesPanel.add(new JLabel("Other"), sourcesConstraints);
			sourcesConstraints.gridy = 2;
			sourcesConstraints.insets = new Insets(0, 10, 5, 10);
			sourcesConstraints.weighty = 0;
			sourcesConstraints.fill = GridBagConstraints.HORIZONTAL;
			JScrollPane otherOptionsScrollPane = new JScrollPane(otherOptions,
					ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			sourcesPanel.add(otherOptionsScrollPane, sourcesConstraints);
			// GridBagLayout falls back to minimum sizes when space is short, so pinning the
			// minimum to the preferred size keeps this panel from collapsing in a small dialog.
			sourcesPanel.setMinimumSize(sourcesPanel.getPreferredSize());
			sourcesPanel.setEnabled(false);
		}

		// Checkbox in row 0; requirements fill row 1 column 0 and take all spare width, and the
		// sources panel, when present, sits beside them in column 1 taking the row's spare height.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.insets = new Insets(10, 0, 0, 0);
		constraints.anchor = GridBagConstraints.LINE_START;
		panel.add(isPreImaging, constraints);
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.BOTH;
		panel.add(scrollPane, constraints);
		if (document.areSourcesRequired()) {
			constraints.gridx = 1;
			constraints.gridy = 1;
			constraints.weightx = 0;
			constraints.weighty = 1;
			constraints.fill = GridBagConstraints.VERTICAL;
			constraints.insets = new Insets(10, 20, 0, 0);
			panel.add(sourcesPanel, constraints);
		}
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
	}

}
