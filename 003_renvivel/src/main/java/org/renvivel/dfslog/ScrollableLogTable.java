/*
 * Wraps a JTable in a scroll pane with both scroll bars always shown and automatic column resizing
 * off, so the columns keep the widths set here and the table scrolls sideways. setModel installs a
 * model and matches each column by its header, which at that point is the model's column name.
 * Recognised names get a fixed pixel width and a display heading from the constants. It then
 * installs a ColoredTableCellRenderer that wraps the table's original default renderer.
 */
package org.renvivel.dfslog;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

// Custom component: sets up a JScrollPane with a JTable as its viewport.

class ScrollableLogTable extends JScrollPane
{
    /**
     * Display headings that setModel substitutes for the database column names.
     */
    public static final String workstationCol="Host";
    public static final String dateLoggedCol="Date Logged";
    public static final String priorityCol="Priority";
    public static final String priorityIdCol="Pty #";
    public static final String componentCol="Component";
    public static final String messageCol="Message";
    public static final String messageIdCol="Msg Id";
    public static final String labelCol="Label";
    public static final String archiveCol="Archive";

    private JTable table=null;

    /**
     * Captured on the first setModel call only, so later calls wrap the table's original renderer
     * rather than a previously installed colored one.
     */
    private TableCellRenderer defaultCellRenderer=null;

    ScrollableLogTable()
    {
        setup();
    }

    private void setup()
    {
        setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        table=new JTable();
        table.setShowVerticalLines(false);

        // do not resize table columns when table size changes
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // set as viewport within superclass
        setViewportView(table);
    }

    public JTable getTable()
    {
	return table;
    }

    public void setModel(AbstractTableModel m)
    {
	table.setModel(m);

        // resize table columns, based on column name
        TableColumnModel tcm=table.getColumnModel();
        for(int i=0;i<tcm.getColumnCount();i++)
	{
            TableColumn tCol=tcm.getColumn(i);
            String colName=tCol.getHeaderValue().toString();
            if (colName!=null)
            {
                // Each recognised column gets the same minimum and preferred width in pixels. With
                // auto-resize off the preferred width is the width shown, and the minimum stops
                // the user from dragging it narrower.
                if (colName.equals("priorstr"))
                {
                    tCol.setMinWidth(80);
                    tCol.setPreferredWidth(80);
                    tCol.setHeaderValue(priorityCol);
                }
                else if (colName.equals("wsid"))
                {
                    tCol.setMinWidth(70);
                    tCol.setPreferredWidth(70);
                    tCol.setHeaderValue(workstationCol);
                }
                // column name displayed in table does not match ResultSet
                // label column
                else if (colName.equals("labelid"))
                {
                    tCol.setMinWidth(100);
                    tCol.setPreferredWidth(100);
                    tCol.setHeaderValue(labelCol);
                }
                // column name displayed in table does not match ResultSet
                else if (colName.equals("compid"))
                {
                    tCol.setMinWidth(190);
                    tCol.setPreferredWidth(190);
                    tCol.setHeaderValue(componentCol);
                }
                else if (colName.equals("logdt"))
                {
                    tCol.setMinWidth(200);
                    tCol.setPreferredWidth(200);
                    tCol.setHeaderValue(dateLoggedCol);
                }
                else if (colName.equals("msg_id"))
                {
                    tCol.setMinWidth(80);
		    tCol.setPreferredWidth(80);
                    tCol.setHeaderValue(messageIdCol);
		}
                else if (colName.equals("archive_status"))
		{
                    tCol.setMinWidth(50);
                    tCol.setPreferredWidth(50);
                    tCol.setHeaderValue(archiveCol);
            	}
                else if (colName.equals("priorid"))
                {
                    tCol.setMinWidth(50);
		    tCol.setPreferredWidth(50);
                    tCol.setHeaderValue(priorityIdCol);
                }
                else if (colName.equals("logmsg"))
                {
                    tCol.setMinWidth(600);
                    tCol.setPreferredWidth(600);
                    tCol.setHeaderValue(messageCol);
		}
                else tCol.setPreferredWidth(100);
            }
        }

        if (defaultCellRenderer==null)
	{
            defaultCellRenderer=
                table.getDefaultRenderer(table.getColumnClass(0));
	}

        ColoredTableCellRenderer ctcr=
            new ColoredTableCellRenderer(defaultCellRenderer);
        // The renderer is registered as a column model listener so it is told when columns change.
        table.getColumnModel().addColumnModelListener(ctcr);
        // Default renderers are keyed by class, so only columns whose class matches column 0 use
        // the colored renderer.
        table.setDefaultRenderer(table.getColumnClass(0),ctcr);
    }
}
