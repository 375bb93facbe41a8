/*
 * Modal dialog that shows a caller-supplied panel above a bottom button row. Depending on the
 * constructor flags, the row holds OK and Cancel, OK, Cancel and a disabled Save log button, or a
 * lone Close button. Each way of ending the dialog (buttons, Escape, Enter, the window's close
 * box) stores a JOptionPane code in userChoice and hides the dialog. Because the dialog is modal,
 * a caller's setVisible(true) blocks until that happens, and the caller then reads getUserChoice.
 * Subclasses can override okButtonPressed and cancelButtonPressed, or toggle the buttons.
 */
package org.renvivel.ohs.core.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class PhrsDialogue extends JDialog {

	private static final String ICON_CANCEL = "/org/renvivel/ohs/icons/buttons/cancel.png";
	private static final String ICON_OK = "/org/renvivel/ohs/icons/buttons/ok.png";
	/**
	 * Pixel gap around the button row, read by init during construction; it is public and not
	 * final, so a change affects only dialogues built afterwards.
	 */
	public static int INSET = 15;

	private static final long serialVersionUID = 1L;
	/**
	 * Integer.MIN_VALUE differs from every JOptionPane code this class stores (OK_OPTION,
	 * CANCEL_OPTION, CLOSED_OPTION), so it shows that none of the handlers here has run yet.
	 */
	private int userChoice = Integer.MIN_VALUE;

	/**
	 * setName values that identify the content panel and buttons by component name.
	 */
	public static final String FID_CONTENT_PANEL = new String("panelContent");
	public static final String FID_BTN_OK = new String("dialog_btnOK");
	public static final String FID_BTN_CANCEL = new String("dialog_btnCancel");
	public static final String FID_BTN_SAVE = new String("dialog_btnSave");

	private JPanel contentPanel;
	protected JButton okButton;
	private JButton cancelButton;
	/**
	 * Non-null only when the dialog is built with both the OK/Cancel flag and the save flag true;
	 * the save-button methods require that.
	 */
	private JButton saveToFile = null;

	/**
	 * Builds OK/Cancel buttons, inserts the panel, packs the dialog to its preferred size and
	 * centres it on the frame.
	 */
	public PhrsDialogue(JFrame frame, String title, JPanel contentPanel) {
		super(frame, title, true); // modal
		init(true, false);
		setContent(contentPanel);
		pack();
		setLocationRelativeTo(frame);
	}

	public PhrsDialogue(JFrame frame, String title, JPanel contentPanel,
			boolean withOkCancelButtons) {
		super(frame, title, true); // modal
		init(withOkCancelButtons, false);
		setContent(contentPanel);
		pack();
		setLocationRelativeTo(frame);
	}

	/**
	 * Unlike the panel-taking constructors, this one adds no content and does not pack or position
	 * the dialog.
	 */
	public PhrsDialogue(Frame frame, String title, boolean withOkCancelButtons) {
		super(frame, title, true); // modal
		init(withOkCancelButtons, false);
	}

	/**
	 * The only constructor that can produce the Save log button, when both flags are true; with
	 * withOkCancelButtons false, the Close button is used whatever the save flag is.
	 */
	public PhrsDialogue(JFrame frame, String title, boolean withOkCancelButtons, boolean withSaveToFileButton) {
		super(frame, title, true); // modal
		init(withOkCancelButtons, withSaveToFileButton);
	}

	/**
	 * The content panel goes in the dialog's CENTER and the button row at PAGE_END; one of three
	 * button layouts is chosen, and the window listener is added in every case.
	 */
	private void init(boolean withOkCancelButtons, boolean withSaveToFileButton) {
		contentPanel = new JPanel(new BorderLayout());
		contentPanel.setName(PhrsDialogue.FID_CONTENT_PANEL);
		add(contentPanel, BorderLayout.CENTER);

		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		add(buttonsPanel, BorderLayout.PAGE_END);

		if (withOkCancelButtons && !withSaveToFileButton) {

			JPanel nestedButtonsPanel = new JPanel();

			okButton = new JButton("Ok", new ImageIcon(
					PhrsDialogue.class.getResource(ICON_OK)));
			okButton.setName(FID_BTN_OK);
			okButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					okButtonPressed();
				}

			});

			cancelButton = new JButton("Cancel", new ImageIcon(
					PhrsDialogue.class.getResource(ICON_CANCEL)));
			cancelButton.setName(FID_BTN_CANCEL);
			
			cancelButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					cancelButtonPressed();
				}

			});

			// The default GridLayout is a single row, so the buttons get equal widths separated by
			// 10-pixel gaps.
			GridLayout gridLayout = new GridLayout();
			gridLayout.setHgap(10);
			nestedButtonsPanel.setLayout(gridLayout);
			nestedButtonsPanel.add(okButton);
			nestedButtonsPanel.add(cancelButton);

			// Later assignments overwrite earlier ones, so the nested panel ends up with no fill,
			// anchored bottom-right in grid row 1, with INSET on every side; weightx 1 lets its
			// cell take the spare width, which pushes the buttons right.
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.LAST_LINE_START;
			c.insets = new Insets(0, INSET, 0, INSET);
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.LAST_LINE_END;
			c.gridy = 1;
			c.insets = new Insets(INSET, INSET, INSET, INSET);
			buttonsPanel.add(nestedButtonsPanel, c);

		} else if (withOkCancelButtons && withSaveToFileButton) {  //Add a button to allow the user to save the run log to a file

			JPanel nestedButtonsPanel = new JPanel();

			okButton = new JButton("Ok", new ImageIcon(
					PhrsDialogue.class.getResource(ICON_OK)));
			okButton.setName(FID_BTN_OK);
			okButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					okButtonPressed();
				}

			});

			cancelButton = new JButton("Cancel", new ImageIcon(
					PhrsDialogue.class.getResource(ICON_CANCEL)));
			cancelButton.setName(FID_BTN_CANCEL);
			cancelButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					cancelButtonPressed();
				}

			});

			saveToFile = new JButton("Save log");
			saveToFile.setName(FID_BTN_SAVE);
			// Starts disabled until enableSaveToFileButton(true); no listener is attached here, so
			// the caller supplies one through addActionListenterToSaveButton.
			saveToFile.setEnabled(false);

			GridLayout gridLayout = new GridLayout();
			gridLayout.setHgap(10);
			nestedButtonsPanel.setLayout(gridLayout);
			nestedButtonsPanel.add(okButton);
			nestedButtonsPanel.add(cancelButton);
			nestedButtonsPanel.add(saveToFile);

			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.LAST_LINE_START;
			c.insets = new Insets(0, INSET, 0, INSET);
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.LAST_LINE_END;
			c.gridy = 1;
			c.insets = new Insets(INSET, INSET, INSET, INSET);
			buttonsPanel.add(nestedButtonsPanel, c);

		} else {

			// In this branch okButton and cancelButton stay null; Close records CLOSED_OPTION, not
			// the CANCEL_OPTION that Cancel records.
			JButton closeButton = new JButton("Close");
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.LAST_LINE_START;
			c.insets = new Insets(INSET, INSET, 0, INSET);
			c.fill = GridBagConstraints.NONE;
			c.gridy = 1;
			// The CENTER anchor centres the lone button in the row.
			c.anchor = GridBagConstraints.CENTER;
			c.insets = new Insets(INSET, INSET, INSET, INSET);

			closeButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					userChoice = JOptionPane.CLOSED_OPTION;
					setVisible(false);
				}

			});

			buttonsPanel.add(closeButton, c);

		}

		// The close box counts as cancel; hiding is left to the dialog's default close operation,
		// which for JDialog is HIDE_ON_CLOSE unless changed.
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent arg0) {
				super.windowClosing(arg0);
				userChoice = JOptionPane.CANCEL_OPTION;
			}

		});

	}

	/**
	 * Catch ESC and ENTER, and associate with the cancel and ok actions
	 */
	@Override
	protected JRootPane createRootPane() {
		//create a action on the escape button
		JRootPane rootPane = new JRootPane();
		// JDialog's constructor calls createRootPane (through dialogInit) before init runs, so
		// these bindings exist in all three button layouts, and Escape and Enter reach the pressed
		// handlers even when no OK/Cancel button exists.
		KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE");
		Action actionListener = new AbstractAction() {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent actionEvent) {
				cancelButtonPressed();
			}
		};
		// With WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, the bindings fire while focus is on any
		// component inside the dialog.
		InputMap inputMap = rootPane
				.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(stroke, "ESCAPE");
		rootPane.getActionMap().put("ESCAPE", actionListener);
		actionListener = new AbstractAction() {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent actionEvent) {
				okButtonPressed();
			}
		};
		// This action stays in the action map permanently; enableOkButton only adds or removes the
		// input-map entry that points to it.
		rootPane.getActionMap().put("ENTER-ACTION", actionListener);
		inputMap.put(KeyStroke.getKeyStroke("ENTER"), "ENTER-ACTION");

		return rootPane;
	}

	/**
	 * Returns Integer.MIN_VALUE until a handler runs, then OK_OPTION, CANCEL_OPTION or
	 * CLOSED_OPTION; read it after a modal setVisible(true) returns.
	 */
	public int getUserChoice() {
		return userChoice;
	}

	/**
	 * Adds the panel at the CENTER of the inner content panel; the panel-taking constructors call
	 * this before pack so the size includes it.
	 */
	public void setContent(JPanel refereeSelectionPanel) {
		contentPanel.add(refereeSelectionPanel, BorderLayout.CENTER);
	}

	/**
	 * Overriding either handler also changes what Enter or Escape does, because the root-pane
	 * actions call these methods.
	 */
	protected void okButtonPressed() {
		this.userChoice = JOptionPane.OK_OPTION;
		setVisible(false);
	}

	protected void cancelButtonPressed() {
		this.userChoice = JOptionPane.CANCEL_OPTION;
		setVisible(false);
	}

	/**
	 * Disabling also removes the Enter binding, so Enter cannot trigger a disabled OK button;
	 * enabling restores it. This requires okButton, which exists only when the dialog is built
	 * with OK/Cancel buttons.
	 */
	protected void enableOkButton(boolean okOrNot) {
		// same input map in which createRootPane registers the ENTER binding
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		if (okOrNot) {
			inputMap.put(KeyStroke.getKeyStroke("ENTER"), "ENTER-ACTION");
		} else {
			inputMap.remove(KeyStroke.getKeyStroke("ENTER"));
		}
		okButton.setEnabled(okOrNot);

	}

	protected void enableCancelButton(boolean okOrNot) {

		cancelButton.setEnabled(okOrNot);

	}

	/**
	 * Looked up through the class loader, so iconName is a path from the classpath root without
	 * the leading slash that the ICON_ constants use with Class.getResource.
	 */
	public void setOkButtonIcon(String iconName) {

		ImageIcon imageIcon = new ImageIcon(
				getClass().getClassLoader().getResource(iconName));
		okButton.setIcon(imageIcon);

	}
	public void setOkButtonTitle(String title){
		okButton.setText(title);
	}
	
	public void setCancelButtonTitle(String title){
		cancelButton.setText(title);
	}

	/**
	 * Uses the same class-loader lookup as setOkButtonIcon.
	 */
	public void setCancelButtonIcon(String iconName) {
		ImageIcon imageIcon = new ImageIcon(
				getClass().getClassLoader().getResource(iconName));
		cancelButton.setIcon(imageIcon);

	}
	
	/**
	 * Requires the Save log button, which exists only when both constructor flags were true.
	 */
	protected void enableSaveToFileButton(boolean okOrNot){
		saveToFile.setEnabled(okOrNot);
	}
	
	public void setSaveButtonIcon(String iconName){
		ImageIcon imageIcon = new ImageIcon(getClass().getClassLoader().getResource(iconName));
		saveToFile.setIcon(imageIcon);
	}
	
	public void addActionListenterToSaveButton(ActionListener listener){
		saveToFile.addActionListener(listener);
	}

}
