package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.utilities.CommandExecutionException;
import org.renvivel.ohs.utilities.OHSConfig;
import org.renvivel.ohs.utilities.RunCommand;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * Print Action subclass to print ps and pdf files
 */
public class GetProposalPrintAction extends GetProposalAction {

    /**
     * The printer to send the result
     */
    String printer_;

    String[] printerList_;

    /**
     * Construct a Proposal View Action
     */
    public GetProposalPrintAction(JFrame f, DbbView view, String label) {
	super(f,view,label);
	// The configured printer list is comma separated; its first entry is the default selection.
	printerList_=TextUtils.stringToStringArray(
	    OHSConfig.getInstance().getValue("phrs.printConfig.printers"),
	    ",",true);
	// An empty list makes this index fail, so construction needs at least one configured printer.
	printer_=printerList_[0];
    }


    public boolean confirmDialog() {
	// Proceeds only when the dialog returns 0.
	if(selPrintDataDialog() == 0) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Select print properties.
     * @return 0 if it's ok
     *         1 if we have to undo some change that is not yet confirmed
     */
    protected int selPrintDataDialog() {
	// Returns 1 unless the user choice is 0. This keeps the 0-means-confirm contract of the
	// method.
	int ok=1;
	int cancel=0;
	JButton cancelButton = new JButton("Cancel");
	JButton okButton = new JButton("OK");
	JPanel p = new JPanel();
	JPanel optionPanel = new JPanel();

	p.setBorder(new EtchedBorder());
	p.setLayout(new GridLayout(2,2));
	optionPanel.add(okButton);
	optionPanel.add(cancelButton);

 	JComboBox printerC = new JComboBox(printerList_);
	printerC.setSelectedItem(printer_);
	printerC.setEditable(false);

	// Records the chosen printer as soon as the combo box changes, even if the dialog is then
	// cancelled.
	printerC.addActionListener(new AbstractAction() {
	    public void actionPerformed(ActionEvent e) {
		printer_=(String)printerC.getSelectedItem();
	    }
	});

	p.add(new JLabel("Printer"));
	p.add(printerC);
	p.add(optionPanel);
	p.add(new JLabel(" "));

	// Create a user dialog to select the printer
	SimpleInputDialog userDialog = new SimpleInputDialog(parentFrame_,    
							     "Select printer", 
							     "Enter new printer: ", 
							     null, 
							     new Component[] {p},  
							     cancelButton,  
							     okButton);
	userDialog.show();
	if(userDialog.getUserChoice() == 0) {
	    ok = 0;
	}
	return ok;
    }

    protected void performOperation(File pdfPsFile, String type)
    throws IOException 
    {
	// The command is split on spaces; the file path is kept as a single argument.
	String printCommand = OHSConfig.getInstance().getValue(
							       "phrs.print.pdf.cmd");
	String cmdParts[] = 
	    TextUtils.stringToStringArray(printCommand, " ", true);
	String cmd[] = Arrays.copyOf(cmdParts, cmdParts.length + 1);
	cmd[cmdParts.length] = pdfPsFile.getAbsolutePath();
	RunCommand cmdThread = new RunCommand(cmd);
	try {
	    cmdThread.executeCmd();
	} catch (CommandExecutionException ex) {
	    stdlog_.error(ex);
	    // Wrapped as IOException to match the signature inherited from the superclass.
	    throw new IOException(ex.getMessage());
	}
    }
}
