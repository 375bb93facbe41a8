package org.renvivel.ohs.core.dbb.client;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Subclasses provide the content in viewPanel_ and move their value in and out through getObject
 * and setObject.
 */
public abstract class DbbDetailedView extends JPanel {

    private TitledBorder titled_ = null;

    protected Vector buttonList_ = new Vector();

    protected JPanel viewPanel_ = null;

    protected JPanel buttonPanel_ = null;

    public DbbDetailedView() {
        this(null);
    } // DbbDetailedView c'tor

    public DbbDetailedView(String label) {
        // Double buffered.
        super(true);

        setOpaque(true);

        EtchedBorder etched = new EtchedBorder();

        // A null or empty label gets a plain etched border without a title.
        if (label != null && !label.equals("")) {
            titled_ = new TitledBorder(etched, label, TitledBorder.LEFT,
                    TitledBorder.TOP);

            setBorder(titled_);
        } // if
        else
            setBorder(etched);

        // Runs in the constructor, so subclass constructors can use viewPanel_ and buttonPanel_
        // after super().
        buildInternalPanels(); // place components within the panel

    } // DbbDetailedView c'tor

    private void buildInternalPanels() {
        setLayout(new BorderLayout());

        viewPanel_ = new JPanel(true);
        add(viewPanel_, "Center");

        buttonPanel_ = new JPanel(true);
        add(buttonPanel_, "South");

        // Horizontal layout, so buttons appear left to right in the order added.
        buttonPanel_.setLayout(new BoxLayout(buttonPanel_, BoxLayout.X_AXIS));

    } // buildInternalPanels()

    /**
     * Add a new button to the bottom of the panel. The buttons appear
     * in the order they are added.
     */
    protected void addButton(JButton new_button) {
        buttonPanel_.add(new_button);
        // Kept in step with buttonPanel_ so subclasses can reach every added button.
        buttonList_.addElement(new_button);
    } // addButton()

    /**
     * Add white space between the buttons. Invoke before a set of buttons is
     * added to the panel.
     */
    protected void addButtonSpace() {
        // Glue takes up spare width, spacing apart the buttons on either side.
        buttonPanel_.add(Box.createGlue());
    } // addButtonSpace()

    public abstract Object getObject();

    public abstract void setObject(Object obj);
}
