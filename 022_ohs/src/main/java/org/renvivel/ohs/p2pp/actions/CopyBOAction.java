/*
 * Copies a part of the displayed business object onto the application's local clipboard. The
 * displayed object's type and objType_ together decide what is copied: from an ObservationBlock,
 * its target, constraint set or observation description; from a CalibrationBlock, only its
 * description; from a Target, the target itself. When no combination matches, the clipboard
 * contents stay as they were, but listeners are still notified.
 */
package org.renvivel.ohs.p2pp.actions;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.p2pp.BOSelection;
import org.renvivel.ohs.p2pp.LocalClipboard;
import org.renvivel.ohs.p2pp.ObjectSelector;
import org.renvivel.ohs.p2pp.Persistence;
import org.renvivel.ohs.p2pp.PropertyClipboard;

/**
 * Sole Responsibility:<br>
 * Manages the placing of a selected business object onto the dynamic clipboard.
 */
public class CopyBOAction extends ActionSuperclass
{
    /**
     * Which part to copy; compared with equals against specific classes, so a subclass of those
     * classes does not match.
     */
    private Class objType_;
    private ObjectSelector objSelector_;


    public CopyBOAction(ObjectSelector objSelector, JFrame jf, Class objType, 
      String actionName)
    {
        super(jf, actionName);
        objType_ = objType;
        objSelector_ = objSelector;
    }


    public void actionPerformedImpl(ActionEvent evt)
    {
        PropertyClipboard cb = LocalClipboard.CLIPBOARD;
        Persistence.getInstance();
        BusinessObject boCopy = null;
        BusinessObject selectedBO;

        selectedBO = objSelector_.getDisplayedObject();
        // The ObservationBlock test comes first, so an object that is also a CalibrationBlock is
        // handled by this branch.
        if(selectedBO instanceof ObservationBlock)
        {
            ObservationBlock ob = (ObservationBlock)selectedBO;
            if(objType_.equals(Target.class))
            {
                boCopy = ob.getTarget().copy();
            }
            if(objType_.equals(org.renvivel.ohs.dfs.ConstraintSet.class))
            {
                boCopy = ob.getConstraintSet().copy();
            }
            if(objType_.equals(org.renvivel.ohs.dfs.ObservationDescription.class))
            {
                boCopy = ob.getOd().copy();
            }
        }
        else if(selectedBO instanceof CalibrationBlock)
        {
            CalibrationBlock cb2 = (CalibrationBlock)selectedBO;
            if(objType_.equals(org.renvivel.ohs.dfs.ObservationDescription.class))
            {
                boCopy = cb2.getOd().copy();
            }
        }
        else if(selectedBO instanceof Target)
        {
            BusinessObject t = (Target)selectedBO;
            if (objType_.equals(Target.class))
            {
                boCopy = t.copy();
            }
        }
        if(boCopy != null)
        {
            // The selection object is passed as both the contents and the clipboard owner.
            BOSelection boTrans = new BOSelection(boCopy, 
              LocalClipboard.BO_FLAVOR);
            cb.setContents(boTrans, boTrans);
        }

        // Notify listeners that the clipboard contents may have changed.
        cb.firePropertyChangeEvent();
    }
}
