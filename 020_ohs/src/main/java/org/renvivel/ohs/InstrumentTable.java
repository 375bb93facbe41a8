/*
 * Lazily creates a single Swing window where the user reorders instrument names and picks a
 * ranking position from a combo box. The names come from OTAppConfig.getInstrumentRankList(). The
 * table model holds the order. After construction, each UP or DOWN swap and each reload,
 * synchronizeData rewrites instrumentOrderRank, which maps each name to a six-character key whose
 * first character follows its row. Callers read these keys through getInstrumentRank and the
 * chosen position through getPositionInRank. Closing the window only hides it, so the same
 * instance can be shown again.
 */
package org.renvivel.ohs;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;

/**
 * The Class InstrumentTable.
 */
public class InstrumentTable {
	
	/**
	 * Length of the fallback key, matching the five characters plus underscore built in
	 * synchronizeData.
	 */
	private static final int INSTR_STRING_SIZE = 6;

	/**
	 * The Enum InstrumentInRank.
	 */
	public enum InstrumentInRank {
		/**
		 * Each constant carries a label that both getName and toString return, so the combo box
		 * displays the label.
		 */
		USER_PRIORITY("USER PRIORITY"),
		ORANG_RANK_CLASS("ORANG RANK CLASS"),
		OBSERVABILITY_CLASS("OBSERVABILITY CLASS"),
		NONE("NONE");
		
		private String label;
		
		private InstrumentInRank(String label) {
			this.label = label;
		}
		
		public String getName() {
			return label;
		}
		
		@Override
		public String toString() {
			return label;
		}
	}
	
	/** The instrument order rank. */
	TreeMap<String,String> instrumentOrderRank = new TreeMap<String,String>();

	/** The table. */
	JTable table;
	
	/** The frame. */
	private JFrame frame;
	
	/** The selection comp. */
	private JComboBox selectionComp;

	/** The instrument table. */
	static InstrumentTable instrumentTable;

	/**
	 * Gets the single instance of InstrumentTable.
	 * 
	 * @return single instance of InstrumentTable
	 */
	public static InstrumentTable getInstance() {
		if (instrumentTable == null) {
			// The constructor builds the whole window and reads the instrument list, so all of
			// that happens on the first call.
			instrumentTable = new InstrumentTable();
		}
		return instrumentTable;
	}

	/** The column names. */
	static String[] columnNames = new String[] { "Instrument Order", "Instrument Name" };
	
	/** The inst col order. */
	static String[] instColOrder = new String[] { "First", "Second", "Third", "Fourth" };
	
	/** The selection values. */
	static Object[] selectionValues= new Object[] {
		InstrumentInRank.NONE,
		InstrumentInRank.OBSERVABILITY_CLASS,
		InstrumentInRank.ORANG_RANK_CLASS,
		InstrumentInRank.USER_PRIORITY,
	};
	
	/**
	 * Sets the table data.
	 * 
	 * @param instList
	 *            the new table data
	 */
	private void setTableData(final String[] instList) {
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		final int rowCount = model.getRowCount();
		
		final List<String> newInstruments = new ArrayList<String>();
		
		final List<String>  tmpInstruments = new ArrayList<String>();
		Collections.addAll(tmpInstruments,instList);
		
		// Keeps the user's current order for names still present in the new list, then appends the
		// new names. For example, rows [A,B,C] with the new list [C,D,A] give A and C from the
		// rows, then D, so the result is [A,C,D].
		for (int i = 0; i < rowCount; i++) {
			final String inst = (String) model.getValueAt(i, 1);
			if (tmpInstruments.contains(inst)) {
				newInstruments.add(inst);
				tmpInstruments.remove(inst);
			}
		}
		
		newInstruments.addAll(tmpInstruments);
		final String[] instrArray = newInstruments.toArray(new String[newInstruments.size()]);
		model.getDataVector().removeAllElements();
		String[][] data = instrumentToTableEntries(instrArray);
		// Rebuilds all rows from the merged list, so the order labels in column 0 are regenerated
		// from row positions.
		model.setDataVector(data, columnNames);
		model.fireTableDataChanged();
		// Refreshes the rank keys so that they follow the merged order.
		synchronizeData();
	}

	/**
	 * Instantiates a new instrument table.
	 */
	private InstrumentTable() {

		// The initial rows take the configured list in its given order.
		String[] instrumentList = OTAppConfig.getInstrumentRankList();
		String[][] instrumentTableContent = instrumentToTableEntries(instrumentList) ;
		
		table = new JTable();
		DefaultTableModel model = new DefaultTableModel(instrumentTableContent, columnNames);
		table.setModel(model);

		// UP and DOWN act on getSelectedRow, so only one row is selectable.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JPanel container = new JPanel();
		container.setLayout(new BorderLayout());
		container.add(table.getTableHeader(), BorderLayout.PAGE_START);
		container.add(table, BorderLayout.CENTER);
		container.add(buttonPanel(), BorderLayout.LINE_END);
		
		JPanel positionRankPanel = new JPanel();
		positionRankPanel.setLayout(new BoxLayout(positionRankPanel, BoxLayout.X_AXIS));
		
		JLabel label = new JLabel("Position in ranking:");
		selectionComp = new JComboBox(selectionValues);
		
		positionRankPanel.add(label);
		positionRankPanel.add(selectionComp);
		
		JPanel extPanel = new JPanel();
		extPanel.setLayout(new BoxLayout(extPanel, BoxLayout.Y_AXIS));
		extPanel.add(container);
		extPanel.add(Box.createGlue());
		extPanel.add(positionRankPanel);
		
		frame = new JFrame();
		frame.add(extPanel);
		// Hiding rather than disposing keeps the frame usable for later setVisible(true) calls on
		// the single instance.
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent ev) {
				frame.setVisible(false);
			}
		});
		frame.setSize(300, 150);
		// Keys exist as soon as the instance does, so getInstrumentRank works even if the window
		// is never shown.
		synchronizeData();
	}

	/**
	 * Instrument to table entries.
	 *
	 * @param data the data
	 * @return the string[][]
	 */
	private String[][] instrumentToTableEntries(String[] data) {
		String[][] instrumentTableContent = new String[data.length][2];
		for (int i = 0; i < data.length; i++) {
			// Rows 0 to 3 get "First" to "Fourth"; later rows get their index, so row 4 gets "4".
			if (i< instColOrder.length)
				instrumentTableContent[i][0] = instColOrder[i];
			else
				instrumentTableContent[i][0] = String.valueOf(i);

			instrumentTableContent[i][1] = data[i];
		}
		return instrumentTableContent;
	}

	/**
	 * Synchronize data.
	 */
	private void synchronizeData() {
		// Rebuilds keys from the model's current row order, overwriting each name's previous key.
		final TableModel model = table.getModel();
		final int rowCount = model.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			final String inst = (String) model.getValueAt(i, 1);
			// Example: row 0 holding "FORS2" gives "1FORS2_____", cut to "1FORS" plus "_", so
			// "1FORS_". The padding keeps short names at six characters. From row 9 on, the
			// position is the character following '9', so keys still sort in row order.
			String instrRank = String.valueOf((char) ('0' + i + 1)) + inst + "_____";
			instrRank = instrRank.substring(0, 5) + "_";
			// Keys are stored by name, so with a duplicate name only the key of its last row
			// remains.
			instrumentOrderRank.put(inst, instrRank);
		}
	}

	/**
	 * Button panel.
	 * 
	 * @return the j panel
	 */
	private JPanel buttonPanel() {
		// Three rows and one column stack the buttons vertically.
		GridLayout experimentLayout = new GridLayout(3, 1);
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(experimentLayout);

		final JButton up = new JButton("UP");
		up.setName("UP");
		
		final JButton down = new JButton("DOWN");
		down.setName("DOWN");
		
		final JButton reload = new JButton("Reload Instr.");
		reload.setName("RELOAD");
		reload.setToolTipText("Reload instruments from the OBs ranked in ORANG");

		buttonPanel.add(up);
		buttonPanel.add(down);
		buttonPanel.add(reload);

		// setAction also sets the button text from the action's name.
		up.setAction(new AbstractAction("UP") {
			public void actionPerformed(ActionEvent arg0) {
				final int selectedRow = table.getSelectedRow();
				final int rowCount = table.getRowCount();

				// Requires a selection below the top row; no selection gives -1 and fails the
				// test.
				if (selectedRow > 0 && selectedRow <= rowCount - 1) {
					final TableModel model = table.getModel();
					final String inst1 = (String) model.getValueAt(selectedRow, 1);
					final String inst2 = (String) model.getValueAt(selectedRow - 1, 1);
					// Only the names in column 1 swap, so the order labels stay with their
					// positions.
					model.setValueAt(inst2, selectedRow, 1);
					model.setValueAt(inst1, selectedRow - 1, 1);

					// Moves the selection with the item so that repeated clicks keep moving it up.
					table.setRowSelectionInterval(selectedRow - 1, selectedRow - 1);

					synchronizeData();
				}
			}
		});

		down.setAction(new AbstractAction("DOWN") {
			public void actionPerformed(ActionEvent arg0) {
				final int selectedRow = table.getSelectedRow();
				final int rowCount = table.getRowCount();

				// Allows rows 0 to rowCount-2, so the last row and no selection (-1) do nothing.
				if (selectedRow >= 0 && selectedRow < rowCount - 1) {
					final TableModel model = table.getModel();
					final String inst1 = (String) model.getValueAt(selectedRow, 1);
					final String inst2 = (String) model.getValueAt(selectedRow + 1, 1);
					model.setValueAt(inst2, selectedRow, 1);
					model.setValueAt(inst1, selectedRow + 1, 1);
					// Keeps the moved item selected for the next click.
					table.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);

					synchronizeData();
				}
			}
		});
		
		reload.setAction(new AbstractAction("RELOAD") {
			public void actionPerformed(ActionEvent arg0) {
				// Re-reads the configured list and merges it into the current order.
				String[] instrumentList = OTAppConfig.getInstrumentRankList();
				setTableData(instrumentList);
			}
		});

		return buttonPanel;
	}

	/**
	 * Sets the visible.
	 * 
	 * @param b
	 *            the new visible
	 */
	public void setVisible(boolean b) {
		this.frame.setVisible(b);
	}
	
	/**
	 * Gets the position in rank.
	 * 
	 * @return the position in rank
	 */
	public InstrumentInRank getPositionInRank() {
		// The cast holds because the combo box holds only the InstrumentInRank constants from
		// selectionValues, and it starts on NONE, the first item.
		return (InstrumentInRank) selectionComp.getSelectedItem();
	}

	/**
	 * Gets the instrument rank.
	 * 
	 * @param instrument
	 *            the instrument
	 * @return the instrument rank
	 */
	public String getInstrumentRank(String instrument) {
		String instrOrderRank = instrumentOrderRank.get(instrument);
		if (instrOrderRank == null) {
			// The fallback "0NULL_" starts with '0', below the first character of any stored key,
			// which is '1' or higher.
			instrOrderRank = "0NULL__".substring(0, INSTR_STRING_SIZE);
		}
		return instrOrderRank;
	}
}
