/*
 * Shows a dialog with a colour chooser that starts from a component's background and copies every
 * new selection back onto that component's background straight away.
 */
package org.renvivel.ohs.phase2.visiplot;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;

public class ColorEditor
        extends SimpleInputDialog
        implements ChangeListener {

    protected JColorChooser tcc;
    private JComponent component_; // The JComponent being managed.


    public ColorEditor(JComponent component,
                       JFrame parentFrame,
                       boolean modal,
                       String title) {

        super(
                parentFrame,
                title,
                "",
                null,
                new Component[]{}

        );

	setTitle(title);

       component_ = component;

        // Seeding the chooser with the current background means the dialog opens on the existing
        // colour, not on a default.
        tcc = new JColorChooser(component_.getBackground());

        // Listening on the selection model sends each colour change, including intermediate picks,
        // to stateChanged.
        tcc.getSelectionModel().addChangeListener(this);


        tcc.setBorder(BorderFactory.createTitledBorder(
                  ""));

        //Set up the dialog
        getContentPane().add(tcc, BorderLayout.PAGE_START);

    }

    public void stateChanged(ChangeEvent e) {
        // The component changes live while the dialog is open, so callers wanting to keep or drop
        // the choice should pass a separate component.
        component_.setBackground(tcc.getColor());
    }

}
