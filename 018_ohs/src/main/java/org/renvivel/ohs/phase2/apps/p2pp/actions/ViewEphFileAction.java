package org.renvivel.ohs.phase2.apps.p2pp.actions;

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

/** View the ephemeris file attached to the selected observation block.
*/
public class ViewEphFileAction extends ActionSuperclass  {

    /** The container on which this ation operates. */
    private ObjectContainer objectContainer_;
    
    /** The device on which the object lives. */
    private Media device_;
 
    /** Used to show the ephemeris file in a viewer window. */
    private static TextDisplayWidget log_ = new TextDisplayWidget("View Ephemeris File");
    
    /** Constructor */
    public ViewEphFileAction(ObjectContainer objectContainer, Media device) {
        super((JComponent)objectContainer,"View Ephemeris File");
        objectContainer_ = objectContainer;
        device_ = device;
    }

    /** Shows the ephemeris file of the selected observation block in the
    * viewer window, or a message if none is attached.
    */
    public void actionPerformedImpl(ActionEvent evt) {

        // Declared but unused below.
        Long[] idLongs=null;
        Long idLong = objectContainer_.getSelected();
        ObjectManager objMgr = ObjectManager.getObjectManager();

        try {
            ObservationBlock ob = (ObservationBlock) objMgr.getBusObj(
                device_,
                idLong,
                ObservationBlock.class );

            // Blocks without an ephemeris file get a dialog and leave the shared viewer untouched.
            if( !ob.hasEphemerisFile() ) {
                JOptionPane.showMessageDialog( objectContainer_.getTopLevelAncestor(),
                                               new Object[] {"No Ephemeris file attached"},
                                               "No Ephemeris File Attached",
                                               JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Clear any Existing Text out of the viewer window,
            log_.clearTextArea();

            // Add the new Ephemeris data to the window,
            log_.setTextArea( ob.getEphemerisFile().getFileString() );

            // the constructor did not display the viewer window so show it now,
            log_.setVisible(true);
        }

        catch( ObjectNotFoundException e ) {
            announceNoObject(e);
        }

        catch( ObjectIOException e ) {
            announceIOError(e);
        }

    }
}
