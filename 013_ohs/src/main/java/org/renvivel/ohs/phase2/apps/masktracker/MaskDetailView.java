/*
 * Wraps a MaskView in a detail panel whose Save button stores the shown mask through the
 * ObjectManager and then fires a mask status change event. The panel starts with a blank Mask and
 * with editing and saving disabled, and dismissMask returns it to that state. setObject loads a
 * Mask and enables both. getObject reads straight from the wrapped MaskView, so Save stores
 * whatever object that view holds at the moment of the click.
 */
package org.renvivel.ohs.phase2.apps.masktracker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.dbb.client.DbbDetailedView;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.persistence.MaskEvent;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.dbase.phase2.MaskQueueManager;

public class MaskDetailView extends DbbDetailedView
{
    private MaskView maskView_;
    private JButton saveButton_;

    /**
     * Placeholder shown whenever no real mask is loaded; the same instance is put back on each
     * dismiss.
     */
    private Mask emptyMask_ = new Mask();
	
    public MaskDetailView(String title, MaskView mask_view)
    {
                super(title);
		maskView_ = mask_view;
		maskView_.setObject(emptyMask_);
        buildView();
    
        // Save stays disabled until setObject supplies a mask, so the blank placeholder cannot be
        // saved by clicking.
        setEnabled(false);
        maskView_.setEnabled(false);
    }

    private void buildView()
    {
        saveButton_ = new JButton("Save");
        ActionListener save_listener = 
                        new ActionListener()
                        {
                                public void actionPerformed(ActionEvent event)
                                {
                                        System.out.println("Save");
                                        saveMask();
                                }
                        };
        saveButton_.addActionListener(save_listener);
        viewPanel_.add(maskView_);
        addButton(saveButton_);
        addButtonSpace();
    }
    
    /**
     * Enables or disables only the Save button; each caller switches the wrapped MaskView
     * separately.
     */
    public void setEnabled(boolean enable)
    {
        saveButton_.setEnabled(enable);
    }
    
    public void dismissMask()
    {
        maskView_.setObject(emptyMask_);
        setEnabled(false);
        maskView_.setEnabled(false);
    }
    
	/**
	 * A store failure shows an error dialog and returns before the event is fired, so listeners
	 * hear only of masks that were actually stored.
	 */
	public void saveMask()
	{
		Mask mask_object = (Mask) maskView_.getObject();
		if (mask_object == null)
		{
			return;
		}
		try
		{
			ObjectManager.getObjectManager().putBusObj(mask_object);
		}
		catch (ObjectNotFoundException e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(maskView_, "The mask could not be saved: " + e.getMessage(),
					"Save", JOptionPane.ERROR_MESSAGE);
			return;
		}
		catch (ObjectIOException e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(maskView_, "The mask could not be saved: " + e.getMessage(),
					"Save", JOptionPane.ERROR_MESSAGE);
			return;
		}
        
        // let's just fire and event and return.
        // Note: event is fired only after the mask was stored
        MaskQueueManager.fireMaskPropertyChange(new MaskEvent("MaskStatus", mask_object.getStatus()));
	}
	
    public Object getObject()
    {
        return maskView_.getObject();
    }
    
    /**
     * If the object is not a Mask, the cast throws before anything changes, the exception is
     * printed, and the view keeps its previous mask and enabled state.
     */
    public void setObject(Object object)
    {
		try
		{
			Mask newMsk = (Mask) object;
			maskView_.setObject(newMsk);
            setEnabled(true);
            maskView_.setEnabled(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
}
