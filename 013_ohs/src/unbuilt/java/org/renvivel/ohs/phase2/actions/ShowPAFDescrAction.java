/*
 * Builds an OBD (PAF) text report for the selected blocks of an object container, or for all of
 * its blocks, and shows it in a shared window that can save the blocks to a file. The action
 * collects and de-duplicates the IDs and hands an IncrementalReport to an
 * IncrementalActionAutomaton. The report expects startOfAction first, then performStep for each
 * index, then endOfAction: each step loads and verifies a block and appends its OBD text to a
 * buffer, and the end step gives the kept blocks to the window and shows the text.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSApplication;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * Shows the selected (or all) blocks of a folder in OBD (PAF) format.
 */
public class ShowPAFDescrAction extends ActionSuperclass
{
    private ObjectContainer folderView_;
    /**
     * True until the first block is written, so only the first block of a report carries the OBD
     * header; the flag lives on the action and the report changes it.
     */
    protected boolean getHDR_;
    protected boolean folder_;

    /**
     * Static, so every instance of the action writes into and saves from this one window.
     */
    protected static PafTextDisplayWidget log_ = new PafTextDisplayWidget();
    private CalibrationBlock[] cbList_;




    /**
     * When folder is true every block in the container is reported, otherwise only the selected
     * ones.
     */
    public ShowPAFDescrAction(ObjectContainer folderView, boolean folder, String name)
    {
        super((JComponent) folderView, name);
        folderView_ = folderView;
        folder_ = folder;
    }

    public void actionPerformedImpl(ActionEvent evt)
    {
        Long[] idLongs = null;

        getHDR_ = true;

        // Get the list of Long IDs
        if (!folder_)
            idLongs = folderView_.getAllSelected();
        else
            idLongs = folderView_.getAll();

        // Remove duplicate IDs
        idLongs = (Long[]) ObjUtils.uniqueOccurrences(idLongs);


        // A null or empty ID list after de-duplication shows a dialog instead of starting a
        // report.
        if (idLongs != null &&
            idLongs.length > 0)
        {
            // A new report object per run keeps the buffer and block list of earlier runs out of
            // this one.
            IncrementalAction action = new IncrementalReport(idLongs);
            IncrementalActionAutomaton automaton = new IncrementalActionAutomaton(action, (JFrame)folderView_.getTopLevelAncestor(), "Reports...");
        }
        else
        {
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                                          new Object[]{"There are no selected business objects",
                                                       " ",
                                                       "You must first select business objects to report on."},
                                          "Nothing selected",
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    public class IncrementalReport implements IncrementalAction
    {
        private Long[] idLongs_;

        StringBuffer buf = new StringBuffer();

        /**
         * Only blocks that pass verify and are appended to buf land here, in buffer order, so a
         * save regenerates the blocks that were displayed.
         */
        Vector cbList = new Vector();  // Stores the CBs as the report is being extracted

        public IncrementalReport(Long[] idLongs)
        {
            idLongs_ = idLongs;
        }

        public int getNumStepsRemaining(int counter)
        {
            // Number of things to cycle over
            return ObjUtils.howManyNotNull(idLongs_, counter);
        }

        public void startOfAction()
        {
            // The window is hidden and emptied before any step runs, and the header flag is reset
            // so the first block this report appends gets the header.
            log_.setVisible(false);
            log_.clearTextArea();
            getHDR_ = true;
        }

        public void endOfAction()
        {
            // The list is handed to the window even when it is empty, so a later save uses this
            // report's blocks and not those of an older report.
            CalibrationBlock[] cbs = new CalibrationBlock[cbList.size()];
            cbList.copyInto(cbs);

            log_.setCBs(cbs);

            if (buf.toString().length() > 0)
            {
                log_.setTextArea(buf.toString());
                log_.setSize(new Dimension(600, 400));
                log_.setVisible(true);
            }
            else
            {
                JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                                              new Object[]{" None of the selections cannot be displayed in OBD (PAF) format.",
                                                           "",
                                                           ""},
                                              "OBD (PAF) Format",
                                              JOptionPane.ERROR_MESSAGE);
            }
        }

        public void performStep(int counter)
        {
            // Null entries are skipped; a Long entry is unboxed into the long parameter of doPAF.
            if (idLongs_[counter] != null)
                 doPAF(idLongs_[counter]);
        }

        public void doPAF(long id)
        {
            try
            {
                ObjectManager objMgr = ObjectManager.getObjectManager();
                Class objType = Config.getCfg().getClassFromId(id);

                // For database media the block and its children are reloaded recursively first, so
                // the following getBusObj returns the reloaded data.
                if ( folderView_.getMedia().equals(Media.DBASE) )
             	{
	                // Reload the object and its children from the database
	                objMgr.refreshBusObjRecursive(folderView_.getMedia(),
				                                  id,
				                                  objType);
	            } 

                Object obj = objMgr.getBusObj(folderView_.getMedia(),
                                              id,
                                              objType);
                // Objects that are not blocks are skipped without a message and add nothing to the
                // report.
                if (!(obj instanceof CalibrationBlock))
                {
                    return;
                }
                CalibrationBlock cb = (CalibrationBlock) obj;

                // First exclude those unsuitable for PAF Format
                String errs = cb.verify();
                // A non-empty verify result shows the errors for this block and skips it; the
                // remaining blocks are still processed.
                if (!errs.equals(""))
                {
                    JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
                                                  new Object[]{errs,
                                                               " ",
                                                               "'" + cb.getName() + "'" + " cannot be displayed in OBD (PAF) format."},
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                    return;
                }

                buf.append(cb.toOBD(getHDR_,
                                    true,
                                    objMgr.getDbaseId(cb),
                                    OHSApplication.getShortDesc()));

                cbList.addElement(cb);

                // Example: for IDs 5, 7 and 9 with 7 failing verify, 5 is written with the header,
                // 7 shows a dialog, 9 is written without the header, and the list holds 5 and 9.
                getHDR_ = false; // Only print header once !
            }
            catch (ObjectNotFoundException e)
            {
				// Errors are reported here and not rethrown, so the step returns normally and
				// later IDs still run.
				e.printStackTrace();
                announceNoObject(e);
            }
            catch (ObjectIOException e)
            {
                announceIOError(e);
            }
        }
    }

    /**
     * Text display whose save action writes the displayed blocks in OBD format.
     */
    public static class PafTextDisplayWidget extends TextDisplayWidget
    {
        /**
         * Set by setCBs at the end of each report; null until the first report has finished.
         */
        private CalibrationBlock[] cbList;

        PafTextDisplayWidget()
        {
            super();
        }

        public void setCBs(CalibrationBlock[] cbList)
        {
            this.cbList = cbList;
        }

        /**
         * Returns the inherited file menu, used here only as the parent of the save dialog.
         */
        private JMenu getFileMenu()
        {
            return fileMenu;
        }

        private JTextArea getTextArea()
        {
            return textArea_;
        }

        public void createSaveActionListener()
        {
            // Attaches the listener that writes OBD text to the inherited save item.
            saveReport_.addActionListener (new SaveActionListener() );
        }

        public class SaveActionListener implements ActionListener
        {
            public void actionPerformed (ActionEvent ae)
            {
                // A save regenerates OBD text from the stored blocks rather than writing the text
                // shown in the window.
                JFileChooser chooser = new SwingFileChooser();
                int option = chooser.showSaveDialog (getFileMenu());

                ObjectManager objMgr = ObjectManager.getObjectManager();

                if (option == JFileChooser.APPROVE_OPTION)
                    try
                    {
                        StringBuffer buf = new StringBuffer();
                        for (int i=0;i<cbList.length;i++)
                        {
                            // Only the first block gets the header; the second toOBD argument is
                            // false here but true in the report, so saved and displayed text can
                            // differ.
                            if( i==0 )
                            buf.append( cbList[i].toOBD(true, false, objMgr.getDbaseId(cbList[i]), OHSApplication.getShortDesc()));
                            else
                            buf.append( cbList[i].toOBD(false, false, objMgr.getDbaseId(cbList[i]), OHSApplication.getShortDesc()));
                        }
                        // Any failure, including a null cbList or a write error, is reported in
                        // a dialog; the displayed report text stays.
                        FileIOUtils.stringToFile(buf.toString(),
                                                 chooser.getSelectedFile().
                                                 getAbsolutePath());
                    }
                    catch (Throwable t)
                    {
                        JOptionPane.showMessageDialog(PafTextDisplayWidget.this, "Failed to write file contents.",
                                                      "Save", JOptionPane.ERROR_MESSAGE);
                    }
            }
        }
    }
}
