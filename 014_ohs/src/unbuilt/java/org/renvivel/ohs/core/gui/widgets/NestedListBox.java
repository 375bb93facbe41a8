/*
 * Builds a modal dialog titled Export with a main list and a sub list side by side in a
 * GridBagLayout, and a button row below them. The main list shows a caller-supplied
 * DefaultListModel. Each time the single selection in the main list settles, the dialog passes the
 * selected entry to SubListModel.updateList. Callers fill the models through the setMainModel and
 * setSubModel overloads, attach their own button listeners, and read the selections back as
 * strings.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.models.SubListModel;

/**
 * Modal dialog with a main list and a sub list. Selecting an entry in the
 * main list rebuilds the sub list for that entry.
 */
public class NestedListBox extends JDialog implements ListSelectionListener {

	private static final long serialVersionUID = 1L;
	// standard output logger.
	private static Logger stdlog_ = Logger.getLogger(NestedListBox.class);

	

	// The custom list model used in the nestedListBox
	private DefaultListModel mainModel_;
	private SubListModel subModel_;

	private JButton ok_ = new JButton();
	private JButton cancel_ = new JButton();

	private GridBagConstraints c_ = new GridBagConstraints();

	private JPanel panel_ = new JPanel();

	public NestedListBox(JFrame f, DefaultListModel mainModel,
			SubListModel subModel) {
		super(f, "Export", true);

		mainModel_ = mainModel;
		subModel_ = subModel;

		main_.setModel(mainModel_);
		// Registering the dialog as listener sends main-list selection changes into valueChanged,
		// which drives the sub list.
		main_.addListSelectionListener(this);
		main_.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		main_.setValueIsAdjusting(false);

		sub_.setModel(subModel_);

		// init leaves c_ at gridx 2, gridy 1, gridheight 4. initOKCancel resets those values
		// before placing the buttons on row 5, so it must run after init.
		init();

		setContentPane(panel_);

		initOKCancel();
		// pack sizes the dialog from its preferred size, so it has to come after all content and
		// buttons are added.
		pack();

	}

	public SubListModel getSubModel() {
		return subModel_;
	}

	public DefaultListModel getMainModel() {
		return mainModel_;
	}

	public int getValue() {
		return returnValue_;
	}

	/*
	 * This method overloads on the type of vector.
	 */
	public void setMainModel(Vector<?> mainData) {
		// Appends to the model's existing entries rather than replacing them. The model changed is
		// the one passed to the constructor.
		for (int i = 0; i < mainData.size(); i++) {
			mainModel_.addElement(mainData.elementAt(i));
		}
	}

	public void setMainModel(Object[] mainData) {
		for (int i = 0; i < mainData.length; i++) {
			mainModel_.addElement(mainData[i]);
		}

	}

	public void setSubModel(Vector<?> subData) {
		for (int i = 0; i < subData.size(); i++) {
			subModel_.addElement(subData.elementAt(i));
		}
	}

	public void setSubModel(Object[] subData) {
		for (int i = 0; i < subData.length; i++) {
			subModel_.addElement(subData[i]);
		}

	}

	/*
	 * This is useful for recovering the string values stored in the 'sub' part
	 * of the table.
	 */
	public Object[] getSubList() {
		// Returns every sub entry, not only the selected ones.
		return subModel_.toArray();
	}

	public String getSelMain() {
		// Returns null when nothing is selected. A model entry that is not a String throws
		// ClassCastException here.
		return (String) main_.getSelectedValue();
	}

	public String getSelSub() {
		return (String) sub_.getSelectedValue();
	}

	/**
	 * getSelSubValues()
	 * 
	 * @return: return selected sub list values in an array
	 */
	public String[] getSelSubValues() {
		// getSelectedValues lists the selection in increasing index order and is empty when
		// nothing is selected, which gives an empty result array.
		Object[] values = sub_.getSelectedValues();

		String[] stringValues = new String[values.length];

		for (int i = 0; i < values.length; i++) {
			stringValues[i] = (String) values[i];
		}
		return stringValues;
	}

	public void setCellRenderers(
			javax.swing.ListCellRenderer renderer) {
		// The same renderer instance serves both lists.
		main_.setCellRenderer(renderer);
		sub_.setCellRenderer(renderer);
	}

	public void setMainTitle(String title) {
		label1_.setText(title);
	}

	public void setSubTitle(String title) {
		label2_.setText(title);
	}

	private void init() {
		main_.setModel(mainModel_);
		sub_.setModel(subModel_);

		// Prime the prototype. This allows for beautiful alignment
		sub_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
		// With a prototype value, each JList takes its cell width and height from that one string
		// instead of measuring every entry, so both columns get the same width.
		main_.setPrototypeCellValue("mmmmMmmmmMmmmmM");

		panel_.setLayout(new GridBagLayout());

		// Label 1 goes in column 0, row 0. Its scroll pane then spans rows 1 to 4 of the same
		// column.
		c_.gridx = 0;
		c_.gridy = 0;
		c_.gridwidth = 1;
		c_.gridheight = 1;

		label1_.setText("Main list");

		// I want a scrollbar in vertical, none in
		// horizontal.
		JScrollPane mainScrollPane = new JScrollPane(main_,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		label1_.setHorizontalAlignment(JLabel.LEFT);
		panel_.add(label1_, c_);

		c_.gridheight = 4;
		c_.gridy = 1;
		panel_.add(mainScrollPane, c_);

		// These values are overwritten before the next add, so column 1 receives nothing in rows 0
		// to 4.
		c_.gridx = 1;
		c_.gridy = 1;
		c_.gridheight = 1;

		c_.gridx = 2;
		c_.gridy = 0;
		// fill BOTH stays set for every later add, including both buttons.
		c_.fill = GridBagConstraints.BOTH;

		label2_.setText("Sub list");

		label2_.setHorizontalAlignment(JLabel.LEFT);
		panel_.add(label2_, c_);

		c_.gridheight = 4;
		c_.gridy = 1;
		JScrollPane subScrollPane = new JScrollPane(sub_,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		panel_.add(subScrollPane, c_);
	}

	public void setOkAction(ActionListener okAction) {
		ok_.addActionListener(okAction);
	}

	public void setCancelAction(ActionListener cancelAction) {
		cancel_.addActionListener(cancelAction);
	}

	public void setOkLabel(String okLabel) {
		ok_.setText(okLabel);
	}

	public void setCancelLabel(String cancelLabel) {
		cancel_.setText(cancelLabel);
	}

	private void initOKCancel() {
		c_.gridheight = 1;
		// Row 5 lies just below the four rows, 1 to 4, spanned by the scroll panes.
		c_.gridy = 5;
		c_.gridx = 1;
		addOKButton();

		c_.gridx = 2;
		addCancelButton();
	}

	public void addOKButton() {
		// This sets the default text while the dialog is being built. A later call to setOkLabel
		// replaces it.
		ok_.setText("Save");
		panel_.add(ok_, c_);
		c_.gridx = 2;
	}

	public void addCancelButton() {
		cancel_.setText("Cancel");
		panel_.add(cancel_, c_);
	}

	/**
	 * valueChanged(ListSelectionEvent e)
	 * 
	 * Rebuild the sub list for the selected main entry.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Skips the events fired while a selection is still changing, so the sub list is rebuilt
		// once per settled selection.
		if (!e.getValueIsAdjusting()) {
			stdlog_.debug(e);

			// get the selected object from DefaultListModel
			// main model
			String pid = (String) main_.getSelectedValue();

			// update subModel
			if (pid != null) {
				// updateList is not called when the main selection is cleared, so the sub model is
				// left as it was.
				subModel_.updateList(pid);
			}

		}
	}

	/**
	 * These initializers run before the constructor body, even though they are declared last, so
	 * main_, sub_ and both labels exist when the constructor uses them.
	 */
	private JLabel label1_ = new JLabel();
	private JList main_ = new JList();
	private JLabel label2_ = new JLabel();
	private JList sub_ = new JList();

	private int returnValue_ = -1;
}
