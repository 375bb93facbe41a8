package org.renvivel.ohs.phrs;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.renvivel.ohs.gui.widgets.OhsTableSorter;
import org.renvivel.ohs.phrs.paneltool.GradeType;

/**
 *  PanelBrowserSorter is of an extension of the generic OhsTableSorter class.
 *  It is necessary to insert the sorting logic for the numeric types that
 *  the panel browser uses.
 */
public class PanelBrowserSorter extends OhsTableSorter {

	/**
	 *  Default constructor. Just call superclass constructor.
	 */
	public PanelBrowserSorter() {
		super();
	}

	/**
	 *  Standard constructor. Just call superclass constructor.
	 *
	 *@param  model  TableModel
	 */
	public PanelBrowserSorter(TableModel model) {
		super(model);
	}

	/**
	 * Does nothing, so that clicks on the table header do not sort.
	 *
	 * @param table  JTable from which to get the TableColumnHeader from.
	 */
	public void addMouseListenerToHeaderInTable(JTable table) {
	}

	/**
	 * Override superclass method so as to take into account types permitted by the PanelBrowser.
	 *
	 * @param row1  row to be compared
	 * @param row2  row to be compared
	 * @param column  keyfield
	 * @return  -1 if row1<row2; 0 if row1=row2; 1 if row1>row2
	 */
	public int compareRowsByColumn(int row1, int row2, int column) {
		Class type = model.getColumnClass(column);
		TableModel data = model;
		// Check for nulls.
		Object o1 = data.getValueAt(row1, column);
		Object o2 = data.getValueAt(row2, column);
		// If both values are null, return 0.
		if(o1==null && o2==null) return 0;
		else if(o1==null) return -1;    // Define null less than everything.
		else if(o2==null) return 1;
		String s1 = o1.toString();
		String s2 = o2.toString();
		// Empty strings, like nulls, sort before all other values.
		if(s1.equals("") && s2.equals("")){
		    return 0;
		} else if(s1.equals("")) {
		    return -1;
		} else if(s2.equals("")) {
		    return 1;
		}
		// Negative ranks or grades are mapped to 1e6 so they sort after every real value, e.g. -1
		// sorts after 4.5.
		if(type == RankType.class || type == GradeType.class) {
		    // negative values are sorted after all others
		    double d1 = ((Number)data.getValueAt(row1, column)).doubleValue();
		    d1=d1<0?1e6:d1;
		    double d2 = ((Number)data.getValueAt(row2, column)).doubleValue();
		    d2=d2<0?1e6:d2;
		    if(d1<d2){
			return -1;
		    }
		    else if(d1>d2){
			return 1;
		    }
		    else {
			return 0;
		    }
		}
		else{
		    // All other column types use the generic ordering of the superclass.
		    return super.compareRowsByColumn(row1, row2, column);
		}
	}
}
