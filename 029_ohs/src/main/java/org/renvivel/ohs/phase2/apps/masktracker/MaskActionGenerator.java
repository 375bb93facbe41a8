/*
 * Supports mask actions with a Swing confirmation dialog offering Yes, No and Report buttons, and
 * parses indices out of INS.ADP keys. A subclass passes itself as owner to a SelectionDialog,
 * shows it and then reads getValue(). The Report button runs a ReportActionListener tied to that
 * owner, which builds a modal DisplayReportDialog over the selection dialog and keeps it in the
 * owner's discardReportDialog field. Subclasses supply report receipt and order generation through
 * the two abstract methods.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;

abstract public class MaskActionGenerator {

    //////////////////////////////////////////////////////////////////
    /////////////////////// inner types //////////////////////////////
    //////////////////////////////////////////////////////////////////

    private static class DisplayReportDialog
            extends JDialog
            implements PropertyChangeListener {

        /**
         * Option pane holding only the Cancel choice; its value change is what closes this dialog.
         */
        JOptionPane optionPane;
        private String options[];

        private final MaskActionGenerator owner;

        public DisplayReportDialog(MaskActionGenerator owner,
                                   JDialog parent,
                                   String title,
                                   String message) {
            // Passing true makes the dialog modal, so show() on it blocks the caller until the
            // Cancel button closes it.
            super(parent, title, true);

            this.owner = owner;

            options = new String[1];
            options[0] = "Cancel";

            // The pane gets a null message because the report text goes in the scrolling text area
            // above it, not in the pane.
            optionPane = new JOptionPane(null,
                    JOptionPane.PLAIN_MESSAGE,
                    JOptionPane.DEFAULT_OPTION,
                    null,
                    options,
                    options[0]);

            // Without this listener, pressing Cancel would set the pane's value but leave the
            // dialog open.
            optionPane.addPropertyChangeListener(this);

            // Twenty rows by 45 columns sets the preferred size that pack() uses; longer reports
            // scroll.
            JTextArea tf = new JTextArea(20, 45);
            getContentPane().add(new JScrollPane(tf), BorderLayout.CENTER);
            getContentPane().add(optionPane, BorderLayout.SOUTH);

            setLocationRelativeTo(parent);

            tf.setText(message);
            // Moving the caret to 0 after setting the text makes the view open at the start of the
            // report rather than at its end.
            tf.setCaretPosition(0);

            pack();

        }   // end ctor

        public void propertyChange(PropertyChangeEvent e) {
            String prop = e.getPropertyName();

            // Only a change of the pane's value, which the Cancel button triggers, closes the
            // dialog; every other property change is ignored.
            if (prop.equals(JOptionPane.VALUE_PROPERTY)) {
                this.setVisible(false);
                this.dispose();
            }
        }   // end propertyChange

    }   // end class DisplayReportDialog


    /**
     * Modal or modeless yes/no prompt whose answer is read through getValue() after the dialog
     * hides.
     */
    protected static class SelectionDialog
            extends JDialog {

        private JOptionPane optionPane;

        private long[] obIdList;

        private String value_;
        private JButton okButton_;
        private JButton cancelButton_;
        private JButton reportButton_;
        private JButton[] buttonArray;
        /**
         * Holds a JOptionPane constant: YES_OPTION when Yes is pressed, CANCEL_OPTION (2) for No
         * or when the dialog is closed without a button.
         */
        int value;
        private String report_;
        private final MaskActionGenerator owner;

        public SelectionDialog(MaskActionGenerator owner,
                               JFrame parent,
                               String message,
                               String title,
                               boolean modal,
                               String report,
                               String reportTitle) {
            super(parent, title, modal);

            this.owner = owner;

            okButton_ = new JButton("Yes");
            cancelButton_ = new JButton("No");
            reportButton_ = new JButton("Report");

            buttonArray = new JButton[3];
            buttonArray[0] = okButton_;
            buttonArray[1] = cancelButton_;
            buttonArray[2] = reportButton_;

            // defaults to the cancel answer until a button is pressed
            value = 2;

            // The JButtons themselves are the pane's options, so their own listeners below set the
            // answer instead of the pane's value property.
            optionPane = new JOptionPane(message,
                    JOptionPane.QUESTION_MESSAGE,
                    JOptionPane.OK_CANCEL_OPTION,
                    null,
                    buttonArray,
                    "Yes");

            getContentPane().add(optionPane, BorderLayout.CENTER);
            // pack() must run before the position is worked out, because the off-screen branch
            // reads the packed size.
            this.pack();
            this.setResizable(false);

            this.obIdList = obIdList;

            // Set the location of dialog
            if (parent.getState() == JFrame.NORMAL)
                setLocationRelativeTo(parent);
            else {
                // If the parent frame is not in NORMAL state, the dialog is centred on the screen
                // instead; for a 1920x1080 screen and a 400x200 dialog it goes to (760, 440).
                Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
                int midX = (scrSize.width - this.getSize().width) / 2;
                int midY = (scrSize.height - this.getSize().height) / 2;
                this.setLocation(midX, midY);
            }   // end else

            // ReportActionListener is an inner class of MaskActionGenerator, so this static nested
            // dialog must create it through its owner instance; pressing Report leaves this dialog
            // open.
            reportButton_.addActionListener(owner.new ReportActionListener(this,
                    reportTitle,
                    report));

            okButton_.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            // Hiding without disposing lets the caller still read value once a
                            // modal show returns.
                            value = JOptionPane.YES_OPTION;
                            setVisible(false);
                        }
                    }
            );   // end action listener

            cancelButton_.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            value = JOptionPane.CANCEL_OPTION;
                            setVisible(false);
                        }
                    }
            );   // end action listener

            this.report_ = report;

        }   // end ctor

        public int getValue() {
            return value;
        }

    }	// end class SelectionDialog


    //////////////////////////////////////////////////////////////////
    /////////////////////// static fields ////////////////////////////
    //////////////////////////////////////////////////////////////////

    // Generic Phase II Database name
    private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());

    //////////////////////////////////////////////////////////////////
    /////////////////////// field members ////////////////////////////
    //////////////////////////////////////////////////////////////////

    private DisplayReportDialog discardReportDialog;
    /**
     * Single-selection flag, false by default, kept only through the accessor pair below.
     */
    private boolean singleSelect_ = false;

    //////////////////////////////////////////////////////////////////
    /////////////////////// abstract methods /////////////////////////
    //////////////////////////////////////////////////////////////////

    abstract public void receiveReport(String report);

    abstract public String generateOrder(int index);

    //////////////////////////////////////////////////////////////////
    /////////////////////// instance methods /////////////////////////
    //////////////////////////////////////////////////////////////////

    public boolean isSingleSelect() {
        return singleSelect_;
    }   // end isSingleSelect

    public void setSingleSelect(boolean b) {
        singleSelect_ = b;
    }   // end setSingleSelect

    /*
		Parses the index from an INS.ADP key, starting at the first digit of its
		last run of digits; returns -1 for other keys and for keys with no digit.
	*/
    public int getIndexString(String mskId) {
        // For example, "INS.ADP12" gives s "12" and returns 12. Any characters after the last
        // digit stay in s and make the Integer parse throw NumberFormatException.
        int idx = -1;
        String s = "";

        if (mskId.startsWith("INS.ADP")) {
            int k = -1;
            // Moves k to each position where a run of digits begins, so k ends at the last run;
            // "INS.ADP3X7" sets k to 7, then 9, giving s "7" and a result of 7.
            for (int i = 0; i < mskId.length(); i++) {
                // The i == 0 test keeps charAt from reading before the start of the string.
                if (Character.isDigit(mskId.charAt(i))
                        && (i == 0 || !Character.isDigit(mskId.charAt(i - 1))))
                    k = i;
            }   // end for
            if (k < 0)
                return idx;
            s = mskId.substring(k, mskId.length());

            // Prints the extracted text to standard output on every successful match.
            System.out.println("Idx String " + s);
            // A digit run too large for an int also makes this throw NumberFormatException.
            idx = (new Integer(s)).intValue();
        }   // end if
        return idx;
    }   // end getIndexString

    /*
        ReportActionListener listens to the Report button
        and shows the report in a DisplayReportDialog.
    */
    private class ReportActionListener
            implements ActionListener {

        /**
         * Dialog that becomes the parent of the report window, so the report opens over it.
         */
        private JDialog dialog_;
        private String title_;
        private String report_;

        public ReportActionListener(JDialog dialog,
                                    String title,
                                    String report) {
            this.dialog_ = dialog;
            this.title_ = title;
            this.report_ = report;
        }	// end ctor

        public void actionPerformed(ActionEvent ae) {

            // Each press builds a fresh report dialog and replaces the one the owner held before.
            discardReportDialog = new DisplayReportDialog(MaskActionGenerator.this,
                    dialog_,
                    title_,
                    report_);
            // The report dialog is modal, so this call blocks until its Cancel button closes it.
            discardReportDialog.show();

        }	// end actionPerformed

    }	// end class ReportActionListener

}
