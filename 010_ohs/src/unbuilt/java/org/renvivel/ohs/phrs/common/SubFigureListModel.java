package org.renvivel.ohs.phrs.common;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.renvivel.ohs.core.gui.models.SubListModel;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.persistence.DBdataHelper;

/**
 *  This class is a SubListModel which list all figures received for an
 * object.
 * 
 */
public class SubFigureListModel extends SubListModel {

    /**
     * override updateList method
     */
    public void updateList(Object keyValue) {
        // A fresh frame serves only as the parent for the error dialog.
        JFrame frame = new JFrame();
        // The list is cleared before the query runs, so it is left empty when the read fails.
        clear();
        try {
            // keyValue has to be a String object name.
            String[] figures = getFigures((String) keyValue);
            addFigureElements(figures);

        } catch (ObjectIOException e) {
            JOptionPane.showMessageDialog(frame, "Error retrieving figure from database. "
                    + "\n message: " + e.getMessage());
        }
    }

    /**
     * Get all figures received from database
     */
    private String[] getFigures(String objectName) throws ObjectIOException {

        String query = Phase1SelectStmt.selReceivedFigures(objectName);
        DBdataHelper helper = DBdataHelper.getInstance();
        // The result is iterated without a null check, so the helper has to return an array,
        // possibly empty.
        String[] listStr = helper.readStringArray(query);

        return listStr;
    }

    /**
     * add each element to the list model.
     */
    private void addFigureElements(String[] figures) {
        for (int i = 0; i < figures.length; i++) {
            addElement(figures[i]);
        }
    }
}
