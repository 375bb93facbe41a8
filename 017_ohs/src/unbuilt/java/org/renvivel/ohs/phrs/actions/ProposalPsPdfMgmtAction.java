/*
 * Base for actions that run an external command, such as a viewer or a printer, on the PostScript
 * or PDF files of proposals picked in a DbbView table. actionPerformedImpl reads the id column of
 * each selected row and asks doPreconditions. applyActionToPropList then fetches every
 * ProposalFile on the calling thread and starts a ForkAction, which calls execAction and
 * execPostAction for each file and finally doEndOperation. Subclasses supply execAction and may
 * override getProposal, getColRow and the hooks. Command lines come from OHSConfig templates whose
 * %...% placeholders are filled in before the result is split at commas into the program and its
 * arguments.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.ProposalFile;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ProposalPrintableRetriever;
import org.renvivel.ohs.phrs.viewpro.ViewPro;

public abstract class ProposalPsPdfMgmtAction extends
		ActionSuperclass {
	// determinate transaction has completed
	protected boolean operationCompleted_ = false;

	protected JFrame parentFrame_;

	protected DbbView view_;

	/**
	 * Name of the view column holding the proposal id, read by getColRow. Only the constructor
	 * that takes a view sets it here, to "DB ID".
	 */
	private String proposalIdCol_;

	/**
	 * Keys into OHSConfig; each value is a command template that is later split at commas into
	 * separate arguments.
	 */
	protected final static String PROPOSAL_TAR_CMD = "proposal.tar.cmd";

	protected final static String PROPOSAL_ZIP_CMD = "proposal.zip.cmd";

	protected final static String PROPOSAL_PDF_PRINT_KEY = "proposal.pdf.print.all";

	protected final static String PROPOSAL_PS_PRINT_KEY = "proposal.ps.print.all";

	protected final static String PROPOSAL_PDF_PRINT_FIRST = "proposal.pdf.print.firstpage";

	protected final static String PROPOSAL_PS_PRINT_FIRST = "proposal.ps.print.firstpage";

	protected final static String PROPOSAL_PDF_VIEW_KEY = "proposal.pdf.view";

	protected final static String PROPOSAL_PS_VIEW_KEY = "proposal.ps.view";

	private static final String rcsid = "$Id: ProposalPsPdfMgmtAction.java,v 1.21 2004/06/29 13:12:20 devuser Exp $";

	protected static Logger stdlog_ = Logger
			.getLogger(ProposalPsPdfMgmtAction.class);

	private static String cmd_ = null;

	/**
	 * Thread that applies propAction_ to each file of the set; ownerAction_ only supplies the
	 * parent frame for the error dialog, and applyActionToPropList passes the same object for
	 * both.
	 */
	public static class ForkAction extends java.lang.Thread {
		private Set proposalFileSet_;

		ProposalPsPdfMgmtAction propAction_;

		private final ProposalPsPdfMgmtAction ownerAction_;

		public ForkAction(ProposalPsPdfMgmtAction om,
				ProposalPsPdfMgmtAction propAction, Set proposalFileSet) {

			ownerAction_ = om;

			propAction_ = null; // subclass of ProposalPsPdfMgmtAction

			propAction_ = propAction;

			proposalFileSet_ = proposalFileSet;

		}

		public void run() {
			long propId = 0;
			try {
				Iterator itr = proposalFileSet_.iterator();
				ProposalFile currentFile = null;

				// Files are handled in the set's order, which for the LinkedHashSet built in
				// applyActionToPropList is the order of the selected rows.
				while (itr.hasNext() ){
					currentFile = (ProposalFile) itr.next();
					stdlog_.debug("proposalId "
							+ currentFile.getProposalId());

							propId = currentFile.getProposalId();

							propAction_.execAction(currentFile);

							// The post-action runs only after execAction returned normally for
							// that file, so the temp files of a failing file are not deleted by
							// this loop.
							propAction_.execPostAction(currentFile);
				}
			} catch (Exception e) {
				// The first exception ends the loop, so the remaining files are skipped and one
				// dialog shows the proposal id being processed and the message.
				JOptionPane.showMessageDialog(ownerAction_.parentFrame_, "Error with proposal " + propId
						+ "\n" + e.getMessage());
			}
			// Sits outside the try, so doEndOperation runs both after success and after any caught
			// Exception.
			propAction_.doEndOperation();
		}
	}

	
	public ProposalPsPdfMgmtAction(JComponent parentFrame,
			String name) {
		super(parentFrame, name);
	}

	public ProposalPsPdfMgmtAction(JFrame parentFrame, String name) {
		super(parentFrame, name);
	}

	public ProposalPsPdfMgmtAction(JFrame parentFrame, DbbView view, String name) {

		super(parentFrame, name);

		parentFrame_ = parentFrame;

		view_ = view;

		setProposalIdCol("DB ID");

	}

	/**
	 * The db view should have a proposal id column (by default called
	 * "DB ID") and all checked rows must fulfill the "doPreconditions" method.
	 * 
	 * @param e
	 *            java.awt.event.ActionEvent
	 */
	public void actionPerformedImpl(ActionEvent e)

	{
		// getView returns view_, which stays null with the constructors that take no view unless a
		// subclass sets it.
		int[] selectedRows = getView().getSelectedRows();

		// An empty selection, or a first row index above getRows(), stops here with a message
		// before the cursor is changed.
		if (selectedRows == null || selectedRows.length == 0
				|| selectedRows[0] > view_.getRows()) {
			JOptionPane.showMessageDialog(parentFrame_, "No rows selected");

			return;
		}

		Cursor cursor = parentFrame_.getCursor();
		// The wait cursor covers doPreconditions, the id reads and the fetching of all proposals;
		// it is restored as soon as the worker thread has been started, not when that thread
		// finishes.
		parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		if (doPreconditions()) { // returns true if allow to proceed; default:
			// true

			long[] propIdList = new long[selectedRows.length];
			Long propId = null;
			// The LinkedHashSet keeps selection order and drops repeated ids, so if rows 3 and 7
			// both hold id 42 there is one entry and that proposal is processed once.
			Set propIdSet = new LinkedHashSet();

			for (int i = 0; i < selectedRows.length; i++) {
				propIdSet.add(getColRow(selectedRows, i));
			}

			// apply action till the last selection has been performed. It
			// returns
			// immediately
			applyActionToPropList(propIdSet);
		} else {
			JOptionPane.showMessageDialog(parentFrame_,
					"Preconditions failed. Action cannot be performed");
		}

		parentFrame_.setCursor(cursor);
	}

	protected Long getColRow(int[] selectedRows, int i) {
		// Expects Integer values in the id column; a subclass whose column holds another type
		// overrides this.
		Integer pId = (Integer) view_.getValueAt(selectedRows[i],
				getProposalIdCol());
		return new Long(pId.longValue());
	}

	/**
	 * Retrieves the proposals and processes them in a separate thread.
	 * 
	 * @param propIdList
	 *            set of proposal ids
	 */
	
	protected void applyActionToPropList(Set propIdList) {
		// Stays -1 if the failure comes before the first id is read, for example while creating
		// the retriever, and that value then appears in the dialog.
		long l = -1;
		try {
			Set proposalFileSet = new LinkedHashSet();

			ProposalPrintableRetriever ppr = new ProposalPrintableRetriever();

			for (Iterator itr = propIdList.iterator(); itr.hasNext();) {
				l = ((Long) itr.next()).longValue();

				// Every proposal is fetched here on the calling thread; an exception for any id
				// reports that id and starts no thread, so nothing in the selection is processed.
				proposalFileSet.add(getProposal(l, ppr));

			}

			(new ForkAction(this, this, proposalFileSet)).start();

		} catch (Exception ex) {
			JOptionPane.showMessageDialog(parentFrame_, "Error in proposal " + l + "\n"
					+ ex.getMessage());
			stdlog_.error("Error in proposal " + l, ex);
		}
	}

	protected ProposalFile getProposal(long l,
			ProposalPrintableRetriever ppr) throws Exception {
		ProposalFile proposalFile = null;
		// Looks up the ObsProgramme record by the unique id mapped from the proposal id, then asks
		// the retriever for its printable file in ViewPro's current directory.
		ObsProgramme op = (ObsProgramme) OpcDbaseMgr.getInstance()
				.getObj(
						Config.getCfg().tableToUniqueId(l, ObsProgramme.class),
						ObsProgramme.class);
		proposalFile = (ProposalFile) ppr.getProposal(op, new File(
				ViewPro.getCurrentDirectory()));
		return (proposalFile);
	}

	protected DbbView getView() {
		return view_;
	}

	protected String[] getCmdPrintAllList(ProposalFile file, String printer)
			throws IOException {
		return TextUtils.stringToStringArray(getCmdPrintAll(file, printer), ",",
				true);
	}

	protected String getCmdPrintAll(ProposalFile file, String printer)
			throws IOException {
		String format = file.getFormat();

		String cmd = null;

		OHSConfig cfg = OHSConfig.getInstance();

		// Only the exact, case-sensitive strings "pdf" and "ps" are accepted; any other format,
		// "PDF" included, is logged and thrown as an IOException.
		if (format.equals("pdf")) {
			cmd = cfg.getValue(PROPOSAL_PDF_PRINT_KEY);
    	} else if (format.equals("ps")) {
			cmd = cfg.getValue(PROPOSAL_PS_PRINT_KEY);
    	} else {
    	    String mess = ("getCmdPrintAll Proposal  " + file.getProposalId() + " Format \"" + format + "\" not recognized ");
    	    stdlog_.error(mess);
    	    try {
    	    	throw new IOException(mess);
    	    } catch (IOException ioe) {
    	    	ioe.printStackTrace();
    	    	throw new IOException(mess);
    	    }
        } // else
		// An empty configured value means there is no command, and the IOException reaches
		// execAction, which wraps it.
		if (cmd.length() <= 0) {
			throw new IOException("command not available from configuration");
		}

		// Example: the template "lpr,-P%printer%,%file%" with printer "p1" and file /tmp/a.pdf
		// becomes "lpr,-Pp1,/tmp/a.pdf", which the list method splits into three arguments. A
		// comma inside the printer name or the path would split it further.
		return buildCmd(file, printer, cmd);
    } // getCmdPrintAll()

	protected String[] getCmdPrintFirstList(ProposalFile file, String printer)
			throws IOException {
		return TextUtils.stringToStringArray(getCmdPrintFirst(file, printer),
				",", true);
	}

	protected String getCmdPrintFirst(ProposalFile file, String printer)
			throws IOException {
		String format = file.getFormat();

		String cmd = null;

		OHSConfig cfg = OHSConfig.getInstance();

		// Same format choice and empty check as getCmdPrintAll, but reads the first-page keys.
		if (format.equals("pdf")) {
			cmd = cfg.getValue(PROPOSAL_PDF_PRINT_FIRST);
		} else if (format.equals("ps")) {
			cmd = cfg.getValue(PROPOSAL_PS_PRINT_FIRST);
		} else {
			String mess = ("getCmdPrintFirst Proposal " + file.getProposalId() + " Format \"" + format + "\" not recognized ");
			stdlog_.error(mess);
			try {
				throw new IOException(mess);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				throw new IOException(mess);
			}
		}  // else

		if (cmd.length() <= 0) {
			throw new IOException("command not available from configuration");
		} // if

		return(buildCmd( file, printer, cmd));
	} // getCmdPrintFirst()

	protected static String[] getCmdViewList(ProposalFile file)
			throws IOException {
		String format = file.getFormat();

		String cmd = null;

		OHSConfig cfg = OHSConfig.getInstance();

		if (format.equals("pdf")) {
			cmd = cfg.getValue(PROPOSAL_PDF_VIEW_KEY);
			if (cmd.length() <= 0) {
				stdlog_.debug(" ************* " + cfg.toString());
				throw new IOException("key \"" + PROPOSAL_PDF_VIEW_KEY
						+ "\" not found");
			}

		}

		else if (format.equals("ps")) {
			cmd = cfg.getValue(PROPOSAL_PS_VIEW_KEY);
		}

		else {
			String mess = "getCmdViewList Proposal " + file.getProposalId()
					+ " Format \"" + format + "\" not recognized ";
			stdlog_.error(mess);
		}

		// Backslashes in the path become forward slashes before %file% is filled, so
		// C:\props\a.pdf is passed as C:/props/a.pdf. No printer is filled in and, unlike
		// buildCmd, no temp files are registered.
		return TextUtils.stringToStringArray(StringUtils.replace(cmd, "%file%",
				file.getFile().getAbsolutePath().replaceAll("\\\\", "/")), ",",
				true);
	}

	public static String[] getCmdZipList(File file, File fileZip) throws IOException {
	    String cmdTemplate = OHSConfig.getInstance().getValue(PROPOSAL_ZIP_CMD);
	    // %file% receives only the file name without its directory, while %fileZip% gets the
	    // absolute path of the archive.
	    String cmd = StringUtils.replace(cmdTemplate, "%file%", file.getName());
	    cmd = StringUtils.replace(cmd, "%fileZip%", fileZip.getAbsolutePath());
	    return TextUtils.stringToStringArray(cmd, ",", true);
	} // getCmdZipList()

	public static String[] getCmdTarList(File[] file, File fileTar)
	    throws IOException {

	    String cmdTemplate = OHSConfig.getInstance().getValue(PROPOSAL_TAR_CMD);
	    String[] fileNameList = new String[file.length];
	    for (int i = 0; i < file.length; i++) {
	    	fileNameList[i] = file[i].getName();
	    } // for        
	    // Names are joined twice: with spaces for %fileList%, and with commas for %fileListComma%,
	    // which after the final split gives one argument per file. For example, a.ps and b.ps give
	    // "a.ps b.ps" and "a.ps,b.ps".
	    String fileListBufferSpace = TextUtils.arrayToString(
	    	fileNameList, " ", true);
	    String fileListBufferComma = TextUtils.arrayToString(
	    	fileNameList, ",", true);
	    String cmd = StringUtils.replace(cmdTemplate, "%fileTar%", fileTar.getAbsolutePath());
	    // Replacing %fileList% first leaves %fileListComma% intact, because that token does not
	    // contain the text "%fileList%".
	    cmd = StringUtils.replace(cmd, "%fileList%", fileListBufferSpace.toString());
	    cmd =  StringUtils.replace(cmd, "%fileListComma%", fileListBufferComma.toString());
	    return TextUtils.stringToStringArray(cmd, ",", true);
	} // getCmdTarList()

	// Registers the "_new" temp files and fills the placeholders of the command template
	private String buildCmd(ProposalFile file, String printer, String cmdTemplate) {
	    String fileNameWoExt = file.getFileName();
	    // Both "_new" names are built from getFileName and registered even when the template uses
	    // neither, so deleteTempFiles in execPostAction removes them. Each call registers them
	    // again.
	    File filePdf = new File(fileNameWoExt + "_new." + "pdf");
	    File filePs = new File(fileNameWoExt + "_new." + "ps");
	    
	    file.addTempFile(filePs);
	    file.addTempFile(filePdf);
	    
	    // "%file%" is not part of "%filePs%" or "%filePdf%", so filling it before those two leaves
	    // their tokens intact.
	    String cmd = StringUtils.replace(cmdTemplate, "%printer%", printer);
	    cmd = StringUtils.replace(cmd, "%file%", file.getFile().getAbsolutePath());
	    cmd = StringUtils.replace(cmd, "%filePs%", filePs.getAbsolutePath());
	    cmd = StringUtils.replace(cmd, "%filePdf%", filePdf.getAbsolutePath());
	    return(cmd);
	}

	protected abstract void execAction(ProposalFile file)
			throws ObjectIOException;

	protected void execPostAction(ProposalFile file)
			throws ObjectNotFoundException, ObjectIOException {
		// Runs on the worker thread after each successful execAction; an override that skips this
		// super call leaves the temp files in place.
		file.deleteTempFiles();
	}

	/**
	 * @return boolean default true
	 */
	protected boolean doPreconditions() {
		// This is where the completion flag is reset, so a subclass that overrides without calling
		// super leaves the flag as it was.
		setOperationCompleted(false);
		return true;
	}

	public void doEndOperation() {
		// Called by ForkAction after its loop, whether or not a file failed.
		setOperationCompleted(true);
	}

	public void setOperationCompleted(boolean b) {
		operationCompleted_ = b;
	}

	public boolean isOperationCompleted() {
		return operationCompleted_;
	}

	public void setProposalIdCol(String col) {
		proposalIdCol_ = col;
	}

	public String getProposalIdCol() {
		return proposalIdCol_;
	}
}
