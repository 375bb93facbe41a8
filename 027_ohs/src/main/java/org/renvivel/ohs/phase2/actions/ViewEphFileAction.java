package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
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
 * Class to display the contents of the ephemeris file attached to the selected OB.
 */

public class ViewEphFileAction extends ActionSuperclass
{

    /** The parent folder view */
    private ObjectContainer objectContainer_;

    /** The device that we wish to access on */
    private Media device_;

    /** The Text display widget for the Ephemeris File */
    private static TextDisplayWidget log_ = new TextDisplayWidget(
                    "View Ephemeris File");

    /**
     * Creates a new ViewEphFileAction object.
     * 
     * @param objectContainer
     *            the parent container
     * @param device the device we wish to operate on
     */
    public ViewEphFileAction(ObjectContainer objectContainer, Media device)
    {
        super((JFrame)objectContainer.getTopLevelAncestor(),
                        "View Ephemeris File");

        objectContainer_ = objectContainer;
        device_ = device;

    }

    /**
     * Creates a new ViewEphFileAction object.
     * 
     * @param objectContainer
     *            the parent container
     * @param comp
     *            the parent component
     * @param device the device we wish to operate on
     */
    public ViewEphFileAction(ObjectContainer objectContainer, JComponent comp,
                    Media device)
    {
        super(comp, "View Ephemeris File");

        objectContainer_ = objectContainer;
        device_ = device;

    }

    /** You need to define how to repond by implementing this method... */
    public void actionPerformedImpl(ActionEvent evt)
    {

        Long[] idLongs = null;
        Long idLong=objectContainer_.getSelected();
        ObjectManager objMgr = ObjectManager.getObjectManager();
        // A null id or -1 means no OB is selected, and the lookup is skipped.
        if((idLong==null)||(idLong.longValue()==-1))
        {
            JOptionPane.showMessageDialog(objectContainer_.getTopLevelAncestor(), new Object[]{"No OB Selected."}, "No OB Selected", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
             
        try
        {
            // The object is always fetched as an ObservationBlock from the device given at
            // construction, which need not be the phase 2 database.
            ObservationBlock ob = (ObservationBlock)objMgr.getBusObj(device_, idLong, ObservationBlock.class);

            // With no attached file, the user is told so and the shared viewer is left as it was.
            if(!ob.hasEphemerisFile())
            {
                JOptionPane.showMessageDialog(objectContainer_.getTopLevelAncestor(), 
                                              new Object[]{"No Ephemeris file attached"}, "No Ephemeris File Attached", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // The viewer is one static window shared by every instance, so it is cleared first to
            // drop text from an earlier OB.
            log_.clearTextArea();
            log_.setTextArea(ob.getEphemerisFile().getFileString());
            log_.setVisible(true);
        }
        catch (ObjectNotFoundException e)
        {
            announceNoObject(e);
        }
        catch (ObjectIOException e)
        {
            announceIOError(e);
        }            
    }
}
