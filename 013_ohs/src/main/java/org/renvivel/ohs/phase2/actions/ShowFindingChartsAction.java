package org.renvivel.ohs.phase2.actions;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.gui.widgets.JPEGViewer;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelector;
import org.renvivel.ohs.phase2.common.SimpleJpegViewer;

/**
 * Class to allow finding charts to be shown. It takes the ObservationBlock
 * displayed by an object selector and shows its finding charts in a viewer.
 */
public class ShowFindingChartsAction extends ActionSuperclass
{
    private ObjectSelector objSelector_;

    private Media media;
    private JPEGViewer jpegViewer;
    private FindingChartViewer simpleJpegViewer;
    private SimpleJpegViewer p2ppFCViewer;
    private JFrame frm_;
    private JComponent parentComp;
    private boolean simple = true;
    private boolean folderView = true;

    /**
     * Constructor for an object that manages the display of any finding charts
     * associated with the displayed observation block.
     * @param media - media were the selected object lives.
     * @param objSelector - Object that manages access to the objects displayed and selected.
     * @param frm - parent frame for the viewer
     * @param simple - <b>true</b> to use the SimpleJpegViewer, <b>false</b> to use the FindingChartViewer.
     */
    public ShowFindingChartsAction(Media media, ObjectSelector objSelector, JFrame frm, boolean simple)
    {
        super(frm,"Finding Charts View");
        objSelector_ = objSelector;
        this.media = media;
        this.simple = simple;
        folderView = false;
        frm_ = frm;
    }

    /**
     * Constructor for a selector that is not itself a component: the action belongs to
     * <code>comp</code>, and the parent frame of the viewer is the frame holding it.
     * @param comp - the component showing the selector's table
     */
    public ShowFindingChartsAction(Media media, ObjectSelector objSelector, JComponent comp, boolean simple)
    {
        super(comp, "Finding Charts View");
        objSelector_ = objSelector;
        this.media = media;
        this.simple = simple;
        folderView = false;
        frm_ = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, comp);
    }

    /**
     * Constructor for an object that manages the display of any finding charts
     * associated with the displayed observation block.
     * The parent frame is the top level ancestor of the object selector.
     * @param media - media were the selected object lives.
     * @param objSelector - Object that manages access to the objects displayed and selected.
     * @param simple - <b>true</b> to use the SimpleJpegViewer, <b>false</b> to use the FindingChartViewer.
     */
    public ShowFindingChartsAction(Media media, ObjectSelector objSelector, boolean simple)
    {
        // The selector must be a JComponent; any other ObjectSelector makes this cast throw
        // ClassCastException.
        super((JComponent) objSelector, "Finding Charts View");
        objSelector_ = objSelector;
        this.media = media;
        this.simple = simple;
        folderView = false;
      	JComponent comp =  (JComponent) objSelector;  
        // Resolved once, at construction: null if the selector is not yet inside a window, and a
        // ClassCastException if its top-level ancestor is not a JFrame.
        frm_ = (JFrame)comp.getTopLevelAncestor();
    }

    public void actionPerformedImpl(ActionEvent evt)
    {
        Long id = null;
        OHSPersistence objMgr = (OHSPersistence) OHSPersistence.getObjectManager();
        try
        {
            ObservationBlock ob=null;
            // The displayed object must be a CalibrationBlock or a subclass, or this cast throws.
            CalibrationBlock cb = (CalibrationBlock) objSelector_.getDisplayedObject();
            // Type "C" marks a plain calibration block, which has no finding charts, so it is
            // treated like no selection.
            if (cb == null || cb.getType().equalsIgnoreCase("C"))
            {
                JOptionPane.showMessageDialog(frm_,
                                              new Object[]{"No OB Selected."},
                                              "No OB Selected",
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Anything other than a calibration block is an observation block
            ob = (ObservationBlock) cb;     

            // An empty chart array stops here, so neither viewer is ever initialised without a
            // chart.
            if (ob.getFindingCharts().length <=0)
            {
                JOptionPane.showMessageDialog(frm_,
                                              new Object[]{"There are no finding charts for this ob."},
                                              "Finding Charts not found",
                                              JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Each viewer comes from its getInstance call and is re-initialised with the current
            // block; only FindingChartViewer is given the media.
            if (!simple)
            {
                simpleJpegViewer = FindingChartViewer.getInstance();
                simpleJpegViewer.init(media, ob);
            }
            else
            {
                p2ppFCViewer = SimpleJpegViewer.getInstance();
                p2ppFCViewer.init(ob);
            }
        }
        catch (ObjectIOException e)
        {
            ErrorMessages.announceIOError(frm_, e);
        }
        catch (ObjectNotFoundException e)
        {
            e.printStackTrace();
            ErrorMessages.announceIOError(frm_, e);
        }
	    catch (IOException e)
	    {
            ErrorMessages.announceIOError(frm_, e);
        }
    }

    public Media getMedia() {
        return media;
    }

    /**
     * A new media only affects later runs, and only when the non-simple viewer is used.
     */
    public void setMedia(Media media) {
        this.media = media;
    }
}
