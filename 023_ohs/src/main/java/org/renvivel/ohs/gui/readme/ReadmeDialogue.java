/*
 * A dialogue that lays out one ReadmeDocument in three tabs and writes the user's edits back into
 * it. fill is the single place where the tabs are built. The constructor and init both go through
 * it, so a new document always replaces every panel of the old one. In the description tab, each
 * text area writes to its key in the document when it loses focus. The checklist panel reports
 * whether it is complete to the status label beside Close. The pre-imaging panel gets this
 * dialogue as its parent.
 */
package org.renvivel.ohs.gui.readme;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.core.gui.models.LimitedCharsModel;
import org.renvivel.ohs.domain.phase2.ReadmeMetaData;

/**
 * Shows the readme of a run: its descriptions, the checklist and the pre-imaging page. The
 * document (null: nothing shown) is changed as the user edits.
 */
public class ReadmeDialogue extends JDialog {
	private static final long serialVersionUID = 1L;

	private final JTabbedPane tabs = new JTabbedPane();

	private final JLabel checklistStatus = new JLabel();

	/**
	 * The document the tabs show now, or null after a fill with null. The panels are built with
	 * their own reference, so a new document must come in through fill.
	 */
	private ReadmeDocument document;

	public ReadmeDialogue() {
		this(null, null);
	}

	public ReadmeDialogue(Frame owner, ReadmeDocument document) {
		// The dialogue is modal only when both an owner and a document are given, so the
		// no-argument form is modeless and empty.
		super(owner, "Readme", owner != null && document != null);
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hides instead of disposing, so init can show the same dialogue again with
				// another document.
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(checklistStatus);
		buttons.add(close);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		fill(document);
		setSize(800, 600);
		setLocationRelativeTo(owner);
	}

	/**
	 * Shows the given document (null clears the dialogue) and brings the dialogue up.
	 */
	public void init(ReadmeDocument newDocument) {
		fill(newDocument);
		if (newDocument != null && !isShowing()) {
			setVisible(true);
		}
	}

	public ReadmeDocument getDocument() {
		return document;
	}

	private void fill(ReadmeDocument newDocument) {
		this.document = newDocument;
		// Old tabs and status text are cleared first, so nothing of the previous document remains
		// when the new one is null or has fewer parts.
		tabs.removeAll();
		checklistStatus.setText("");
		if (newDocument != null) {
			setTitle("Readme of run " + newDocument.getReadmeData().getRunId());
			tabs.addTab("Description", new JScrollPane(createDescriptionPanel(newDocument)));
			ChecklistPanel checklist = new ChecklistPanel(newDocument);
			// The label stays empty until the new panel first calls statusChanged.
			checklist.addValidationListener(new ValidationStatusListener() {
				public void statusChanged(boolean isValid) {
					checklistStatus.setText(isValid ? "Checklist complete" : "Checklist incomplete");
				}
			});
			tabs.addTab("Checklist", checklist);
			tabs.addTab("Pre-imaging", new PreImagingPanel(this, newDocument));
		} else {
			setTitle("Readme");
		}
		tabs.revalidate();
		tabs.repaint();
	}

	private JPanel createDescriptionPanel(final ReadmeDocument doc) {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(5, 0, 0, 0);
		for (final ReadmeMetaData.Description description : doc.getDescriptions()) {
			JLabel label = new JLabel(description.getLabel() + (description.isRequired() ? " *" : ""));
			panel.add(label, constraints);
			// Each description takes two grid rows, label then text, which is why gridy grows
			// twice per loop: the third description's label lands on row 4 and its text area on
			// row 5.
			constraints.gridy++;
			final JTextArea text = new JTextArea(new LimitedCharsModel(description.getMaxLength()), "", 3, 60);
			text.setName(description.getName());
			text.setLineWrap(true);
			text.setWrapStyleWord(true);
			text.setToolTipText(description.getTooltipText());
			String value = doc.getDescription(description.getName());
			text.setText(value != null ? value : "");
			// Editability follows isReadmeEditable, so the readme's status counts as well as the
			// flag.
			text.setEditable(doc.isReadmeEditable());
			// Text reaches the document only when the area loses focus, and it is trimmed, so
			// surrounding blanks are never stored.
			text.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					doc.setDescription(description.getName(), text.getText().trim());
				}
			});
			panel.add(new JScrollPane(text), constraints);
			constraints.gridy++;
		}
		return panel;
	}
}
