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
 *  this component allows editing of the color for perimeter
 */
public class PerimeterColorEditor extends SimpleInputDialog implements ChangeListener {

    /**
     *  color chooser
     */
    protected JColorChooser tcc;
    private ChartColorItem item_;

    /**
     *  creates new perimeter color editor
     *
     * @param  item chart color item to edit
     * @param  parentFrame parent frame for this dialog
     * @param  modal true if modal dialog, false otherwise
     * @param  title title
     */
    public PerimeterColorEditor(ChartColorItem item, JFrame parentFrame, boolean modal, String title) {
        // Empty message and no extra components, so the color chooser added below is the whole
        // content of the dialog.
        super(parentFrame, title, "", null, new Component[]{});

        setTitle(title);
        item_ = item;

        tcc = new JColorChooser(item_.getPerimeterColor());
        // Every selection change is written straight to the item's perimeter color, not held until
        // the dialog closes.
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
        item_.setPerimeterColor(tcc.getColor());
    }

}
