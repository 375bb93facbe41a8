/*
 * Dialog that edits the labels colour of one ChartColorItem, using a JColorChooser that opens on
 * the item's current labels colour.
 */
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
 * A Dialog class used to edit the labels color of a ChartColorItem
 */
public class LabelsColorEditor extends SimpleInputDialog implements ChangeListener {

    private static final long serialVersionUID = 1L;

    protected JColorChooser tcc;
    private ChartColorItem item_;

    public LabelsColorEditor(ChartColorItem item, JFrame parentFrame, boolean modal, String title) {
        super(parentFrame, title, "", null, new Component[]{});
        this.setTitle(title);
        this.item_ = item;
        //build the dialog itself
        tcc = new JColorChooser(item_.getLabelsColor());
        // Listening on the selection model pushes each pick straight into the item, so the item
        // holds the new colour while the dialog is still open; this class has no separate apply
        // step.
        tcc.getSelectionModel().addChangeListener(this);
        tcc.setBorder(BorderFactory.createTitledBorder(""));

        this.getContentPane().add(tcc, BorderLayout.PAGE_START);
    }

    public void stateChanged(ChangeEvent e) {
        item_.setLabelsColor(tcc.getColor());
    }
}
