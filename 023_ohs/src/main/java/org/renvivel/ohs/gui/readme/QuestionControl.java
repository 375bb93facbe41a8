/*
 * Holds the widgets of one checklist question with its key, for ChecklistPanel, which builds and
 * lays them out, and lets callers test whether any answer is selected and restore a saved one.
 */
package org.renvivel.ohs.gui.readme;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

class QuestionControl {

	private String key;
	private JTextComponent questionText;
	private JRadioButton yesButton;
	private JRadioButton naButton;
	private JLabel warningIndicator;
	/**
	 * Null when the question offers no no answer; hasNoOption and isAnswered check for that.
	 */
	private JRadioButton noButton;

	public QuestionControl(String key, JTextArea questionTa,
			JRadioButton yesRb, JRadioButton noRb, JRadioButton naRb,
			JLabel warningIndicator) {
		this.key = key;
		this.questionText = questionTa;
		this.yesButton = yesRb;
		this.noButton = noRb;
		this.naButton = naRb;
		this.warningIndicator = warningIndicator;
	}

	public JTextComponent getQuestionText() {
		return questionText;
	}

	public JRadioButton getYesButton() {
		return yesButton;
	}

	public JRadioButton getNaButton() {
		return naButton;
	}

	public boolean isAnswered() {
		// True when any button of the group is selected; a control with no restored or clicked
		// answer returns false.
		return yesButton.isSelected() || (naButton.isSelected())
				|| (noButton != null && noButton.isSelected());
	}

	public String getKey() {
		return key;
	}

	/**
	 * Maps the stored strings YES, NO and N/A to doClick, which fires the buttons' listeners as a
	 * user click would; any other value, null included, leaves all unselected. Buttons are
	 * disabled only after clicking, so a read-only answer is still shown.
	 */
	public void setSelection(String selectedValue, boolean isEditable) {
		if ("YES".equals(selectedValue)) {
			yesButton.doClick();
		} else if ("NO".equals(selectedValue)) {
			noButton.doClick();
		} else if ("N/A".equals(selectedValue)) {
			naButton.doClick();
		}
		if (!isEditable) {
			yesButton.setEnabled(false);
			naButton.setEnabled(false);
			if (noButton != null) {
				noButton.setEnabled(false);
			}
		}
	}

	public AbstractButton getNoButton() {
		return noButton;
	}

	public boolean hasNoOption() {
		return noButton != null;
	}

	public JLabel getWarningIndicator() {
		return warningIndicator;
	}
}
