package alma.obops.mvc.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel of radio buttons sharing one ButtonGroup, so at most one is selected; each button's label
 * doubles as its action command, which is what the string-based selection methods match on.
 */
public class OTButtonGroup extends JPanel {

    private ButtonGroup buttons = null;
    private Box box = null;

    public static final int HORIZONTAL = BoxLayout.X_AXIS;
    public static final int VERTICAL = BoxLayout.Y_AXIS;

    public OTButtonGroup (String[] labels, int layout) {
        super(new BorderLayout());

        this.buttons = new ButtonGroup();
        JRadioButton rb;

        // Only the two BoxLayout axis values are accepted; any other int fails here before any
        // button is built.
        if(layout == HORIZONTAL) {
            this.box = Box.createHorizontalBox();
        } else if(layout == VERTICAL) {
            this.box = Box.createVerticalBox();
        } else {
            throw new IllegalArgumentException ("Invalid layout " + layout);
        }

        // Duplicate labels give buttons with equal action commands, and selecting by text then
        // reaches only the first of them.
        for(int i = 0; i < labels.length; i++) {
            rb = new JRadioButton(labels[i]);
            rb.setActionCommand(labels[i]);
            this.buttons.add(rb);
            this.box.add(rb);
        }
        // The box fills the BorderLayout center, as add without a constraint places it there.
        this.add(this.box);
    }

    public OTButtonGroup (String[] labels) {
        this(labels, HORIZONTAL);
    }

    /**
     * Adds a radio button to an instantiated radio button group. The
     * text in the button is used as the action command.
     */
    public void add (JRadioButton rb) {
        rb.setActionCommand(rb.getText());
        this.box.add(rb);
        this.buttons.add(rb);
    }

    /**
     * Adds the listener to every button currently in the group.
     */
    public void addActionListener (ActionListener al) {
        
        JRadioButton rb;

        // Only buttons already in the group receive the listener; buttons added later through add
        // get none.
        Enumeration e = this.buttons.getElements();
        while(e.hasMoreElements()) {
            rb = (JRadioButton) e.nextElement();
            rb.addActionListener(al);
        }
    }
    
    public void removeActionListener (ActionListener al) {
        
        JRadioButton rb;

        Enumeration e = this.buttons.getElements();
        while(e.hasMoreElements()) {
            rb = (JRadioButton) e.nextElement();
            rb.removeActionListener(al);
        }
    }
    
    private JRadioButton find (String cmdtext) {

        JRadioButton rb;

        Enumeration e = this.buttons.getElements();
        while(e.hasMoreElements()) {
            rb = (JRadioButton) e.nextElement();
            // Matching uses the action command, not the current text, so a button relabelled after
            // being added is still found by its old label.
            if(rb.getActionCommand().equals(cmdtext)) {
                return(rb);
            }
        }
        // Null here becomes an IllegalArgumentException in setSelectedItem.
        return(null);
    }

    /**
     * Selects the button whose action command equals cmdtext.
     */
    public void setSelectedItem (String cmdtext) {
        JRadioButton b = this.find(cmdtext);
        if(b == null) {
            throw new IllegalArgumentException("not found: " + cmdtext);
        }
        b.setSelected(true);
    }

    /**
     * Forwards the setEnabled message to all buttons in the group.
     * Buttons added after this call do not inherit the enabled state.
     */
    public void setEnabled (boolean enable) {
        
        JRadioButton rb;

        Enumeration e = this.buttons.getElements();
        while(e.hasMoreElements()) {
            rb = (JRadioButton) e.nextElement();
            rb.setEnabled(enable);
        }
    }

    public String getSelectedItem () {
        // The selection is null until a button is chosen, by the user or by setSelectedItem, so
        // calling this first throws.
        ButtonModel bm = this.buttons.getSelection();
        if(bm == null) {
            throw new IllegalStateException("no selected buttons");
        }
        String s = bm.getActionCommand();
        return(s);
    }

    /**
     * Sets the foreground color of all of the components in this panel to the
     * specified color. This is necessary because when setForeground is invoked on this class,
     * the components defined herein need to be updated by
     * calling setForeground on the individual components.
     * @param color The color with which to set the foreground.
     */
    public void setForeground(Color color) {
        // JPanel's constructor can call setForeground before the buttons field is assigned, so the
        // group may still be null here.
        if (buttons == null) {
            return;
        }

        JRadioButton rb;
        Enumeration e = this.buttons.getElements();

        while(e.hasMoreElements()) {
            rb = (JRadioButton) e.nextElement();
            rb.setForeground(color);
        }
    }
}
