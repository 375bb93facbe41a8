/*
 * Lets the user pick one report file in a shared preview dialog and passes its path to the mask
 * tracker singleton that matches the file's extension. The dialog, its chooser and the three
 * extension filters are static, so every instance shares them. The first constructor builds the
 * dialog with its parent frame, and each later one reuses it. Each constructor points the chooser
 * at the configured PAF directory and registers the filters. actionPerformed then shows the modal
 * dialog and dispatches on the chosen name.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.core.gui.widgets.ExtensionFileFilter;
import org.renvivel.ohs.gui.widgets.FilePreviewDialog;
import org.renvivel.ohs.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.phase2.apps.masktracker.MaskDiscarding;
import org.renvivel.ohs.phase2.apps.masktracker.MaskInsertion;
import org.renvivel.ohs.phase2.apps.masktracker.MaskManufacturing;

/** Action to launch a Process Report.
 */
public class ProcessReportAction extends AbstractAction {

    /**
     * Created once by the first constructor and shared by all instances, so the parent frames
     * given to later constructors are not used for it.
     */
    private static FilePreviewDialog filePreviewDialog_ =null;
  
    private static SwingFileChooser  chooser_ = null;

    private static ExtensionFileFilter mmrFilter, mirFilter, mdrFilter;

   static {
        mmrFilter = new ExtensionFileFilter("mmr","Manufacturing Reports");
        mirFilter = new ExtensionFileFilter("mir","Insertion Reports");
        mdrFilter = new ExtensionFileFilter("mdr","Discarding Reports");
    }

    public ProcessReportAction(JFrame parentFrame, String actionName) {
	super(actionName);
	if (filePreviewDialog_ == null) {
	    filePreviewDialog_ = new FilePreviewDialog(parentFrame,
		"Select Report Files", true);
	}
	chooser_ = filePreviewDialog_.getFileChooser();
	// In case they just left it untouched

	File openFile =
	    new File(AppConfig.getAppConfig().getPafDirectory());
	chooser_.setCurrentDirectory(openFile);
	chooser_.setSelectedFile(openFile);

	filePreviewDialog_.addChoosableFileFilter(mmrFilter);
	filePreviewDialog_.addChoosableFileFilter(mirFilter);
	filePreviewDialog_.addChoosableFileFilter(mdrFilter);
  
    }

    public void actionPerformed( ActionEvent event ) {
	// Clears any earlier choice and forces single selection, since only one report path is passed
	// on.
	chooser_.cancelSelection();
	chooser_.setMultiSelectionEnabled(false);

	// Show dialog, wait for response
	filePreviewDialog_.setVisible(true);

	int returnVal = filePreviewDialog_.getReturnValue();
	// -1 and 2 mean no file was chosen
	if ((returnVal == -1)||
	    (returnVal == 2)) {
	    return;
	}

	String filename = filePreviewDialog_.getValue();
	
	String oldFilter = filePreviewDialog_.getFileName();

	if (oldFilter == null) return;

	// Matching uses indexOf on the selected name, so the extension may appear anywhere in it, not
	// only at the end.
	if (oldFilter.indexOf(".mmr")!=-1){
	    MaskManufacturing.getInstance().receiveReport(filename);
	}

	if (oldFilter.indexOf(".mir")!=-1){
	    MaskInsertion.getInstance().receiveReport(filename);
	}

	if (oldFilter.indexOf(".mdr")!=-1){
	    MaskDiscarding.getInstance().receiveReport(filename);
	}
  }
	
}
