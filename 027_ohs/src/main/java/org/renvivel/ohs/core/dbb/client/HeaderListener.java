package org.renvivel.ohs.core.dbb.client;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.renvivel.ohs.core.dbb.gui.SortButtonRenderer;
import org.renvivel.ohs.gui.widgets.TableSorter;
import org.renvivel.ohs.core.utilities.MsgManager;

/**
This class has worked in conjunction with ButtonRenderer to create
a button in each column of header.  It also creates the listener to
listen to an event of sort button when it is pressed. It changes the
icon on sort button using ButtonRenderer class.  It also changes the
background colour of column in a header when it is pressed.
*/

class HeaderListener extends MouseAdapter {


    JTableHeader   header;

    SortButtonRenderer renderer;

    DbbTable dbbTable;


    /**
     * Preferred width in pixels a column collapses to when clicked with any button other than the
     * first.
     */
    final int closedWidth = 15;


    private TableColumn columnJustResized = null;



    HeaderListener( JTableHeader header, SortButtonRenderer renderer, DbbTable dbbTable ) {

        this.header   = header;

        this.renderer = renderer;

        this.dbbTable = dbbTable;

    }



    /**
     * Remembers the column being drag-resized, or null, so mouseReleased can keep its new width as
     * the default.
     */
    public void mousePressed( MouseEvent e ) {

        JTableHeader tableHeader = ( JTableHeader ) e.getSource() ;

        columnJustResized =tableHeader.getResizingColumn();


    }








    public void mouseClicked( MouseEvent e ) {

        JTableHeader tableHeader   = ( JTableHeader ) e.getSource() ;

        JTable table = tableHeader.getTable() ;

        if ( table == null )

            throw new IllegalArgumentException( MsgManager.errPrecondition( "I cannot find a valid JTable. The attribute table is null." ));

        TableColumnModel colModel = table.getColumnModel() ;

        if ( colModel == null )

            throw new IllegalArgumentException( MsgManager.errPrecondition( "I cannot find a valid JTableModel. The attribute tableModel is null." )) ;


        int vColIndex = colModel.getColumnIndexAtX( e.getX() ) ;

        table.convertColumnIndexToModel( vColIndex ) ;


        // -1 means the click lies to the right of the last column.
        if ( vColIndex == -1 )

            return ;


        // Clicks near an edge start a resize, so edges are kept out of sorting. A column at x 100,
        // width 80, stays clickable from 103 to 176; column 0 at width 80 loses 3 pixels only on
        // its right, covering 0 to 76.
        Rectangle headerRect = table.getTableHeader().getHeaderRect( vColIndex ) ;


	    // Shrink the clickable area by 3 pixels away from the column edges



        if ( vColIndex == 0 )

            headerRect.width -= 3 ;

        else

            headerRect.grow( -3,0 );



        if (headerRect.contains(e.getX(), e.getY())) {

            int col = header.columnAtPoint(e.getPoint());

            int modelCol = header.getTable()
                .convertColumnIndexToModel( col );

            // Button 1 sorts by the column; any other button toggles its width.
            if (e.getButton() == 1 /*MouseEvent.BUTTON1*/) {



                String colName = header.getTable().getColumnName( col );



                renderer.setPressedColumn( colName, col );

                renderer.setSelectedColumn( colName, col );



                // renderer state 2 selects ascending order

                boolean isAscent;

                // Every renderer state other than 2 sorts descending. The table model must be a
                // TableSorter or the cast below throws ClassCastException.
                if (2 == renderer.getState(colName,col)) {

                    isAscent = true;

                } else {

                    isAscent = false;

                }





                if ( header.getTable().isEditing())

                    header.getTable().getCellEditor().stopCellEditing();

                (( TableSorter ) header.getTable().getModel())

                    .sortByColumn( modelCol, isAscent );



            } else {



                // Resize the column



                TableColumn currentColumn = colModel.getColumn( col ) ;

                String columnName = header.getTable().getColumnName( col );



                int defaultWidth = dbbTable.getDefaultColumnWidth( columnName );



                // At its default width the column collapses to closedWidth; at any other width it
                // returns to the default.
                if (currentColumn.getWidth() == defaultWidth)

                    currentColumn.setPreferredWidth( closedWidth ) ;

                else

                    currentColumn.setPreferredWidth( defaultWidth ) ;









            }











	} // end if

        header.repaint();



	// Ends an open edit so the editor is not left on a row the sort has moved.
	if ( header.getTable().isEditing())

	    header.getTable().getCellEditor().stopCellEditing();


    } // end mouseClicked








    /**
     * After a drag the column's final width becomes its stored default. It is keyed by the header
     * value, which must be a String.
     */
    public void mouseReleased( MouseEvent e ) {





        if( columnJustResized != null ) {


            String columnName = ( String ) columnJustResized.getHeaderValue();

            int width  = columnJustResized.getWidth();

            dbbTable.setDefaultColumnWidth( columnName, width );


        }




        int col = header.columnAtPoint(e.getPoint());

        // The -1 index releases the pressed look set in mouseClicked.
        renderer.setPressedColumn( header.getTable().getColumnName( col ), -1 );

        header.repaint();






    }





} // end HeaderListener
