/*
 * Builds a modal dialog that stacks an optional read-only message, a grid of caller-supplied input
 * components (with an optional right-aligned label column) and a row of buttons, then records
 * whether the user confirmed or cancelled. Each public constructor first runs the protected
 * two-argument constructor, which makes the dialog modal and stores the owner frame, then calls
 * one initialise overload. That overload builds the content panel, wires OK/Cancel listeners and
 * Enter/Escape bindings, then packs and positions the window. The layout fields must be set before
 * the panel is built, so they are read only during initialise. A caller shows the dialog, which
 * blocks until a button hides it, then reads getUserChoice.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import org.apache.log4j.Logger;

public class SimpleInputDialog extends JDialog {
	
    private static Logger stdlog_ = Logger.getLogger(SimpleInputDialog.class);
		
    /** The possible user choices */
    private static final int CANCEL = 2;
    /**
     * OK is 0 and CANCEL is 2; returnValue_ starts as CANCEL, so closing the window by any route
     * that skips the OK listener still reports a cancel.
     */
    private static final int OK = 0;

    /** The user's choice, returned by getUserChoice() */
    private int returnValue_ = CANCEL;

    /** The buttons */
    protected JButton cancelButton_;
    /**
     * Each initialise overload replaces these; the OK-only overload leaves cancelButton_ as it
     * was, which is null on a newly built dialog.
     */
    protected JButton okButton_;

    /** The dialog's frame */
    private Frame frame_;
    
    /** The initially focused component */
    private Component initialFocusComponent_;
    
    /** The button position */
    public static final int NORTH = 0;
    /**
     * Any buttonPosition_ value other than NORTH, WEST or EAST, including SOUTH itself, places the
     * button box in the south slot.
     */
    public static final int WEST = 1;
    public static final int EAST = 2;
    public static final int SOUTH = 3;
    private int buttonPosition_ = SimpleInputDialog.SOUTH;
    /**
     * Both the component panel and the button box use these as GridLayout rows and columns; with
     * rows 1 and cols 0 every child goes into one row, with as many equal columns as there are
     * children.
     */
    private int buttonRows_ = 1;
    private int buttonCols_ = 0;
    /**
     * When true, a blank label is placed between OK and Cancel as a spacer; only the six-argument
     * initialise clears it.
     */
    private boolean setBlank_ = true; 
    
    /**
     * Shows a label column only when labels has exactly as many entries as comps; otherwise the
     * components appear without labels.
     */
    public SimpleInputDialog(Frame frm, String title, String message, String[] labels, Component[] comps)
    {
        this(frm, title);
        initialise(message, labels, comps);
    }

    public SimpleInputDialog(Frame frm, String title, String message, String[] labels, Component[] comps, JButton[] jButtons)
    {
        this(frm, title);
        initialise(message, labels, comps, jButtons);
    }
    
    public SimpleInputDialog(Frame frm, String title, String message, String[] labels, Component[] comps, JButton cancel, JButton ok)
    {
        this(frm, title);
        initialise(message, labels, comps, cancel, ok);
    }
    
    public SimpleInputDialog(Frame frm, String title, String message, String[] labels, Component[] comps, JButton ok)
    {
        this(frm, title);
        initialise(message, labels, comps, ok);
    }

    /**
     * No input components, so the initial focus falls on the OK button.
     */
    public SimpleInputDialog(Frame frm, String title, String message)
    {
        this(frm, title);
        initialise(message, new String[] {}, new Component[] {});
    }

    /**
     * The true argument makes the dialog modal, so showing it blocks the caller until a button
     * hides it; frm may be null, in which case the dialog is centred on the screen.
     */
    protected SimpleInputDialog(Frame frm, String title) {
        super(frm, title, true);
        frame_ = frm;
    }

    /**
     * Sets the layout fields before delegating because the three-argument initialise reads them
     * while building its grids; calling it first would build the default layout.
     */
    protected void initialise(String message, String[] labels, Component[] comps, int bPosition, int rows, int cols) {
        buttonPosition_ = bPosition;
        buttonRows_ = rows;
        buttonCols_ = cols;
        setBlank_ = false;
        initialise(message, labels, comps);
    }
    
    /**
     * comps must not be null since its length is read directly; labels and message may be null.
     */
    protected void initialise(String message, String[] labels, Component[] comps) {
        JPanel panel = new JPanel();
        JPanel componentPanel = new JPanel();
        JPanel leftPanel = new JPanel();
        JPanel rightPanel = new JPanel();
        JTextArea messageArea = null;

        cancelButton_ = new JButton("Cancel");
        okButton_ = new JButton("OK");
        // Assigned before pack() at the end of this method, because pack makes the dialog
        // displayable, which runs addNotify and requestInitialFocus on this field.
        initialFocusComponent_ = comps.length > 0 ? comps[0] : okButton_;
        
        panel.setLayout(new BorderLayout());
        leftPanel.setLayout(new GridLayout(0, 1));
        rightPanel.setLayout(new GridLayout(0, 1));
        // With the default grid of 1 row and 0 columns, the label column and the component column
        // sit side by side as two equal cells.
        componentPanel.setLayout(new GridLayout(buttonRows_, buttonCols_));
        
        if (message != null) {
            // Overriding isFocusable keeps the message out of keyboard focus traversal; the copied
            // JLabel font and the transparent background make the text area look like a plain
            // label.
            messageArea = new JTextArea(message) {
                public boolean isFocusable() { return false; }
            };
            messageArea.setEditable(false);
            messageArea.setOpaque(false);
            messageArea.setFont(new JLabel().getFont());
            panel.add(messageArea, BorderLayout.NORTH);
        }
        panel.add(componentPanel, BorderLayout.CENTER);

        // One listener instance serves both buttons and keeps a single saved border between them.
        FocusLnr lnr = new FocusLnr();
        okButton_.addFocusListener(lnr);
        cancelButton_.addFocusListener(lnr);

        // For example, 2 labels and 2 components give a left column of labels beside a right
        // column of components; 1 label with 2 components drops the labels and adds only the right
        // column.
        if (labels != null && labels.length == comps.length) {
            componentPanel.add(leftPanel);
            for (int j=0; j<comps.length; j++) {
                JLabel lab = new JLabel(labels[j]);
                lab.setHorizontalAlignment(JLabel.RIGHT);
                leftPanel.add(lab);
                rightPanel.add(comps[j]);
            }
        } else
            for (int j=0; j<comps.length; j++) rightPanel.add(comps[j]);
        componentPanel.add(rightPanel);

        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Basic button: OK / Cancel
        JPanel buttonBox = new JPanel(new GridLayout(buttonRows_, buttonCols_));
        if (buttonPosition_ == SimpleInputDialog.NORTH) {
            panel.add(buttonBox, BorderLayout.NORTH);
        } else if (buttonPosition_ == SimpleInputDialog.WEST) {
            panel.add(buttonBox, BorderLayout.WEST);
        } else if (buttonPosition_ == SimpleInputDialog.EAST) {
            panel.add(buttonBox, BorderLayout.EAST);
        } else {
            panel.add(buttonBox, BorderLayout.SOUTH);
        }
        buttonBox.add(okButton_);
        // With the default single-row grid this gives three equal cells: OK, blank, Cancel.
        if (setBlank_) buttonBox.add(new JLabel(" "));
        buttonBox.add(cancelButton_);

        // All text fields in the panel accept a <Enter> key event as an OK button event
        ActionListener okClicker = new ActionListener() {
            // doClick(150) shows the button pressed for 150 ms and fires its action listeners, so
            // Enter in any text field follows the same path as clicking OK.
            public void actionPerformed(ActionEvent evt) { okButton_.doClick(150); }
        };
        for (int j=0; j<comps.length; j++)
            if (comps[j] instanceof JTextField)
                ((JTextField)comps[j]).addActionListener(okClicker);

        // Hiding the dialog ends the modal show call, so returnValue_ must be set before
        // setVisible(false).
        okButton_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                returnValue_ = OK;
                setVisible(false);
        }});
        cancelButton_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                returnValue_ = CANCEL;
                setVisible(false);
        }});

        // Enter confirms, Escape cancels
        panel.registerKeyboardAction(new ActionListener() {
            // The panel binding with WHEN_IN_FOCUSED_WINDOW fires whichever child has focus, by
            // clicking OK through the same doClick path as the text fields.
            public void actionPerformed(ActionEvent evt) { okButton_.doClick(150); }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        panel.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent evt) { cancelButton_.doClick(150); }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // pack sizes the dialog to its children's preferred sizes; it must precede positioning
        // because the centring below reads getSize().
        setContentPane(panel);
        pack();

        if (frame_ != null) {
            setLocationRelativeTo(frame_);
        } else {
            // Center
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            // For example, a 1920x1080 screen and a 400x200 dialog give a location of (760, 440).
            setLocation((screen.width - getSize().width) / 2, (screen.height - getSize().height) / 2);
        }
    }

	
	/**
	 * Builds the same layout as the three-argument overload but places the caller's extra buttons
	 * after OK and the optional spacer and before Cancel; jButtons must not be null.
	 */
	protected void initialise(String message, String[] labels, Component[] comps, JButton[] jButtons)
    {
        JPanel panel = new JPanel();
        JPanel componentPanel = new JPanel();
        JPanel leftPanel = new JPanel();
        JPanel rightPanel = new JPanel();
        JTextArea messageArea = null;

        cancelButton_ = new JButton("Cancel");
        okButton_ = new JButton("OK");
        initialFocusComponent_ = comps.length > 0 ? comps[0] : okButton_;
        
        panel.setLayout(new BorderLayout());
        leftPanel.setLayout(new GridLayout(0, 1));
        rightPanel.setLayout(new GridLayout(0, 1));
        componentPanel.setLayout(new GridLayout(buttonRows_, buttonCols_));
        
        if (message != null) {
            messageArea = new JTextArea(message) {
                public boolean isFocusable() { return false; }
            };
            messageArea.setEditable(false);
            messageArea.setOpaque(false);
            messageArea.setFont(new JLabel().getFont());
            panel.add(messageArea, BorderLayout.NORTH);
        }
        panel.add(componentPanel, BorderLayout.CENTER);

        FocusLnr lnr = new FocusLnr();
        okButton_.addFocusListener(lnr);
        cancelButton_.addFocusListener(lnr);

        if (labels != null && labels.length == comps.length) {
            componentPanel.add(leftPanel);
            for (int j=0; j<comps.length; j++) {
                JLabel lab = new JLabel(labels[j]);
                lab.setHorizontalAlignment(JLabel.RIGHT);
                leftPanel.add(lab);
                rightPanel.add(comps[j]);
            }
        } else
            for (int j=0; j<comps.length; j++) rightPanel.add(comps[j]);
        componentPanel.add(rightPanel);

        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Basic button: OK / Cancel
        JPanel buttonBox = new JPanel(new GridLayout(buttonRows_, buttonCols_));
        if (buttonPosition_ == SimpleInputDialog.NORTH) {
            panel.add(buttonBox, BorderLayout.NORTH);
        } else if (buttonPosition_ == SimpleInputDialog.WEST) {
            panel.add(buttonBox, BorderLayout.WEST);
        } else if (buttonPosition_ == SimpleInputDialog.EAST) {
            panel.add(buttonBox, BorderLayout.EAST);
        } else {
            panel.add(buttonBox, BorderLayout.SOUTH);
        }
        buttonBox.add(okButton_);
        if (setBlank_) buttonBox.add(new JLabel(" "));
        
        // Add user buttons
        for (int i=0; i< jButtons.length; i++) {
        	// The extra buttons get no listeners or focus border here, so their actions are
        	// whatever the caller attached.
        	buttonBox.add(jButtons[i]);
        }
        
        buttonBox.add(cancelButton_);

        // All text fields in the panel accept a <Enter> key event as an OK button event
        ActionListener okClicker = new ActionListener() {
            public void actionPerformed(ActionEvent evt) { okButton_.doClick(150); }
        };
        for (int j=0; j<comps.length; j++)
            if (comps[j] instanceof JTextField)
                ((JTextField)comps[j]).addActionListener(okClicker);

        okButton_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                returnValue_ = OK;
                setVisible(false);
        }});
        cancelButton_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                returnValue_ = CANCEL;
                setVisible(false);
        }});

        // Enter confirms, Escape cancels
        panel.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent evt) { okButton_.doClick(150); }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        panel.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent evt) { cancelButton_.doClick(150); }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        setContentPane(panel);
        pack();

        if (frame_ != null) {
            setLocationRelativeTo(frame_);
        } else {
            // Center
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation((screen.width - getSize().width) / 2, (screen.height - getSize().height) / 2);
        }
    }
	
	/**
	 * Uses the caller's buttons as Cancel and OK, attaching to them the focus borders, the
	 * result-setting listeners and the Enter/Escape bindings; this overload builds no button box,
	 * so it adds neither button to the panel.
	 */
	protected void initialise(String message, String[] labels, Component[] comps, JButton cl, JButton ok)
    {
        JPanel panel = new JPanel();
        JPanel componentPanel = new JPanel();
        JPanel leftPanel = new JPanel();
        JPanel rightPanel = new JPanel();
        JTextArea messageArea = null;

        cancelButton_ = cl;
        okButton_ = ok;
        initialFocusComponent_ = comps.length > 0 ? comps[0] : okButton_;
        
        panel.setLayout(new BorderLayout());
        leftPanel.setLayout(new GridLayout(0, 1));
        rightPanel.setLayout(new GridLayout(0, 1));
        componentPanel.setLayout(new GridLayout(buttonRows_, buttonCols_));
        
        if (message != null) {
            messageArea = new JTextArea(message) {
                public boolean isFocusable() { return false; }
            };
            messageArea.setEditable(false);
            messageArea.setOpaque(false);
            messageArea.setFont(new JLabel().getFont());
            panel.add(messageArea, BorderLayout.NORTH);
        }
        panel.add(componentPanel, BorderLayout.CENTER);

        FocusLnr lnr = new FocusLnr();
        // Both arguments must be non-null, since listeners are attached to each before any other
        // use.
        okButton_.addFocusListener(lnr);
        cancelButton_.addFocusListener(lnr);

        if (labels != null && labels.length == comps.length) {
            componentPanel.add(leftPanel);
            for (int j=0; j<comps.length; j++) {
                JLabel lab = new JLabel(labels[j]);
                lab.setHorizontalAlignment(JLabel.RIGHT);
                leftPanel.add(lab);
                rightPanel.add(comps[j]);
            }
        } else
            for (int j=0; j<comps.length; j++) rightPanel.add(comps[j]);
        componentPanel.add(rightPanel);

        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // All text fields in the panel accept a <Enter> key event as an OK button event
        ActionListener okClicker = new ActionListener() {
            public void actionPerformed(ActionEvent evt) { okButton_.doClick(150); }
        };
        for (int j=0; j<comps.length; j++)
            if (comps[j] instanceof JTextField)
                ((JTextField)comps[j]).addActionListener(okClicker);

        okButton_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                returnValue_ = OK;
                setVisible(false);
        }});
        cancelButton_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                returnValue_ = CANCEL;
                setVisible(false);
        }});

        // Enter confirms, Escape cancels
        panel.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent evt) { okButton_.doClick(150); }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        panel.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent evt) { cancelButton_.doClick(150); }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        setContentPane(panel);
        pack();

        if (frame_ != null) {
            setLocationRelativeTo(frame_);
        } else {
            // Center
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation((screen.width - getSize().width) / 2, (screen.height - getSize().height) / 2);
        }
    }
    
    /**
     * OK-only variant: it creates no Cancel button, binds no Escape key and adds no spacer, so
     * only OK can close the dialog through its own listeners.
     */
    protected void initialise(String message, String[] labels, Component[] comps, JButton ok)
    {
        JPanel panel = new JPanel();
        JPanel componentPanel = new JPanel();
        JPanel leftPanel = new JPanel();
        JPanel rightPanel = new JPanel();
        JTextArea messageArea = null;
        okButton_ = ok;
        initialFocusComponent_ = comps.length > 0 ? comps[0] : okButton_;
        
        panel.setLayout(new BorderLayout());
        leftPanel.setLayout(new GridLayout(0, 1));
        rightPanel.setLayout(new GridLayout(0, 1));
        componentPanel.setLayout(new GridLayout(buttonRows_, buttonCols_));
        
        if (message != null) {
            messageArea = new JTextArea(message) {
                public boolean isFocusable() { return false; }
            };
            messageArea.setEditable(false);
            messageArea.setOpaque(false);
            messageArea.setFont(new JLabel().getFont());
            panel.add(messageArea, BorderLayout.NORTH);
        }
        panel.add(componentPanel, BorderLayout.CENTER);

        FocusLnr lnr = new FocusLnr();
        // Only the OK button receives the focus border highlight, since cancelButton_ is never set
        // by this overload.
        okButton_.addFocusListener(lnr);
        
        if (labels != null && labels.length == comps.length) {
            componentPanel.add(leftPanel);
            for (int j=0; j<comps.length; j++) {
                JLabel lab = new JLabel(labels[j]);
                lab.setHorizontalAlignment(JLabel.RIGHT);
                leftPanel.add(lab);
                rightPanel.add(comps[j]);
            }
        } else
            for (int j=0; j<comps.length; j++) rightPanel.add(comps[j]);
        componentPanel.add(rightPanel);

        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        // Basic button: OK
        JPanel buttonBox = new JPanel(new GridLayout(buttonRows_, buttonCols_));
        if (buttonPosition_ == SimpleInputDialog.NORTH) {
            panel.add(buttonBox, BorderLayout.NORTH);
        } else if (buttonPosition_ == SimpleInputDialog.WEST) {
            panel.add(buttonBox, BorderLayout.WEST);
        } else if (buttonPosition_ == SimpleInputDialog.EAST) {
            panel.add(buttonBox, BorderLayout.EAST);
        } else {
            panel.add(buttonBox, BorderLayout.SOUTH);
        }
        buttonBox.add(okButton_);

        // All text fields in the panel accept a <Enter> key event as an OK button event
        ActionListener okClicker = new ActionListener() {
            public void actionPerformed(ActionEvent evt) { okButton_.doClick(150); }
        };
        for (int j=0; j<comps.length; j++)
            if (comps[j] instanceof JTextField)
                ((JTextField)comps[j]).addActionListener(okClicker);

        okButton_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                returnValue_ = OK;
                setVisible(false);
        }});
        
        // Enter confirms
        panel.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent evt) { okButton_.doClick(150); }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        setContentPane(panel);
        pack();

        if (frame_ != null) {
            setLocationRelativeTo(frame_);
        } else {
            // Center
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation((screen.width - getSize().width) / 2, (screen.height - getSize().height) / 2);
        }
    }

    protected void requestInitialFocus() {
        // Throws if called before an initialise overload has set initialFocusComponent_.
        initialFocusComponent_.requestFocus();
    }

    /**
     * Runs when the dialog becomes displayable, which first happens during pack() inside
     * initialise, so focus goes to the first component or OK at that point.
     */
    public void addNotify() {
        super.addNotify();
        requestInitialFocus();
    }
    
    /**
     * Returns 0 after OK and 2 after Cancel or when OK was never chosen; it is meant to be read
     * after the modal show has returned.
     */
    public int getUserChoice() {
        return returnValue_;
    }

    /**
     * Demo: two labelled rows with a fixed label and a text field; show blocks until OK or Cancel,
     * then the choice is logged and the program exits explicitly.
     */
    public static void main(String[] args) {
        SimpleInputDialog dlg = new SimpleInputDialog(null, "TITLE", "Welcome",
        new String[] {"Username:", "Password:" }, new Component[] { new JLabel("fred"), new JTextField()});
        dlg.show();
        stdlog_.debug("return value = " + dlg.getUserChoice());
        System.exit(0);
    }

    /**
     * Swaps a focused button's border for a raised bevel and puts the saved border back when focus
     * leaves, so the focused button stands out.
     */
    public static class FocusLnr implements FocusListener {
        Border border;
        /**
         * Saves the current border in the shared field before replacing it; events from anything
         * other than a JButton are ignored.
         */
        public void focusGained(FocusEvent ev) {
            if (ev.getSource() instanceof JButton) {
                JButton btn = (JButton) ev.getSource();
                border = btn.getBorder();
                btn.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            }
        }
        /**
         * Restores the one stored border, which is the border saved by the most recent focusGained
         * call.
         */
        public void focusLost(FocusEvent ev) {
            if (ev.getSource() instanceof JButton) {
                JButton btn = (JButton) ev.getSource();
                btn.setBorder(border);
            }
        }
    }
	
}
