/*
 * Shows a combo box in a panel with a label to its right that displays a warning icon when
 * setValid(false) is called and nothing otherwise. Both constructors build the combo box and then
 * call setup, which lays out the combo box, the label and trailing glue in one horizontal box. The
 * icon image is loaded once and shared by every instance. The remaining methods pass straight
 * through to the inner combo box.
 */
package alma.obops.mvc.widgets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OTComboBox extends JPanel {

    private transient JComboBox combobox;
    private transient JLabel label;
    /**
     * Static, so it is loaded by the first instance's setup and reused by all later ones.
     */
    private static transient Icon invalid = null;

    public OTComboBox (Object[] items) {
        super(new BorderLayout());
        this.combobox = new JComboBox(items);
        this.setup();
    }

    public OTComboBox (Vector items) {
        super(new BorderLayout());
        this.combobox = new JComboBox(items);
        this.setup();
    }

    private void setup () {

        if(invalid == null) {
            String imagepath = "images/invalid.gif";
            URL url = this.getClass().getResource(imagepath);
            invalid = new ImageIcon(url);
        }

        this.label = new JLabel();
        this.label.setIcon(null);
        // Reserving the icon's width and height up front keeps the panel's size fixed when
        // setValid adds or removes the icon.
        this.label.setPreferredSize(new Dimension(invalid.getIconWidth(),invalid.getIconHeight()));

        Box b = Box.createHorizontalBox();
        b.add(this.combobox);
        b.add(this.label);
        // Trailing glue takes up any spare width, keeping the combo box and label packed at the
        // left.
        b.add(Box.createHorizontalGlue());

        this.add(b);
    }

    /**
     * Shows the "invalid" icon next to the combo box when flag is false.
     */
    public void setValid (boolean flag) {
        if(flag) {
            this.label.setIcon(null);
        } else {
            this.label.setIcon(invalid);
        }
    }

    public int getItemCount () {
        return(this.combobox.getItemCount());
    }

    public void addActionListener (ActionListener listener) {
        this.combobox.addActionListener(listener);
    }

    public void setSelectedItem (Object anObject) {
        this.combobox.setSelectedItem(anObject);
    }

    public Object getSelectedItem () {
        return(this.combobox.getSelectedItem());
    }

    public void removeActionListener (ActionListener listener) {
        this.combobox.removeActionListener(listener);
    }

    public Object getItemAt (int index) {
        return(this.combobox.getItemAt(index));
    }
}
