package org.renvivel.ohs.gui;

import org.renvivel.ohs.core.dbb.client.DbbDetailedView;
import org.renvivel.ohs.core.dbb.client.DbbView;

/**
 * A detailed view panel for the DbbView implementation.
 */
public class AuditDetailedView extends DbbDetailedView
{
  /**
   * Generated serialVersionUID
   */
	private static final long	serialVersionUID	= 1L;
	
	private DbbView audit;
	
 	/**
 	 * Holds the view so it can be asked later for whichever row is currently selected.
 	 */
 	public AuditDetailedView(DbbView auditView)
	{
 		audit = auditView;
	}

	
	  /**
	   * Override parent method to return selected row.
	   */
	  public Object getObject() {
	    // Reads the selection on each call, so the result follows the user's clicks and is not a
	    // stored copy.
	    return audit.getSelectedRow();  
	  }

	  
	  /**
	   * Override parent method to nop.
	   */
	public void setObject(Object object) {  }
	

}
