package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.CommandExecutionException;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.RunCommand;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ProposalFile;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phrs.common.ProposalType;

/**
 * Prints the selected proposals.
 */
public class ProposalPrintAction
    extends ProposalPsPdfMgmtAction {

    private static final String PRINTERS =
        "phrs.printConfig.printers";

    /**
     * Read once per instance when the action is constructed; the configured value is split at
     * commas into the list shown in the printer combo box.
     */
    String[] printerList_ = TextUtils.stringToStringArray(OHSConfig.getInstance().getValue(PRINTERS), ",", true);
    /**
     * Defaults to the first configured printer, so the printer key must hold at least one entry or
     * construction fails here.
     */
    String printer_ = printerList_[0];

    /** Files whose print command could not be built or run. */
    private final Set failedFiles_ = new HashSet();

    public ProposalPrintAction(JFrame parentFrame, DbbView view, String name) {
        super(parentFrame, view, name);
    }

    /**
     * A window pops up asking for the user to select the printer on which to print.
     * @return true if the user confirmed the selection with OK.
     */
    protected boolean doPreconditions() {
        boolean ok = false;
        int valButton = 0;

        JButton cancelButton = new JButton("Cancel");
        JButton okButton = new JButton("OK");


        // layout all components in a JPanel
        JPanel mainPanel = new JPanel();
        JPanel pButtons = new JPanel();
        mainPanel.setBorder(new EtchedBorder());
        mainPanel.setLayout(new GridLayout(2, 2));
        pButtons.add(okButton);
        pButtons.add(cancelButton);

        JComboBox comboPrinter = new JComboBox(printerList_);
        // Preselects the printer chosen last time, since printer_ outlives each dialog.
        comboPrinter.setSelectedItem(printer_);
        comboPrinter.setEditable(false);
        // The listener is handed this action so a new combo choice can be stored for the print
        // commands that follow.
        comboPrinter.addActionListener(new ProposalPrintActionClosure(this, comboPrinter));
        mainPanel.add(new JLabel("Printer"));
        mainPanel.add(comboPrinter);
        mainPanel.add(pButtons);
        mainPanel.add(new JLabel(" "));
        
        SimpleInputDialog printerInput =
            new SimpleInputDialog(parentFrame_,
                                  "Select printer",
                                  "Enter new printer: ",
                                  null,
                                  new Component [] {mainPanel},
                                  cancelButton, okButton);

        printerInput.show();
        valButton = printerInput.getUserChoice();
        // A user choice of 0 is taken as OK; any other value, including closing the dialog, leaves
        // the action unconfirmed.
        if (valButton == 0) {
            ok = true;
        }
        return ok;
    }

    public void execAction(ProposalFile propFile) {
        OHSConfig cfg = OHSConfig.getInstance();

        try {
            // A configuration or format problem raises IOException and gets logged; the file is
            // remembered so execPostAction does not set the printed flag.
            String[] cmd = getCmdPrintAllList(propFile, printer_);
            RunCommand runCmd = new RunCommand(cmd);
            try {
                runCmd.executeCmd();
            } catch (CommandExecutionException ex) {
                stdlog_.error(ex);
                failedFiles_.add(propFile);
            }
        } catch (IOException ex) {
            stdlog_.error(ex);
            failedFiles_.add(propFile);
        }


    }

    public void execPostAction(ProposalFile file)
        throws ObjectNotFoundException, ObjectIOException {
        // Runs first so the cached file is still marked for deletion on JVM exit before the
        // database update, which may throw.
        super.execPostAction(file);
        if (failedFiles_.remove(file)) {
            return;
        }
        ObsProgramme prog =
            (ObsProgramme) OpcDbaseMgr.getInstance().getObj(Config.getCfg().
            tableToUniqueId(file.getProposalId(), ObsProgramme.class),
            ObsProgramme.class);
        // Marks the programme as printed; files whose print command failed returned above.
        prog.setPrinted(ProposalType.PRINTED_INT);
        OpcDbaseMgr.getInstance().updateObj(prog, ObsProgramme.class);
    }

    public void setOperationCompleted(boolean operationCompleted) {
        super.setOperationCompleted(operationCompleted);
        /*
         * This is done because the status has been changed and therefore
         * the view must be updated.
         */
        view_.fireDbbQueryStartedAction();
    }
}
