package org.renvivel.ohs.core.dbb.client;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.utilities.GTreeNode;

/**
 Load the view from an individual XML file into the GUI view

 @version $Revision: 1.3 $

 */

public class LoadViewAction extends ActionSuperclass  {



    private static final String rcsid = "$Id: LoadViewAction.java,v 1.3 2006-04-26 09:26:44 jdoe Exp $";



    /**

       Key value to store and load name of the column/row/sort

       in the xml file

    */

    private final String NAME_KEY = "name" ;



    /**

       Key value to store and load position of the column/row/sort

       in the xml file

    */

    private final String POSITION_KEY = "position" ;



    private static Logger stdlog_ = Logger.getLogger(LoadViewAction.class ) ;



    GTreeNode colNames_ ;

    GTreeNode rowNames_ ;

    GTreeNode sortNames_ ;

    DbbView view_ ;



    /**
     * Any of the three nodes may be null; that panel is then left as it is.
     */
    public LoadViewAction( JFrame viewProWin,

                               String name,

                               GTreeNode colNames,

                               GTreeNode rowNames,

                               GTreeNode sortNames,

                               DbbView view

		       ) {



        super( viewProWin, name ) ;



	colNames_ = colNames ;

	rowNames_ = rowNames ;

        sortNames_= sortNames ;

	view_ = view ;



    }



    /**
     * The full widget lists give the default position for saved entries that have no position of
     * their own.
     */
    public final void actionPerformedImpl( ActionEvent ev ) {



        Vector<DbbWidget> colWidgetsFull, rowWidgetsFull, sortWidgetsFull;



        colWidgetsFull = view_.getColumnsPanelFull().getWidgetList();



        // Row Metadata



        rowWidgetsFull= view_.getRowsPanelFull().getWidgetList();

        sortWidgetsFull = view_.getSortPanelFull().getWidgetList();







	if (colNames_!= null) {
            // The list order sets the panel order; the stored values are then loaded from the same
            // node.
            ArrayList<String> visibleColsList = gTreeToArrayList( colNames_,
                                                                  colWidgetsFull ) ;

            // Create a brand new widget list for these things

            DbbPanel colPanel = view_.getColumnsPanelSubset(visibleColsList) ;

	    // load values on the panel
            colPanel.setValueWidgets( colNames_);

            // Set the panel onto the panel

            view_.setColumnsPanel( colPanel, "North", true, 1, 1 ) ;



	}



	if (rowNames_ != null) {

	    // First make the received node back into an ArrayList

            ArrayList<String> visibleRowsList = gTreeToArrayList( rowNames_,
                                                                  rowWidgetsFull ) ;


            DbbPanel rowPanel = view_.getRowsPanelSubset(visibleRowsList) ;

            // load row setting into the panel

           rowPanel.setValueWidgets( rowNames_);

            // Set the panel as the wherePanel

            view_.setWherePanel( rowPanel, "North", true, 1, 20 ) ;

	}

	if(sortNames_ != null) {

          ArrayList<String>  visibleSortList = gTreeToArrayList( sortNames_,
                                                                 sortWidgetsFull  ) ;



          // Create a brand new widget list for these things

          DbbPanel sortPanel = view_.getSortPanelSubset(visibleSortList);



          // load sort setting into the panel

          sortPanel.setValueWidgets( sortNames_);



          // Set the panel onto the panel

          view_.setSortPanel( sortPanel,"West",true, 1,1);

        }



    } // end actionPerformedImpl









    /**
     * Orders the names stored under treeNode by their numeric position values, ascending; gaps
     * are allowed and entries sharing a position are all kept. Negative or non-numeric positions
     * ("-1" for a name not in the full widget list) are skipped.
     * Example: (b,"1"), (a,"0"), (c,"5") gives [a, b, c]. A child without a name node throws
     * NullPointerException.
     */
    private ArrayList<String> gTreeToArrayList( GTreeNode treeNode, Vector<DbbWidget> widgetsListFull) {

	ArrayList<String> result = new ArrayList<String>() ;

        TreeMap<Integer,ArrayList<String>> map  = new TreeMap<Integer,ArrayList<String>>() ;



        // Add PAF elements into the sorted map

        for( Enumeration<GTreeNode> e = treeNode.getChildren(); e.hasMoreElements(); ) {



            GTreeNode nextWidget = e.nextElement();



            GTreeNode nameNode = nextWidget.getChild( NAME_KEY ) ;

            GTreeNode positionNode = nextWidget.getChild( POSITION_KEY ) ;



            String name = nameNode.getValue() ;

            String position ;

            if( positionNode == null ) {

                // If no value stored in a file for position of this

                // element then assume it was present in the original

                // view - and put that as the position value then.

                position = getDefaultPostion(name, widgetsListFull);

            } else

                position = positionNode.getValue() ;



            Integer key ;
            try {
                key = Integer.valueOf( position ) ;
            } catch( NumberFormatException ex ) {
                continue ;
            }
            if( key.intValue() < 0 )
                continue ;
            ArrayList<String> names = map.get( key ) ;
            if( names == null ) {
                names = new ArrayList<String>() ;
                map.put( key, names ) ;
            }
            names.add( name ) ;



        }



        // Copy the names in order of their stored position

        for( Iterator<ArrayList<String>> it = map.values().iterator(); it.hasNext(); ) {

            result.addAll( it.next() );

        }



	return result ;

    }



    //--------------------------------------------------------------------

    private String getDefaultPostion(String name,

                                     Vector<DbbWidget> list) {



        // Start on default pos of -1

        String result="-1";



        // Go through list of what has been selected in original view

        for( int i=0;i < list.size(); i++) {



            DbbWidget widget  = list.get ( i );



            // Matches by label text; the first equal label wins, and a name with no match keeps
            // "-1", so it is dropped.
            String widgetName = widget.getLabel().getText();



            // When both entries are equal ( by name )

            if( name.equals( widgetName ) ) {

                // take its position

                result = String.valueOf( i ) ;



                break;

            }



        }





        return result;





    }





    /**
     * Logs each entry as "i) value" at debug level.
     */
    private void printList(ArrayList list)

    {

        for (int i=0; i<list.size();i++) {

            stdlog_.debug(i+") " + list.get(i));

        }

    }















}
