/*
 * Exports the selected obs blocks as one .obd file each into a directory the user picks, under the
 * progress monitor. perform accepts only obs block nodes, loads their blocks and verifies each
 * one, stopping at the first block with a report. It then checks for unsupported characters and
 * repeated node names before asking for a directory. exportAll hands each block to export in turn
 * and carries the overwrite answer forward; a 3 stops the loop. The cursor is reset and progress
 * is marked complete on every exit from perform.
 */
package org.renvivel.ohs.gui.performer;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.ImportService;
import org.renvivel.ohs.dal.phase2.service.VerificationService;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.UiUtils;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.springframework.context.MessageSource;
import org.springframework.richclient.application.Application;

/**
 * This class encapsulates the decision logic to perform an export of a set of Obs Blocks
 * All it does is to make use of the import service to export the Obs Blocks.
 *
 */
public class ExportOBDActionPerformer extends SchedJXTreeActionPerformer {

    private static Logger LOG = Logger.getLogger(ExportOBDActionPerformer.class);
    private VerificationService verificationService;
    private ImportService importService;
    private ProgressMon progressMon;


    public Object perform() {        
    	// The interactor comes from the base class and is cast to the tree table interactor, which
    	// supplies cursors, dialogs and the directory chooser.
    	SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor)getInteractor();         
        try {
            interactor.waitCursor();
            JXTreeNodeSchedNode[] selectedNodes = interactor.getSelectedNodes();
            // An empty selection returns at once; the finally block still restores the cursor and
            // completes progress.
            if (selectedNodes.length<=0)
                return null;
            // A single node that is not an obs block rejects the whole export before any block is
            // loaded.
            for(JXTreeNodeSchedNode node:selectedNodes) {
                if (!(node instanceof JXTreeNodeObsBlock)) {
                interactor.normalCursor(); 
                interactor.displayWarning("Please select only Observation/Calibration blocks");
                return null;
                }
            }
            
            Collection<ObsBlock> obsBlocks = getObsFromSelectedNodes(selectedNodes);
            // Verification runs before any prompt, so an invalid block stops the action without a
            // directory dialog.
            boolean passVerify = verify(obsBlocks);
            if (passVerify) {
                boolean hasDuplicates = hasDuplicatedNames(selectedNodes);
                // Starts at 0, which export treats as permission to write. Without duplicates,
                // each file is written unless it already exists and the user declines.
                int overwriteReturn = 0;
                MessageSource messageSource = (MessageSource) Application.services().getService(MessageSource.class);		
                List<String> filesToExport = getFileToExportName(obsBlocks);
                if( containsUnsupportedChar(filesToExport) ){ // All files will be exported so we check them all
					String text = messageSource.getMessage("export.errorMessage", null, Locale.getDefault());	
                    interactor.displayTitledWarning("Unsupported Object Name", text);   
                    return null;
                }
                if (hasDuplicates) {
                    // The reply becomes exportAll's starting answer, so a 2 here means no per-file
                    // prompts later.
                    overwriteReturn = interactor.confirmOverwriteFile(
                        "There are objects with the same name. Some files might be overwriten. Do you wish to proceed exporting files? ");
                    // A reply of 1 to the duplicate prompt aborts the export, like a reply of 3.
                    if (overwriteReturn== 3 || overwriteReturn == 1)
                        return null;
                }
                File dir = interactor.chooseDirectory();
                if (dir != null) {
                    if (!dir.canWrite()) {
                        interactor.displayTitledWarning("No write permisssions", "No write permissions to export to this directory");
                    }
                    else
                        exportAll( dir, overwriteReturn, obsBlocks);
                }
            }
            return null;
        } catch (Throwable e) {
            LOG.error(e,e);
            ErrorHandler.handleThrowable(e);
            return null;
        }
        finally {
         interactor.normalCursor();
         // Runs even when no long-running task was started, such as after an empty selection or a
         // failed verification.
         progressMon.setProgressComplete();        
        }
    }
    /**
     * Compares the tree nodes' displayed names, not the item names that export uses for file
     * names, and returns on the first repeat. Example: A, B, A returns true at the third node.
     */
    private boolean hasDuplicatedNames(JXTreeNodeSchedNode[] selectedNodes) {
        final Set<String> names = new TreeSet<String>();
        for(JXTreeNodeSchedNode treeNode : selectedNodes) {
            final String name = treeNode.getName();
            if( names.contains(name))
            	return true;
        	names.add(name);
        }
		return false;
	}
	/**
	 * Each export result is fed into the next call. A 3 from any prompt ends the loop before the
	 * next block, and progress advances by one per block whether or not it was written.
	 */
	private void exportAll(File dir, int overwriteReturn, Collection<ObsBlock> obsBlocks) throws ServiceException {
        // Export all obs blocks one by one        
        progressMon.startLongRunningTask("Exporting...", 0, obsBlocks.size() );
        
        for (ObsBlock ob : obsBlocks) {
            if (progressMon.isOperationCancelled() || overwriteReturn==3){
                break;
            }
            overwriteReturn = export(ob, overwriteReturn, dir);
            
            progressMon.notchUpProgress(1.0);
            if (progressMon.isOperationCancelled())
                break;
        }
        progressMon.setProgressComplete();    
    }
    
    /**
     * Exports one obs block as itemName.obd and returns the overwrite answer for the next block.
     * Writing happens only when the answer is 0 or 2; a 'no' for one file is not carried to the
     * next block.
     */
    private int export(ObsBlock ob, int overwriteReturn, File dir) throws ServiceException {
        SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor)getInteractor();         

        String nodeName = ob.getItemName();
        if (nodeName == null || nodeName.length() == 0){
            interactor.displayTitledWarning("Blank Name", "Cannot export objects without a name. Please enter a name in the name field.");            
            return overwriteReturn;
        }

        // No character filtering happens here; perform already checked the whole list of names for
        // unsupported characters.
        String file = nodeName+".obd";

        boolean fileExists = fileExistsInDir(dir, file);

        if (fileExists && overwriteReturn != 2) {
            // The file already exists from a previous export
            overwriteReturn = UiUtils.confirmOverwriteFile(progressMon.getComponent(),
                "Do you wish to overwrite previously exported file "+file+" ? ");
            if (overwriteReturn == 3 || overwriteReturn == 1) {
                // A 1 is turned into 0, so the next block starts fresh. Example: declining an
                // existing a.obd and then meeting a new b.obd still writes b.obd.
                return overwriteReturn == 1 ? 0 : overwriteReturn;
            }
        }

        // Any carried value other than 0 or 2 leaves this block unwritten and is passed on
        // unchanged.
        if (overwriteReturn==0 || overwriteReturn==2){
            // The application's display name is passed to exportOBD as the generating tool.
            String generatingTool = Application.instance().getDescriptor().getDisplayName();
            importService.exportOBD(dir.getAbsolutePath(), ob, generatingTool);
            LOG.info("Exported " + ob);
        }
        return overwriteReturn;
    }
    private boolean fileExistsInDir(File dir, String fileToExport) {
        // Joins dir and the name with a forward slash; exists() also holds for a directory of that
        // name.
        File file = new File(dir+"/"+ fileToExport);
        return file.exists();
    }
    /**
     * An empty report means the block passed. The first non-empty report is shown with the block
     * id and ends verification, so later blocks are not checked.
     */
    private boolean verify(Collection<ObsBlock> selectedNodes) {
        for (ObsBlock ob : selectedNodes) {
            String report = verificationService.simpleVerify(ob);
            if (report.length()>0){
            	SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor)getInteractor();         
                interactor.displayTitledWarning("Invalid Observation/Calibration block", "ID: " + ob.getObId() +"\n"+ report);
                return false;
            }
        }
        return true;
    }
    
    public void setVerificationService(VerificationService verificationService) {
            this.verificationService = verificationService;
    }
    
    public void setProgressMon(ProgressMon progressMon) {
            this.progressMon = progressMon;
    }
    public void setImportService(ImportService importService) {
        this.importService = importService;
    }
}
