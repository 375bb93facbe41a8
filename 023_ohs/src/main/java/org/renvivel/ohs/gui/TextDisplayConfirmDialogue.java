/*
 * A modal dialog that shows a fixed question above a read-only, monospaced report area and waits
 * for a Yes or No answer. The constructor stacks three panels with BorderLayout: the question at
 * the top, the scrollable report in the centre and the buttons at the bottom. Because the dialog
 * is modal, a caller's setVisible(true) blocks until something hides the dialog, and the caller
 * then reads getConfirmation. The Yes and No buttons store YES_OPTION or NO_OPTION before hiding
 * the dialog. ESCAPE, ENTER and the window's close control only hide it, so the stored value stays
 * as it was: 0 (the value of YES_OPTION) unless setConfirmation set another.
 */
package org.renvivel.ohs.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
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
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import org.renvivel.ohs.core.gui.PhrsDialogue;

/**
 * This GUI provides a text display
 *
 */
public class TextDisplayConfirmDialogue extends JDialog {
	/** ID of the yes button */
	public static final String  FID_BTN_YES = new String("btnYes");

	/** ID of the no button */
	public static final String  FID_BTN_NO = new String("btnNo");

    /** ID of the cancel button */
	public static final String  FID_BTN_CANCEL = new String("btnCancel");

    /** ID of the text area */
	public static final String  FID_TXT_REPORT = new String("txtAreaReportContent");

	/** The button text */
	public static final String  BTN_YES_TEXT = new String("Yes");

	/** The button text */
	public static final String  BTN_NO_TEXT = new String("No");
	/** The button text */
	public static final String  BTN_CANCEL_TEXT = new String(" Cancel ");

	/**
	 * the inset used for the panels
	 */
	public static int INSET = 15;

    /** Serialisation */
    private static final long serialVersionUID = 1L;

    /** The question section label */
    protected JTextArea questionLabel;

    /** The text display area */
    protected JTextArea textArea;

    /** The users confirmation*/
    private int confirmation;
	/** Confirmation option */
    public static final int YES_OPTION = 0;
	/** Confirmation option */
    public static final int NO_OPTION = 1;

    /**
     * Constructor
     * init the components of the dialogue
     *
     * @param frame the parent frame (needed for the modality)
     */
    public TextDisplayConfirmDialogue(JFrame frame) {
        // Passing true makes the dialog modal and owned by frame, so setVisible(true) does not
        // return until a button, key or window close hides the dialog.
        super(frame, true);

        // The panel builders assign the questionLabel and textArea fields, so these fields exist
        // before any caller can reach setText or clearTextArea.
        JPanel questionPanel = createQuestionPanel();
        JPanel contentPanel = createContentPanel();
        JPanel buttonsPanel = createButtonPanel();

        // A JDialog's content pane uses BorderLayout by default, so when the dialog is resized the
        // centre report panel takes the extra space and the question and buttons keep their
        // preferred heights.
        add(questionPanel, BorderLayout.PAGE_START);
        add(contentPanel, BorderLayout.CENTER);
        add(buttonsPanel, BorderLayout.PAGE_END);

        // Window listener keeping the default closing behaviour
        addWindowListener(new WindowAdapter() {
            // WindowAdapter's method is empty, so closing falls back to JDialog's default
            // HIDE_ON_CLOSE and leaves confirmation unchanged.
            public void windowClosing(WindowEvent event) {
                super.windowClosing(event);
            }
        });
        // Sizes the window to its preferred sizes, which the 20 by 80 report area mostly sets.
        pack();
    }

    /**
     *  The label component /label the panel
     *
     * @return a GUI component with an info message
     */
    private JPanel createQuestionPanel() {
        // The message is a fixed literal, and no method here changes it, so every instance asks
        // the same question.
        String      info =  (
                                "Verification failed. Please read the verification report carefully and correct the OBs. \n\n" +
                                 "Some errors can be eliminated by means of a Waiver. For more details see: " +
                                 "http://www.northwind.example/sci/observing/phase2/WaiverChanges.html. \n\nHas a waiver already been agreed with Northwind Observatory?"
                             );

        // As a non-editable JTextArea with word wrap, the message breaks at word boundaries to the
        // width the layout gives it, shown in dark red (150, 0, 0).
        questionLabel = new JTextArea(info);
        questionLabel.setName("questionLabel");
    	questionLabel.setForeground(new Color(150, 0, 0));
        questionLabel.setEditable(false);
        questionLabel.setLineWrap(true);
        questionLabel.setWrapStyleWord(true);
        questionLabel.setBorder(BorderFactory.createEmptyBorder(INSET, INSET, INSET, INSET));

        JPanel   panel = new JPanel(new BorderLayout());
        questionLabel.setBorder(BorderFactory.createEmptyBorder(INSET, INSET, INSET, INSET));

        panel.setName("questionPanel");
        panel.add(questionLabel, BorderLayout.CENTER);

        return panel;
    } //createQuestionPanel

    /**
     * The text component
     *
     * @return a GUI component for displaying the report
     */
    private JPanel createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(INSET, INSET, INSET, INSET));
        // 20 rows by 80 columns sets the preferred size, so with a monospaced font a line of 80
        // characters fits before the horizontal scrollbar appears.
        textArea = new JTextArea(20, 80);
        textArea.setName(TextDisplayConfirmDialogue.FID_TXT_REPORT);
        // Keeps the default font's point size and switches only the family, so column-aligned
        // report text lines up.
        textArea.setFont(new Font("Monospaced", Font.PLAIN, textArea.getFont().getSize()));
        textArea.setEditable(false);

        JScrollPane     scrollPane = new JScrollPane(textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        panel.add(scrollPane, BorderLayout.CENTER);

        return panel;
    }

    /**
     * Create the buttons of the dialogue
     *
     * @return a panel for buttons
     */
    private JPanel createButtonPanel() {
    	JPanel				buttonsPanel;
    	JPanel				nestedButtonsPanel;
    	JButton				yesButton;
    	JButton				noButton;
    	JButton				cancelButton;
    	GridLayout			innerLayout;
    	GridBagConstraints	cons;


        // Lays out two GridBag rows: a separator stretched across row 0 and the button group
        // pushed to the trailing corner of row 1.
        buttonsPanel = new JPanel();
        buttonsPanel.setName("btnPanel");
        buttonsPanel.setLayout(new GridBagLayout());
        cons    = new GridBagConstraints();
        add(buttonsPanel, BorderLayout.PAGE_END);

        nestedButtonsPanel = new JPanel();
        nestedButtonsPanel.setName("nestedButtonsPanel");

        yesButton = new JButton();
        yesButton.setName(TextDisplayConfirmDialogue.FID_BTN_YES);
        yesButton.setText(TextDisplayConfirmDialogue.BTN_YES_TEXT);
        yesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
            	// The answer is stored before the dialog is hidden, so the caller blocked in
            	// setVisible(true) reads the new value once that call returns.
            	TextDisplayConfirmDialogue.this.confirmation = TextDisplayConfirmDialogue.YES_OPTION;
            	TextDisplayConfirmDialogue.this.setVisible(false);
            }
        });

        noButton = new JButton();
        noButton.setName( TextDisplayConfirmDialogue.FID_BTN_NO);
        noButton.setText(TextDisplayConfirmDialogue.BTN_NO_TEXT);
        noButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
            	TextDisplayConfirmDialogue.this.confirmation = TextDisplayConfirmDialogue.NO_OPTION;
            	TextDisplayConfirmDialogue.this.setVisible(false);
            }
        });

        cancelButton = new JButton();
        cancelButton.setName(TextDisplayConfirmDialogue.FID_BTN_CANCEL);
        cancelButton.setText(TextDisplayConfirmDialogue.BTN_CANCEL_TEXT);
        cancelButton.setVisible(false);

        // A no-argument GridLayout makes one row of equal-width cells, so Yes and No both take the
        // width of the wider button, with 10 pixels between cells.
        innerLayout     = new GridLayout();
        innerLayout.setHgap(10);
        nestedButtonsPanel.setLayout(innerLayout);

        nestedButtonsPanel.add(cancelButton);
        nestedButtonsPanel.add(yesButton);
        nestedButtonsPanel.add(noButton);

        // weightx 1.0 with HORIZONTAL fill stretches the separator over the full panel width,
        // inset on the left and right by PhrsDialogue.INSET.
        cons.weightx = 1.0;
        cons.fill =  GridBagConstraints.HORIZONTAL;
        cons.anchor = GridBagConstraints.LAST_LINE_START;
        cons.insets =   new Insets(0, PhrsDialogue.INSET, 0, PhrsDialogue.INSET);
        buttonsPanel.add(new JSeparator(SwingConstants.HORIZONTAL), cons);

        // The same constraints object is reused. weightx 1.0 carries over, so the row-1 cell spans
        // the width, and with fill NONE and LAST_LINE_END the buttons keep their preferred size at
        // the trailing end.
        cons.fill =  GridBagConstraints.NONE;
        cons.anchor = GridBagConstraints.LAST_LINE_END;
        cons.gridy  = 1;
        cons.insets =   new Insets(PhrsDialogue.INSET, PhrsDialogue.INSET, PhrsDialogue.INSET, PhrsDialogue.INSET);
        buttonsPanel.add(nestedButtonsPanel, cons);

        return buttonsPanel;
    } //createButtonPanel


    /**
     * Root pane on which ESCAPE and ENTER hide the dialogue
     */
    protected JRootPane createRootPane() {
        // JDialog calls createRootPane while it is being constructed, so these key bindings exist
        // before any component is added.
        JRootPane   rootPane = new JRootPane();
        KeyStroke   stroke = KeyStroke.getKeyStroke("ESCAPE");
        Action      actionListener = new AbstractAction() {
            private static final long    serialVersionUID = 1L;

            public void actionPerformed(ActionEvent actionEvent) {
            	TextDisplayConfirmDialogue.this.setVisible(false);
            }
        };
        // WHEN_IN_FOCUSED_WINDOW makes the keys fire whichever component in the dialog has focus,
        // including the read-only text areas.
        InputMap    inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);

        inputMap.put(stroke, "ESCAPE");
        rootPane.getActionMap().put("ESCAPE", actionListener);

        // ENTER hides the dialog the same way ESCAPE does; neither key touches confirmation.
        actionListener  =
            new AbstractAction() {
                private static final long    serialVersionUID = 1L;

                public void actionPerformed(ActionEvent actionEvent) {
                	TextDisplayConfirmDialogue.this.setVisible(false);
                }
            };
        rootPane.getActionMap().put("ENTER-ACTION", actionListener);
        inputMap.put(KeyStroke.getKeyStroke("ENTER"), "ENTER-ACTION");

        return rootPane;
    } // createRootPane
    
    /** 
     * Does nothing; the no button keeps its default look
     * @param iconName the name of the icon
     */
    public void setNoButtonIcon(String iconName) {
    		
    }
    
    /**
     * For testing only
     *
     * @param args not used
     */
    public static void main(String[] args) {
        // Shows the dialog with an empty owner frame; being modal, the call blocks until the
        // dialog is hidden.
        JFrame fr = new JFrame();
        TextDisplayConfirmDialogue tdd = new TextDisplayConfirmDialogue(fr);
        tdd.setName("tdd");
        tdd.setVisible(true);
    }

    public void clearTextArea() {
    	// Empties the report area but leaves the stored confirmation and the title unchanged.
    	textArea.setText("");
    }
    
    /**
     * Set text content
     * @param content the report content
     */
    public void setText(String content) {
        // Replaces the whole report text rather than appending to it.
        this.textArea.setText(content);
    }
    
    /**
     * Set the type of report
     * @param reportType the type of report
     */
    public void setReportType(String reportType) {
    	// The title shows reportType exactly as given.
    	this.setTitle(reportType);	
    	String filename = reportType.toLowerCase().replaceAll("-", "");
    }

	/**
	 * @param confirmation the confirmation to set
	 */
	public void setConfirmation(int confirmation) {
		// Presets the value that getConfirmation returns if the dialog is dismissed by ESCAPE,
		// ENTER or the window's close control instead of a button.
		this.confirmation = confirmation;
	}

	/**
	 * @return the confirmation
	 */
	public int getConfirmation() {
		// Returns YES_OPTION (0), NO_OPTION (1) or whatever setConfirmation last stored; read it
		// after setVisible(true) returns.
		return confirmation;
	}

}
