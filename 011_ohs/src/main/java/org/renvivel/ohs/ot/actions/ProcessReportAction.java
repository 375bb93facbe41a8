/*
 * Lets the user pick one mask tracker report file and passes its content to the matching handler.
 * The FilePreviewDialog is static: it is created on the first construction and shared by every
 * instance. Each construction points its chooser at the configured PAF directory and registers the
 * manufacturing, insertion and discarding filters. actionPerformed shows the dialog and stops on
 * -1, 2 or a null file name; otherwise it routes the content by extension.
 */
package org.renvivel.ohs.ot.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.core.gui.widgets.ExtensionFileFilter;
import org.renvivel.ohs.gui.widgets.FilePreviewDialog;
import org.renvivel.ohs.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.masktracker.MaskDiscarding;
import org.renvivel.ohs.masktracker.MaskInsertion;
import org.renvivel.ohs.masktracker.MaskManufacturing;

public class  ProcessReportAction extends AbstractAction
	{
	private static FilePreviewDialog filePreviewDialog_= null;
	private static SwingFileChooser chooser_ = null;
	private static ExtensionFileFilter mmrFilter =
		new ExtensionFileFilter("mmr", "Manufacturing Reports");

	private static ExtensionFileFilter mirFilter =
		new ExtensionFileFilter("mir", "Insertion Reports");

	private static ExtensionFileFilter mdrFilter =
		new ExtensionFileFilter("mdr", "Discarding Reports");

	public ProcessReportAction(final JFrame parent, final String cmdName)
		{
		super(cmdName);

		// Only the parent frame of the first construction owns the shared dialog; later parents
		// are ignored.
		if (filePreviewDialog_ == null)
			{
			filePreviewDialog_ = new FilePreviewDialog(parent, "Select Report Files",
																								 true);
			}
		chooser_ = filePreviewDialog_.getFileChooser();

		final AppConfig cfg = AppConfig.getAppConfig();
		File ff = new File(cfg.getPafDirectory());

		chooser_.setCurrentDirectory(ff);
		chooser_.setSelectedFile(ff);

		filePreviewDialog_.addChoosableFileFilter(mmrFilter);
		filePreviewDialog_.addChoosableFileFilter(mirFilter);
		filePreviewDialog_.addChoosableFileFilter(mdrFilter);

		}

	public void actionPerformed(final ActionEvent eve)
		{

		// Selection is cleared and single selection forced on every invocation, because the dialog
		// and chooser are reused across invocations.
		chooser_.clearSelection();
		chooser_.setMultiSelectionEnabled(false);

		filePreviewDialog_.setVisible(true);
		int ret = filePreviewDialog_.getReturnValue();

	//If 2 the Cancel button was pressed or the window was simply 
	//exited out ... In which case return ...
		if(ret == -1 || ret == 2)  
			{
				return;
			}

		final String file_content = filePreviewDialog_.getValue();

		final String file_name = filePreviewDialog_.getFileName();

		if (file_name==null)
			{
			return;
			}

		// The extension is searched anywhere in the name, and the three checks are independent: a
		// file named a.mmr.mir reaches both MaskManufacturing and MaskInsertion, while a name with
		// none of them is ignored.
		if (file_name.indexOf(".mmr") != -1)
			{
			MaskManufacturing.getInstance().receiveReport(file_content);
			}
		if (file_name.indexOf(".mir") != -1)
			{
			MaskInsertion.getInstance().receiveReport(file_content);
			}
		if (file_name.indexOf(".mdr") != -1)
			{
			MaskDiscarding.getInstance().receiveReport(file_content);
			}
		}
	}
