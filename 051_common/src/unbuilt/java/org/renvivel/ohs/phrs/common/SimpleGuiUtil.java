/*
 * Builds small Swing dialogs that ask the user for a value and hand it back to the caller. Both
 * methods lay out the same three-by-two grid (input control, two blank cells, OK/Cancel button
 * row), pass it to SimpleInputDialog and read the user's choice once show returns. The cycle
 * picker offers only cycles read from the database, while the referee prompt takes free text. On
 * cancel the cycle picker returns null but the referee prompt throws.
 */
package org.renvivel.ohs.phrs.common;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.gui.SimpleInputDialog;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.utilities.ObjectIOException;

public class SimpleGuiUtil  
{
    /**
    * Logging & tracing localization name
    */
    private static Category stdlog_ = Category.getInstance(SimpleGuiUtil.class);

   /**
    *  Let the user select a cycle in a dialog. The choice is limited to
    *  the cycles in the database. Returns null if the dialog is cancelled.
    */
    public static Cycle getCycleViaDialog(JFrame frame) throws ObjectIOException, ObjectNotFoundException
    { 
      // Get all cycles available.
      OpcDbaseMgr dbase = OpcDbaseMgr.getInstance();
      // Reads every cycle with the all-cycles select and registers the result with the object
      // manager; a read failure propagates as ObjectIOException.
      StorableObject[] streamCycle = PhrsObjectManager.getObjectManager().register(
	         dbase.getObj(null, Phase1SelectStmt.wcAllCycles(), Cycle.class));
      // Copies into a Cycle array so the combo box holds typed items; a non-Cycle element raises
      // ClassCastException here.
      Cycle[] cycles = new Cycle[streamCycle.length];
      for(int i = 0; i < streamCycle.length; i++)
        cycles[i] = (Cycle) streamCycle[i];
        
       // Create the gui objects.
       JComboBox cycleBox = new JComboBox(cycles);
       // Not editable, so the result is one of the loaded cycles, or null if none were loaded.
       cycleBox.setEditable(false);
       
       JButton  b1 = new JButton("OK");
       JButton  b2 = new JButton("Cancel");
       JPanel bc = new JPanel();
       bc.setBorder(new EtchedBorder());
       // Cells fill row by row: label and combo box, two spacers, then button panel and a spacer.
       bc.setLayout(new GridLayout(3,2));  

       bc.add(new JLabel(" Enter Cycle name: "));
       bc.add(cycleBox);
       
       bc.add(new JLabel("  "));
       bc.add(new JLabel("  "));
       
       JPanel bc1 = new JPanel();
       bc1.add(b1);
       bc1.add(b2);
       bc.add(bc1);

       bc.add(new JLabel("  "));



       // Show the input dialog.
       SimpleInputDialog inputDialog = 
              new SimpleInputDialog(frame, "Enter Cycle name", " ", new String[]{"cycle name: " , "", ""}, 
                                     new Component[]{bc}, b2,  b1);
       inputDialog.show();
       // 0: the OK button was hit
       if(inputDialog.getUserChoice() == 0)
       { 
    	 Cycle retVal = (Cycle) cycleBox.getSelectedItem();  
    	 return retVal; 
       }
         
       return null;
    }

  /**
    *  Get a referee name from a dialogue.
    */
    public static String  getRefereeViaDialog(JFrame frame, String toolTip, int length)
                           throws ObjectIOException, ObjectNotFoundException
    { 
     // Create the gui objects.
       JTextField refereeBox = new JTextField(length);
       
       JButton  b1 = new JButton("OK");
       JButton  b2 = new JButton("Cancel");
       JPanel bc = new JPanel();
       bc.setBorder(new EtchedBorder());
       // Same grid as the cycle dialog, with the caller's label text beside the text field.
       bc.setLayout(new GridLayout(3,2));  

       bc.add(new JLabel(toolTip));
       bc.add(refereeBox);
       
       bc.add(new JLabel("  "));
       bc.add(new JLabel("  "));
       
       JPanel bc1 = new JPanel();
       bc1.add(b1);
       bc1.add(b2);
       bc.add(bc1);

       bc.add(new JLabel("  "));



       // Show the input dialog.
       SimpleInputDialog inputDialog = 
              new SimpleInputDialog(frame, "Enter Referee acronym", " ", new String[]{"Acronym: " , "", ""}, 
                                     new Component[]{bc}, b2,  b1);
       // Choice 0 means OK and returns the field text as typed, untrimmed and possibly empty.
       inputDialog.show();
       // 0: the OK button was hit
       if(inputDialog.getUserChoice() == 0 )
         return refereeBox.getText();  
         
       // Any other choice ends in this exception, not null, so callers must catch it to handle
       // cancel.
       throw new ObjectNotFoundException(" operation cancelled ");
    }  

}
