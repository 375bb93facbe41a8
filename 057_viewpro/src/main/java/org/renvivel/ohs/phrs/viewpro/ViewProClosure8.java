package org.renvivel.ohs.phrs.viewpro;

import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbWidgetEvent;
import org.renvivel.ohs.dbb.client.DbbWidgetListener;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Listener that rebuilds the telescope code choices whenever a watched widget changes.
 */
class ViewProClosure8 implements DbbWidgetListener {

  private final ViewPro viewPro;

  ViewProClosure8( ViewPro viewPro){
    this.viewPro = viewPro;
  }

  /**
     * Execute the code to act on telescope code combo box selctions
     * being made.
     */
    public void dbbWidgetAction(DbbWidgetEvent inObj) {

      String prog = viewPro.periodWidget_.get();
      String selected = viewPro.telCodeW_.get();
      // The current selection is read before the list is replaced so it can be restored
      // afterwards.
      String[] items = null;

      // Get the list of telescope
      // Update the list of possible values for telescope code

      try {
	// With no observing code entered, every telescope in the run is listed; otherwise only those
	// that match the observing code.
	String query = viewPro.obsCodeW_.isEmpty()
	    ? Phase1SelectStmt.selAllTelInRun(prog) : 
	    Phase1SelectStmt.selAllTelList(prog,viewPro.obsCodeW_.get());

	items = DBdataHelper.getInstance().readStringArray(query);
	viewPro.telCodeW_.setListData(items);
	viewPro.telCodeW_.setListDisplayData(items);
	// Restores the earlier selection on the refreshed list.
	viewPro.telCodeW_.set(selected);
      } catch(ObjectIOException nf) {
	// On a read failure the error is only logged and the telescope list keeps its previous
	// contents.
	ViewPro.stdlog_.error("No telescope entry fund", nf);
      }

    }
}
