/*
 * Builds a scrollable grid with one row per checklist question from the document. Each row holds a
 * warning icon, the question text and yes, optional no and n/a radio buttons, grouped so only one
 * can be selected. The constructor runs three steps in a fixed order. init creates the
 * QuestionControl list, addValidations attaches a progress listener to every button, and bind
 * restores saved answers by clicking buttons and then attaches listeners that write later clicks
 * back to the document. The questionControls list is the shared state that every step and
 * addValidationListener iterate over.
 */
package org.renvivel.ohs.gui.readme;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import org.renvivel.ohs.domain.phase2.ReadmeMetaData;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.control.GradientPanel;
import org.springframework.richclient.image.IconSource;

/**
 * Requests answers to a set of checklist questions. Each question requires an
 * answer which gets persisted when changed. The panel notifies any
 * {@link ValidationStatusListener} when the status is
 * changed. A question is answered when a valid value is selected.
 * 
 */
class ChecklistPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Looked up once when the class is initialised, so the application services must be available
	 * before the first panel is created.
	 */
	private static final IconSource ICON_SOURCE = (IconSource) Application
			.services().getService(IconSource.class);
	private static final Icon WARNING_ICON = ICON_SOURCE
			.getIcon("warning.icon");

	/**
	 * One entry per document question, in the document's order; filled by init and read by every
	 * later step.
	 */
	private List<QuestionControl> questionControls = new ArrayList<QuestionControl>();
	/**
	 * Empty during construction, so restoring saved answers in bind notifies no one.
	 */
	private List<ValidationStatusListener> statusListeners = new ArrayList<ValidationStatusListener>();

	/**
	 * Order matters: addValidations and bind iterate questionControls, which init fills, and
	 * bind's restoring clicks reach the progress listener only because addValidations ran first.
	 */
	public ChecklistPanel(ReadmeDocument document) {
		init(document);
		addValidations(document);
		bind(document);
	}

	/**
	 * One shared listener serves every button; on each selection it rescans all questions rather
	 * than looking only at the clicked one.
	 */
	private void addValidations(ReadmeDocument document) {
		// Listener on all radio buttons
		final ActionListener progressListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!((JRadioButton) e.getSource()).isSelected()) {
					return;
				}
				int answeredCount = 0;
				for (QuestionControl nextQuestion : questionControls) {
					if (nextQuestion.isAnswered()) {
						// Answered rows lose their warning icon and grey out their text; a grouped
						// radio button cannot be deselected by clicking, so a row never returns to
						// unanswered here.
						nextQuestion.getWarningIndicator().setVisible(false);
						nextQuestion.getQuestionText().setEnabled(false);
						answeredCount++;
					}
				}

				// Listeners hear only true, and only once every question is answered; e.g. with 5
				// questions and 4 answered, no call is made.
				if (answeredCount == questionControls.size()) {
					for (ValidationStatusListener nextListener : statusListeners) {
						nextListener.statusChanged(true);
					}
				}
			}

		};

		// Make the listener listen to the buttons of all questions
		for (QuestionControl nextQuestion : questionControls) {
			nextQuestion.getYesButton().addActionListener(progressListener);
			// The no button is null for questions without that option, so it is wired only when
			// present.
			if (nextQuestion.hasNoOption()) {
				nextQuestion.getNoButton().addActionListener(progressListener);
			}
			nextQuestion.getNaButton().addActionListener(progressListener);
		}
	}

	private void bind(ReadmeDocument document) {
		for (QuestionControl nextQuestion : questionControls) {
			String selectedValue = document.getAnswerToQuestion(nextQuestion
					.getKey());
			// Restores the saved answer by clicking its button, which fires the progress listener;
			// the persist listeners are added below, after this call, so restoring does not write
			// the same answer back.
			nextQuestion.setSelection(selectedValue, document
					.isReadmeEditable());

			// Local class capturing the question key and the fixed answer string for one button;
			// each click stores that pair in the document.
			class PersistAnswerListener implements ActionListener {
				private String key;
				private String value;

				public PersistAnswerListener(String key, String value) {
					this.key = key;
					this.value = value;
				}

				public void actionPerformed(ActionEvent e) {
					document.setAnswerToQuestion(key, value);
				}
			}

			// Have a save listener listen to each button and save the value of
			// the answer
			nextQuestion.getYesButton().addActionListener(
					new PersistAnswerListener(nextQuestion.getKey(), "YES"));
			if (nextQuestion.hasNoOption()) {
				nextQuestion.getNoButton().addActionListener(
						new PersistAnswerListener(nextQuestion.getKey(), "NO"));
			}
			nextQuestion.getNaButton().addActionListener(
					new PersistAnswerListener(nextQuestion.getKey(), "N/A"));
		}
	}

	private void init(ReadmeDocument document) {
		for (ReadmeMetaData.ChecklistQuestion nextQuestion : document
				.getQuestions()) {
			// Zero rows and 40 columns, so the height follows from the wrapped question text.
			JTextArea questionTa = new JTextArea(nextQuestion.getLabel(), 0, 40);
			questionTa.setName("questionTa");
			questionTa.setOpaque(false);
			questionTa.setEditable(false);
			questionTa.setLineWrap(true);
			questionTa.setWrapStyleWord(true);
			// One group per question, so selecting an answer clears only the other answers of that
			// same question.
			ButtonGroup buttonGroup = new ButtonGroup();
			JRadioButton yesRb = new JRadioButton("yes");
			yesRb.setName("yesRb");
			yesRb.setOpaque(false);
			buttonGroup.add(yesRb);
			JRadioButton noRb = null;
			if (nextQuestion.hasNoOption()) {
				noRb = new JRadioButton("no");
				noRb.setName("noRb");
				noRb.setOpaque(false);
				buttonGroup.add(noRb);
			}
			JRadioButton naRb = new JRadioButton("n/a");
			naRb.setToolTipText("not applicable");
			naRb.setName("naRb");
			naRb.setOpaque(false);
			buttonGroup.add(naRb);
			// Visible from the start; the progress listener hides it once the question is
			// answered.
			JLabel unansweredWarning = new JLabel(WARNING_ICON);
			unansweredWarning.setName("unansweredWarning");

			questionControls.add(new QuestionControl(nextQuestion.getKey(),
					questionTa, yesRb, noRb, naRb, unansweredWarning));
		}

		// Layout them
		JPanel panel = new GradientPanel();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 0));
		// The same constraints object is reused for every add; GridBagLayout stores a copy on each
		// add, so changes below only affect components added later.
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.gridy = 0;
		constraints.insets = new Insets(5, 10, 5, 10);
		for (QuestionControl nextQuestion : questionControls) {
			constraints.gridx = 0;
			constraints.insets.left = 0;
			constraints.anchor = GridBagConstraints.LINE_START;
			panel.add(nextQuestion.getWarningIndicator(), constraints);
			// The text shares column 0 with the warning icon; the 20-pixel left inset and centred
			// anchor keep it clear of the icon at the cell start.
			constraints.insets.left = 20;
			constraints.anchor = GridBagConstraints.CENTER;
			panel.add(nextQuestion.getQuestionText(), constraints);
			// Columns 2 to 4 hold yes, no and n/a; rows without a no option leave column 3 empty
			// so n/a stays aligned.
			constraints.gridx = 2;
			constraints.insets.left = 5;
			panel.add(nextQuestion.getYesButton(), constraints);
			if (nextQuestion.hasNoOption()) {
				constraints.gridx = 3;
				panel.add(nextQuestion.getNoButton(), constraints);
			}
			constraints.gridx = 4;
			panel.add(nextQuestion.getNaButton(), constraints);

			constraints.gridy++;
		}

		// Only vertical scrolling; the wrapping question text takes the available width.
		JScrollPane scrollPane = new JScrollPane(panel,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setName("jScrollPaneCheckList");
		scrollPane.setBorder(null);
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Reports the current state at once, which can be false here, unlike the progress listener,
	 * which only ever reports true.
	 */
	public void addValidationListener(ValidationStatusListener newListener) {
		statusListeners.add(newListener);
		int answeredCount = 0;
		for (QuestionControl nextQuestion : questionControls) {
			if (nextQuestion.isAnswered()) {
				answeredCount++;
			}
		}
		newListener.statusChanged(answeredCount == questionControls.size());
	}

}
