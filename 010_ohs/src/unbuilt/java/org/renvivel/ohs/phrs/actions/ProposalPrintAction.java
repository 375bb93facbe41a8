package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.ProposalFile;

/**
 *
 * Action to print the proposals.
 */

public class ProposalPrintAction extends ProposalPsPdfMgmtAction {

	//key for the ps print options in the config file
	private static final String PS_PRINT_OPTIONS =
			"proposal.ps.print.options.all";

	//key for the pdf print options in the config file
	private static final String PDF_PRINT_OPTIONS =
			"proposal.pdf.print.options.all";

	//key for the list of printers in the config file
	private static final String PRINTERS = "phrs.printConfig.printers";

	//key for the pdf print
	private static final String PROPOSAL_PDF_PRINT_KEY = "proposal.pdf.print";

	//key for the ps print
	private static final String PROPOSAL_PS_PRINT_KEY = "proposal.ps.print";

	//printer list
	String[] printerList_ = TextUtils.stringToStringArray(
			OHSConfig.getInstance().getValue(PRINTERS), ",", true);
	//printer selected by the user
	String printer_ = printerList_[0];

	///Constructor
	/**
	 * @param parentFrame
	 * Frame that will by at top of modal dialog
	 * @param view
	 * The view for the proposals
	 * @param name
	 * The name of the action
	 */
	public ProposalPrintAction(JFrame parentFrame,
			DbbView view, String name) {
		super(parentFrame, view, name);

	}//constructor ProposalPrintAction

	/** Do preliminary action
	 * ie set up the printer
	 * @return
	 * <B>true</B>
	 * the preliminary action has been performed
	 * <BR>
	 * <B>false</B>
	 * the preliminary action has not been performed
	 */
	protected boolean doPreliminary() {
		//return code
		boolean ret = false;

		//initial selection
		int retval = 0;

		//buttons
		javax.swing.JButton cancelButton = new javax.swing.JButton("Cancel");
		javax.swing.JButton applyButton = new javax.swing.JButton("OK");

		//for buttons
		javax.swing.JPanel buttonPanel = new javax.swing.JPanel();

		//build the dialog
		javax.swing.JPanel panel = new javax.swing.JPanel();

		//etched border
		panel.setBorder(
				new javax.swing.border.EtchedBorder());

		//set layout
		panel.setLayout(new GridLayout(2, 2));

		//add the buttons
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);

		// The printer list comes from a comma separated config value read when the object is
		// created; the first entry is the default printer.
		final JComboBox printerDL = new JComboBox(printerList_);
		//set the current printer
		printerDL.setSelectedItem(printer_);

		printerDL.setEditable(false);

		//add listener
		printerDL.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// The choice is kept in the field, so it stays selected for the next print during
				// the life of this action.
				printer_ = (String) printerDL.getSelectedItem();
			}//actionPerformed

		});//addActionListener

		//add the to the inputPanel

		panel.add(new JLabel("Printer"));
		panel.add(printerDL);
		panel.add(buttonPanel);
		panel.add(new JLabel(" "));

		//pop up the dialog to select the printer
		SimpleInputDialog entPropId = new SimpleInputDialog(parentFrame_,
				"Select printer",
				"Enter new printer: ",
				null,
				new Component[] {panel}, cancelButton, applyButton);
		entPropId.show();

		//get the reply
		retval = entPropId.getUserChoice();

		//accepted by the user
		if (retval == 0) {
			// Only the OK button, choice 0, allows printing; Cancel skips every selected proposal.
			ret = true;
		}//if

		return ret;

	}//doPreliminary


	/**
	 * Gets the array of the command to manage ps or pdf
	 * @param pf
	 * proposal file
	 * @throws IOException
	 * some problem in getting info
	 */
	protected String[] getCmdList(ProposalFile pf)
			throws IOException {

		//format of the file
		String format = pf.getFormat();

		//array of strings
		String[] argList = null;
		String[] tmp = null;
		//command to be run
		String cmd = null;
		//options
		String options = null;

		//get the ohs config
		OHSConfig ohsConfig = OHSConfig.getInstance();

		//get
		if (format.equals("pdf")) {
			cmd = ohsConfig.getValue(PROPOSAL_PDF_PRINT_KEY);
			options = ohsConfig.getValue(PDF_PRINT_OPTIONS);
		}//if
		else if (format.equals("ps")) {
			cmd = ohsConfig.getValue(PROPOSAL_PS_PRINT_KEY);
			options = ohsConfig.getValue(PS_PRINT_OPTIONS);
		}//else if
		else {
			String err = "Proposal " +
					pf.getProposalId() +
					" Format \"" + format +
					"\" not recognized ";
			stdlog_.error(err);
			// Formats other than pdf and ps throw, and execAction logs the error and does not run
			// a command.
			throw new IOException(err);
		}//else

		//process options
		//replace variables
		options = options.replace("%printer%", printer_);
		// Both placeholders are replaced before the options are split on commas, so a printer name
		// or path with a comma would become two arguments.
		options = options.replace("%file%",
				pf.getFile().getAbsolutePath());



		// The command is first and the split options follow, e.g. options "-P%printer%,%file%"
		// give {cmd, "-Plp1", "/path/f.ps"}.
		tmp = TextUtils.stringToStringArray(
				options, ",", true);

		//define the command
		argList = new String[1 + tmp.length];
		//first command
		argList[0] = cmd;

		//fill the array
		for (int i = 0; i < tmp.length; i++)
			argList[i + 1] = tmp[i];

		return argList;

	}//getCmdList



}//ProposalPrintAction
