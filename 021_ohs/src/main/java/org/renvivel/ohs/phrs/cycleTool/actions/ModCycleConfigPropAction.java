package org.renvivel.ohs.phrs.cycleTool.actions;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.commons.collections.CollectionUtils;
import org.renvivel.ohs.core.dbb.client.DbbView;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.widgets.SimpleInputDialog;
import org.renvivel.ohs.phrs.cycleTool.CycleConfiguration;
import org.renvivel.ohs.phrs.cycleTool.CycleToolDbWin;
import org.renvivel.ohs.phrs.cycleTool.common.CycleManager;

/**
 * <p>
 * Description: Abstract class, it is extended by all the concrete actions that
 * modify the cycle configuration
 * </p>
 */
public abstract class ModCycleConfigPropAction extends ActionSuperclass {
	protected CycleToolDbWin cycleMainWin_;

	protected DbbView view_;

	protected String appName_;

	protected String title_;

	public ModCycleConfigPropAction(final CycleToolDbWin win,
			final DbbView view, final String appName, final String title) {
		super(win, title);
		this.cycleMainWin_ = win;
		this.view_ = view;
		this.appName_ = appName;
		this.title_ = title;
	}

	/**
	 * Modify the cycle configuration defaults and save them to file
	 * 
	 * @param event
	 *            The invoking action event
	 */
	public void actionPerformedImpl(final ActionEvent event) {
		// The cursor is restored after the try block, so it comes back even when modifyAction or
		// the save fails.
		final Cursor cursor = cycleMainWin_.getCursor();
		cycleMainWin_.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			final CycleConfiguration defaults = CycleManager.getInstance()
					.getCycleDefaults();

			modifyAction(defaults);

			// The defaults are always written to file after modifyAction returns, even when the
			// subclass made no change.
			defaults.saveToFile();

		} catch (Exception e) {
			stdlog_.error("Error saving cycle", e);
			JOptionPane.showMessageDialog(cycleMainWin_, e.getMessage());
		}

		cycleMainWin_.setCursor(cursor);
	}

	/**
	 * Abstract method present in the derived classes.
	 * 
	 */
	protected abstract void modifyAction(CycleConfiguration defaults);

	/**
	 * This method can help to add an elem
	 * 
	 * @param elemsL
	 *            The current elements
	 * @param docList
	 *            The JList showing the current elements
	 * @param elem
	 *            The name of the element kind
	 * @return The new element, or null if nothing valid was entered
	 */
	protected String getNewElem(final String[] elemsL, final JList docList,
			final String elem) {

		// The caller's JList is reused here, so the shared list now shows the current elements.
		docList.setListData(elemsL);

		final JLabel newMonthLbl = new JLabel();
		newMonthLbl.setText(new StringBuffer().append("Enter new ").append(elem)
				.append(":").toString());
		final JTextField monthTxtFld = new JTextField(10);

		// Build the new element label and text field
		final JPanel monthPnl = new JPanel();
		monthPnl.add(newMonthLbl);
		monthPnl.add(monthTxtFld);

		final JPanel monthsPnl = new JPanel();
		monthsPnl.setLayout(new BoxLayout(monthsPnl, BoxLayout.Y_AXIS));
		monthsPnl.add(new JScrollPane(docList));
		monthsPnl.add(monthPnl);

		final SimpleInputDialog dialog = new SimpleInputDialog(cycleMainWin_,
				title_, new StringBuffer().append("Enter new ").append(elem)
						.append(":").toString(), null,
				new Component[] { monthsPnl });

		dialog.show();
		String newElem = null;
		if (dialog.getUserChoice() == 0) {
			newElem = monthTxtFld.getText();
			// An empty entry and a duplicate each show a message and return null, so callers must
			// treat null as "nothing to add". The comparison is exact, so "Jan" and "jan" count as
			// different elements.
			if (newElem.length() != 0) {
				for (int i = 0; i < elemsL.length; i++) {
					if (elemsL[i].equals(newElem)) {
						JOptionPane.showMessageDialog(cycleMainWin_,
								"Element already present: cannot add");
						return null;
					}
				}
				return newElem;
			}
			JOptionPane.showMessageDialog(cycleMainWin_,
					"Element not inserted: cannot add");
			newElem = null;
		}
		return newElem;

	}

	/**
	 * This method can help to remove elems
	 * 
	 * @param newElemsL
	 *            The current elements
	 * @param docList
	 *            The JList to get the modified elements
	 * @param elem
	 *            The name of the element kind
	 * @return The remaining elements, or null if the dialog was cancelled
	 */
	protected String[] getShorterList(String[] newElemsL, final JList docList,
			final String elem) {
		docList.setListData(newElemsL);

		final Vector newMonthV = new Vector();
		String[] elems = null;
		CollectionUtils.addAll(newMonthV, newElemsL);
		final JPanel monthsPnl = new JPanel();
		monthsPnl.setLayout(new BoxLayout(monthsPnl, BoxLayout.Y_AXIS));
		monthsPnl.add(new JScrollPane(docList));
		final SimpleInputDialog dialog = new SimpleInputDialog(cycleMainWin_,
				title_, new StringBuffer().append("Selet  ").append(elem)
						.append(" to Delete:").toString(), null,
				new Component[] { monthsPnl });

		dialog.show();

		if (dialog.getUserChoice() == 0) {
			// getSelectedValues returns an empty array rather than null when nothing is selected,
			// so confirming with no selection returns an unchanged copy of the list.
			final Object[] selectedMonths = docList.getSelectedValues();
			if (selectedMonths != null) {
				for (int i = 0; i < selectedMonths.length; i++) {
					// Vector.remove drops only the first equal entry for each selected value.
					newMonthV.remove(selectedMonths[i]);
				}
				newElemsL = (String[]) newMonthV.toArray(new String[newMonthV
						.size()]);

				return newElemsL;

			}
			// null means the dialog was cancelled, which is different from an empty array produced
			// by removing every element.
			return elems;
		}
		return elems;

	}

}
