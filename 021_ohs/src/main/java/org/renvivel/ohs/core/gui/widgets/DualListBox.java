package org.renvivel.ohs.core.gui.widgets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.renvivel.ohs.core.gui.models.ValidationAddDualList;

/**
 * DualListBox class allows an effective way of transferring information from one list to
 * another. A good paradigm is when you have available items in one list and have
 * been assigned a number of them from another list.
 */
public class DualListBox extends  JDialog
{
  /**
   * Source list label.
   */
  private JLabel labelSourceList_ = new JLabel();

  /**
   * Source list box
   */
  private JList source_ = new JList();

  /**
   * Destination list label.
   */
  private JLabel label2_ = new JLabel();

  /**
   * Destination list box
   */
  private JList destination_ = new JList();

  /**
   * Destination list model
   */
  private DefaultListModel destModel_;

  /**
   * Source list model
   */
  private DefaultListModel srcModel_;

  /**
   * Add button
   */
  private JButton addOne_ = null;

  /**
   * Remove button.
   */
  private JButton removeOne_ = null;

  /**
   * Ok button.
   */
  private JButton ok_ = null;

  /**
   * Cancel button.
   */
  private JButton cancel_ = null;

  /**
   * On completion the return value of which button was pressed.
   */
  private int returnValue_ = -1;


  /**
   * Constructor
   * 
   * @param owner The owning frame.
   */
  public DualListBox( JFrame owner, DefaultListModel srcModel, DefaultListModel destModel ) {
    // The dialog is modal: setVisible(true) blocks until OK or Cancel hides it, and then getValue
    // can be read.
    super( owner
           , "Export"
           , true );

    // The caller's models are stored as given, so moves and sorts in this dialog change the
    // caller's DefaultListModel objects directly.
    srcModel_ = srcModel;
    destModel_ = destModel;

    source_.setModel( srcModel_ );
    destination_.setModel( destModel_ );

    // init creates the buttons, so the listeners can only be attached after it.
    init();
    ok_.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent eve )
      {
        okDualAction();
      }
    } );

    cancel_.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent eve )
      {
        cancelAction();
      }
    } );

    addListeners();

    pack();


  }
  /**
   * Method to return the state of OK or Cancel button.
   * 
   * @return the value of OK or CANCEL in parent
   */
  public int getValue()
  {

    // Stays -1 until OK or Cancel is pressed. Closing through the window frame leaves it
    // unchanged.
    return returnValue_;
  }


  /**
   * Update the source list box with a Vector of data.
   * 
   * @param data data for the source list box.
   */
  public void setSourceModel( Vector data )
  {
    // Appends to the current content rather than replacing it, then re-sorts.
    for( int ii = 0;ii<data.size(); ii++ ) 
      addSrcElement( data.elementAt(ii) );
    sortListModel( srcModel_ );
  }


  /**
   * Remove items from source list box
   * 
   * @param obj objects to be removed
   */
  public void removeFromSourceList( Object[] obj )
  {
    // Items not present are ignored, and a null array does nothing.
    if ( obj != null ){
      for ( int ii = 0; ii < obj.length; ii++ )
        srcModel_.removeElement( obj[ii] );
    }
  }


  /**
   * Place data in source list box , making sure that no duplication occurs between the
   * source list and destination list
   * 
   * @param datasrc data for source
   * @param datadest data for destination
   */
  public void setDataRemovingDuplicationFromSource( Object[] datasrc
                                                    , Object[] datadest )
  {
    // Order matters: the source is filled first, then anything also in datadest is stripped, then
    // the destination is filled. removeElement drops only the first equal entry, so a value listed
    // twice in datasrc keeps one copy. datadest must be non-null, because setDestModel reads its
    // length.
    setSourceModel( datasrc );
    removeFromSourceList( datadest );
    setDestModel( datadest );
  }

  /**
   * Remove items from the destination list box
   * 
   * @param obj objects to be removed
   */
  public void removeFromDestList( Object[] obj )
  {
    if ( obj != null ){
      for ( int ii = 0; ii < obj.length; ii++ )
        destModel_.removeElement( obj[ii] );
    }
    
  }

  /**
   * Add a source element - private method called from other public methods
   * 
   * @param o Object
   */
  private  void addSrcElement(  Object o )
  {
    srcModel_.addElement( o );
  }

  /**
   * Add destination element - private method called from other public methods
   * 
   * @param o Object
   */
  private void addDestElement(  Object o )
  {
    destModel_.addElement( o );
  }

  /**
   * Update the source list box with an array of data.
   * 
   * @param d data for the source list box.
   */
  public void setSourceModel( Object[] d )
  {
    for( int ii = 0;ii<d.length; ii++ ) 
      addSrcElement( d[ii] );
    sortListModel( srcModel_ );
 
  }


  /**
   * Update the destination list box with a Vector
   * 
   * @param dest data for the destination list box.
   */
  public void setDestModel( Vector dest )
  {
    for( int ii = 0;ii<dest.size(); ii++ ) 
      addDestElement( dest.elementAt(ii) );

    sortListModel( destModel_ );
  }


  /**
   * Update the destination list box with an array
   * 
   * @param obj data for the destination list box.
   */
  public void setDestModel( Object[] obj )
  {
    for( int ii = 0;ii<obj.length; ii++ ) 
      addDestElement( obj[ii] );
    sortListModel( destModel_ );
  }



  
  /**
   * Retrieves the contents of the destination list box.
   * 
   * @return The contents of the destination list box.
   */
  public Object[] getDestModel()
  {
    // Returns a snapshot; later moves do not change the returned array.
    return destModel_.toArray();
  }


  /**
   * Set of both source and  destination lists. 
   * @param sourceData The source data.
   * @param destinationData The destination data.
   */
  public void setLists( Vector sourceData, Vector destinationData )
  {
    // Unlike setSourceModel, this starts from fresh models, so earlier content and the models
    // passed to the constructor are dropped.
    srcModel_ = new DefaultListModel();
    
    for( int ii = 0;ii<sourceData.size(); ++ii ) 
      srcModel_.addElement( sourceData.elementAt( ii ) );
    sortListModel( srcModel_ );
    source_.setModel( srcModel_ );

    destModel_ = new DefaultListModel();
    
    for( int ii = 0;ii<destinationData.size(); ++ii ) 
      destModel_.addElement( destinationData.elementAt( ii ) );
    sortListModel( destModel_ );
    destination_.setModel( destModel_ );

  }


  /**
   * Set the cell renderers for the source and destination list boxes.
   *
   * @param renderer The cell renderer.
   */
  public void setCellRenderers( ListCellRenderer renderer )
  {
    source_.setCellRenderer( renderer );
    destination_.setCellRenderer( renderer );
  }


  /**
   * Set the header for the source list box.
   * @param headerText The header text.
   */
  public void setSourceTitle( String headerText )
  {
    labelSourceList_.setText( headerText );
  }


  /**
   * Set the header for the destination list box.
   * @param headerText The header text.
   */
  public void setDestinationTitle( String headerText )
  {
    label2_.setText( headerText );
  }


  /**
   * This method is called from within the constructor to
   * initialize the frame.
   */
  private void init()
  {
    // The constructor's models are sorted at once, so their elements must already be mutually
    // Comparable.
    sortLists();
    source_.setModel( srcModel_ );
    destination_.setModel( destModel_ );

    JPanel p = new JPanel();

    // The centre panel is a vertical BoxLayout, the base p a horizontal one
    JPanel centrePanel = new JPanel();    
    centrePanel.setLayout( new BoxLayout( centrePanel, BoxLayout.Y_AXIS ) );
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

    JPanel lsub = new JPanel();
    lsub.setLayout( new BoxLayout( lsub, BoxLayout.Y_AXIS ) );
    JPanel lp = new JPanel();
    lp.setLayout( new BoxLayout( lp, BoxLayout.Y_AXIS ) );
    JPanel rsub = new JPanel();
    rsub.setLayout( new BoxLayout( rsub, BoxLayout.Y_AXIS ) );

    // Lay out the OK and Cancel buttons side by side.

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout( new BoxLayout( buttonPanel, BoxLayout.X_AXIS ) );
   
    
    // One 200 by 200 size object is shared as the preferred size of both scroll panes.
    Dimension d = new Dimension( 200, 200 );
    // Lay out the labels.
    labelSourceList_.setText( "Source list" );
    
    JScrollPane child = new JScrollPane (source_,
                                         ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                         ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
    child.setPreferredSize( d );
    lsub.add( labelSourceList_ );
    lsub.add( child );

    // The maximum size stops BoxLayout from stretching the arrow buttons to fill the column.
    Dimension size = new Dimension( 50, 30 );
    addOne_ = new JButton( ">" );
    lp.add( addOne_ );
    addOne_.setMaximumSize( size ); 
    
    removeOne_ = new JButton( "<" );
    lp.add( removeOne_ );
    removeOne_.setMaximumSize( size );

    Border b2 = addOne_.getBorder ();
    Border b1 = new EmptyBorder (2, 2, 2, 2);
    
    // A 2-pixel empty margin wraps the button's own border. The same inner border object serves
    // both buttons.
    addOne_.setBorder( new CompoundBorder (b1, b2) );
    removeOne_.setBorder (new CompoundBorder (b1, b2));
    
    // In a vertical BoxLayout this centres the buttons horizontally within the column.
    addOne_.setAlignmentX( Component.CENTER_ALIGNMENT );
    removeOne_.setAlignmentX( Component.CENTER_ALIGNMENT );

    label2_.setText( "Destination list" );
    rsub.add( label2_ );
    child = new JScrollPane (destination_,
                             ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                             ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
    child.setPreferredSize( d );
    rsub.add( child);

    ok_ = new JButton( "OK" );
    buttonPanel.add( ok_ );
    cancel_ = new JButton( "Cancel" );
    buttonPanel.add( cancel_ );

    // The order gives source, then arrow buttons, then destination, from left to right.
    p.add( lsub );
    p.add( lp );
    p.add( rsub );
    centrePanel.add( p );

    centrePanel.add( buttonPanel );
    
    setContentPane( centrePanel );
  }

  /**
   * Register action to add and remove
   */
  protected void addListeners()
  {

    // Event Handler Connections
    addOne_.addActionListener( 
                              new ActionListener() {
                                      public void actionPerformed( ActionEvent eve )
                                      {
                                        addAction( eve );
                                      }
                                    } ); 

    removeOne_.addActionListener( new ActionListener() {
                                                          public void actionPerformed( ActionEvent eve )
                                                          {
                                                            removeAction( eve );
                                                          }
                                                        } );

  }

  /**
   * This listener runs in addition to the built-in one that records OK and hides the dialog.
   */
  public void addOkActionListener( ActionListener al ){
    ok_.addActionListener( al );
  }


  public void addCancelActionListener( ActionListener al ){
    cancel_.addActionListener( al );
  }


  /**
   * Move the selected items from source list to destination list.
   * @param event The triggering event.
   */
  void addAction( ActionEvent event )
  {
    // The validator may filter the selection and must return a non-null array. An empty selection
    // gives an empty array, so nothing moves but the lists are still re-sorted.
    Object[] items = getSourceSelected();
    if ( getAddValidation() != null )
      items = getAddValidation().validateDataAction ( items );
    if ( items.length > 0 ){
      for ( int ii = 0; ii < items.length;++ii ){
        destModel_.addElement( items[ii] );
        // This removes only the first source entry equal to the item.
        srcModel_.removeElement( items[ii] );
      }
    }
    // Moving appends at the end, so both lists are re-sorted. Selections are cleared because their
    // indices no longer match.
    sortLists();
    source_.clearSelection();
    destination_.clearSelection();
  }

  public Object[] getSourceSelected(){
    return source_.getSelectedValues();
  }


  /**
   * Sort the lists
   */
  private void sortLists()
  {
    sortListModel( srcModel_ );
    sortListModel( destModel_ );
    
  }
  
  /**
   * Sort the list model
   * 
   * @param masterData The list model.
   */
  private void sortListModel( DefaultListModel masterData )
  {
    Object masterArray[] = masterData.toArray();
    List master = new ArrayList();
    // create a list data model for sorting
    if ( masterArray != null ) {
      for ( int ii = 0; ii < masterArray.length; ii++ ) {
        master.add( masterArray[ii] );
      }
    }
    // Elements must be mutually Comparable, or this throws ClassCastException. The sort is stable,
    // so equal elements keep their order. The model is then emptied and refilled in sorted order.
    Collections.sort( master );
    masterData.removeAllElements();
    for ( int ii = 0; ii < master.size(); ++ii )
      masterData.addElement( master.get( ii ) );
  }

  /**
   * Move the selected items from destination list to source list.
   * @param event The triggering event.
   */
  void removeAction( ActionEvent event )
  {
    Object o[] = destination_.getSelectedValues();

    if ( o.length > 0 ){
      for ( int ii = 0; ii < o.length; ++ii ){
      srcModel_.addElement( o[ii] );
      destModel_.removeElement( o[ii] );
      }
    }
    sortLists();
   
    source_.clearSelection();
    destination_.clearSelection();
  }

  public void okDualAction(  )
  {
    // Hiding the modal dialog returns control to the caller waiting in setVisible.
    returnValue_ = JOptionPane.OK_OPTION;
    this.setVisible( false );
  }

  void cancelAction(  )
  {
    returnValue_ = JOptionPane.CANCEL_OPTION;
    this.setVisible( false );
   
  }
  public void setAddValidation( ValidationAddDualList addValidation ){
    addValidation_ = addValidation;
  }

  
  /**
   * When null, every selected item moves unfiltered.
   */
  private ValidationAddDualList addValidation_ = null;
  private ValidationAddDualList getAddValidation( ){
    return addValidation_;
  }
}
