/*
 * Shows one mask in an editable MaskView with a Save button. It starts on an empty placeholder
 * Mask with editing off; setObject loads a mask and turns editing on, and dismissMask returns to
 * the placeholder. Save writes the shown mask through the ObjectManager and reports failures in a
 * dialog.
 */
package org.renvivel.ohs.masktracker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.renvivel.ohs.dbb.client.DbbDetailedView;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Detail panel containing the button panel and the mask view.
 */
public class MaskDetailView extends DbbDetailedView {
    private MaskView maskView_;
    private JButton saveButton_;
    /**
     * Placeholder shown whenever no real mask is loaded, so the view is not left holding null by
     * this class.
     */
    private Mask emptyMask_ = new Mask();


    public MaskDetailView(String title, MaskView view) {
        super(title);
        maskView_ = view;
        maskView_.setObject(emptyMask_);
        // buildView must run before setEnabled, because setEnabled uses saveButton_, which
        // buildView creates.
        buildView();
        setEnabled(false);
        maskView_.setEnabled(false);
    }

    private void buildView() {
        saveButton_ = new JButton("Save");
        saveButton_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.out.println("Save");
                saveMask();
            }
        });

        viewPanel_.add(maskView_);
        addButton(saveButton_);
        addButtonSpace();
    }

    /**
     * Only switches the Save button; callers set the mask view's editability separately.
     */
    public void setEnabled(boolean enabled) {
        saveButton_.setEnabled(enabled);
    }

    public void dismissMask() {
        maskView_.setObject(emptyMask_);
        setEnabled(false);
        maskView_.setEnabled(false);
    }

    public void saveMask() {
        // Only null is skipped here; the empty placeholder is kept from being saved only by the
        // Save button being disabled.
        Mask mask = (Mask) maskView_.getObject();
        if (mask == null) {
            return;
        }
        try {
            ObjectManager.getObjectManager().putBusObj(mask);
        }
        catch (ObjectNotFoundException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(maskView_, "The mask could not be saved: " + e.getMessage(),
                    "Save", JOptionPane.ERROR_MESSAGE);
        }
        catch (ObjectIOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(maskView_, "The mask could not be saved: " + e.getMessage(),
                    "Save", JOptionPane.ERROR_MESSAGE);
        }
    }

    public Object getObject() {
        return maskView_.getObject();
    }

    public void setObject(Object ob) {
        try {
            // A non-Mask argument fails this cast and is caught, so the previous mask and enabled
            // state stay unchanged.
            Mask mask = (Mask) ob;
            maskView_.setObject(mask);
            setEnabled(true);
            maskView_.setEnabled(true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
