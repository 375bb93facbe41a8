/*
 * Wraps a MaskView in a detailed view with a Save button for one mask at a time. It starts and
 * ends on a blank placeholder Mask with editing turned off; setObject, which MaskBrowser calls on
 * row selection, loads a mask and turns editing on, and dismissMask goes back to the placeholder.
 * saveMask writes the shown mask through ObjectManager and then fires a MaskStatus change event.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.renvivel.ohs.dbb.client.DbbDetailedView;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.persistence.MaskEvent;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.phase2.apps.ot.util.DBUtil;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * A detailed view to display and edit a single mask.
 */

public class MaskDetailView extends DbbDetailedView {

    private MaskView maskView_;

    private JButton saveButton_;

    /**
     * Placeholder shown whenever no real mask is loaded, so maskView_ always has an object.
     */
    private Mask emptyMask_ = new Mask();

    /**
     * Creates a new detailed view around the given mask view
     *
     * @param detailTitle
     *            the title for the detailed view
     * @param maskView
     *            the view showing the mask
     */
    public MaskDetailView(String detailTitle, MaskView maskView) {
        super(detailTitle);
        maskView_ = maskView;
        maskView_.setObject(emptyMask_);
        buildView();
        // Must follow buildView, since setEnabled uses saveButton_, which buildView creates.
        setEnabled(false);
        maskView_.setEnabled(false);
    }

    private void buildView() {

        saveButton_ = new JButton("Save");
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                System.out.println("Save");
                saveMask();
            }
        };
        saveButton_.addActionListener(listener);

        this.viewPanel_.add(maskView_);

        addButton(saveButton_);
        addButtonSpace();
    }

    /**
     * Toggles only the Save button, so callers also enable or disable maskView_ themselves.
     */
    public void setEnabled(boolean b) {
        saveButton_.setEnabled(b);
    }

    public void dismissMask() {
        maskView_.setObject(emptyMask_);
        setEnabled(false);
        maskView_.setEnabled(false);
    }
    
    /**
     * The status-change event is fired only when putBusObj succeeds.
     */
    public void saveMask() {
        Mask mask = ((Mask) maskView_.getObject());
        // With the placeholder in place this is reached only if MaskView returns null.
        if (mask == null) {
            return;
        }
        try {
            ObjectManager.getObjectManager().putBusObj(mask);

        } catch (ObjectNotFoundException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(maskView_, "The mask could not be saved: " + e.getMessage(),
                    "Save", JOptionPane.ERROR_MESSAGE);
            return;
        } catch (ObjectIOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(maskView_, "The mask could not be saved: " + e.getMessage(),
                    "Save", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Fire an event for a change in status
        DBUtil.fireMaskPropertyChange(new MaskEvent("MaskStatus", mask
                .getStatus()));
    }

    public Object getObject() {
        return maskView_.getObject();
    }

    public void setObject(Object obj) {
        try {
            // A non-Mask argument throws ClassCastException here; it is printed and the view and
            // enabled state stay unchanged.
            Mask mask = (Mask) obj;
            maskView_.setObject(mask);
            setEnabled(true);
            maskView_.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
