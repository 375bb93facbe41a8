/*
 * Prints proposals picked in a DbbView on a printer chosen by the user. Before any proposal is
 * fetched, doPreconditions shows a dialog whose combo box lists the printers configured under
 * PRINTERS, and only OK lets the base class continue. For each proposal, execAction runs the
 * configured print-all command with printer_ filled in. execPostAction then deletes the temporary
 * files and marks the ObsProgramme record as printed. When the worker thread ends,
 * setOperationCompleted also notifies the view.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.GridLayout;
import java.io.IOException;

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
import org.renvivel.ohs.phrs.common.PrintProposalType;

public class ProposalPrintAction extends ProposalPsPdfMgmtAction {
	public ProposalPrintAction(JFrame parentFrame, DbbView view, String name) {
		super(parentFrame, view, name);
	}

	/**
	 * Field initializers run after the base constructor, so view_ and the "DB ID" column are
	 * already set when this list is read; the configured value is split at commas into printer
	 * names.
	 */
	String[] printerList_ = TextUtils
			.stringToStringArray(OHSConfig.getInstance().getValue(PRINTERS),
					",", true);

	/**
	 * The first configured printer is the default one and is preselected in the combo box.
	 */
	String printer_ = (printerList_[0]);

    private static final String PRINTERS = "phrs.printConfig.printers";
	/**
	 * Lets the user choose the printer to use.
	 * 
	 * @return true if the user confirmed the selection
	 */
	protected boolean doPreconditions() {
		boolean go = false;

		int response = 0;
		JButton cancelButton = new JButton("Cancel");

		JButton okButton = new JButton("OK");

		// Create the panel to hold printer details
		JPanel printerPanel = new JPanel();
		JPanel buttonPanel = new JPanel();

		

		printerPanel.setBorder(new EtchedBorder());
		// Two rows of two cells: first the label and the combo box, then the button panel and a
		// blank label as filler.
		printerPanel.setLayout(new GridLayout(2, 2));

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		final JComboBox printerBox=new JComboBox(printerList_);
        printerBox.setSelectedItem(printer_);
        printerBox.setEditable(false);
        
   		printerBox.addActionListener(new ProposalPrintActionClosure(this, printerBox));
   		
        printerPanel.add(new JLabel("Printer"));
		printerPanel.add(printerBox);
		printerPanel.add(buttonPanel);
		printerPanel.add(new JLabel(" "));

		SimpleInputDialog pName = new SimpleInputDialog(parentFrame_,
				"Select printer", "Enter new printer: ", null,
				new Component[] { printerPanel }, cancelButton, okButton);

		// Show the printerName dialog
		pName.show();
		// A choice of 0 counts as OK; any other value makes the base class show "Preconditions
		// failed" and skip every selected proposal.
		if (pName.getUserChoice() == 0) {
			// user has OKd, so perform action with the selected printer
			go = true;
		} else {
			go = false;
		}

		return(go);
	}

	public void execAction(ProposalFile file) throws ObjectIOException {
		OHSConfig cfg = OHSConfig.getInstance();
		try {
			// The same printer_ value is used for every proposal the worker thread handles in one
			// run.
			String[] cmd = getCmdPrintAllList(file, printer_);
			RunCommand rc = new RunCommand(cmd);

			try {
				rc.executeCmd();
			} catch (CommandExecutionException e) {
				stdlog_.error(e);
				throw new ObjectIOException(e);
			}
		} catch (IOException e) {
			stdlog_.error(e);
			throw new ObjectIOException(e);
		}
	}

	public void execPostAction(ProposalFile file)
			throws ObjectNotFoundException, ObjectIOException {
		// Temp files are deleted first, and since ForkAction reaches this only after execAction
		// returned normally, the printed flag is set only for proposals whose print command did
		// not throw.
		super.execPostAction(file);
		// mark ObsProgramme as printed
		ObsProgramme op = (ObsProgramme) OpcDbaseMgr.getInstance().getObj(
				Config.getCfg().tableToUniqueId(file.getProposalId(),
						org.renvivel.ohs.dfs.ObsProgramme.class),
				org.renvivel.ohs.dfs.ObsProgramme.class);
		op.setPrinted(PrintProposalType.PRINTED_INT);
		OpcDbaseMgr.getInstance().updateObj(op,
				org.renvivel.ohs.dfs.ObsProgramme.class);
	}

	/**
	 * This class overrides doPreconditions without calling super, so in its flow this runs from
	 * doEndOperation with true at the end of the worker thread, and the view is then notified
	 * through fireDbbQueryStartedAction.
	 */
	public void setOperationCompleted(boolean b) {
		super.setOperationCompleted(b);
		view_.fireDbbQueryStartedAction();
	}
}
