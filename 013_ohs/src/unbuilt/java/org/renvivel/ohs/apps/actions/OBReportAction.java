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

/**
 * When executed this action creates a text display of each of the OB on the 
 * screen - those that have been selected, or all of the ones.
 *
 */

public class OBReportAction extends ActionSuperclass {

    private static final int ID_PADDING = 8;
    private static final int OB_NAME_PADDING = 26;

    /** Single report window shared by all instances. */
    private static TextDisplayWidget fileMenu_ = new TextDisplayWidget("OB Report");

    /* Pointer to the view of objects to report on */
    protected ObjectContainer folderView_;

    /* If set to true, then all object in the folder are reported,
       otherwise, only the selected objects are reported */
    protected boolean folder_;


    /* Constructor for the action.
      @param aFolderView  the ObjectContainer object to report on
      @param fullFolder   if true, report on all objects in the folder.
      @param menuName     the name of the menue to appear on the form.
    */
    public OBReportAction( ObjectContainer aFolderView,
                           boolean fullFolder,
                           String menuName ) {
        // aFolderView must also be a JComponent, otherwise this cast throws ClassCastException.
        super( (JComponent) aFolderView, menuName );
        folderView_ = aFolderView;
        folder_ = fullFolder;
    }

    /*
    **
    ** Pre Condition:   actionEvent is the object selected.
    ** Description:     Reports on the unique IDs of the selected
    **                  (or all) business objects.
    **
    */
  public void actionPerformedImpl( ActionEvent actionEvent){

      /*1 Create a null object. */
        Object proposalObjs = null;

      /*1 Get the list of business objects to report on. */
        Long[] listIDs;
        if (! folder_ ) {
          listIDs =  folderView_.getAllSelected();
        } else {
          listIDs = folderView_.getAll();
        }
        // Duplicate IDs are removed so no object is reported twice. The cast needs the returned
        // array to be a Long[].
        listIDs = (Long[]) ObjUtils.uniqueOccurrences(listIDs);
        // An empty list shows the same "nothing selected" message, even when the whole folder was
        // requested.
        if (listIDs.length <= 0) {
          Object[] m = new Object[]{"There are no selected business objects"," ",
                                    "You must first select business objects to report on."};
          JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),m,
                                        "Nothing selected", JOptionPane.ERROR_MESSAGE);
          return;
        }
        

      /*1 Create, setup, and display the action. */
        new IncrementalActionAutomaton( new IncrementalReport(listIDs),
                                       (JFrame) folderView_.getTopLevelAncestor(),
                                        "Reports...");
    }

    public class IncrementalReport implements IncrementalAction {
      private ObjectManager objMgr = ObjectManager.getObjectManager();
      private Long[] idLongs_;
      private Media device_;
      private int numProcessed;
      /**
       * Report text builds up here across steps. Each action run creates a new IncrementalReport,
       * so the text starts empty.
       */
      StringBuffer buf = new StringBuffer();

      public IncrementalReport (Long[] idLongs) {
        idLongs_ = idLongs;
      }

      public int getNumStepsRemaining(int counter) {
        return ObjUtils.howManyNotNull(idLongs_, counter);
      }

      public void startOfAction() {
        fileMenu_.clearTextArea();
        // The shared window is cleared and hidden while the report is being built.
        fileMenu_.setVisible(false);
        numProcessed = 0;
        buf.append("OBSERVATION BLOCK BREAKDOWN ("+TextUtils.currentISODateTime()+"(UT))\n");
        buf.append("=====================================================\n");
        buf.append("\n");
        buf.append("\n");
      }

      public void endOfAction() {
        // Show the report
        System.out.println("End of action");
        fileMenu_.setTextArea(buf.toString());
        fileMenu_.setSize(new Dimension(600,400));
        fileMenu_.setVisible(false);
        fileMenu_.setVisible(true);
      }

      public void performStep(final int counter) {
        // Null entries are skipped, so no report text is written for them.
        if (idLongs_[counter] != null) {
          doOBReport(idLongs_[counter].longValue());
        }
      }

      public void doOBReport(long id) {
        try {
          Media dev = Config.getCfg().getMediaFromId(id);

          Class cl = Config.getCfg().getClassFromId( id);
          BusinessObject obj = (BusinessObject) objMgr.getBusObj( dev, id, cl );
          // Only CalibrationBlock objects add text. Any other object loaded without error is still
          // counted in numProcessed.
          if (obj instanceof CalibrationBlock) {
            CalibrationBlock b = (CalibrationBlock) obj;
            buf.append(b.toReportString());
          }
          numProcessed++;
        } catch (ObjectNotFoundException e) {
          ErrorMessages.announceNoObject((JFrame)folderView_.getTopLevelAncestor(), e);
        } catch (ObjectIOException e) {
          ErrorMessages.announceIOError((JFrame)folderView_.getTopLevelAncestor(), e);
        } catch (RuntimeException e) {
          e.printStackTrace();
          // Runtime exceptions are printed and rethrown. Other checked exceptions are only
          // printed.
          throw e;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
}
