package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.phase2.apps.ot.dbb.OTDbbView;
import org.renvivel.ohs.phase2.apps.ot.gui.OTClipboard;

/**
 * The Copy action.
 * It puts the ids selected in the database browser view on the OT clipboard.
 */
public class  CopyToClipboardAction  extends AbstractAction
{
	
	private static final long serialVersionUID = 1L;

    private OTDbbView dbbView;
  /**
	 * Constructor
	 *
	 */
	public CopyToClipboardAction(OTDbbView dbbView)
	{
		super("Copy");
		this.dbbView = dbbView;		
	}

	
  /**
    * This method is called whenever the action is performed.
    */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		copyToOTClipboard();
	}


    private void copyToOTClipboard() {
        // The selected ids are read at the moment of copying. An empty selection is passed to the
        // clipboard as it is.
        Integer[] set = dbbView.getSelectedIds();
        OTClipboard.insert(set);
    }
}
