package org.renvivel.ohs.phrs.common;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * SimpleGuiUtil.java
 *
 */

public class SimpleGuiUtil {
    /**
     * The logger class is looked up once by name and cached in simpleGuiUtilClass.
     */
    private static Logger stdlog_ = Logger.getLogger( (SimpleGuiUtil.simpleGuiUtilClass == null ? (simpleGuiUtilClass = SimpleGuiUtil.classForName("org.renvivel.ohs.phrs.common.SimpleGuiUtil")) : SimpleGuiUtil.simpleGuiUtilClass));

    /*
     * This method prompts the user for the Cycle, returning the selected Cycle
     *
     * @param fm the application JFrame - used as the parent of the dialog.
     * @return the selected cycle, or null
     * @exception ObjectIOException thrown if problems interecting with the database
     * @exception ObjectNotFoundException thrown if problems returnign data from the database
     *
     */
    public static Cycle getCycleViaDialog( JFrame fm) throws  ObjectIOException, ObjectNotFoundException {
        return getCycleViaDialog(fm, "Enter Cycle name");
    }

    /*
     * This method prompts the user for the Cycle, given a prompt and returns the Cycle.
     *
     * @param fm the application JFrame - used as the parent of the dialog.
     * @param promptText the message to print to the user
     * @return the selected cycle, or null
     * @exception ObjectIOException thrown if problems interecting with the database
     * @exception ObjectNotFoundException thrown if problems returnign data from the database
     *
     */
    public static Cycle getCycleViaDialog( JFrame fm, String promptText) throws  ObjectIOException, ObjectNotFoundException {
        // Loads every Cycle from the database on each call, so the list is never cached between
        // dialogs.
        StorableObject[] storables = (OpcDbaseMgr.getInstance()).getObj( null, Phase1SelectStmt.wcAllCycles(), (cycleClass==null ? (cycleClass=classForName("org.renvivel.ohs.dfs.Cycle")):cycleClass) );
        // The array is created with type Cycle[] so the cast below holds; the combo box receives
        // it as Object[].
        Object[] objArr =   new Cycle[storables.length];

        for(int i=0; i<storables.length; i++) {
            ((Cycle [])objArr)[i] = (Cycle) storables[i];
        }

        JComboBox combo = new JComboBox(objArr);
        // Editing is turned off so the selected item is always one of the Cycle objects and never
        // typed text.
        combo.setEditable(false);
        JButton btnOk = new JButton("OK");
        JButton btnCancel = new JButton("Cancel");
        JPanel panel = new JPanel();
        Border border = new EtchedBorder();
        panel.setBorder( border);
        // The 3x2 grid places the prompt and selector in row 1, two spacers in row 2, and the
        // buttons with a spacer in row 3. Each add fills the next cell, so the order of the adds
        // sets the layout.
        panel.setLayout( new GridLayout( 3, 2));
        panel.add( new JLabel( promptText));
        panel.add( combo);
        panel.add( new JLabel( "  "));
        panel.add( new JLabel( "  "));
        JPanel okcanel = new JPanel();
        okcanel.add( btnOk);
        okcanel.add( btnCancel);
        panel.add( okcanel);
        panel.add( new JLabel( "  "));

        // The Cancel and OK buttons are passed in so the dialog can record the user's choice. A
        // choice of 0 is treated as OK below.
        SimpleInputDialog inputDg = new SimpleInputDialog( fm, "Enter Cycle name", " ",
                                                           new String[]{ "cycle name: ", "", ""}, new Component[]{ panel}, btnCancel, btnOk);
        // Reads of the choice and the selection below only make sense once show() has returned.
        inputDg.show();

        if( inputDg.getUserChoice() == 0) {
            // An empty cycle list gives a null selection, so the caller can receive null even
            // after pressing OK.
            return (Cycle) combo.getSelectedItem() ;
        }
        else
            return null;
    }


    /*
     * This method prompts the user for the Role name, returning the String name.
     *
     * @param fm parent of the dialog.
     * @param promptText the message to print to the user
     * @param rolesArray Array of Strings containing all the possible roles.
     * @return String = selected name.
     * @exception ObjectIOException thrown if problems interecting with the database
     * @exception ObjectNotFoundException thrown if problems returnign data from the database
     *
     */
    public static String getRoleViaDialog( JFrame fm, String promptText, String[] rolesArray) throws  ObjectIOException, ObjectNotFoundException {
        JComboBox combo = new JComboBox(rolesArray);
        combo.setEditable(false);
        JButton btnOk = new JButton("OK");
        JButton btnCancel = new JButton("Cancel");
        JPanel panel = new JPanel();
        Border border = new EtchedBorder();
        panel.setBorder( border);
        panel.setLayout( new GridLayout( 3, 2));
        panel.add( new JLabel( promptText));
        panel.add( combo);
        panel.add( new JLabel( "  "));
        panel.add( new JLabel( "  "));
        JPanel okcanel = new JPanel();
        okcanel.add( btnOk);
        okcanel.add( btnCancel);
        panel.add( okcanel);
        panel.add( new JLabel( "  "));

        SimpleInputDialog inputDg = new SimpleInputDialog( fm, "Enter Role", " ",
                                                           new String[]{ "role name: ", "", ""}, new Component[]{ panel}, btnCancel, btnOk);
        inputDg.show();

        // Any choice other than 0 counts as a cancel and yields null.
        if( inputDg.getUserChoice() == 0) {
            return (String) combo.getSelectedItem() ;
        }
        else
            return null;
    }

    /*
     * This method prompts the user for the Referee, returning the String acronym.
     *
     * @param fm parent of the dialog.
     * @param promptText the message to print to the user
     * @param sx not used.
     * @param refArray Array of Strings containing all the possible referees.
     * @return String = selected acronym(s).
     * @exception ObjectIOException thrown if problems interecting with the database
     * @exception ObjectNotFoundException thrown if problems returnign data from the database
     *
     */
    public static String[] getRefereeViaDialog( JFrame fm, String promptText, int sx, String[] refArray) throws  ObjectIOException, ObjectNotFoundException {
        // The combo box is left editable-off by default. getSelectedObjects returns at most one
        // item, so the result array has length 0 or 1.
        JComboBox combo = new JComboBox(refArray);

        JButton btnOk = new JButton("OK");
        JButton btnCancel = new JButton("Cancel");
        JPanel panel = new JPanel();
        Border border = new EtchedBorder();
        panel.setBorder( border);
        panel.setLayout( new GridLayout( 3, 2));
        panel.add( new JLabel( promptText));
        panel.add( combo);
        panel.add( new JLabel( "  "));
        panel.add( new JLabel( "  "));
        JPanel okcanel = new JPanel();
        okcanel.add( btnOk);
        okcanel.add( btnCancel);
        panel.add( okcanel);
        panel.add( new JLabel( "  "));

        SimpleInputDialog inputDg = new SimpleInputDialog( fm, "Enter Referee acronym", " ",
                                                           new String[]{ "Acronym: ", "", ""}, new Component[]{ panel}, btnCancel, btnOk);
        inputDg.show();

        if( inputDg.getUserChoice() == 0) {
            // Each selected item is cast to String, which holds because the combo box was built
            // only from refArray.
            Object[] selectedRefs = (Object[])combo.getSelectedObjects();
            String[] strArr = new String[selectedRefs.length];

            for(int i=0; i<selectedRefs.length; i++) {
                strArr[i] = (String)selectedRefs[i];
            }
            return strArr ;
        }
        else
            return new String[0];
    }

    /*
     * This method prompts the user for the refree acronym, returning the acronym name.
     *
     * @param fm parent of the dialog.
     * @param promptText the message to print to the user
     * @param sx width of the text field in columns.
     * @return String = acronym.
     * @exception ObjectIOException thrown if problems interecting with the database
     * @exception ObjectNotFoundException thrown if problems returnign data from the database
     *
     */
    public static String getRefereeViaDialog( JFrame fm, String promptText, int sx) throws  ObjectIOException, ObjectNotFoundException {
        JTextField txt = new JTextField( sx);
        JButton btnOk = new JButton("OK");
        JButton btnCancel = new JButton("Cancel");
        JPanel panel = new JPanel();
        Border border = new EtchedBorder();
        panel.setBorder( border);
        panel.setLayout( new GridLayout( 3, 2));
        panel.add( new JLabel( promptText));
        panel.add( txt);
        panel.add( new JLabel( "  "));
        panel.add( new JLabel( "  "));
        JPanel okcanel = new JPanel();
        okcanel.add( btnOk);
        okcanel.add( btnCancel);
        panel.add( okcanel);
        panel.add( new JLabel( "  "));

        SimpleInputDialog inputDg = new SimpleInputDialog( fm, "Enter Referee acronym", " ",
                                                           new String[]{ "Acronym: ", "", ""}, new Component[]{ panel}, btnCancel, btnOk);
        inputDg.show();

        if( inputDg.getUserChoice() == 0) {
            // Returns the raw text as typed, with no trimming, so it may be empty.
            return  txt.getText();
        }
        else
            return null;
    }

    static Class simpleGuiUtilClass;
    static Class cycleClass;
    /**
     * Turns a missing class into NoClassDefFoundError, so the static initialiser needs no try
     * block.
     */
    static Class classForName(String pClassName) {
        try {
            return (java.lang.Class.forName(pClassName));
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
} // SimpleGuiUtil
