/*
 * Builds two small input dialogs on the same pattern: a bordered 3x2 grid panel holding a prompt,
 * an input component and an OK/Cancel button row, passed to SimpleInputDialog together with both
 * buttons. After show returns, getUserChoice decides the result, with 0 meaning OK.
 * getCycleViaDialog first loads every cycle from the database to fill a combo box and returns null
 * on cancel. getRefereeViaDialog reads free text and reports cancel by throwing
 * ObjectNotFoundException.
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

/**
 * Simple input dialogs for selecting a cycle or a referee
 */

public class SimpleGuiUtil {
    private static Category stdlog_ = Category.getInstance (SimpleGuiUtil.class );

    /** using an input dialog provide the desired Cycle object */ 
    public static Cycle getCycleViaDialog (JFrame parentFrame) 
           throws ObjectIOException, ObjectNotFoundException{
    //---- retrieve all cycles from DB 
    PhrsObjectManager objMgr = PhrsObjectManager.getObjectManager();
    OpcDbaseMgr opcMgr = OpcDbaseMgr.getInstance();
    String whereClause;
    StorableObject[] storObjs;
    whereClause = Phase1SelectStmt.wcAllCycles ();
    // The fetched objects go through the object manager's register before use, and each element is
    // then cast to Cycle, so getObj must yield only Cycle objects for Cycle.class.
    storObjs = objMgr.register(
               opcMgr.getObj (
                        null,
                        whereClause,
                        Cycle.class));

    Cycle[] cycles = new Cycle[storObjs.length];
    for (int i=0; i<storObjs.length; i++){
         cycles[i] = (Cycle)storObjs[i];
         }
    // Not editable, so only one of the loaded cycles can be picked; with no cycles in the database
    // the box is empty and getSelectedItem returns null even on OK.
    JComboBox cy = new JComboBox (cycles);
    cy.setEditable (false);
    
    JButton buttonOK     = new JButton ("OK");
    JButton buttonCANCEL = new JButton ("Cancel");
    JPanel panell = new JPanel ();
    panell.setBorder (new EtchedBorder ());
    // GridLayout fills row by row: row one holds the prompt and input, row two two blank spacer
    // labels, row three the button panel and a blank label.
    panell.setLayout (new GridLayout (3,2));

    panell.add (new JLabel (" Enter Cycle name: ")); 
    panell.add (cy);

    panell.add (new JLabel ("  "));
    panell.add (new JLabel ("  "));
    JPanel orderButtonsP = new JPanel ();
    orderButtonsP.add (buttonOK);
    orderButtonsP.add (buttonCANCEL);
    panell.add (orderButtonsP);
    panell.add (new JLabel ("  "));

    SimpleInputDialog d = new SimpleInputDialog (
        		      parentFrame, 
        		      "Enter Cycle name"," ",
                      new String[] {"cycle name: ","",""},
                      new Component[] { panell },
                       buttonCANCEL, buttonOK);
                      d.show();
   /* get user choice */
   /* 0 ~ OK */
    if (d.getUserChoice() == 0){ 
       // Any choice other than 0, such as cancel, falls through to return null, so callers must
       // test for null.
       return (Cycle)cy.getSelectedItem();
    }
    return null;
    }// getCycleViaDialog 

    /** using an input dialog provide the desired referee acronym */
    public static String getRefereeViaDialog (JFrame parentFrame, 
                                              String msgText, int txtWidth) 
           throws ObjectIOException, ObjectNotFoundException{
    
    // txtWidth is the field's width in columns, not a limit on input length.
    JTextField txt = new JTextField (txtWidth);
    
    JButton buttonOK     = new JButton ("OK");
    JButton buttonCANCEL = new JButton ("Cancel");
    JPanel panell = new JPanel ();
    panell.setBorder (new EtchedBorder ());
    panell.setLayout (new GridLayout (3,2));

    panell.add (new JLabel (msgText)); 
    panell.add (txt);

    panell.add (new JLabel ("  "));
    panell.add (new JLabel ("  "));
    JPanel orderButtonsP = new JPanel ();
    orderButtonsP.add (buttonOK);
    orderButtonsP.add (buttonCANCEL);
    panell.add (orderButtonsP);
    panell.add (new JLabel ("  "));

    SimpleInputDialog d = new SimpleInputDialog (
        		      parentFrame, 
        		      "Enter Referee acronym"," ",
                      new String[] {"Acronym: ","",""},
                      new Component[] { panell },
                       buttonCANCEL, buttonOK);
                      d.show();
   /* get user choice */
   /* 0 ~ OK */
    if (d.getUserChoice() == 0){ 
        // The text is returned as typed, untrimmed, and may be empty.
        return txt.getText();
    }
    // Unlike the cycle dialog, cancel ends in an exception, so callers catch
    // ObjectNotFoundException instead of checking for null.
    throw new ObjectNotFoundException (" operation cancelled ");
    }// getRefereeViaDialog

} // class
