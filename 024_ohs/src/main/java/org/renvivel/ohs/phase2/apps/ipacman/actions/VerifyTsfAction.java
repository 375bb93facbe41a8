/*
 * Lets the user pick one instrument (.isf) file and one template signature (.tsf) file in a modal
 * dialog, then shows a text report on the signature file read against that instrument. Each pick
 * goes through selectFile, which stores the canonical path in a read-only text field and sets a
 * flag; Ok is enabled only once both flags are set. okBtnClick closes the dialog, builds an
 * Instrument from the isf path and its directory, parses the tsf against it and shows both in a
 * 600x600 window, or an error dialog on IOException. The dialog, panels, buttons, text fields and
 * flags are fields rebuilt on every actionPerformedImpl call, so selectFile and okBtnClick depend
 * on that call having run first. The last browsed directory is shared with other actions through
 * DbWin.dir_.
 */
package org.renvivel.ohs.phase2.apps.ipacman.actions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.ExtensionFileFilter;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.TemplateSignatureMetaData;
import org.renvivel.ohs.phase2.apps.ipacman.DbWin;

/**
 * Create a report for a selected template signature file
 */
public class VerifyTsfAction extends ActionSuperclass {

    /**
     * category for logging.
     */
    private static Logger stdlog_ = Logger.getLogger(VerifyTsfAction.class);

    /**
     * handle to the jtable.
     */
    private DbbView view_;

    /**
     * handle to the object main Frame.
     */
    private DbWin dbWin_;

    /** Dialog used to get filenames for template signature file verification */
    private JDialog tsfDlg_;

    /** Panel in which to store instrument package panel components. */
    private JPanel ipPanel_;

    /** Buttons used to confirm or cancel the verification */
    private JButton okButton_;
    /**
     * Created in createButtonPanel; the Escape key handler clicks it, so it must exist before the
     * dialog is shown.
     */
    private JButton cancelButton_;

    /**
     * Set by selectFile and cleared each time the dialog is built; Ok is enabled only when both
     * are true.
     */
    private boolean isfSelected_;
    private boolean tsfSelected_;

    /**
     * Both fields are replaced by the panel builders each time the dialog is built, so these first
     * instances are not the ones displayed.
     */
    private JTextField isfTF_ = new JTextField();
    private JTextField tsfTF_ = new JTextField();

    /**
     * Public constructor.
     *
     * @param dbWin main frame owning the dialog.
     * @param view table on which to take action.
     */
    public VerifyTsfAction(DbWin dbWin, DbbView view) {
        super(view, "Verify TSF");
        dbWin_ = dbWin;
        view_ = view;
    }

    /**
     * Show a dialog to select an instrument file and a template signature
     * file to verify.
     */
    public void actionPerformedImpl(ActionEvent ae) {
        // Modal, owned by the main frame, so setVisible at the end blocks until Ok or Cancel
        // disposes it.
        tsfDlg_ = new JDialog(dbWin_, "Verify TSF file", true);

        // Reset so selections from an earlier opening of the dialog cannot enable Ok.
        tsfSelected_ = false;
        isfSelected_ = false;

        ipPanel_ = new JPanel();
        ipPanel_.setLayout(new BoxLayout(ipPanel_, BoxLayout.Y_AXIS));
        ipPanel_.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        ipPanel_.add(new JLabel("Please select an Instrument file and a " +
            "Template Signature File"));

        JPanel p = createSelectIsfPanel();
        ipPanel_.add(p);

        p = createSelectTsfPanel();
        ipPanel_.add(p);


        // A JDialog content pane uses BorderLayout, so the file pickers fill the centre and the
        // buttons sit at the bottom.
        tsfDlg_.getContentPane().add(ipPanel_, BorderLayout.CENTER);

        JPanel buttonPanel = createButtonPanel();
        tsfDlg_.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // allow the escape key to cancel the dialogue
        ipPanel_.registerKeyboardAction(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Visibly presses Cancel for 200 ms and runs its listener, which disposes the
                    // dialog.
                    cancelButton_.doClick(200);
                }
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

        // put up the dialogue box in the top 3rd of the screen
        Dimension dlgSize = tsfDlg_.getPreferredSize();
        // Screen size, not frame size; e.g. a 1920x1080 screen and 800x200 dialog give location
        // (373, 293), a third of the free space from the top left.
        Dimension frmSize = Toolkit.getDefaultToolkit().getScreenSize();
        tsfDlg_.setLocation((frmSize.width - dlgSize.width) / 3,
            (frmSize.height - dlgSize.height) / 3);

        // set the ok button as the default
        tsfDlg_.getRootPane().setDefaultButton(okButton_);

        // Sized after the buttons and panels are added; setVisible must come last since the modal
        // dialog blocks here.
        tsfDlg_.pack();
        tsfDlg_.setVisible(true);
    }

    private JPanel createSelectIsfPanel() {
        JButton isfBtn = new JButton();
        isfBtn.setText(" Select .isf file ");
        isfBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectFile("isf");
            }});

        // create the text field with the selected filename in
        isfTF_ = new JTextField();
        // Read-only and unfocusable, so the text only ever comes from selectFile.
        isfTF_.setColumns(60);
        isfTF_.setEditable(false);
        isfTF_.setFocusable(false);
        isfTF_.setBackground(Color.lightGray);

        JPanel panel = new JPanel();
        panel.add(isfBtn);
        panel.add(isfTF_);
        return panel;
    }

    private JPanel createSelectTsfPanel() {
        JButton tsfBtn = new JButton();
        tsfBtn.setText(" Select .tsf file ");
        tsfBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectFile("tsf");
            }});

        // create the text field with the selected filename in
        tsfTF_ = new JTextField();
        tsfTF_.setColumns(60);
        tsfTF_.setEditable(false);
        tsfTF_.setFocusable(false);
        tsfTF_.setBackground(Color.lightGray);

        JPanel panel = new JPanel();
        panel.add(tsfBtn);
        panel.add(tsfTF_);

        return panel;
    }

    private JPanel createButtonPanel() {
        okButton_ = new JButton();
        okButton_.setText("Ok");
        // Stays disabled until selectFile has recorded both an isf and a tsf file.
        okButton_.setEnabled(false);
        okButton_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okBtnClick();
            }});

        cancelButton_ = new JButton();
        cancelButton_.setText("Cancel");
        cancelButton_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                stdlog_.debug("cancelBtnClick");
                // Closes without verifying; the selected paths are discarded when the next dialog
                // is built.
                tsfDlg_.dispose();
            }});

        JPanel panel = new JPanel();
        panel.add(okButton_);
        panel.add(cancelButton_);
        return panel;
    }

    public void selectFile(String ft) {
        stdlog_.debug("selectFile ft=" + ft);

        // get user to select a file of the given type
        SwingFileChooser fc = new SwingFileChooser();
        fc.setDialogTitle("Select " + ft + " File");
        // Starts where the last chooser in the application was left and, below, saves the new
        // directory even when the user cancels.
        fc.setCurrentDirectory(DbWin.dir_);
        fc.setFileFilter(new ExtensionFileFilter(ft, ft + " Files"));
        int res = fc.showOpenDialog(view_);

        File f = fc.getSelectedFile();
        DbWin.dir_ = fc.getCurrentDirectory();

        // Cancelling keeps any earlier selection for this file type.
        if (res != JFileChooser.APPROVE_OPTION || f == null) {
            return;  //user cancelled
        }

        String name = FileIOUtils.getCanonicalPath(f); 
        stdlog_.debug("got file: " + name);

        // Any type other than "isf" is treated as the tsf file.
        if (ft.equals("isf")) {
            isfSelected_ = true;
            isfTF_.setText(name);
        } else {
            tsfSelected_ = true;
            tsfTF_.setText(name);
        }
        // E.g. after choosing only the isf file this is true && false, so Ok stays disabled;
        // choosing the tsf next enables it.
        okButton_.setEnabled(isfSelected_ && tsfSelected_);
    }


    public void okBtnClick() {
        stdlog_.debug("okBtnClick");
        // Disposed first so the modal dialog is gone before the slow verification and any error
        // dialog.
        tsfDlg_.dispose();
        view_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        String tsfFile = tsfTF_.getText();
        String isfFile = isfTF_.getText();
        // Directory part of the canonical path, e.g. "/data/ip/x.isf" gives "/data/ip".
        String isfDir = isfFile.substring(0, isfFile.lastIndexOf(File.separator));

        stdlog_.debug("verify tsf: " + tsfFile);

        try {
            // Reads the instrument from the isf file; an IOException here skips the report.
            Instrument instr = new Instrument(isfDir, isfFile);
            stdlog_.debug("instrument=" + instr.getInstrumentName());

            // The signature file is interpreted against the instrument just read.
            TemplateSignatureMetaData tsfMetaData = new TemplateSignatureMetaData(tsfFile, instr);

            // generated report
            String report = "\nTSF Report\n\nISF file: " + isfFile + "\n" +
                "TSF file: " + tsfFile + "\n\n" + instr.toEngString() + "\n\n" +
                tsfMetaData.toEngString();

            // show report
            TextDisplayWidget dispTextWidget = new TextDisplayWidget("TSF Report");
            dispTextWidget.clearTextArea();
            dispTextWidget.setTextArea(report);
            dispTextWidget.setSize(new Dimension(600, 600));
            dispTextWidget.setVisible(true);
        } catch (IOException ioe) {
            // Only IOException is handled; the wait cursor is reset below on both paths.
            stdlog_.error("File IO error: " + ioe.getMessage());
            errorMsg("error", "Error occured while verfying tsf file\n" +
                ioe.getMessage());
        }
        view_.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Logs first, then blocks on a modal error dialog centred on the table.
     */
    private void errorMsg(String title, String msg) {
        stdlog_.error(msg);
        JOptionPane.showMessageDialog(view_, msg, title, 
            JOptionPane.ERROR_MESSAGE);
    }
}
