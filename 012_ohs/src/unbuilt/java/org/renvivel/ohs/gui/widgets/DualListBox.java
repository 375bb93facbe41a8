/*
 * Modal dialog titled "Export" for moving items between a source list and a destination list, each
 * backed by a DefaultListModel supplied by the caller. The models are used directly rather than
 * copied, so every move made with the buttons shows up in the caller's models. The layout reuses
 * one GridBagConstraints object, c_, as a moving cursor. Column 0 holds the source label and list,
 * column 1 the four move buttons and column 2 the destination label and list, with OK and Cancel
 * in row 5. OK or Cancel records the outcome in returnValue_ and hides the dialog, and callers
 * read it with getValue.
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
import javax.swing.SwingConstants;

public class DualListBox extends JDialog
{
    /**
     * Stays -1 until OK or Cancel is pressed; closing the window any other way leaves it
     * unchanged.
     */
    private int returnValue_ = -1;

    private JLabel label1_ = new JLabel();
    private JList source_ = new JList();
    private JLabel label2_ = new JLabel();
    private JList destination_ = new JList();
    private DefaultListModel srcModel_;
    private DefaultListModel destModel_;
    private JButton addOne_ = new JButton();
    private JButton addAll_ = new JButton();
    private JButton removeOne_ = new JButton();
    private JButton removeAll_ = new JButton();
    private JButton ok_ = new JButton();
    private JButton cancel_ = new JButton();
    private GridBagConstraints c_ = new GridBagConstraints();
    private JPanel panel_ = new JPanel();

    /**
     * Order matters: init fills the panel before it becomes the content pane, initOKCancel then
     * adds to that same panel, and pack sizes the window around all components.
     */
    public DualListBox(JFrame f, DefaultListModel dlm1, DefaultListModel dlm2) {
    	super(f, "Export", true);
	srcModel_ = dlm1;
    	destModel_ = dlm2;
       	source_.setModel(srcModel_);
    	destination_.setModel(destModel_);
    	init();
    	setContentPane(panel_);
    	initOKCancel();
	addListeners();
	pack();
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
     * Appends to the current model rather than replacing it, so passing the same vector twice adds
     * its items twice.
     */
    public void setSourceModel(Vector v) {
	for (int i = 0; i < v.size(); i++) {
	    srcModel_.addElement(v.elementAt(i));
	}
    }

    public void setSourceModel(Object[] el) {
    	for (int i = 0; i < el.length; i++) {
	    srcModel_.addElement(el[i]);
    	}
    }
    
    public void setDestModel(Vector v) {
	for (int i = 0; i < v.size(); i++) {
	    destModel_.addElement(v.elementAt(i));
	}
    }    

    public void setDestModel(Object[] el) {
	for (int i = 0; i < el.length; i++) {
	    destModel_.addElement(el[i]);
	}
    }
    
    /**
     * Returns a new array, so later moves between the lists don't change it.
     */
    public Object[] getDestModel() {
	return destModel_.toArray();
    }
    
    /**
     * Copies both vectors into new models and builds new JList objects around them.
     */
    private void initLists(Vector src, Vector dest) {
	srcModel_ = new DefaultListModel();	
	for (int i = 0; i < src.size(); i++) {
	    srcModel_.addElement(src.elementAt(i));
	}
	source_ = new JList(srcModel_);
	destModel_ = new DefaultListModel();
	for (int i = 0; i < dest.size(); i++) {
	    destModel_.addElement(dest.elementAt(i));
	}
	destination_ = new JList(destModel_);
	// A prototype value makes each list size every cell from that one string's width instead of
	// measuring each item.
	destination_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
	source_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
    }
    
    public void setCellRenderers(ListCellRenderer lcr) {
	source_.setCellRenderer(lcr);
	destination_.setCellRenderer(lcr);
    }
    
    public void setSourceTitle(String t) {
	label1_.setText(t);
    }

     public void setDestinationTitle(String t) {
	label2_.setText(t);
    }

    private void init() {
	source_.setModel(srcModel_);
	destination_.setModel(destModel_);
	destination_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
	source_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
	panel_.setLayout(new GridBagLayout());
	c_.gridx = 0;
	c_.gridy = 0;
	c_.gridwidth = 1;
	c_.gridheight = 1;
	label1_.setText("Source list");
	// With no horizontal scroll bar, items wider than the prototype cell are cut off.
	JScrollPane jsp = new JScrollPane(source_, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	label1_.setHorizontalAlignment(SwingConstants.LEFT);
	panel_.add(label1_, c_);
	// The list spans rows 1 to 4 so that it lines up with the four buttons in column 1.
	c_.gridheight = 4;
	c_.gridy = 1;
	panel_.add(jsp, c_);
	c_.gridx = 1;
	c_.gridy = 1;
	c_.gridheight = 1;
	addOne_.setText(">");
	panel_.add(addOne_,c_);
	addAll_.setText(">>");
	c_.gridy = c_.gridy + 1;
	panel_.add(addAll_,c_);
	removeOne_.setText("<");
	c_.gridy = c_.gridy + 1;
	panel_.add(removeOne_,c_);
	removeAll_.setText("<<");
	c_.gridy = c_.gridy + 1;
	panel_.add(removeAll_, c_);
	c_.gridx = 2;
	c_.gridy = 0;
	// Fill BOTH stays set on c_ and so applies to every later add, including the OK and Cancel
	// buttons.
	c_.fill = GridBagConstraints.BOTH;
	label2_.setText("Destination list");
	label2_.setHorizontalAlignment(SwingConstants.LEFT);
	panel_.add(label2_, c_);
	c_.gridheight = 4;
	c_.gridy = 1;	
        jsp = new JScrollPane(destination_, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	panel_.add(jsp, c_);	
    }

    public void addListeners() {
	addOne_.addActionListener(new AddOneAction(this));
	addAll_.addActionListener(new AddAllAction(this));
	removeOne_.addActionListener(new RemoveOneAction(this));
	removeAll_.addActionListener(new RemoveAllAction(this));
	ok_.addActionListener(new OkAction(this));
	cancel_.addActionListener(new CancelAction(this));
    }

    private void initOKCancel() {
	c_.gridheight = 1;
	c_.gridy = 5;
	c_.gridx = 1;
	addOKButton();
	c_.gridx = 2;
	addCancelButton();
    }

    /**
     * Moves the cursor to column 2 after adding, so a following addCancelButton lands beside OK
     * without the caller setting gridx.
     */
    public void addOKButton() {
	ok_.setText("OK");
	panel_.add(ok_, c_);
	c_.gridx = 2;
    }

     public void addCancelButton() {
	cancel_.setText("Cancel");
	panel_.add(cancel_, c_);
    }

    void addOneAction(ActionEvent e) {
	// Does nothing when no item is selected. Otherwise the item is appended to the end of the
	// destination and then removed from the source at its old index.
	if (source_.getSelectedValue() != null) {
	    int i = source_.getSelectedIndex();
	    destModel_.addElement(srcModel_.elementAt(i));
	    srcModel_.removeElementAt(source_.getSelectedIndex());
     	}
    }

    /**
     * Example: with source [a,b] and destination [c], the destination becomes [c,a,b] and the
     * source becomes empty.
     */
    void addAllAction(ActionEvent e) {
	for (int i = 0; i < srcModel_.size(); i++) {
	    destModel_.addElement(srcModel_.elementAt(i));
	}
	// removeRange rejects an empty range
	if (srcModel_.size() > 0) {
	    srcModel_.removeRange(0, srcModel_.size() - 1);
	}
    }

    /**
     * Mirror of addOneAction: the selected destination item moves to the end of the source list.
     */
    void removeOneAction(ActionEvent e) {
	if (destination_.getSelectedValue() != null) {
	    int i = destination_.getSelectedIndex();
	    srcModel_.addElement(destModel_.elementAt(i));
	    destModel_.removeElementAt(destination_.getSelectedIndex());
     	}
    }

    void removeAllAction(ActionEvent e) {
	for (int i = 0; i < destModel_.size(); i++) {
	    srcModel_.addElement(destModel_.elementAt(i));
	}
	if (destModel_.size() > 0) {
	    destModel_.removeRange(0, destModel_.size() - 1);
	}
    }
    
    /**
     * Hides rather than disposes, so the blocked modal show call returns to the caller and the
     * models stay usable.
     */
    void okAction(ActionEvent e) {
	returnValue_ = JOptionPane.OK_OPTION;
	setVisible(false);
    }

    void cancelAction(ActionEvent e) {
	returnValue_ = JOptionPane.CANCEL_OPTION;
	setVisible(false);
     }

    /**
     * Each adapter class only forwards its button's event to the matching package-private handler
     * on the dialog.
     */
    private static class AddOneAction implements ActionListener {
    	private DualListBox adaptee_;
		public AddOneAction(DualListBox adaptee) {
		  adaptee_ = adaptee;
		}
		
		public void actionPerformed(ActionEvent e) {
		  adaptee_.addOneAction(e);
		}
    }
    
    private static class AddAllAction implements ActionListener {
    	DualListBox adaptee_;
		public AddAllAction(DualListBox adaptee) {
		  adaptee_ = adaptee;
		}
		
		public void actionPerformed(ActionEvent e) {
		  adaptee_.addAllAction(e);
		}
    }
    
    private static class RemoveOneAction implements ActionListener {
		DualListBox adaptee_;
		public RemoveOneAction(DualListBox adaptee) {
		  adaptee_ = adaptee;
		}
		
		public void actionPerformed(ActionEvent e) {
		  adaptee_.removeOneAction(e);
		}
    }
    
    private static class RemoveAllAction implements ActionListener {
		DualListBox adaptee_;
		public RemoveAllAction(DualListBox adaptee) {
		  adaptee_ = adaptee;
		}
		
		public void actionPerformed(ActionEvent e) {
		  adaptee_.removeAllAction(e);;
		}
	}
    
    private static class OkAction implements ActionListener {
		DualListBox adaptee_;
		public OkAction(DualListBox adaptee) {
		  adaptee_ = adaptee;
		}
		
		public void actionPerformed(ActionEvent e) {
		  adaptee_.okAction(e);;
		}
	}
    
    private static class CancelAction implements ActionListener {
		DualListBox adaptee_;
		public CancelAction(DualListBox adaptee) {
		  adaptee_ = adaptee;
		}
		
		public void actionPerformed(ActionEvent e) {
		  adaptee_.cancelAction(e);
		}
	}
}
