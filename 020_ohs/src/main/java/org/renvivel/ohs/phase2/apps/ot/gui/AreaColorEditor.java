package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;

/**
 * A dialog to edit the color for areas
 */
public class AreaColorEditor extends SimpleInputDialog implements
        ChangeListener {

    private static final long serialVersionUID = 1L;

    /**
     * The color chooser
     */
    protected JColorChooser tcc;

    /**
     * The item to edit
     */
    private ChartColorItem item_;

    /**
     * Creates a new instance of the color editor dialog
     * 
     * @param item the chart color item to edit
     * @param parentFrame the parent frame
     * @param modal the modality flag (not used)
     * @param title the title of the dialog
     */
    public AreaColorEditor(ChartColorItem item, JFrame parentFrame,
            boolean modal, String title) {

        // An empty message and no extra components give an empty dialog body; the color chooser
        // added below is the only content.
        super(parentFrame, title, "", null, new Component[0]);
        setTitle(title);

        item_ = item;

        tcc = new JColorChooser(item_.getAreaColor());
        // Listening on the selection model pushes each pick straight to the item, so the color
        // changes live and not only on confirm.
        tcc.getSelectionModel().addChangeListener(this);
        tcc.setBorder(BorderFactory.createTitledBorder(""));
        getContentPane().add(tcc, BorderLayout.PAGE_START);
    }

    /**
     * Catches and reacts to events on the color panel
     * 
     * @param e the change event
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // Writes to the item on every change event; closing the dialog does not undo earlier
        // picks.
        item_.setAreaColor(tcc.getColor());
    }

}
