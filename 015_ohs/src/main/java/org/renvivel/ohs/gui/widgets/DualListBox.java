/*
 * Modal dialog that lets the user move items between two list models supplied by the caller. The
 * two lists sit side by side with four transfer buttons between them and OK and Cancel below. The
 * constructor builds the grid through init and then initOKCancel, which use the single
 * GridBagConstraints c_ in turn, and then gives each button a small adapter that forwards to a
 * handler method. The handlers change the caller's models directly, so moved items stay moved
 * whichever button closes the dialog. After a modal setVisible(true) returns, the caller reads
 * getValue to learn which button was pressed.
 */
package org.renvivel.ohs.gui.widgets;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class DualListBox
    extends JDialog {
    private JLabel label1_;
    private JList source_;
    private JLabel label2_;
    private JList destination_;
    private JButton addAll_;
    private JButton addOne_;
    private JButton removeOne_;
    private JButton removeAll_;
    private JButton ok_;
    private JButton cancel_;
    /**
     * Shared, mutable layout constraints. Each panel_.add call reads the current gridx, gridy,
     * gridheight and fill, so a later add inherits whatever earlier steps left here.
     */
    private GridBagConstraints c_;
    /**
     * Stays -1 until okAction or cancelAction stores JOptionPane.OK_OPTION or CANCEL_OPTION;
     * closing the dialog any other way leaves it unchanged.
     */
    private int returnValue_ = -1;
    private JPanel panel_;
    private DefaultListModel srcModel_;
    private DefaultListModel destModel_;

    public DualListBox(JFrame owner, DefaultListModel srcModel,
                       DefaultListModel destModel) {
        // The third argument makes the dialog modal, so a caller's setVisible(true) blocks until
        // okAction or cancelAction hides it.
        super(owner, "Export", true);
        label1_ = new JLabel();
        source_ = new JList();
        label2_ = new JLabel();
        destination_ = new JList();
        addOne_ = new JButton();
        addAll_ = new JButton();
        removeOne_ = new JButton();
        removeAll_ = new JButton();
        ok_ = new JButton();
        cancel_ = new JButton();
        c_ = new GridBagConstraints();
        panel_ = new JPanel();
        srcModel_ = srcModel;
        destModel_ = destModel;
        source_.setModel(srcModel_);
        destination_.setModel(destModel_);
        this.init();
        setContentPane(panel_);
        // This must follow init: initOKCancel resets gridheight, gridy and gridx, but it keeps the
        // fill value that init left in c_.
        initOKCancel();
        addListeners();
        pack();
    }

    /**
     * Moves every source item, in order, to the end of the destination and then empties the
     * source. For example, source [a,b] with destination [c] becomes source [] and destination
     * [c,a,b]. An empty source changes nothing.
     */
    void addAllAction(ActionEvent e) {
        int i = 0;
        int len = srcModel_.size(); // model source
        for (i = 0;i < len;i++) {
            destModel_.addElement(srcModel_.elementAt(i)); // model destination
        }
        srcModel_.removeAllElements(); // remove all elements from model source
    }

    public void addCancelButton() {
        cancel_.setText("Cancel");
        panel_.add(cancel_, c_);
    }

    public void addListeners() {
        addOne_.addActionListener(new AddOneAction(this));
        addAll_.addActionListener(new AddAllAction(this));
        removeOne_.addActionListener(new RemoveOneAction(this));
        removeAll_.addActionListener(new RemoveAllAction(this));
        ok_.addActionListener(new OkAction(this));
        cancel_.addActionListener(new CancelAction(this));
    }

    /**
     * Leaves gridx at 2 after placing OK, so the next add lands one column to the right.
     */
    public void addOKButton() {
        ok_.setText("OK");
        panel_.add(ok_, c_);
        c_.gridx = 2;
    }

    /**
     * Acts only when the source list has a selection. The selected item is appended to the
     * destination and then removed from the source at its index; appending to the other model does
     * not shift that index.
     */
    void addOneAction(ActionEvent e) {
        if ((source_.getSelectedValue() != null)) {
            int index = source_.getSelectedIndex();
            destModel_.addElement(srcModel_.elementAt(index));
            srcModel_.removeElementAt(source_.getSelectedIndex());
        }
    }

    void cancelAction(ActionEvent e) {
        returnValue_ = JOptionPane.CANCEL_OPTION;
        this.setVisible(false);
    }

    /**
     * Returns the destination items as an array in list order, for example to read the chosen
     * items once OK was pressed.
     */
    public Object[] getDestModel() {
        return destModel_.toArray();
    }

    public DefaultListModel getDestinationModel() {
        return destModel_;
    }

    public DefaultListModel getSourceModel() {
        return srcModel_;
    }

    public int getValue() {
        return returnValue_;
    }

    /**
     * Builds a three-column grid. Column 0 holds the source label in row 0 and its scroll pane
     * across rows 1 to 4. Column 1 stacks the four transfer buttons in rows 1 to 4. Column 2
     * mirrors column 0 for the destination.
     */
    private void init() {
        source_.setModel(srcModel_);
        destination_.setModel(destModel_);
        // A prototype value sizes every cell from this string, so the width of a list does not
        // follow its items; with horizontal scrolling turned off, longer items do not widen the
        // list.
        destination_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
        source_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
        panel_.setLayout(new GridBagLayout());
        c_.gridx = 0;
        c_.gridy = 0;
        c_.gridwidth = 1;
        c_.gridheight = 1;
        label1_.setText("Source list");
        JScrollPane sourceJScrollPane =
            new JScrollPane(source_,
                            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        label1_.setHorizontalAlignment(SwingConstants.LEFT);
        panel_.add(label1_, c_);
        c_.gridheight = 4;
        c_.gridy = 1;
        panel_.add(sourceJScrollPane, c_);
        c_.gridx = 1;
        c_.gridy = 1;
        c_.gridheight = 1;
        addOne_.setText(">");
        panel_.add(addOne_, c_);
        addAll_.setText(">>");
        c_.gridy++;
        panel_.add(addAll_, c_);
        removeOne_.setText("<");
        c_.gridy++;
        panel_.add(removeOne_, c_);
        removeAll_.setText("<<");
        c_.gridy++;
        panel_.add(removeAll_, c_);
        c_.gridx = 2;
        c_.gridy = 0;
        // Nothing resets fill after this point, so the destination label, the destination list and
        // the OK and Cancel buttons all stretch to fill their cells.
        c_.fill = GridBagConstraints.BOTH;
        label2_.setText("Destination list");
        label2_.setHorizontalAlignment(SwingConstants.LEFT);
        panel_.add(label2_, c_);
        c_.gridheight = 4;
        c_.gridy = 1;
        JScrollPane destJScrollPane =
            new JScrollPane(destination_,
                            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        panel_.add(destJScrollPane, c_);
    }

    /**
     * Replaces both models and both JList fields with new ones, filled from the elements of the
     * two vectors in order.
     */
    private void initLists(Vector source, Vector dest) {
        int i;
        srcModel_ = new DefaultListModel();
        for (i = 0; i < source.size(); i++) {
            srcModel_.addElement(source.elementAt(i));
        }
        source_ = new JList(srcModel_);

        destModel_ = new DefaultListModel();
        for (i = 0; i < dest.size(); i++) {
            destModel_.addElement(dest.elementAt(i));
        }
        destination_ = new JList(destModel_);
        destination_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
        source_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
    }

    /**
     * Puts OK in column 1 and Cancel in column 2 on row 5, the row below the lists and buttons,
     * which span rows 1 to 4.
     */
    private void initOKCancel() {
        c_.gridheight = 1;
        c_.gridy = 5;
        c_.gridx = 1;
        addOKButton();
        c_.gridx = 2;
        addCancelButton();
    }

    /**
     * Records OK and hides the dialog, which releases a caller blocked in the modal
     * setVisible(true).
     */
    void okAction(ActionEvent ae) {
        returnValue_ = JOptionPane.OK_OPTION;
        setVisible(false);
    }

    /**
     * Mirror of addAllAction: appends each destination item to the source in order, then clears
     * the destination.
     */
    void removeAllAction(ActionEvent e) {
        int i = 0;
        int len = destModel_.size(); // model destination
        for (i = 0;i < len;i++) {
            srcModel_.addElement(destModel_.elementAt(i)); // model source
        }
        destModel_.removeAllElements(); // remove all elements from model destination
    }

    /**
     * Same steps as addOneAction in the other direction; with no selection in the destination
     * list, nothing moves.
     */
    void removeOneAction(ActionEvent e) {
        if (destination_.getSelectedValue() != null) {
            int index = destination_.getSelectedIndex();
            srcModel_.addElement(destModel_.elementAt(index)); // model source
            destModel_.removeElementAt(destination_.getSelectedIndex()); // remove from model destination
        }
    }

    /**
     * One renderer instance serves both lists.
     */
    public void setCellRenderers(ListCellRenderer renderer) {
        source_.setCellRenderer(renderer);
        destination_.setCellRenderer(renderer);
    }

    /**
     * Appends to the existing destination items rather than replacing them; the other setDestModel
     * overload and both setSourceModel overloads do the same.
     */
    public void setDestModel(Vector items) {
        for (int i = 0; i < items.size(); i++) {
            destModel_.addElement(items.elementAt(i));
        }
    }

    public void setDestModel(Object[] items) {
        for (int i = 0; i < items.length; i++) {
            destModel_.addElement(items[i]);
        }
    }

    public void setDestinationTitle(String label) {
        label2_.setText(label);
    }

    public void setSourceModel(Vector items) {
        for (int i = 0; i < items.size(); i++) {
            srcModel_.addElement(items.elementAt(i));
        }
    }

    public void setSourceModel(Object[] items) {
        for (int x = 0; x < items.length; x++) {
            srcModel_.addElement(items[x]);
        }
    }

    public void setSourceTitle(String label) {
        label1_.setText(label);
    }

    /**
     * Each nested listener in this class only forwards its button's event to the matching handler
     * on the dialog it was built with.
     */
    private static class AddOneAction
        implements ActionListener {
        private DualListBox adaptee_;

        public AddOneAction(DualListBox adaptee) {
            adaptee_ = adaptee;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee_.addOneAction(e);
        }
    }

    private static class AddAllAction
        implements ActionListener {
        DualListBox adaptee_;

        public AddAllAction(DualListBox adaptee) {
            adaptee_ = adaptee;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee_.addAllAction(e);
        }
    }

    private static class RemoveOneAction
        implements ActionListener {
        DualListBox adaptee_;

        public RemoveOneAction(DualListBox adaptee) {
            adaptee_ = adaptee;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee_.removeOneAction(e);
        }
    }

    private static class RemoveAllAction
        implements ActionListener {
        DualListBox adaptee_;

        public RemoveAllAction(DualListBox adaptee) {
            adaptee_ = adaptee;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee_.removeAllAction(e);
        }
    }

    private static class OkAction
        implements ActionListener {
        DualListBox adaptee_;

        public OkAction(DualListBox adaptee) {
            adaptee_ = adaptee;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee_.okAction(e);
        }
    }

    private static class CancelAction
        implements ActionListener {
        DualListBox adaptee_;

        public CancelAction(DualListBox adaptee) {
            adaptee_ = adaptee;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee_.cancelAction(e);
        }
    }
}
