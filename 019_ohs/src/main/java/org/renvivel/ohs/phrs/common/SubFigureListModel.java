package org.renvivel.ohs.phrs.common;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.gui.models.SubListModel;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 *  This model is used for the list of received figures
 **/


public class SubFigureListModel extends SubListModel {

    /**
     * replaces the content of this list with the received figures
     * for the given filter.
     * @param filter identifies the query criteria used to create a list.
     * @return void
     */
    public void updateList(Object filter) {
        // A fresh, never-shown frame serves only as the parent of the error dialog.
        JFrame parentFrame = new JFrame ();
        // The list is cleared before the query, so on a database error it stays empty rather than
        // keeping old entries.
        this.clear();
        try {
            // The filter must be a String; any other type throws ClassCastException, which is not
            // caught here.
            String[] figures = getFigures ((String)filter);
            this.addFigureElements (figures);
        } catch (ObjectIOException e) {
            JOptionPane.showMessageDialog (parentFrame,
                "Error retrieving figure from database. "+
                "\n message: "+e.getMessage());
            return;
        } 
    } // updateList

    /**
     * retrieve the list of received figures
     * @param figure the query criteria
     * @return String[] an array of received figures
     */
    private final String[] getFigures (String figure)
                                       throws ObjectIOException{
        String sqlStmt = Phase1SelectStmt.selReceivedFigures (figure); 
        DBdataHelper dbHelper = DBdataHelper.getInstance();
        String[] runs = 
                    dbHelper.readStringArray(sqlStmt);
        return runs;
    } // getFigures

    /**
     * add a list of elements to this model.
     * @param elms the array of elements.
     * @return void
     */
    private final void addFigureElements (String[] elms) {
      // Throws if the query result is null; an empty array adds nothing.
      for (int i=0; i<elms.length; i++) {
           addElement (elms[i]);
         } // for
    } // addFigureElements
}
