package org.renvivel.ohs.phase2.visiplot;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;

/**
 *  this component allows editing of the color for labels
 */
public class LabelsColorEditor extends SimpleInputDialog implements ChangeListener {

    /**
     *  color chooser
     */
    protected JColorChooser tcc;
    private ChartColorItem item_;

    /**
     *  creates new labels color editor
     *
     * @param  item chart color item to edit
     * @param  parentFrame parent frame for this dialog
     * @param  modal true if modal dialog, false otherwise
     * @param  title title
     */
    public LabelsColorEditor(ChartColorItem item, JFrame parentFrame, boolean modal, String title) {
        // Empty message and no extra components, so the color chooser added below is the only
        // content of the dialog.
        super(parentFrame, title, "", null, new Component[]{});

        setTitle(title);
        item_ = item;

        tcc = new JColorChooser(item_.getLabelsColor());
        // Listening on the selection model writes every pick to the item immediately, not when the
        // dialog closes.
        tcc.getSelectionModel().addChangeListener(this);
        tcc.setBorder(BorderFactory.createTitledBorder(""));
        getContentPane().add(tcc, BorderLayout.PAGE_START);
    }

    /**
     *  state changed - set color to new value
     *
     * @param  e change event
     */
    public void stateChanged(ChangeEvent e) {
        item_.setLabelsColor(tcc.getColor());
    }

}
