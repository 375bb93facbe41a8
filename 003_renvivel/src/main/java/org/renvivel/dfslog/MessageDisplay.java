/*
 * Fills a detail panel with the fields of the selected log row: read-only date, time, priority and
 * source boxes above a wrapping message area. The panel listens to the table's selection model.
 * Each change resolves to the first selected row, or to -1 for an empty selection or a null event,
 * and the four update methods then fill their fields from that row. Columns are looked up by
 * case-insensitive name on every change, so the panel works with whatever columns the current
 * select returns and leaves a field blank when its column is absent.
 */
package org.renvivel.dfslog;

import java.awt.Color;
import java.awt.GridLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MessageDisplay extends JPanel implements ListSelectionListener{

    private JTextField msgDate = null;
    private JTextField msgTime = null;
    private JTextField msgPriority = null;
    private JTextField msgSource = null;
    private JTextArea msgMessage = null;
    /**
     * The same table on whose selection model LogViewer registers this panel; rows and column
     * names are read from it.
     */
    private JTable table = null;

    MessageDisplay(JTable t) {
        
        super();
        
        table = t;
        
        GridLayout g = new GridLayout(3,1);
        g.setHgap( 5);
        setLayout( g);
        
        msgDate = new JTextField( 10);
        msgDate.setEditable( false);
        msgDate.setBackground( Color.white);
        
        msgTime = new JTextField( 10);
        msgTime.setEditable( false);
        msgTime.setBackground( Color.white);
        
        msgPriority = new JTextField( 10);
        msgPriority.setEditable( false);
        msgPriority.setBackground( Color.white);
        
        msgSource = new JTextField( 25);
        msgSource.setEditable( false);
        msgSource.setBackground( Color.white);
        
        JPanel northPanel = new JPanel();
        
        northPanel.add( new JLabel( "Date:"));
        northPanel.add( msgDate);
        northPanel.add( new JLabel( "Time:"));
        northPanel.add( msgTime);
        northPanel.add( new JLabel( "Priority:"));
        northPanel.add( msgPriority);
        northPanel.add( new JLabel( "Source:"));
        northPanel.add( msgSource);
        
        add( northPanel);
        
        msgMessage = new JTextArea();
        msgMessage.setEditable( false);
        msgMessage.setLineWrap(true);
        msgMessage.setWrapStyleWord(true);
        add( msgMessage);
    }
    
    public void valueChanged( ListSelectionEvent e) {
        
        // Stays -1 for a null event, which LogViewer sends after loading a new model so that every
        // field is blanked.
        int selectedRow = -1; 

        if ( e != null && table != null) {
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                
            if ( lsm.isSelectionEmpty()) {
                selectedRow = -1;
            } else {
                // With several rows selected, the lowest index is the one shown.
                selectedRow = lsm.getMinSelectionIndex();
            }
        }

        updateDateAndTime( selectedRow);
        updateSource( selectedRow);
        updateMessage( selectedRow);
        updatePriority( selectedRow);
    }

    /**
     * Returns the first column whose name matches ignoring case, or -1 if none does; "LOGDT" and
     * "logdt" both match.
     */
    private int findColumn( String name) {

        int rc = -1;
        // The column count is read on each call, so the columns of a replaced model are seen
        // without registering again.
        int cc = table.getColumnCount();

        for (int i=0 ; i<cc ; i++) {
            if ( name.equalsIgnoreCase( table.getColumnName( i))) {
                rc = i;
                break;
            }
        }

        return rc;
    }

    private void updateDateAndTime( int row) {

        int col=-1;
        String logdt = null;
        String date=null;
        String time=null;

        if ( row >= 0) {
            col = findColumn( "logdt");
        }

        if ( col >= 0) { // column in view
            // The cast assumes the column holds String values; any other type throws
            // ClassCastException.
            logdt = (String)table.getValueAt( row, col);
        } else {
            logdt = null;
        }

        if ( logdt != null && logdt.length() != 0) {

            // set up date and time

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = null;
            
            try {
                // An unparseable value is treated like a missing one, so both the date and the
                // time field end up blank.
                d = sdf.parse(logdt);
            } catch (ParseException pe) {
                d = null;
            }

            if ( d != null) {
                // valid date
                sdf = new SimpleDateFormat("dd MMM yyyy");
                date = sdf.format( d);

                sdf = new SimpleDateFormat("HH:mm:ss");
                time = sdf.format( d);
            }
        }

        // The empty string is set explicitly to clear text left over from the previously selected
        // row.
        if ( date != null) {
            msgDate.setText( date);
        } else {
            msgDate.setText( "");
        }

        if ( time != null) {
            msgTime.setText( time);
        } else {
            msgTime.setText( "");
        }
    }

    private void updateSource( int row) {

        int col=-1;
        // Each non-empty part is followed by one space; wsid "W1", an empty compid and labelid
        // "L2" give "W1 L2 ".
        StringBuffer source = new StringBuffer( "");

        if ( row >= 0) {
            String temp=null;
            col = findColumn( "wsid");
            if ( col >= 0) {
                temp = (String)table.getValueAt( row, col);
                if ( temp != null && temp.length() > 0) {
                    source.append( new StringBuffer().append( temp).append( " ").toString());
                }
            }
            col = findColumn( "compid");
            if ( col >= 0) {
                temp = (String)table.getValueAt( row, col);
                if ( temp != null && temp.length() > 0) {
                    source.append( new StringBuffer().append( temp).append( " ").toString());
                }
            }
            col = findColumn( "labelid");
            if ( col >= 0) {
                temp = (String)table.getValueAt( row, col);
                if ( temp != null && temp.length() > 0) {
                    source.append( new StringBuffer().append( temp).append( " ").toString());
                }
            }
        }

        msgSource.setText( source.toString());
    }

    private void updateMessage( int row) {

        int col=-1;
        String msg = new String( "");

        if ( row >= 0) {
            col = findColumn( "logmsg");
            if ( col >= 0) {
                // Shows the raw cell text; when the logmsg column is absent the area is cleared.
                msg = (String)table.getValueAt( row, col);
            }
        }

        msgMessage.setText( msg);
    }

    private void updatePriority( int row) {

        int col=-1;
        String pty = new String( "");

        if ( row >= 0) {
            col = findColumn( "priorstr");
            if ( col >= 0) {
                // Read as text from the priorstr column; when that column is absent the field is
                // cleared.
                pty = (String)table.getValueAt( row, col);
            }
        }

        msgPriority.setText( pty);
    }
}
