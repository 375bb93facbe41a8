/*
 * Builds a text report on calibration blocks chosen in a folder view and shows it in one report
 * window shared by all instances. actionPerformedImpl takes the selected ids, or all ids when the
 * action was made for a folder. It runs them through ObjUtils.uniqueOccurrences and hands an
 * IncrementalReport to IncrementalActionAutomaton. IncrementalReport writes a header in
 * startOfAction, appends one entry per CalibrationBlock in each step and pushes the whole buffer
 * to the window in endOfAction, so the text is shown only after the last step.
 */
package org.renvivel.ohs.apps.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.TextUtils;

public class OBReportAction extends ActionSuperclass {
    protected ObjectContainer folderView_;
    /**
     * True takes every id in the container, false only the selected ones.
     */
    protected boolean folder_;
    private final static int ID_PADDING = 8;
    private final static int OB_NAME_PADDING = 26;

    /**
     *  The file text-menu widget which scrolls the contents and displays them
     */
    private static TextDisplayWidget fileMenu_ = new TextDisplayWidget("OB Report");


    public OBReportAction(ObjectContainer folderView, boolean isFolder,
            String label) {
        super((JComponent)folderView, label);

        folderView_ = folderView;
        folder_  = isFolder;
    }


    /**
     *  This method is executed when the action is "pushed"
     */
    public void actionPerformedImpl(ActionEvent evt) {
        Long[] objList = null;

        if (folder_ == false) {
            objList = folderView_.getAllSelected();
        }
        else {
            objList = folderView_.getAll();
        }

        // The emptiness check below runs on the list returned by ObjUtils.uniqueOccurrences, not
        // on the raw selection.
        objList = (Long[]) ObjUtils.uniqueOccurrences(objList);

        if (objList.length <= 0)
        {
            JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
               new Object[] {"There are no selected business objects",
               " ",
               "You must first select business objects to report on."},
               "Nothing selected",
               JOptionPane.ERROR_MESSAGE);
            return;
        }
        new IncrementalActionAutomaton(new IncrementalReport(objList),
          (JFrame)folderView_.getTopLevelAncestor(), "Reports...");
    }

    public class IncrementalReport implements IncrementalAction {
        private ObjectManager objMgr = ObjectManager.getObjectManager();
        private Long[] idLongs_;
        private int numProcessed;
        private Media device_;
        /**
         * Holds the report text across all steps; each IncrementalReport starts with an empty
         * buffer, and startOfAction writes the header before the first entry.
         */
        StringBuffer buf = new StringBuffer();

        public IncrementalReport(Long[] idLongs)
        {
            idLongs_ = idLongs;
        }

        public int getNumStepsRemaining(int cur)
        {
            return ObjUtils.howManyNotNull(idLongs_, cur);
        }

        public void startOfAction()
        {
            // The window is static, so text from an earlier report is cleared and the window stays
            // hidden until the new text is ready.
            fileMenu_.clearTextArea();
            fileMenu_.setVisible(false);
            numProcessed = 0;

            buf.append("OBSERVATION BLOCK BREAKDOWN ("+TextUtils.currentISODateTime()+
                       "(UT))\n");

            buf.append("=====================================================\n");
            buf.append("\n");
            buf.append("\n");
        }

        public void endOfAction()
        {
            fileMenu_.setTextArea(buf.toString());
            fileMenu_.setSize(new Dimension(600,400));
            // The hide-then-show pair re-displays the shared window whether or not it was already
            // open.
            fileMenu_.setVisible(false);
            fileMenu_.setVisible(true);
        }

        public void performStep(int current)
        {
            // Null entries are skipped
            if (idLongs_[current] != null) {
                doOBReport(idLongs_[current].longValue());
            }
        }

        public void doOBReport(long id)
        {
            BusinessObject    busobj;
            Class             objClass;
            Media             media;

            try
            {
                // Media and class are looked up per id from Config, so the ids may come from
                // different media.
                media = Config.getCfg().
                             getMediaFromId(id);
                objClass = Config.getCfg().
                                  getClassFromId(id);
                busobj = (BusinessObject)objMgr.getBusObj(media,
                                                      id,
                                                      objClass);

                // Objects of other classes are loaded but add no text; they still count in
                // numProcessed.
                if(busobj instanceof CalibrationBlock) {
                    buf.append(((CalibrationBlock)busobj).toReportString());
                }

                numProcessed++;
            }
            catch (ObjectNotFoundException e)
            {
                // A missing object or an I/O failure is reported and ends only this step, without
                // counting it.
                ErrorMessages.announceNoObject((JFrame)
                                 folderView_.getTopLevelAncestor(), e);
            }
            catch (ObjectIOException e)
            {
                ErrorMessages.announceIOError((JFrame)
                                 folderView_.getTopLevelAncestor(), e);
            }
            catch (java.lang.RuntimeException e)
            {
                // Runtime failures are printed and rethrown; other checked exceptions are only
                // printed.
                e.printStackTrace();
                throw e;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

}
