/*
 * Writes rows of a Swing TableModel to a PrintWriter as plain text: the header, a data-source
 * line, one line per row, then the footer. setPrintWriter must be called before generateReport,
 * which otherwise returns false and prints nothing. Each row line starts with a "[ r]" label
 * followed by the cell strings, each after a tab. While it writes, generateReport records the
 * longest text seen in each column, and getColumnWidths reads those widths back.
 */
package org.renvivel.dfslog;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.TableModel;

/**
 * data from JTable.getModel to be rendered in print format
 * Implements a report target format as a Report
 */
public class TableModelReport extends Report {

	
	// iterate row by row on contents of table model
	// requires *non-editable* JTable or call update to get current contents

	private String header;
	private String footer;
	private TableModel model;
	private PrintWriter pw = null;
	private int[] columnWidths = null;
	private int startRow;
	private int nRows;

	public TableModelReport(TableModel m, int sr, int nr)
	{
		model = m;
		startRow = sr;
		nRows = nr;
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy hh:mm:ss");
		header = new String("\n" + "Report Title: DFSLog Messages" + "\n\n" + 
			"Date Generated: " + formatter.format(new Date()) + "\n");
		footer = new String("End of Report");

	}

	public int[] getColumnWidths()
	{
		return columnWidths;
	}

	public void setHeader(String s)
	{
		header = s;
	}

	public void setFooter(String s)
	{
		footer = s;
	}

	public String getReportHeader()
	{
		return header;
	}

	public String getReportFooter()
	{
		return footer;
	}


	public void setPrintWriter(PrintWriter p)
	{
		pw = p;
	}

	public boolean generateReport()
	{
		if (pw == null)
		{
			return false;
		}
		boolean rc = true;
		StringBuffer column;
		pw.print(header);
		
		int r;

		r = startRow;

		int cols = model.getColumnCount();

		 // The extra slot at index 0 holds the width of the "[ r]" row label, so model column c
		 // maps to slot c+1; the array is rebuilt on each run, so getColumnWidths returns null
		 // before the first run.
		 columnWidths = new int[cols+1];
		for (int i=0;i<(cols+1);i++)
		{
			columnWidths[i] = 0;
		}
		pw.print("Data Source: DFSLog Report of user selected rows" + "\n\n");
		// Prints rows startRow to startRow+nRows-1 (e.g. sr=10, nr=3 gives rows 10, 11 and 12),
		// with no check against the model's row count.
		while (r < startRow + nRows)
		{
			column =new StringBuffer("[ " + r + "]");
			storeWidth(column.toString(),0);
			for (int c=0; c < cols;c++)
			{
				// Cells must be Strings or null; storeWidth ignores a null cell, while the
				// appended text shows it as "null".
				String field = (String) model.getValueAt(r,c);
				storeWidth(field,c+1);
				column.append("\t" + (String) model.getValueAt(r,c));
		 	}
			// pause to allow interruptions
			Thread.currentThread().yield();
			pw.println(column.toString());
			r++;
		}
		pw.println(footer);
		return rc;
	}

	public void cleanup()
	{
	}

	private void storeWidth(String s, int c)
	{
		if (columnWidths != null && s != null)
		{
			if (columnWidths[c] < s.length())
				columnWidths[c] = s.length();
		}
	}

}
