package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * This simple action class is to view any Ephemeris file associated with
 * the Observation Block.
 */
public class ViewEphFileAction extends ActionSuperclass {


    // ---> Member Variables.

    /** Object container. */
    private ObjectContainer objectContainer_;
    /** Either the local or remote media. */
    private Media device_;

    /** For display purposes. */
    private static TextDisplayWidget log_ = new TextDisplayWidget(
        "View Ephemeris File");

    // ---> Constructor(s)


    /**
     * Constructs the action for the given object container and media.
     *
     * @param objectContainer object container on which to operate the action.
     * @param device media from which the OB is read.
     */
    public ViewEphFileAction(ObjectContainer objectContainer, Media device) {
        super((JComponent) objectContainer, "View Ephemeris File");
        objectContainer_ = objectContainer;
        device_ = device;
    }

    /**
     * This is the actual method subclasses must implement to make their actual
     * function.  Everything else must be generic.
     *
     * @param evt This is parameter from the ActionListener interface and is
     *            passed in as a courtesy.
     */
   public void actionPerformedImpl(ActionEvent evt) {
       Long[] idLongs = null;

       Long idLong = objectContainer_.getSelected();
       ObjectManager objMgr = ObjectManager.getObjectManager();

       // Both a null id and -1 count as no selection and fall through to the error dialog in the
       // else branch.
       if ((idLong != null) && (idLong.longValue() != -1)) {
           try {
               // The block is read from the media given at construction, so the same action serves
               // either the local or the remote device.
               ObservationBlock ob = (ObservationBlock) objMgr.getBusObj(
                       device_, idLong, ObservationBlock.class);

               // Returning here leaves the shared display window untouched, still holding whatever
               // it showed before.
               if (!ob.hasEphemerisFile()) {
                   JOptionPane.showMessageDialog(
                       objectContainer_.getTopLevelAncestor(),
                       new Object[] {"No Ephemeris file attached"},
                       "No Ephemeris File Attached", JOptionPane.ERROR_MESSAGE);
                   return;
               }
               // The display widget is static, so one window is shared by every instance. Clearing
               // it first ensures no text from a previously viewed block remains.
               log_.clearTextArea();
               log_.setTextArea(ob.getEphemerisFile().getFileString());
               log_.setVisible(true);
           } catch (ObjectNotFoundException e) {
               // On either failure the window is not made visible.
               announceNoObject(e);
           } catch (ObjectIOException e) {
               announceIOError(e);
           }

       } else {
           JOptionPane.showMessageDialog(objectContainer_.getTopLevelAncestor(),
                                         new Object[] {"No OB Selected."},
                                         "No OB Selected",
                                         JOptionPane.ERROR_MESSAGE);
           return;
       }

   }

}
