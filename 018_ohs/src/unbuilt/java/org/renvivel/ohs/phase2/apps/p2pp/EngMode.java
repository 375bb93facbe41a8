/*
 * Lets a user pick .isf or .tsf files and checks them one per step, writing each file's
 * engineering report into a shared text window. The constructor sets up the static chooser and
 * display, and on approval hands the chosen files to an IncrementalEngMode run by an
 * IncrementalActionAutomaton. The first file's extension decides whether template or instrument
 * files are handled, and files of the other kind are skipped. When the files lie under the
 * configured instrument directory, results go back into the instrument list: instruments are
 * inserted per step, and template summaries are replaced in endOfAction.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFileChooser;

import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.gui.widgets.ExtensionFileFilter;
import org.renvivel.ohs.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentException;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;
import org.renvivel.ohs.instruments.TemplateSignatureMetaData;
import org.renvivel.ohs.instruments.TemplateSignatureSummary;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;

/**
 * This class gives users a mean of testing Instrument and Template S files in
 * a stand-alone manner.  Using the SwingFileChooser,
 * They select the appropriate Instrument directory (.isf file) or template S file
 * (.tsf file) that they want to test or verify.  If any error occurred during the
 * creation the Instrument/TemplateMetaData object, the error is reported, else the
 * MetaData of the file is displayed.  It is important to note that while using
 * Engineering Mode, some of the methods used in this class will update the cache.
 * Therefore, it is imperative to note the current state of the cache before using
 * Engineering Mode.
 *
 */

public class EngMode
{

    /**
     * Static, so every EngMode reuses one report window; it is cleared before each run.
     */
    private static final TextDisplayWidget displayResults_ =
            new TextDisplayWidget("Engineering Mode Report");

    /**
     * Created once and rooted at the configured instrument directory, so settings made in the
     * constructor stay on the same chooser for later runs.
     */
    private static SwingFileChooser fileChooser_ =
            new SwingFileChooser(AppConfig.getAppConfig().getInstrumDir());

    private static ExtensionFileFilter isfFilter =
            new ExtensionFileFilter("isf",
                    "Instrument Files");


    private static ExtensionFileFilter tsfFilter =
            new ExtensionFileFilter("tsf",
                    "Template Signature Files");


    /**
     * The creator of the engineering mode
     */
    public EngMode(String instrum,
                   ObjectContainer container)
    {

        // Stays hidden until an IncrementalEngMode is built, which clears it and shows it again.
        displayResults_.setVisible(false);

        // With multi-selection on, getSelectedFiles returns every chosen file, and each one
        // becomes one step of the incremental action.
        fileChooser_.setMultiSelectionEnabled(true);
        fileChooser_.addChoosableFileFilter(isfFilter);
        fileChooser_.addChoosableFileFilter(tsfFilter);

        fileChooser_.setDialogTitle( "Engineering Mode : Select .isf/tsf file");

        displayResults_.clearTextArea();

        File[] files = null;

        if ( fileChooser_.getFileFilter().equals(fileChooser_.getAcceptAllFileFilter()))
        {
            fileChooser_.setFileFilter(tsfFilter);
        }

        // The dialog opens with the template signature filter active.
        fileChooser_.setFileFilter(tsfFilter);


        fileChooser_.cancelSelection();

        // Blocks until the user closes the dialog with a null parent; only a confirmed choice
        // returns APPROVE_OPTION.
        int retVal = fileChooser_.showOpenDialog(null);
        files = fileChooser_.getSelectedFiles();

        if (files != null)
        {

            // A cancelled dialog ends the constructor here, so no views are hidden and no steps
            // run.
            if (retVal == JFileChooser.APPROVE_OPTION)
            {
                // Startup the incremental process with a state indicator
                MainWindow.getView().hideViews();
                IncrementalEngMode engMode =
                        new IncrementalEngMode(files);
                // The automaton drives the steps of engMode and uses the container's top-level
                // ancestor, cast to MenuGroups, as the owner for the "Verifying files..." status.
                IncrementalActionAutomaton tmplError =
                        new IncrementalActionAutomaton(engMode,
                                (MenuGroups) container.getTopLevelAncestor(),
                                "Verifying files...");
            }

        } // if files not null


    }


    // Incremental action that verifies the selected files one per step
    private class IncrementalEngMode
            implements IncrementalAction
    {

        /**
         * Indexed by step number; performStep reads files_[step].
         */
        File[] files_ = null;

        /**
         * Last path component of the first .tsf file's directory, for example "X" for
         * /root/X/a.tsf.
         */
        private String instrument_;
        /**
         * Canonical path of that directory's parent, /root in the same example; it is compared
         * with the configured instrument directory.
         */
        private String rootInstDir_;

        private boolean indexExists = true;
        private boolean instrumentExists = true;

        /**
         * tmplList_ collects the summaries that endOfAction writes back, and tmplErrList_ holds
         * the names of templates whose metadata reported critical status.
         */
        private Vector tmplList_ = new Vector();
        private Vector tmplErrList_ = new Vector();

        /**
         * Cached instrument for the first file's directory; stays null when the instrument list
         * does not know it.
         */
        private Instrument inst_;

        /**
         * Set from the first file's extension, so at most one of the two is true.
         */
        private boolean processTsfs = false;
        private boolean processIsfs = false;
        private boolean updateTsfCache_ = false;
        /**
         * Set inside doErrorIsf; once true it stays true for the later files of the same run.
         */
        private boolean updateIsfCache_ = false;

        /**
         * Summaries taken from the cached instrument; doErrorReport edits these entries in place.
         */
        TemplateSignatureSummary[] templateSignatureSummary_ = null;

        /**
         * Determines the kind of files selected and prepares the report display
         */
        public IncrementalEngMode(File[] files)
        {
            files_ = files;

            // Only the first file sets the mode: choosing a.tsf and b.isf processes just a.tsf,
            // because performStep skips .isf files while processIsfs is false.
            if (files_[0].getName().endsWith(".tsf"))
            {
                processTsfs = true;

                instrument_ = files_[0].getParent();

                File iFile = new File(instrument_);
                instrument_ = iFile.getName();

                if (iFile.exists())
                {
                    iFile = new File(iFile.getParent());

                    if (iFile.exists())
                    {
                        try
                        {
                            rootInstDir_ = iFile.getCanonicalPath();
                        }
                        catch (IOException io)
                        {
                        }
                    }
                }


                // check to see if root dir is same as cache dir
                if (rootInstDir_.equals(AppConfig.getAppConfig().getInstrumDir()))
                {
                    // The comparison is an exact string match against the configured directory.
                    updateTsfCache_ = true;
                }

                if (!InstrumentList.getInstance().instrumentExists(instrument_))
                {
                    // inst_ and the summaries stay null, so doErrorReport leaves the cache alone
                    // and endOfAction writes nothing.
                    indexExists = false;
                }
                else
                {
                    inst_ = InstrumentList.getInstance().getInstrument(instrument_);
                    templateSignatureSummary_ = inst_.getTemplateSummaryList();
                    displayResults_.clearTextArea();
                }
            }


            if (files_[0].getName().endsWith(".isf"))
            {
                processIsfs = true;
            }

            displayResults_.clearTextArea();
            // Cleared and shown before the first step runs.
            displayResults_.setVisible(true);

        }


        /**
         * Returns the number of selected files still to be processed
         */
        public int getNumStepsRemaining(int stepsCompleted)
        {
            return ObjUtils.howManyNotNull(files_, stepsCompleted);
        }

        /**
         * Begins the functionality of the process
         */
        public void startOfAction()
        {
        }

        /**
         * End of the process, do cleanup here
         */
        public void endOfAction()
        {
            // cleanup
            if (processTsfs)
            {

                // update the list
                if (templateSignatureSummary_ != null)
                {

                    // Each cached summary whose template name is not in tmplErrList_ is appended
                    // after any new entries added by doErrorReport. For example, with cached A, B
                    // and C and a failing B, the list becomes the new entries followed by A and C.
                    for (int tsfs = 0; tsfs < templateSignatureSummary_.length; tsfs++)
                    {
                        boolean error = false;

                        // A match with any error entry marks the summary. Since the loop does not
                        // stop early, duplicate error names give the same result.
                        for (int err = 0; err < tmplErrList_.size(); err++)
                        {
                            if (((String) tmplErrList_.elementAt(err)).equals(templateSignatureSummary_[tsfs].getTemplateName()))
                            {
                                error = true;
                            }
                        }

                        if (!error)
                            tmplList_.addElement(templateSignatureSummary_[tsfs]);
                    }
                }


                // if the current cache is equal to the directory,
                // then update cache
                if (updateTsfCache_ && inst_ != null)
                {
                    // The instrument's summary list is replaced as a whole, so templates that
                    // failed drop out of the cache. This happens only when the directory matched
                    // and the instrument was known.
                    TemplateSignatureSummary[] ntsList =
                            new TemplateSignatureSummary[tmplList_.size()];

                    tmplList_.copyInto(ntsList);
                    inst_.setTemplateSummaryList(ntsList);
                }

            }
        }

        /**
         * Verifies one selected file per step.
         */
        public void performStep(int step)
        {
            // Null entries are skipped, so that step does nothing.
            if (files_[step] != null)
            {

                // The extension must match the mode chosen from the first file; a mismatched file
                // is ignored for its step.
                if (files_[step].getName().endsWith(".tsf") && processTsfs)
                {
                    // Looks the instrument up by this file's own directory, not through inst_.
                    Instrument inst =
                            InstrumentList.getInstance().
                                    findInstrumentByDirectory(new File(files_[step].getParent()));

                    String file = files_[step].getName();
                    // The template name is the text before the first dot, so "a.b.tsf" gives "a".
                    // With no dot or no instrument found, no report is made.
                    int pos = file.indexOf(".");

                    if (pos != -1 && inst != null)
                    {
                        doErrorReport(inst, file.substring(0, pos));
                    }
                }
                else if (files_[step].getName().endsWith(".isf") && processIsfs)
                {
                    doErrorIsf(files_[step]);
                }
            }
        }


        /**
         * Instrument error reporting
         */
        public void doErrorIsf(File ifileName)
        {

            try
            {

                // Without versioning, /root/X.isf gives root /root and name "X". With versioning,
                // /root/X/v.isf steps up once more, again giving /root, and the name is taken from
                // directory X.
                File isf = new File(ifileName.getParent());

                if (AppConfig.getAppConfig().isIPVersioningEnabled())
                {
                    isf = new File(isf.getParent());
                }

                String path = isf.getCanonicalPath();

                // Check to see if path is equal to current directory
                // If so, set the field to true and update the cache
                if (path.equals(AppConfig.getAppConfig().getInstrumDir()))
                {
                    updateIsfCache_ = true;
                }

                String file;
                if (AppConfig.getAppConfig().isIPVersioningEnabled())
                {
                    file = new File(ifileName.getParent()).getName();
                }
                else
                {
                    file = ifileName.getName();
                    int pos = file.indexOf(".");
                    file = file.substring(0, pos);
                }

                Instrument newInst = null;
                // The instrument is built from root plus name and the .isf path; a failure arrives
                // as an InstrumentException and is reported below.
                newInst = new Instrument(path + File.separatorChar + file,
                        ifileName.getAbsolutePath());

                displayResults_.setTextArea(newInst.toEngString());

                // insert/update the entry
                if (!newInst.getCriticalStatus() && updateIsfCache_)
                {
                    InstrumentList.getInstance().insertInstrument(newInst);
                }

            }
            catch (IOException ex)
            {

                // Errors are reported with no parent window, and the automaton goes on to the next
                // step.
                ErrorMessages.announceIOError(null, ex);

            }
            catch (InstrumentException ie)
            {

                ErrorMessages.announceIOError(null, ie);
            }


        }



        /**
         * Template signature error report
         */
        public void doErrorReport(Instrument instrument,
                                  String templateName)
        {

            try
            {

                TemplateSignatureMetaData tmplMetaData = null;

                // Builds metadata for the template inside the given instrument; read failures come
                // out as IOException.
                tmplMetaData =
                        TemplateSignatureFactory.
                                createTemplateMetaData(instrument, templateName);

                if (tmplMetaData.getCriticalStatus())
                {
                    // Recording the name makes endOfAction drop the cached summary of this
                    // template.
                    tmplErrList_.addElement(templateName);
                }


                displayResults_.setTextArea(tmplMetaData.toEngString());



                // Cache edits need both the loaded summaries and a directory that matches the
                // configured one.
                if (templateSignatureSummary_ != null && updateTsfCache_)
                {
                    boolean tsfFound = false;

                    // add tsf to cache
                    for (int i = 0; i < templateSignatureSummary_.length; i++)
                    {

                        if (templateName.equals(templateSignatureSummary_[i].getTemplateName()))
                        {
                            tsfFound = true;

                            // A critical result keeps the old values, and endOfAction then drops
                            // the entry anyway.
                            if (!tmplMetaData.getCriticalStatus())
                            {
                                templateSignatureSummary_[i].
                                        setTemplateType(tmplMetaData.getTemplateType());
                                templateSignatureSummary_[i].
                                        setTemplateDesc(tmplMetaData.getTemplateDesc());
                                templateSignatureSummary_[i].
                                        setTemplateMode(tmplMetaData.getMode());
                            }
                        }
                    }

                    // if this is a new entry then create it
                    if (!tsfFound && !tmplMetaData.getCriticalStatus())
                    {

                        TemplateSignatureSummary tsfs =
                                new TemplateSignatureSummary();

                        tsfs.setTemplateType(tmplMetaData.getTemplateType());
                        tsfs.setTemplateDesc(tmplMetaData.getTemplateDesc());
                        tsfs.setTemplateMode(tmplMetaData.getMode());
                        tsfs.setTemplateName(tmplMetaData.getTemplateName());

                        tmplList_.addElement(tsfs);
                    }
                }
            }
            catch (IOException ex)
            {

                // A failed read is reported, and the template is neither recorded as an error nor
                // added to the cache.
                ErrorMessages.announceIOError(null, ex);
            }
        }


    }// IncrementalEngMode

}
