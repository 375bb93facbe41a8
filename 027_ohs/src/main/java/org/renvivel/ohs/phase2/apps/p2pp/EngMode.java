/*
 * Lets the user pick instrument (.isf) or template signature (.tsf) files and verifies them as an
 * incremental action, writing each file's engineering report to one shared text window. The
 * constructor runs the file chooser and, on approval, hands an IncrementalEngMode to an
 * IncrementalActionAutomaton. IncrementalEngMode verifies one file per performStep call and then
 * rebuilds the instrument's template summary list in endOfAction. The first selected file decides
 * the mode, so in a mixed selection files with the other extension are skipped. Caches are
 * refreshed only when the files sit under the configured instrument directory.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.ExtensionFileFilter;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentException;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.instruments.TemplateSignatureMetaData;
import org.renvivel.ohs.instruments.TemplateSignatureSummary;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.ObjectContainer;

/**
 * Engineering mode: verifies selected instrument (.isf) and template
 * signature (.tsf) files and reports the results.
 */
public class EngMode
{
    /**
     * Static, so every EngMode run writes to the same report window; each run clears it before
     * verification starts.
     */
    private static final TextDisplayWidget displayResults_
                    = new TextDisplayWidget("Engineering Mode Report");
    /**
     * Static chooser opened on the configured instrument directory; the settings applied in the
     * constructor are applied again to this same instance on every run.
     */
    private static SwingFileChooser fileChooser_ = new SwingFileChooser(AppConfig.getAppConfig().getInstrumDir());
    private static ExtensionFileFilter isfFilter = 
            new ExtensionFileFilter("isf", "Instrument Files");
    private static ExtensionFileFilter tsfFilter = 
            new ExtensionFileFilter("tsf", "Template Signature Files");

    /**
     * Creates a new EngMode object.
     * A dialog box is created for the user to select the tsf/isf file
     * to process.
     */
    public EngMode(String title, ObjectContainer folderView)
    {
        // Hides the previous report while the chooser is open; IncrementalEngMode makes it visible
        // again once verification begins.
        displayResults_.setVisible(false);
        
        // Multi-selection lets one run verify several files, which getSelectedFiles then returns
        // together.
        fileChooser_.setMultiSelectionEnabled(true);
        fileChooser_.addChoosableFileFilter(isfFilter);
        fileChooser_.addChoosableFileFilter(tsfFilter);
        fileChooser_.setDialogTitle("Engineering Mode : Select .isf/tsf file");
        displayResults_.clearTextArea();
      
        if (fileChooser_.getFileFilter().equals(fileChooser_.getAcceptAllFileFilter()))
        {
            fileChooser_.setFileFilter(tsfFilter);
        }
        
        // Leaves the tsf filter selected, so the dialog opens listing template signature files.
        fileChooser_.setFileFilter(tsfFilter);
        fileChooser_.cancelSelection();
        
        int respone = fileChooser_.showOpenDialog(null);
        
        File[] files = fileChooser_.getSelectedFiles();

        String instrument = null;
        String templateName = null;
        
        // Only an approved choice starts verification; cancelling leaves the report window hidden.
        if (files != null && respone == SwingFileChooser.APPROVE_OPTION) 
        {
            MainWindow.getView().hideViews();
            // The container's top-level window must be a MenuGroups, or this cast throws before
            // the automaton is created.
            new IncrementalActionAutomaton(
                    new IncrementalEngMode(files), 
                    (MenuGroups) folderView.getTopLevelAncestor(),
                    "Verifying files...");
        }
    }
    
    /** 
     * The class for the incremental engineering mode verification
     */
    private class IncrementalEngMode implements IncrementalAction
    {
        /**
         * Per-run state: tmplErrList_ holds names of templates that failed critically, tmplList_
         * collects the summaries for the rebuilt cache, and templateSignatureSummary_ is the
         * instrument's current summary array.
         */
        File[] files_ = null;
        private String instrument_;
        private String rootInstDir_;
        private boolean indexExists = true;
        private boolean instrumentExists = true;
        private Vector<TemplateSignatureSummary>  tmplList_ = new Vector<TemplateSignatureSummary>();
        private Vector<String>      tmplErrList_ = new Vector<String>();
        private Instrument          inst_;
        private boolean processTsfs = false;
        private boolean processIsfs = false;
        private boolean updateTsfCache_ = false;
        private boolean updateIsfCache_ = false;
        TemplateSignatureSummary[] templateSignatureSummary_ = null;

        /**
         * creates a new IncrementalEngMode object.
         */
        public IncrementalEngMode(File[] files)
        {
            files_ = files;

            // For a tsf run the file's directory is taken as the instrument directory and its
            // parent as the instrument root; for a file at instrumDir/inst/t.tsf the root's
            // canonical path equals the configured instrument directory, so the template cache is
            // updated.
            if (files_[0].getName().endsWith(".tsf"))
            {
                processTsfs = true;
                File instDir = new File(files_[0].getParent());
                if (instDir.exists())
                {
                    File rootDir = new File(instDir.getParent());
                    if (rootDir.exists())
                    {
                        try
                        {
                         rootInstDir_ = rootDir.getCanonicalPath();
                        } catch (IOException e) {}
                    }
                }
                
                if (rootInstDir_.equals(AppConfig.getAppConfig().getInstrumDir()))
                {
                    updateTsfCache_ = true;
                }
                
                // When no instrument matches the directory there is no current summary list, so
                // endOfAction has no existing summaries to carry over.
                inst_ = InstrumentList.getInstance().findInstrumentByDirectory(instDir);
                
                if (inst_ == null)
                {
                    indexExists = false;
                }
                else
                {
                    instrument_ = inst_.getInstrumentName();
                    templateSignatureSummary_ = inst_.getTemplateSummaryList();
                    displayResults_.clearTextArea();
                }
            }
            
            if (files_[0].getName().endsWith(".isf"))
            {
                processIsfs = true;
            }
            
            displayResults_.clearTextArea();
            displayResults_.setVisible(true);
        }

        /** This method is inherited from the interface. */
        public int getNumStepsRemaining(int counter)
        {
            return ObjUtils.howManyNotNull(files_, counter);
        }

        /** This method is inherited from the interface. */
        public void startOfAction()
        {
        }

        /** This method is inherited from the interface. */
        public void endOfAction()
        {
            // Existing summaries are appended after any new ones that doErrorReport added. For
            // example, with a cache holding A and B, B failing critically and a new C passing,
            // tmplList_ becomes C then A.
            if (processTsfs)
            {
                if (templateSignatureSummary_ != null)
                {
                    for (int i = 0; i < templateSignatureSummary_.length; i++)
                    {
                        boolean inError = false;
                        for (int j = 0; j < tmplErrList_.size(); j++)
                        {
                            String templateName_ = tmplErrList_.elementAt(j);
                            if (templateName_.equals(templateSignatureSummary_[i].getTemplateName()))
                            {
                                inError = true;
                            }
                        }
                        if (!inError)
                        {
                            tmplList_.addElement(templateSignatureSummary_[i]);
                        }
                    }
                }
                
                // The cache is replaced only for a run rooted at the configured directory with a
                // known instrument; the new array has exactly tmplList_.size() entries.
                if (updateTsfCache_ && inst_ != null)
                {
                    TemplateSignatureSummary[] newTemplList = new TemplateSignatureSummary[tmplList_.size()];
                    tmplList_.copyInto(newTemplList);
                    inst_.setTemplateSummaryList(newTemplList);
                }
            }
        }

        /** This method is inherited from the interface. */
        public void performStep(int counter)
        {
            // Null entries in the file array are skipped without error.
            if (files_[counter] != null)
            {
                if (files_[counter].getName().endsWith(".tsf") && processTsfs)
                {
                    Instrument inst = InstrumentList.getInstance().findInstrumentByDirectory(
                            new File(files_[counter].getParent())
                    );
                    String templateName = files_[counter].getName();
                    
                    // The template name is the file name up to its first dot, so "acq.img.tsf" is
                    // reported as "acq", against the instrument found for that file's own
                    // directory.
                    int index = templateName.indexOf(".");
                    
                    if (index != -1 && inst != null)
                    {
                        templateName = templateName.substring(0, index);
                        doErrorReport(inst, templateName);
                    }
                }
                else if (files_[counter].getName().endsWith(".isf") && processIsfs)
                {
                    // Each isf file is verified on its own, even when several are selected.
                    doErrorIsf(files_[counter]);
                }
            }
        }
        
        /**
         * With IP versioning the isf sits one level deeper: the instrument root is its grandparent
         * and the template directory name is its parent's name. Without versioning the root is its
         * parent and the template directory is the file name before the first dot, so
         * instrumDir/foo.isf loads templates from instrumDir/foo.
         */
        public void doErrorIsf(File f)
        {
            try
            {
                File parent = new File(f.getParent());
                if (AppConfig.getAppConfig().isIPVersioningEnabled())
                {
                  parent = new File(parent.getParent());
                }
                
                String instDir = parent.getCanonicalPath();
                
                if (instDir.equals(AppConfig.getAppConfig().getInstrumDir()))
                {
                    // Once set, this stays true for the remaining isf files of the same run.
                    updateIsfCache_ = true;
                }
                
                String tsfdir;
                
                if (AppConfig.getAppConfig().isIPVersioningEnabled())
                {
                    File tsfDirFile = new File(f.getParent());
                    tsfdir = tsfDirFile.getName();
                }
                else
                {
                    String name = f.getName();
                    int index = name.indexOf(".");
                    tsfdir = name.substring(0, index); 
                }
                
                Instrument inst = new Instrument(instDir
                        + File.separatorChar + tsfdir, f.getAbsolutePath());
                
                displayResults_.setTextArea(inst.toEngString());
                
                // Only instruments without critical status are inserted into InstrumentList, and
                // only when the run targets the configured directory.
                if (!inst.getCriticalStatus() && updateIsfCache_)
                {
                    InstrumentList.getInstance().insertInstrument(inst);
                }
            }
            catch (IOException e)
            {
                // Exceptions are reported here, so a bad file does not propagate out of
                // performStep.
                ErrorMessages.announceIOError(null, e);
            }
            catch (InstrumentException e)
            {
                ErrorMessages.announceIOError(null, e);            
            }
        }
        
        /**
         * Verifies one template. A critical failure records its name in tmplErrList_, so
         * endOfAction drops it from the cache. A passing template updates its existing summary in
         * place, or is appended to tmplList_ as a new summary when the cache lacks it.
         */
        public void doErrorReport(Instrument instrument, String templateName)
        {
            try
            {
                TemplateSignatureMetaData ts = null;

                ts = TemplateSignatureFactory.createTemplateMetaData(instrument, templateName);

                if (ts.getCriticalStatus())
                {
                    tmplErrList_.addElement(templateName);
                }
                
                displayResults_.setTextArea(ts.toEngString());
                // Summaries are touched only when a current list exists and the run targets the
                // configured instrument directory.
                if (templateSignatureSummary_ != null && updateTsfCache_)
                {
                    boolean found = false;
                    for (int i = 0; i < templateSignatureSummary_.length; i++)
                    {
                        if (templateName.equals(templateSignatureSummary_[i].getTemplateName()))
                        {
                            found = true;
                            // A critically failing template keeps its old summary fields;
                            // endOfAction then leaves that summary out.
                            if (!ts.getCriticalStatus())
                            {
                                templateSignatureSummary_[i].setTemplateType(ts.getTemplateType());
                                templateSignatureSummary_[i].setTemplateDesc(ts.getTemplateDesc());
                                templateSignatureSummary_[i].setTemplateMode(ts.getMode());
                            }
                        }
                    }

                    if (!found && !ts.getCriticalStatus())
                    {
                        TemplateSignatureSummary tsSummary = new TemplateSignatureSummary();
                        tsSummary.setTemplateType(ts.getTemplateType());
                        tsSummary.setTemplateDesc(ts.getTemplateDesc());
                        tsSummary.setTemplateMode(ts.getMode());
                        tsSummary.setTemplateName(ts.getTemplateName());
                        tmplList_.addElement(tsSummary);
                    }
                }
            }
            catch (IOException e)
            {
                ErrorMessages.announceIOError(null, e);
            }
        }
    }
}
