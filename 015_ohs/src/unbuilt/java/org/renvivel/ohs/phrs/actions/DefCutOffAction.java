/*
 * Edits the cut-off values stored for each telescope and each panel/subpanel pair. The constructor
 * loads the telescope, panel and subpanel lists from the database. getCutOffViaDialog builds a
 * grid with one row per panel/subpanel pair and one column per telescope, filling each cell from
 * the database. It also keeps the loaded values in cutOffDefValues_. After OK, updateCutOff
 * compares every field with its loaded value and sends an update only for the ones that changed.
 * The dialog must run first, because it allocates the two arrays that updateCutOff reads.
 */
package org.renvivel.ohs.phrs.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dbb.client.DbbView;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.gui.models.IntListModel;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.DBdataHelper;

/**
 * Defines the cutoff...
 *
 */
public class DefCutOffAction extends ActionSuperclass {

    private JFrame parentFrame_;
    private DbbView view_;

    String[] telescopes_;
    String[] cutOffPanelList_;
    int[] cutOffSubpanelList_;
    /**
     * Both grids are indexed [panel * subpanelCount + subpanel][telescope].
     */
    JTextField[][] cutOffText_;
    int[][] cutOffDefValues_;


    private static Category stdlog_ = Category.getInstance(DefCutOffAction.class);

    /**  Constructor of this class  */

    public DefCutOffAction(JFrame parentFrame, DbbView view, 
			   String actionName) {
	
	super(parentFrame, actionName);
	parentFrame_ = parentFrame;
	view_ = view;

	try {
	    telescopes_ = DBdataHelper.readStringArray(Phase1SelectStmt.selAllCutOffTelescopes());
	    cutOffPanelList_ = DBdataHelper.readStringArray(Phase1SelectStmt.selAllCutOffPanels());
	    cutOffSubpanelList_ = DBdataHelper.readIntArray(Phase1SelectStmt.selAllCutOffSubPanels());
	    
	}
	catch(ObjectIOException ob){
	    // If any list query fails, the remaining lists stay null. The action's later exception is
	    // then caught and logged in actionPerformedImpl.
	    stdlog_.error("", ob);
	}

    }


    public void actionPerformedImpl(ActionEvent evnt) {

	Cursor cursor = parentFrame_.getCursor();
	parentFrame_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	try {
	  if(getCutOffViaDialog()){
	      stdlog_.debug("update action.");
	      updateCutOff();

         }
	}
        catch(Exception e)
         {
	   stdlog_.error("error to update", e);
	 }
	finally {
	    // stop wait cursor
	     parentFrame_.setCursor(cursor); 
        }

    }


  private void updateCutOff()throws ObjectIOException, ObjectNotFoundException{

     for(int t=0; t<telescopes_.length; t++){
         for(int ipanel=0; ipanel < cutOffPanelList_.length; ipanel++){
                 for(int isub=0; isub < cutOffSubpanelList_.length; isub++){
                      // Row index in the grid, e.g. with 3 subpanels, panel 1 and subpanel 2 give
                      // row 5.
                      int itot = ipanel*cutOffSubpanelList_.length+isub;
                      // Integer.decode also accepts "0x" and "#" prefixes. Non-numeric text throws
                      // NumberFormatException, which ends the loop with earlier updates already
                      // executed; actionPerformedImpl catches and logs it.
                      int value = (Integer.decode(cutOffText_[itot][t].getText())).intValue();
                      // -1 marks cells with no single stored value (read-only fields), so negative
                      // entries are never written.
                      if(value < 0) continue;
		      if(cutOffDefValues_[itot][t] != value){
                           String qu1 = Phase1SelectStmt.updateCutOff(telescopes_[t], 
                                     cutOffPanelList_[ipanel], 
                                     cutOffSubpanelList_[isub], value);
                           stdlog_.debug(qu1); 
                          DBdataHelper.execUpdate(qu1);
                      }
               }
         }
     }
  }

  protected boolean getCutOffViaDialog()
    throws ObjectIOException, ObjectNotFoundException{
        JPanel cutOffPanel = new JPanel();
	cutOffPanel.setBorder(new EtchedBorder());

        int npanels = cutOffPanelList_.length*cutOffSubpanelList_.length;
	cutOffText_ = new JTextField[npanels][telescopes_.length];
	 cutOffDefValues_ = new int[npanels][telescopes_.length];
	// one extra row and column for the headers
        cutOffPanel.setLayout(new GridLayout(npanels +1, telescopes_.length + 1));
	JLabel[] labelPanel = new JLabel[npanels];
	for(int ipanel = 0; ipanel < cutOffPanelList_.length; ipanel++){
 	     for(int isub=0; isub < cutOffSubpanelList_.length; isub++){
		       // use distinct id for each panel label
		       labelPanel[ipanel*cutOffSubpanelList_.length+isub] = new JLabel(cutOffPanelList_[ipanel]
								 +(cutOffSubpanelList_[isub]));
	      }
	}
	
	// Blank top-left corner cell. GridLayout fills row by row, so the telescope labels added in
	// the next loop complete the header row before any data rows.
	cutOffPanel.add(new JLabel("     "));
	//telescope
	for(int t=0; t<telescopes_.length; t++){
           for(int i1=0; i1<cutOffPanelList_.length; i1++){
               for(int j=0; j<cutOffSubpanelList_.length; j++){
                 String qu = Phase1SelectStmt.selCutOffTelPanSubPan(telescopes_[t], 
									   cutOffPanelList_[i1],
									   cutOffSubpanelList_[j]);

	          int cutOffValues[] = DBdataHelper.readIntArray(qu);
		  // row factor
	             int fact = cutOffSubpanelList_.length*i1+j;
		    // Exactly one stored value gives an editable field. No value or several values give a
		    // read-only "-1" field that updateCutOff skips.
		    if(cutOffValues.length == 1){
		       cutOffText_[fact][t] = new JTextField(new IntListModel(5),
				     String.valueOf(cutOffValues[0]),5);
		         cutOffDefValues_[fact][t] = cutOffValues[0];
		      }
		     else{
                          cutOffText_[fact][t] = new JTextField("-1",5);
		          cutOffText_[fact][t].setEditable(false);
			  cutOffDefValues_[fact][t] = -1;
		      }
		
		     stdlog_.debug(new StringBuffer("ROW: ").append(fact).append(" COL: ").append(t).append(" Val: ")
                                  .append(cutOffDefValues_[fact][t]).toString());
		   }
	       }
	     // telescope column header
	    cutOffPanel.add(new JLabel(telescopes_[t]));

	}

          //loop for add al panels
          for(int ipan = 0; ipan < npanels; ipan++){
	          cutOffPanel.add(labelPanel[ipan]);
		  for(int t=0; t<telescopes_.length; t++){
		           cutOffPanel.add(cutOffText_[ipan][t]);
		  }
	  }


	String title = "Enter Cut off data";
	String msg = "Enter data : ";
	String[] labels = null;
	Component[] entries = {cutOffPanel};
	SimpleInputDialog dialog = new SimpleInputDialog(parentFrame_,
                                                         title,
                                                         msg,
                                                         labels,
                                                         entries);
	dialog.show();
        stdlog_.debug("SimpleInputDialog show");

	// True only when the dialog ends with OK; any other choice skips the update.
	if  ( dialog.getUserChoice()==JOptionPane.OK_OPTION ) {
	    return true;
	}
	else {
            return false;
        }
    }


}
