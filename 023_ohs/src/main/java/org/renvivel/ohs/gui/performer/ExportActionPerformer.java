/*
 * Exports the selected scheduling tree nodes into a directory the user picks, using the import
 * service, one node per step under a cancellable progress monitor. perform checks the selection
 * and the directory, then incrementalExport walks the nodes and hands each one to doExport. When
 * subfolder export is on, nodes that are not obs blocks go into a subfolder named after them.
 * doExport gets the file names a node will produce and can prompt about a folder, duplicate names
 * or existing files before writing; the reply is carried from node to node, where 2 silences later
 * prompts and 3 stops the loop. canPerform allows the action only when each selected node's latest
 * scheduling report and its instrument are found.
 */
package org.renvivel.ohs.gui.performer;

import alma.obops.perfint.Interactor;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ProgressMon;
import org.renvivel.ohs.core.gui.widgets.Utils;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.service.ImportService;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.EphemerisFile;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.ObsDescription;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.UiUtils;
import org.renvivel.ohs.gui.interactor.ExportInteractor;
import org.renvivel.ohs.gui.treetable.JXTreeNodeObsBlock;
import org.renvivel.ohs.gui.treetable.JXTreeNodeSchedNode;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.ParamFileParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.springframework.context.MessageSource;
import org.springframework.richclient.application.Application;

/**
 * This class encapsulates the decision logic to perform an export of a set of Obs Blocks
 * All it does is to make use of the import service to export the Obs Blocks.
 *
 */
public class ExportActionPerformer extends SchedJXTreeActionPerformer {

    private final static Logger LOG = Logger.getLogger(ExportActionPerformer.class);
    /**
     * Supplies each node's planned export file names and does the actual writing.
     */
    private ImportService importService;
    /**
     * Shared progress monitor; it also supplies the parent component for every overwrite prompt.
     */
    private ProgressMon progressMon;
    /**
     * Held as the narrower ExportInteractor so the directory chooser and the subfolder setting can
     * be reached.
     */
    private ExportInteractor interactor;

    /**
     * The cast runs when the interactor is set, so an interactor that is not an ExportInteractor
     * fails here with a ClassCastException.
     */
    public void setInteractor(Interactor __interactor) {
        this.interactor = (ExportInteractor)__interactor;
    }
    public Interactor getInteractor() {
        return interactor;
    }
    
    /**
     * Returns null on every path; all work is done through dialogs and the import service. Any
     * Throwable, including runtime failures during export, is logged, shown through ErrorHandler,
     * and the progress display is marked complete.
     */
    public Object perform() {
        try {
            // Get the selected obs blocks
            JXTreeNodeSchedNode[] nodes = interactor.getSelectedNodes();
            // A null or empty selection ends with a warning before any directory dialog is shown.
            if (nodes==null || nodes.length==0) {
                interactor.displayTitledWarning("Invalid Selection", "No objects selected.");
                return null;
            }

            // Choose a directory to export to
            File dir = interactor.chooseDirectory();
            // A null directory means the chooser returned nothing, and the method ends without a
            // message.
            if (dir!=null) {
                // Check for write permission in selected directory
                if (!dir.canWrite()) {
                    interactor.displayTitledWarning("No write permisssions", "No write permissions to export to this directory");
                }
                else
                    incrementalExport(dir, nodes);
            }

        } catch (Throwable e) {
            LOG.error(e,e);
            ErrorHandler.handleThrowable(e);
            progressMon.setProgressComplete();            
        }
    	return null;
    }

    /**
     * Because the answer starts at 1, the first node prompts on any conflict it finds. Each node's
     * doExport result becomes the next node's input. Example: answering 2 on node one lets nodes
     * two and three write without prompts, while answering 3 stops the loop before node two.
     */
    protected void incrementalExport(File rootdir, JXTreeNodeSchedNode[] nodes) throws ServiceException {

        // Answer of the overwrite prompts, carried over from node to node
        int overwriteReturn = 1;
        // Export all obs blocks one by one        
        progressMon.startLongRunningTask("Exporting...", 0, nodes.length);
                
        for (JXTreeNodeSchedNode node : nodes) {
            // Cancellation is checked before and after each node, so a cancel takes effect at the
            // next node boundary.
            if (progressMon.isOperationCancelled())
                break;
            if(overwriteReturn == 3)
            	break;
            // Each node starts again from the root, so one container's subfolder never nests the
            // next node's folder.
            String dirName = rootdir.getAbsolutePath();
            boolean isContainer = false;

            // Only nodes that are not ObsBlockNode count as containers, so obs blocks are written
            // straight into the root even when subfolder export is on.
            if (interactor.getExportContainersInSubfolders()) {
              SchedNode schedNode = node.getSchedEdge().getSchedNode();
              String subfolderName="";
              if (!(schedNode instanceof ObsBlockNode)) {
                isContainer = true;
                // The folder name is the node name passed through removeUnsupportedFileNameChars,
                // so it can differ from the name shown in the tree.
                subfolderName = Utils.removeUnsupportedFileNameChars(schedNode.getName());
                dirName += File.separator + subfolderName;
              }
            }
   
            File dir = new File(dirName);
            overwriteReturn = doExport(node, overwriteReturn, dir, isContainer);
                    
            // Progress advances by one per node, even when doExport skipped it, which matches the
            // node count given to startLongRunningTask.
            progressMon.notchUpProgress(1.0);
            if (progressMon.isOperationCancelled())
                break;
        }
        progressMon.setProgressComplete();
    }

    /**
     * Returns the answer to carry forward. It is unchanged when the node is skipped for a blank or
     * unsupported name. It is the prompt reply when a prompt ends in 1 or 3. Otherwise it is the
     * latest reply, after the node has been written.
     */
    private int doExport(JXTreeNodeSchedNode node, int overwriteReturn, File dir, boolean isContainer) throws ServiceException {
        SchedNode schedNode = node.getSchedEdge().getSchedNode();
        String nodeName = getPhase2Service().getSchedNodeName(schedNode);
        boolean subFolderExists;
        // The name comes from the phase 2 service; a blank name skips the node and leaves the
        // carried answer as it was.
        if (nodeName == null || nodeName.length() == 0){
            interactor.displayTitledWarning("Blank Name", "Cannot export objects without a name. Please enter a name in the name field.");            
            return overwriteReturn;
        }

        // The file names are fetched before anything is written, so every conflict check below
        // works on the planned list.
        List<String> filesToExport = importService.getExportSimpleFilenames(schedNode); 
        // An unsupported character in any planned name blocks the whole node. The message text is
        // read from the application's MessageSource under export.errorMessage in the default
        // locale.
        if( containsUnsupportedChar(filesToExport) ){
			MessageSource messageSource = (MessageSource) Application.services().getService(MessageSource.class);
	    	String text = messageSource.getMessage("export.errorMessage", null, Locale.getDefault());	
        	interactor.displayTitledWarning("Unsupported Object Name", text);        	
          return overwriteReturn;
        }
        // An existing folder only matters for containers, since obs blocks write into the root
        // that perform already checked.
        subFolderExists = isContainer && dir.exists();
        // Once 2 is held, this check and the two later ones are skipped and the node is written. A
        // reply of 1 skips only this node; a reply of 3 also ends incrementalExport's loop.
        if (subFolderExists && overwriteReturn != 2) {
            // The folder name already exists for a previously exported folder
            overwriteReturn = UiUtils.confirmOverwriteFile(progressMon.getComponent(), "There is already a folder named "+dir.getName()+
                ". The current files will be exported into the existing folder. \nSome files might be overwriten. Do you wish to proceed? ");
            if (overwriteReturn == 3 || overwriteReturn == 1
            	) {
                return overwriteReturn;
            }
        }
        // Repeated names within this node's own file list would land on the same path in dir, so
        // the user is asked before continuing.
        boolean hasDuplicates = hasDuplicates(filesToExport);
        if (hasDuplicates && overwriteReturn != 2) {
            // Some objects have the same name in the current folder
            overwriteReturn = UiUtils.confirmOverwriteFile(progressMon.getComponent(), "There are objects with the same name" +
               (isContainer ? " in "+dir.getName() : "")+
                ". Some files might be overwriten. Do you wish to proceed exporting files? ");
            if (overwriteReturn == 3 || overwriteReturn == 1
            	) {
                return overwriteReturn;
            }
        }
        // Each existing file prompts on its own. Any reply other than 1 or 3 moves on to the next
        // file, and a reply of 2 also suppresses the remaining prompts here and for later nodes.
        for (String file : filesToExport) {
            boolean fileExists = fileExists(dir, file);

            if (fileExists && overwriteReturn != 2) {
                // The exported file name already exists on the current folder
                overwriteReturn = UiUtils.confirmOverwriteFile(progressMon.getComponent(), "Do you wish to overwrite previously exported file "+
                		(isContainer ? (dir.getName()+File.separator) : "")+file+" ? ");
                if (overwriteReturn == 3 || overwriteReturn == 1) {
                    return overwriteReturn;
                }
            }
        }
        // The whole node is written in one call, only after every check has passed, so a declined
        // prompt leaves dir untouched for this node.
        importService.exportSchedNode(dir.getAbsolutePath(), node.getSchedEdge().getSchedNode());
        LOG.info("Exported: " + filesToExport);
        return overwriteReturn;
    }

    /**
     * For an obs block node, gathers every finding chart whose file already exists in dir and asks
     * once about all of them. Returns the prompt reply, or -1 when the node is not an obs block or
     * no chart file exists.
     */
    protected int overwriteFindingChart(JXTreeNodeSchedNode node, File dir) throws ServiceException{
        StringBuffer error = new StringBuffer();
        boolean hasError = false;
        int confirmation =  -1;
        if (node instanceof JXTreeNodeObsBlock) {
            ObsBlock ob = getObsBlockInfo(node);
            Set<FindingChart> charts = ob.getFindingCharts();
            for (FindingChart chart : charts) {
                String filename = dir.getAbsoluteFile() + File.separator+ chart.getFcName();
                LOG.debug("Checking for existence of finding chart [" + chart.getFcName() + "] in location " + filename);
                File test = new File(filename);
                // If the file is already exists confirm whether to keep or not
                if (test.exists() && test.isFile()) {
                     if (!hasError) {
                         error.append("Do you wish to overwrite the following finding chart files?\n");
                         hasError=true;
                     }
                     error.append("\n" + dir.getAbsoluteFile() + File.separator+ chart.getFcName());
                 }
             }
            confirmation = getConfirmation( error, hasError);
        }
        return confirmation;
    }
    
    /**
     * Uses the same single-prompt scheme as overwriteFindingChart, but the candidates are
     * parameter files. Each template is converted to its signature for the block's instrument and
     * ipversion. Each displayed parameter of type paramfile adds the file name derived from its
     * value. Returns -1 when there is nothing to ask.
     */
    protected int overwritePafFile(JXTreeNodeSchedNode node, File dir) throws ServiceException{
        StringBuffer error = new StringBuffer();
        boolean hasError = false;
        int confirmation =  -1;
        if (node instanceof JXTreeNodeObsBlock) {
            ObsBlock ob = getObsBlockInfo(node);
            ObsDescription od = ob.getObsDescription();
            List<Template> templateList = od.getTemplateSignatures();
            for (Template template : templateList) {
                TemplateSignature ts = getInstrumentService().convert(template, od.getInstrument(), od.getIpversion());
                Parameter[] plist = ts.getDisplayParamList();
                for (Parameter p : plist) {
                    if (p.getType().equals("paramfile")) {
                        // The cast through Object relies on the paramfile type tag; a parameter
                        // with that tag that is not a ParamFileParameter fails with
                        // ClassCastException.
                        String parFileName = ((ParamFileParameter) (Object) p).getFilenameFromValue();
                        String filename = dir.getAbsoluteFile() + File.separator + parFileName;
                        LOG.debug("Checking for existence of paffilename[" + parFileName + "] in location " + filename);
                        File test = new File(filename);
                        if (test.exists() && test.isFile()) {
                            if (!hasError) {
                                error.append("Do you wish to overwrite the following paf file?\n");
                                hasError = true;
                            }
                            error.append("\n" + dir.getAbsoluteFile() + File.separator + parFileName);
                        }
                    }
                }
            }
            confirmation = getConfirmation( error, hasError);
        }
        return confirmation;
    }

    /**
     * Checks the block's single ephemeris file, if it has one, and prompts when it already exists
     * in dir. The reply is not returned, so callers cannot act on it.
     */
    protected void overwriteEphemerisFile(JXTreeNodeSchedNode node, File dir)  throws ServiceException{
        StringBuffer error = new StringBuffer();
        boolean hasError = false;
        if (node instanceof JXTreeNodeObsBlock) {
            ObsBlock ob = getObsBlockInfo(node);
            EphemerisFile file = ob.getEphemerisFile();
            if ( file!= null) {
                String filename = dir.getAbsoluteFile() + File.separator + file.getFileName();
                LOG.debug("Checking for existence of ephemeris[" + file.getFileName() + "] in location " + filename);
                File test = new File(filename);
                if (test.exists() && test.isFile()) {
                    if (!hasError) {
                        error.append("Do you wish to overwrite the following ephemeris file?\n");
                        hasError = true;
                    }
                    error.append("\n" + dir.getAbsoluteFile() + File.separator + file.getFileName());
                }
                getConfirmation(error, hasError);
            } 
        }
    }

    /**
     * Shows one prompt with the built message only when a conflict was recorded; otherwise it
     * returns -1 without any dialog. The reply is returned as given.
     */
    protected int getConfirmation( StringBuffer error, boolean hasError){
        int fcoverwriteReturn = -1;
        if (hasError) {
            fcoverwriteReturn = UiUtils.confirmOverwriteFile(progressMon.getComponent(), error.toString());
            if (fcoverwriteReturn == 3 || fcoverwriteReturn == 1)
                return fcoverwriteReturn;
        }
        return fcoverwriteReturn;
    }
    /**
     * Callers must pass a JXTreeNodeObsBlock, because the node and its sched node are cast without
     * checks. The block is loaded by id from the obs block service, and a missing block becomes an
     * IllegalStateException rather than a null.
     */
    protected ObsBlock getObsBlockInfo(JXTreeNodeSchedNode node) throws ServiceException{
        JXTreeNodeObsBlock obNode = (JXTreeNodeObsBlock)node;
        ObsBlockNode obsBlockNode = (ObsBlockNode) obNode.getSchedEdge().getSchedNode();
        ObsBlock ob = getObsBlockService().findById(obsBlockNode.getObId());
        if (ob == null)
            throw new IllegalStateException("Ob id: " + obsBlockNode.getObId() + " not found in the DB.");
        return ob;
    }
    /**
     * Export is possible only if the latest scheduling report of every selected
     * node exists and has an instrument.
     */
    public boolean canPerform() {
        // canExp is cleared only just before a break. So when a ServiceException is caught, no
        // failing report was seen, and the method logs it and returns true. An empty selection
        // also returns true.
        boolean canExp = true;
        try {
            final SchedRep[]  schedReps = this.getSelectedSchedReps();
            for(SchedRep schedRep : schedReps) {
	            if( null == schedRep ) {
		            canExp = false;
		            break;
	            }
	            final Instrument instrument = this.getInstrument(schedRep);
	            if( null == instrument ) {
		            canExp = false;
		            break;
	            }
            }
        } catch (ServiceException e) {
            LOG.error(e,e);
        }
        return canExp;
    }

    /**
     * The TreeSet merges equal names by exact, case-sensitive comparison, so a smaller set means
     * at least one repeat. Example: x, y, x gives a set of 2 against a list of 3, which returns
     * true; an empty list gives 0 < 0, which returns false.
     */
    protected boolean hasDuplicates(List<String> filesToExport) {
        Set<String> set = new TreeSet<String>();
        set.addAll(filesToExport);
        boolean hasDuplicates = set.size()<filesToExport.size();
        return hasDuplicates;
    }
    
    /**
     * The path joins dir's string form and the name with a forward slash, and exists() is true for
     * a directory as well as for a file.
     */
    protected boolean fileExists(File dir, String fileToExport) {
        File file = new File(dir+"/"+ fileToExport);
        return file.exists();
    }

    public void setImportService(ImportService importService) {
        this.importService = importService;
    }

    public ImportService getImportService() {
        return importService;
    }

    public void setProgressMon(ProgressMon progressMon) {
        this.progressMon = progressMon;
    }
    public ProgressMon getProgressMon() {
        return this.progressMon;
    }
    
    /**
     * Collects the distinct scheduling report ids of the selected nodes in TreeSet order and
     * replaces each with the latest report for that report's run. Example: nodes from reports 7, 5
     * and 7 give ids 5 and 7 and an array of two. Two ids from the same run yield the same latest
     * report twice, and canPerform treats a null entry as a refusal.
     */
    protected SchedRep[] getSelectedSchedReps() throws ServiceException{
        JXTreeNodeSchedNode[] selectedNodes = interactor.getSelectedNodes();
        Set<Integer> selectedSchedReps = new TreeSet<Integer>();
        for (JXTreeNodeSchedNode node : selectedNodes) {
            Integer schedRepId = node.getSchedEdge().getSchedNode().getSchedRepId();
            selectedSchedReps.add(schedRepId);
        }
        SchedRep[] schedReps = new SchedRep[selectedSchedReps.size()];
        int i = 0;
        for(Integer schedId : selectedSchedReps)
        {
        	final SchedRep schedRep = this.getSchedRep(schedId);
        	final SchedRep latest = this.getPhase2Service().findLatestSchedRepForRun(schedRep.getObsRun());
        	schedReps[i] = latest;
        	i++;
        }
        return schedReps;
    }
}
