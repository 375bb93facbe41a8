/*
 * Swing action that builds mask discarding text for business objects in an ObjectContainer and
 * shows it in a shared TextDisplayWidget. It takes either the selected ids or every id in the
 * container, depending on the folder flag, removes repeats and starts an IncrementalReport; if no
 * ids are left it shows an error dialog instead. The report's startOfAction hides and clears the
 * shared log, and performStep does nothing. endOfAction turns the ids into a long array, asks the
 * MaskDiscarding singleton for one text, chosen by the report flag, and shows it.
 */
package org.renvivel.ohs.phase2.apps.masktracker.actions;

import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.phase2.apps.masktracker.MaskDiscarding;

/**
 *
 * Action to create and display mask discarding report(s).
 *
 */
public class DiscardingReportAction extends ActionSuperclass
{
    /**
     * Supplies the ids and is the parent for dialogs; it must also be a JComponent, because the
     * constructor casts it to one.
     */
    private ObjectContainer folderView_;
    protected boolean getHDR_;
    protected boolean folder_;
    private boolean report_;
    /**
     * Static, so every instance of this action shares one log window, and each run replaces the
     * text of the one before.
     */
    protected static TextDisplayWidget log_ = new TextDisplayWidget();
    private CalibrationBlock[] cbList_;

    /**
     * folder true reports on every id in the container rather than only the selection; report true
     * picks getDiscardingText, false picks getDiscardingReport.
     */
    public DiscardingReportAction (ObjectContainer folderView,
            boolean folder, String name, boolean report)
    {
        super ((JComponent) folderView, name);
        folderView_ = folderView;
        folder_ = folder;
        report_= report;
    }

    /*  (non-Javadoc)
     * @see org.renvivel.ohs.apps.actions.ActionSuperclass#actionPerformedImpl(java.awt.event.ActionEvent)
     */
    public void actionPerformedImpl (ActionEvent e)
    {
       Long[] idLongs=null;
       getHDR_= true;
       if (!folder_)
           idLongs = folderView_.getAllSelected();
       else
           idLongs = folderView_.getAll();

       // Repeats are dropped before the emptiness check, for example ids 5, 7, 5 leave just 5 and
       // 7; the result is cast back to Long[].
       idLongs = (Long[]) ObjUtils.uniqueOccurrences(idLongs);
       // Both a null and an empty array lead to the "Nothing selected" dialog.
       if (idLongs != null && idLongs.length > 0)
       {
           // The top-level ancestor is cast to JFrame, so the container must sit in a JFrame.
           new IncrementalActionAutomaton(
               new IncrementalReport(idLongs),
               (JFrame) folderView_.getTopLevelAncestor(),
               "Reports..."); 
       }
       else
       {
           // Inform the user that nothing valid has been selected.
           //
           JOptionPane.showMessageDialog(
               folderView_.getTopLevelAncestor(),
               new Object[] {
                   "There are no selected business objects",
                   " ",
                   "You must first select business objects to report on." },
               "Nothing selected",
               JOptionPane.ERROR_MESSAGE);
       }
    }

    public class IncrementalReport implements IncrementalAction
    {
        private Long[] idLongs_;

        StringBuffer buf= new StringBuffer();

        Vector cbList= new Vector();

        public IncrementalReport (Long[] idLongs2)
        {
            idLongs_ = idLongs2;

        }

        /* (non-Javadoc)
         * @see org.renvivel.ohs.apps.actions.IncrementalAction#getNumStepsRemaining(int)
         */
        public int getNumStepsRemaining (int stepsDone)
        {

            return ObjUtils.howManyNotNull(idLongs_, stepsDone);
        }

        /* (non-Javadoc)
         * @see org.renvivel.ohs.apps.actions.IncrementalAction#startOfAction()
         */
        public void startOfAction ()
        {
            // Hiding and clearing before any step runs keeps the previous run's text off screen
            // while this one works.
            log_.setVisible (false);
            log_.clearTextArea();
            getHDR_= true;
        }

        /* (non-Javadoc)
         * @see org.renvivel.ohs.apps.actions.IncrementalAction#endOfAction()
         */
        public void endOfAction ()
        {

            try {

            	String time_=null;

				StringBuffer fName= new StringBuffer();

                // Each entry is unboxed with longValue(), so every id in the array must be
                // non-null.
                long[] idL= new long[idLongs_.length];
            
                for (int i=0; i<idL.length; i++){
                    idL[i]=idLongs_[i].longValue();
                }
                
                String message;
                
                // report_ true selects getDiscardingText; false selects getDiscardingReport;
                // either one gets all ids in a single call.
                if(report_){
                    message= MaskDiscarding.getInstance().getDiscardingText(idL);
                    }
                else{
                    message= MaskDiscarding.getInstance().getDiscardingReport(idL);
                }
            
            // The text is set before the window is made visible, so the widget never shows the
            // cleared state.
            log_.setTextArea(message);
            log_.setVisible(true);

            }  catch (SQLException ex) {

               }
        }

        /* (non-Javadoc)
         * @see org.renvivel.ohs.apps.actions.IncrementalAction#performStep(int)
         */
        public void performStep (int step)
        {

        }

    }

}
