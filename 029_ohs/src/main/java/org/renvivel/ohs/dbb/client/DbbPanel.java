package org.renvivel.ohs.dbb.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.sql.DbbInvalidSqlOperatorType;
import org.renvivel.ohs.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.utilities.GTreeNode;

/**
 * Lays out label/widget pairs on a GridBag grid and keeps activeWidgetList_ in step with widget
 * events, holding the widgets that are not empty.
 */
public class DbbPanel extends JPanel implements DbbWidgetListener {

	private static final String rcsid = "$Id: DbbPanel.java,v 1.34 2003/12/10 13:12:08 kjones Exp $";

	public static final String NAME_KEY = "name";

	public static final String VALUE_KEY = "value";

	public static final String ORDER_KEY = "order";

	private static Category stdlog_ = Category.getInstance(DbbPanel.class);

	protected GridBagConstraints gbc_;

	private int colNumber_;

	private int adjLabelLength_;

	private int currentCol_;

	private int currentRow_;

	// The list holding all all the widgets
	private Vector widgetList_;

	private TitledBorder titled_;

	// Contains the list of the non empty widgets.
	private Vector activeWidgetList_;

	/**
	 * A null or empty title gives a plain etched border and leaves titled_ null.
	 */
	protected void displayLabel(String title) {

		EtchedBorder e = new EtchedBorder();

		if (title != null && !title.equals("")) {

			titled_ = new TitledBorder(e, title, TitledBorder.LEFT,
					TitledBorder.TOP);
			setBorder(titled_);
		} else
			setBorder(e);
	}

	public void addCompForBorder(Border border, String label) {

		JPanel pane = new JPanel(false);
		JLabel aLabel = new JLabel(label, JLabel.CENTER);
		pane.setLayout(new GridLayout(1, 1));
		pane.add(aLabel);
		pane.setBorder(border);
		add(Box.createRigidArea((new Dimension(0, 10))));
		add(pane);
	}

	/**
	 * Adds a widget at the next grid position, starting a new row when the
	 * number of columns is reached.
	 * 
	 * @param widget
	 *            the widget.
	 */
	public void addWidget(DbbWidget widget) {

		// With col 0 every widget lands on its own row, since currentCol_ is then always >=
		// colNumber_; with col 2 positions run (0,0), (0,1), (1,0).
		addWidget(widget, currentRow_, currentCol_);

		currentCol_++;

		if (currentCol_ >= colNumber_) {
			currentCol_ = 0;
			currentRow_++;
		}
	}

	/**
	 * Leaves the next position of the panel empty, so that the widgets
	 * after it start further on (the rows of a panel are grouped this way).
	 */
	public void addWidget() {
		currentCol_++;

		if (currentCol_ >= colNumber_) {
			currentCol_ = 0;
			currentRow_++;
		}
	}

	/**
	 * It only adds the widget to the vector list. It does not add anything on
	 * the GUI. It is useful in case of some widgets that need to be managed by
	 * the code but preferably invisible.
	 * 
	 * @param widget the widget.
	 */
	public void addWidgetNoGui(DbbWidget widget) {
		// Not laid out, but still reset and tracked in the active list like the other widgets.
		widgetList_.addElement(widget);
		widget.addListener(this);
	}

	/** Adds a widget at the given position of the panel.
	 * @param widget the widget.
	 * @param currentRow the grid row.
	 * @param currentCol the column of the widget.
	 */
	public void addWidget(DbbWidget widget, int currentRow, int currentCol) {


		widgetList_.addElement(widget);
		
		stdlog_.debug("Panel : "+(titled_ != null ? titled_.getTitle() : null)+" the widget: "+widget.getLabel().getText());

		

		widget.addListener(this);

		// Each logical column takes two grid cells: column 1 puts the label at gridx 2 and the
		// widget at gridx 3.
		gbc_.gridx = currentCol*2;
		gbc_.gridy = currentRow;
		gbc_.fill = GridBagConstraints.RELATIVE;
		gbc_.anchor = GridBagConstraints.EAST;
		gbc_.insets = new Insets(2, 0, 2, 2);
		add(widget.getLabel(), gbc_);

		int wl = widget.getLabel().getPreferredSize().width
				+ widget.getWidget().getPreferredSize().width;
		
		// When the title is wider than label plus widget, the label is stretched: title 200,
		// widget 120, adjustment 8 gives a label width of 72.
		int titl = (titled_ == null) ? 0 : titled_.getMinimumSize(new JLabel(titled_.getTitle())).width;

		if (titl > wl) {
			widget.getLabel().setPreferredSize(new Dimension(titl
					- widget.getWidget().getPreferredSize().width
					- getAdjLabelLength(), widget.getLabel()
					.getPreferredSize().height));
		}

		// gbc_ is shared by all adds, so every field that matters is set again before each add.
		gbc_.gridx = GridBagConstraints.RELATIVE;
		gbc_.fill = GridBagConstraints.HORIZONTAL;
		gbc_.anchor = GridBagConstraints.WEST;
		gbc_.insets = new Insets(2, 2, 2, 0);
		add(widget.getWidget(), gbc_);
	}

	/** Adds a widget at the end of the panel.
	 * @param widget the widget.
	 * @param newRow if true the widget is placed at the start of a new row.
	 */
	public void addWidget(DbbWidget widget, boolean newRow) {
		if (newRow) {

			// Starting from column 0 this leaves an empty row.
			currentCol_ = 0;
			currentRow_++;
		}

		addWidget(widget);
	}


	/** Resets the values on all the widgets and the state one. */
	public void reset() {

		// The list is cleared first; events fired during reset can add back widgets that stay
		// non-empty.
		activeWidgetList_.removeAllElements();

		int numberOfWidgets = widgetList_.size();

		for (int i = 0; i < numberOfWidgets; i++) {
			((DbbWidget) widgetList_.elementAt(i)).reset();
		}
	}

	/**
	 * Returns all the widgets (even the empty ones) defined into the panel.
	 */
	public DbbWidget[] getAllWidgets() {

		DbbWidget[] out = new DbbWidget[widgetList_.size()];

		widgetList_.copyInto(out);

		return out;
	}

	/**
	 * Shows only the widgets with the given labels and sets their values.
	 * @param labels Labels of the TextFields (SummitSite, ObservatoryMode, ...)
	 * @param data Values for the labelled widgets (MTN, SV, ...)
	 */
	public void setVisibleWidgets(String[] labels, String[] data) {

		DbbWidget allWidgets[] = getAllWidgets();

		int labelLength = 0;

		if (labels != null)
			labelLength = labels.length;

		for (int i = 0; i < allWidgets.length; i++) {

			// Every widget is hidden and reset, then only widgets whose label matches are shown;
			// duplicate labels all match.
			allWidgets[i].setVisible(false);
			allWidgets[i].reset();

			for (int k = 0; k < labelLength; k++) {

				if (allWidgets[i].getLabel().getText().equals(labels[k])) {

					// A missing or null value still shows the widget, left at its reset value.
					if (data != null && data.length > k && data[k] != null) {

						allWidgets[i].set(data[k]);

					}

					allWidgets[i].setVisible(true);

				}

			}

			// Fired for hidden widgets too, so they drop out of the active list.
			allWidgets[i].fireDbbWidgetAction();
		}

		// Revalidation is needed for the visibility changes to affect the layout.
		repaint();
		validate();
	}
	
	/** 
	 * Sets a list of the default values defined in the configuration file. 
	 * @param node node whose children hold the name, value and order of each widget.
	 */
	public void setValueWidgets(GTreeNode node) {

		List list = new LinkedList();

		if (node != null) {

			Enumeration enu = node.getChildren();

			while (enu.hasMoreElements()) {

				GTreeNode anchor = (GTreeNode) enu.nextElement();

				GTreeNode anchorName = anchor.getChild(NAME_KEY);
				GTreeNode anchorValue = anchor.getChild(VALUE_KEY);
				GTreeNode anchorOrder = anchor.getChild(ORDER_KEY);

				if (anchorName != null && anchorValue != null) {
					// A missing or unparsable order becomes 0; Integer.decode reads "0x10" as 16
					// and "010" as 8.
					int order = 0;
					if (anchorOrder != null) {

						try {

							order = Integer.decode(anchorOrder.getValue())
									.intValue();
						} catch (Exception e) {

							stdlog_.warn("error order value "
									+ anchorOrder.getValue()
									+ "assign default:", e);
						}
					}
					list.add(new WidgetConfig(anchorName.getValue(),
							anchorValue.getValue(), order));
				}
			}

		}
		// The ordering comes from WidgetConfig's compareTo; the sort is stable, so equal orders
		// keep their config order.
		Collections.sort(list);

		String labels[] = new String[list.size()];
		String data[] = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			labels[i] = ((WidgetConfig) list.get(i)).getName();
			data[i] = ((WidgetConfig) list.get(i)).getValue();
		}

		setValueWidgets(labels, data);

	}

	/**
	 * Sets value into the widget(s). 
	 */
	public void setValueWidgets(String[] labels, String[] data) {

		DbbWidget allWidgets[] = getAllWidgets();
		int labelLength = 0;

		if (labels != null) {
			labelLength = labels.length;
		}

		for (int k = 0; k < labelLength; k++) {

			for (int i = 0; i < allWidgets.length; i++) {

				if (allWidgets[i].getLabel().getText().equals(labels[k])) {

					if (data != null && data.length > k && data[k] != null) {

						// The first event lets the active list drop the widget if reset emptied
						// it; the second adds it back after set. Null data leaves the widget
						// untouched.
						allWidgets[i].reset();
						allWidgets[i].fireDbbWidgetAction();
						allWidgets[i].set(data[k]);
						allWidgets[i].fireDbbWidgetAction();
					}

				}

			}

		}
	}

	/**
	 * Resets all the widgets whose label is not in the given list.
	 */
	public void unsetValueWidgets(String[] labels) {

		DbbWidget allWidgets[] = getAllWidgets();

		int labelLength = 0;
		boolean exist = true;

		if (labels != null) {
			labelLength = labels.length;
		}

		for (int i = 0; i < allWidgets.length; i++) {
			// exist is true when the widget's label is NOT in the list, and only those widgets are
			// reset.
			exist = true;

			for (int k = 0; k < labelLength; k++) {

				if (allWidgets[i].getLabel().getText().equals(labels[k])) {
					exist = false;
					break;
				}
			}
			if (exist) {
				allWidgets[i].reset();
				allWidgets[i].fireDbbWidgetAction();
			}

		}
	}

	/**
	 * Method to set all values, in the arg(s) we have Label and the values itself
	 */
	public void setAllVisibleWidgets(String[] labels, String[] data) {

		DbbWidget allWidgets[] = getAllWidgets();

		for (int i = 0; i < allWidgets.length; i++) {

			allWidgets[i].setVisible(true);
			allWidgets[i].reset();

			if (labels != null) {
				for (int k = 0; k < labels.length; k++) {
					if (allWidgets[i].getLabel().getText().equals(labels[k])) {

						// Labelled widgets get their value; all others stay visible at their reset
						// value.
						if (data != null && data.length > k
								&& data[k] != null) {
							allWidgets[i].set(data[k]);
						}
					}
				}
			}
			allWidgets[i].fireDbbWidgetAction();
		}

		repaint();
		validate();
	}

	/**
	 * Returns the active (non empty) widgets.
	 * 
	 * @return an array of the active widgets.
	 */
	public DbbWidget[] getActiveWidgets() {

		DbbWidget[] out = new DbbWidget[activeWidgetList_.size()];

		activeWidgetList_.copyInto(out);

		return out;
	}

	/**
	 * Returns an array of sql chunk corresponding to the current state of the
	 * widgets. No check are done.
	 * 
	 * @return the sql chunks.
	 */
	public DbbSqlChunk[] getActiveChunks() {

		int widgetNumber = activeWidgetList_.size();

		DbbSqlChunk[] output = new DbbSqlChunk[widgetNumber];

		// The output always has one slot per active widget; a slot stays null when its chunk
		// throws.
		for (int i = 0; i < widgetNumber; i++) {

			try {
				DbbWidget widget = (DbbWidget) activeWidgetList_.elementAt(i);
				DbbSqlChunk chunk = widget.getSqlChunk();
				output[i] = chunk;
			} catch (DbbInvalidSqlOperatorType inv) {

				stdlog_.warn("", inv);
			}

		}

		return output;
	}

	/**
	 * Returns an array of additional sql chunk corresponding to the current
	 * state of the widgets. Useful to handle functions which implies an
	 * addiitional chunk for the database.
	 * No check are done.
	 * 
	 * @return the sql chunks.
	 */
	public DbbSqlChunk[] getAdditionalChunks() {

		Vector chunkList = new Vector();

		// gets all the additional funtions for the active widgets

		for (int i = 0; i < activeWidgetList_.size(); i++) {

			try {
				DbbWidget widget = (DbbWidget) activeWidgetList_.elementAt(i);

				// A widget whose chunks fail contributes none, while the others are still
				// collected.
				DbbSqlChunk[] chunk = widget.getAdditionalSqlChunks();

				// copy items in the temporary list

				for (int j = 0; j < chunk.length; j++)
					chunkList.addElement(chunk[j]);
			} catch (DbbInvalidSqlOperatorType inv) {

				stdlog_.warn("", inv);
			}
		}

		DbbSqlChunk[] outChunk = new DbbSqlChunk[chunkList.size()];

		// copies all the data into the output array

		chunkList.copyInto(outChunk);

		return outChunk;
	}

	/** Handles events generated for the change of a state.*/
	public void dbbWidgetAction(DbbWidgetEvent evt) {

		DbbWidget source = (DbbWidget) evt.getSource();

		// The active list changes only here; the contains checks keep each widget in it at most
		// once.
		if (source.isEmpty()) {
			if (activeWidgetList_.contains(source))
				activeWidgetList_.removeElement(source);
		} else {
			// check if it has already being inserted
			if (!activeWidgetList_.contains(source))
				activeWidgetList_.addElement(source);
		}
	}

	public void setAdjLabelLength(int adjLabelLength) {
		adjLabelLength_ = adjLabelLength;
	}

	public int getAdjLabelLength() {
		return adjLabelLength_;
	}

	private final void initFields() {
		colNumber_ = -1;
		// Pixels subtracted when stretching labels to fit the title.
		adjLabelLength_ = 8;
		currentCol_ = 0;
		currentRow_ = 0;
		widgetList_ = new Vector();
		titled_ = null;
		activeWidgetList_ = new Vector();
	}

	public DbbPanel(String label) {
		this(label, 0);
	}

	/**
	 * Creates a panel with the widgets aligned on columns.
	 * 
	 * @param label
	 *            the label of the panel. if empty no label is shown.
	 * @param col
	 *            the number of the columns.
	 */
	public DbbPanel(String label, int col) {

		super(true);

		initFields();

		colNumber_ = col;
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		setOpaque(true);


		gbc_ = new GridBagConstraints();
		gbc_.insets = new Insets(0, 0, 0, 0);
		gbc_.gridx = 0;
		gbc_.gridy = 0;
		gbc_.fill = GridBagConstraints.NONE;

		displayLabel(label);

		// These weights stay on the shared gbc_ and apply to every later add, since addWidget
		// never changes them.
		gbc_.weightx = 1;
		gbc_.weighty = 1;
	}
}
