/*
 * Modal "Export" dialog showing two lists backed by DefaultListModels the caller passes in. The >,
 * >>, < and << buttons move entries between the source and destination models, and OK or Cancel
 * set returnValue_ and hide the dialog. The constructor runs initFields, takes the models, lays
 * out the grid with init and initOKCancel, then wires the buttons through small static listener
 * classes that call back into the package-private action methods. Because the models are the
 * caller's own objects, every move shows in them directly; once the dialog is hidden, the caller
 * reads getValue.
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

/**
 * Dialog to move values between a source list and a destination list
 *
 */
public class DualListBox extends JDialog {
    /**
     * Stays -1 until OK or Cancel is pressed, including when the dialog is closed by its window
     * control instead.
     */
    private int returnValue_;
    private JLabel label1_;
    private JList source_;
    private JLabel label2_;
    private JList destination_;
    private DefaultListModel srcModel_;
    private DefaultListModel destModel_;
    private JButton addOne_;
    private JButton addAll_;
    private JButton removeOne_;
    private JButton removeAll_;
    private JButton ok_;
    private JButton cancel_;
    /**
     * One constraints object is shared and mutated across init, initOKCancel and addOKButton, so
     * each placement depends on the values left by the steps before it.
     */
    private GridBagConstraints c_;
    private JPanel panel_;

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
     * Appends to the existing model without clearing it, so calling it twice duplicates entries;
     * the same holds for the other setSourceModel and both setDestModel overloads.
     */
    public void setSourceModel(Vector newValue) {
	for (int i=0; i<newValue.size(); i++)
            srcModel_.addElement(newValue.elementAt(i));
    }

    public void setSourceModel(Object[] newValue) {
	for (int i=0; i<newValue.length; i++)
            srcModel_.addElement(newValue[i]);
    }

    public void setDestModel(Vector newValue) {
	for (int i=0; i<newValue.size(); i++)
            destModel_.addElement(newValue.elementAt(i));
    }

    public void setDestModel(Object[] newValue) {
	for (int i=0; i<newValue.length; i++)
            destModel_.addElement(newValue[i]);
    }

    /**
     * Returns a new array built from the destination model's current contents.
     */
    public Object[] getDestModel() {
	return destModel_.toArray();
    }

    private final void initLists(Vector src, Vector dest) {
	srcModel_ = new DefaultListModel();

	for (int i=0; i<src.size(); i++)
            srcModel_.addElement(src.elementAt(i));
        source_ = new JList(srcModel_);

	destModel_ = new DefaultListModel();
	for (int i=0; i<dest.size(); i++)
            destModel_.addElement(dest.elementAt(i));
	destination_ = new JList(destModel_); 

	destination_.setPrototypeCellValue("mmmmMmmmmMmmmmM"); //best size

	source_.setPrototypeCellValue("mmmmMmmmmMmmmmM"); //best size

    }

    /**
     * One renderer instance is shared by both lists.
     */
    public void setCellRenderers(ListCellRenderer _cr) {
 	source_.setCellRenderer(_cr);
	destination_.setCellRenderer(_cr);
    }

    public void setSourceTitle(String _title) {
	label1_.setText(_title);
    }

    public void setDestinationTitle(String _title) {
	label2_.setText(_title);
    }


    /**
     * Grid layout: column 0 holds the source label in row 0 and its list across rows 1 to 4.
     * Column 1 holds the four move buttons, one per row from 1 to 4. Column 2 mirrors column 0 for
     * the destination.
     */
    private final void init() {

	source_.setModel(srcModel_);
	destination_.setModel(destModel_);

	// A prototype cell value makes each list size its cells from that string instead of measuring
	// every element.
	destination_.setPrototypeCellValue("mmmmMmmmmMmmmmM");

	source_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
	
	panel_.setLayout(new GridBagLayout());
        c_.gridx = 0;
	c_.gridy = 0;
	c_.gridwidth = 1;
        c_.gridheight = 1;
	label1_.setText("Source list");
	JScrollPane listScroll =new JScrollPane(source_,
						JScrollPane.
						VERTICAL_SCROLLBAR_AS_NEEDED,
						JScrollPane.
						HORIZONTAL_SCROLLBAR_NEVER);
	label1_.setHorizontalAlignment(SwingConstants.LEFT);
	panel_.add(label1_, c_);
        // Height 4 lets the list span the four button rows beside it.
        c_.gridheight = 4;
	c_.gridy = 1;
	panel_.add(listScroll, c_);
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
	c_.gridx=2;
        c_.gridy = 0;
	// fill is set to BOTH here and never reset, so it also applies to the destination label, its
	// list, and the OK and Cancel buttons added later.
	c_.fill=GridBagConstraints.BOTH;
	label2_.setText("Destination list");
	label2_.setHorizontalAlignment(SwingConstants.LEFT);
	panel_.add(label2_, c_);
	c_.gridheight = 4;
	c_.gridy = 1;
	JScrollPane destListScroll =new JScrollPane(destination_,
						    JScrollPane.
						    VERTICAL_SCROLLBAR_AS_NEEDED,
						    JScrollPane.
						    HORIZONTAL_SCROLLBAR_NEVER);
	panel_.add(destListScroll, c_);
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
     * Puts OK and Cancel in row 5 under the button column and the destination column; gridheight
     * goes back to 1 after the lists used 4.
     */
    private final void initOKCancel() {
	c_.gridheight = 1;
	c_.gridy = 5;
	c_.gridx = 1;
	addOKButton();
	c_.gridx = 2;
	addCancelButton();
    }

    public void addOKButton() {
	ok_.setText("OK");
	panel_.add(ok_, c_);
	// Advancing gridx after adding OK means a following addCancelButton lands in column 2 even
	// without initOKCancel.
	c_.gridx = 2;
    }

    public void addCancelButton() {
	cancel_.setText("Cancel");
	panel_.add(cancel_, c_);
    }

    /**
     * Moves only the selected index (the lowest one if several are selected), appending it to the
     * destination. For example, source [a,b,c] with b selected gives destination [...,b] and
     * source [a,c].
     */
    void addOneAction(ActionEvent e) {
	if (source_.getSelectedValue() != null) {
            int index = source_.getSelectedIndex();
            destModel_.addElement(srcModel_.elementAt(index));
            srcModel_.removeElementAt(source_.getSelectedIndex());
	}
    }

    /**
     * Copies in order, then clears: source [a,b] and destination [x] become source [] and
     * destination [x,a,b].
     */
    void addAllAction(ActionEvent e) {
	for (int i=0; i<srcModel_.size(); i++)
            destModel_.addElement(srcModel_.elementAt(i));
	srcModel_.removeAllElements();
    }

    /**
     * Mirror of addOneAction: the selected destination entry is appended to the source and removed
     * from the destination.
     */
    void removeOneAction(ActionEvent e) {
	if (destination_.getSelectedValue() != null) {
            int index = destination_.getSelectedIndex();
            srcModel_.addElement(destModel_.elementAt(index));
            destModel_.removeElementAt(destination_.getSelectedIndex());
	}
    }

    void removeAllAction(ActionEvent e) {
	for (int i=0; i<destModel_.size(); i++)
            srcModel_.addElement(destModel_.elementAt(i));
	destModel_.removeAllElements();
    }

    /**
     * OK and Cancel only set the result and hide; any moves already made stay in the models either
     * way.
     */
    void okAction(ActionEvent e) {
        returnValue_ = JOptionPane.OK_OPTION;
	setVisible(false);
    }

    void cancelAction(ActionEvent e) {
        returnValue_ = JOptionPane.CANCEL_OPTION;
	setVisible(false);
    }

    private final void initFields () {
        returnValue_  = -1;
        label1_       = new JLabel();
        source_       = new JList();
        label2_       = new JLabel();
        destination_  = new JList();
        addOne_       = new JButton();
        addAll_       = new JButton();
        removeOne_    = new JButton();
        removeAll_    = new JButton();
        ok_           = new JButton();
        cancel_       = new JButton();
        c_            = new GridBagConstraints();
        panel_        = new JPanel();
    }


    /**
     * srcModel and destModel must be non-null, since JList.setModel rejects null. initFields must
     * come first because init and initOKCancel place the components it creates, and pack runs last
     * so it sizes the dialog with every component present.
     */
    public DualListBox(JFrame frame, DefaultListModel srcModel, 
                       DefaultListModel destModel) {

	super(frame,"Export",true);

        initFields();
	srcModel_ = srcModel;
	destModel_ = destModel;
        source_.setModel(srcModel_);
        destination_.setModel(destModel_);

	init();
	setContentPane(panel_);

	initOKCancel();

	addListeners();

	pack();
    }
    /**
     * Each of these listener classes holds its dialog and forwards the event to one action method.
     */
    private static class AddOneAction implements ActionListener {
	private DualListBox adaptee_;

	public void actionPerformed(ActionEvent e) {
	    adaptee_.addOneAction(e);
	}
	public AddOneAction(DualListBox adaptee) {
	    adaptee_ = adaptee;
	}

    }
    private static class AddAllAction implements ActionListener {
	DualListBox adaptee_;

	public void actionPerformed(ActionEvent e) {
	    adaptee_.addAllAction(e);
	}
	public AddAllAction(DualListBox adaptee) {
	    adaptee_ = adaptee;
	}
    }
	private static class RemoveOneAction implements ActionListener {
	   	 DualListBox adaptee_;
		 public void actionPerformed(ActionEvent e) {
		    adaptee_.removeOneAction(e);
		}
		public RemoveOneAction(DualListBox adaptee) {
		    adaptee_ = adaptee;
		}
 	}
	private static class RemoveAllAction implements ActionListener {
		 DualListBox adaptee_;
		 public void actionPerformed(ActionEvent e) {
		    adaptee_.removeAllAction(e);
		}
		public RemoveAllAction(DualListBox adaptee) {
		    adaptee_ = adaptee;
		}
   	}
	private static class OkAction implements ActionListener {
		 DualListBox adaptee_;

		public void actionPerformed(ActionEvent e) {
		    adaptee_.okAction(e);
		}
		public OkAction(DualListBox adaptee) {
		    adaptee_ = adaptee;
		}
	}
	private static class CancelAction implements ActionListener {
		 DualListBox adaptee_;
		 public void actionPerformed(ActionEvent e) {
		    adaptee_.cancelAction(e);
		}
		public CancelAction(DualListBox adaptee) {
		    adaptee_ = adaptee;
		}
	}
}
