/*
 * Opens a 600 by 400 text window that lists the rows selected in the night-report dialog's current
 * table, as text from that table's printSelectedRows.
 */
package org.renvivel.ohs.phase2.apps.ot.gui.nightreporting;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.TextDisplayWidget;

public class ShowSelectedTableAction extends ActionSuperclass
{
	private OpenNightReportDialog nightReportDialog;

    private  static final long serialVersionUID = 1L;
    
    
    /**
     * The dialog goes both to the superclass and to this action's own field, which is later used
     * to find the selected table.
     */
    public ShowSelectedTableAction(OpenNightReportDialog frm, String name)
    {
        super(frm, name);
        nightReportDialog = frm;
    }

    public void actionPerformedImpl(ActionEvent ev)
    {
    	OpenNightReportDialog.OBReportTable table = nightReportDialog.getSelectedTable();
    	
    	// A new widget is created on every invocation, so each use of the action opens its own
    	// window.
    	TextDisplayWidget tdw = new TextDisplayWidget("Selected elements", true, false, true);
    	tdw.setTextArea(table.printSelectedRows());
    	tdw.setSize(new Dimension(600, 400));
    	tdw.setVisible(true);
    }
}
