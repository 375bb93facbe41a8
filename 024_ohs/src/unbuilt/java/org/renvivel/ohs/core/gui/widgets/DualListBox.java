/*
 * Modal dialog that moves items between two DefaultListModels shown side by side in JLists. The
 * constructor binds the supplied models to the lists and lays out labels, scroll panes and arrow
 * buttons on a GridBagLayout. It then puts OK and Cancel in the bottom row and attaches static
 * listeners that forward each click to a package-private handler here. Those handlers change the
 * two models directly, so the caller's own model objects show every move. OK and Cancel record a
 * JOptionPane code and hide the dialog, after which the caller reads getValue.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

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
import javax.swing.SwingConstants;

/**
 * Creates a modal dialog with a dual list box. Items can be moved between
 * the source list and the destination list with the add and remove buttons.
 * The methods getSourceModel and getDestinationModel return DefaultListModels which can
 * be used to extract or set the list elements in the GUI.
 * getValue returns JOptionPane.OK_OPTION or JOptionPane.CANCEL_OPTION once the
 * dialog has been closed with one of its buttons.
 */
public class DualListBox extends JDialog 

{
 /**
  * Stays -1 until okAction or cancelAction runs, so a dialog closed any other way reports neither
  * OK_OPTION nor CANCEL_OPTION.
  */
 private int returnValue_ = -1;
 private JLabel label1_ = new JLabel();
 private JList source_  = new JList();
 private JLabel label2_ = new JLabel();
 private JList destination_ = new JList();
 /**
  * These hold the caller's model objects themselves, not copies, so items moved in the dialog
  * change what the caller sees through its own references.
  */
 private DefaultListModel srcModel_ ;
 private DefaultListModel destModel_ ;
 
 private JButton addOne_    = new JButton();
 private JButton addAll_    = new JButton();
 private JButton removeOne_ = new JButton();
 private JButton removeAll_ = new JButton();
 private JButton ok_        = new JButton();
 private JButton cancel_    = new JButton();

 /**
  * One constraints object is reused for every add, and each step sets only some fields; values
  * carry over, e.g. fill BOTH set for the destination column still applies when OK and Cancel are
  * added.
  */
 private GridBagConstraints c_  = new GridBagConstraints();
 private JPanel panel_          = new JPanel();
 
 public DualListBox( JFrame frame, DefaultListModel srcModel,
  DefaultListModel destModel) {
  super(frame,"Export",true);
  srcModel_ = srcModel;
  destModel_ = destModel;
  source_.setModel(srcModel_);
  destination_.setModel(destModel_);
  // init must come before initOKCancel because init installs the GridBagLayout on panel_ and
  // leaves c_ in the state that initOKCancel then partly overrides.
  init();
  setContentPane( panel_ );
  initOKCancel();
  addListeners();
  pack();
 }

 public DefaultListModel getDestinationModel() { return destModel_; }

 public DefaultListModel getSourceModel() { return srcModel_; }

 public int getValue() { return returnValue_; }

 /**
  * Appends after any existing elements rather than replacing them; the same holds for the other
  * set methods below.
  */
 public void setSourceModel( Vector items )
 {
  for ( int i = 0 ; i < items.size() ; i ++ )
   srcModel_.addElement( items.elementAt( i ) ) ;
 }

 public void setSourceModel( Object [] items )
 {
  for ( int i = 0 ; i < items.length ; i ++ )
   srcModel_.addElement( items[ i ]  ) ;
 }

 public void setDestModel( Vector items )
 {
  for ( int i = 0 ; i < items.size() ; i ++ )
   destModel_.addElement( items.elementAt( i ) ) ;
 } 

 public void setDestModel( Object [] items )
 {
  for ( int i = 0 ; i < items.length ; i ++ )
   destModel_.addElement( items[ i ] ) ;
 } 

 public Object [] getDestModel( )
 {
  return ( destModel_.toArray() ) ;
 } 

 /**
  * Creates fresh models and fresh JLists bound to them, filling each from its Vector in order, and
  * gives both lists the same prototype cell as init.
  */
 private void initLists( Vector srcItems , Vector destItems )
 {
  srcModel_ = new DefaultListModel();
  for ( int i = 0 ; i < srcItems.size() ; i ++ )
   srcModel_.addElement( srcItems.elementAt( i ) ) ;
  source_= new JList( srcModel_ ); 

  destModel_ = new DefaultListModel();
  for ( int i = 0 ; i < destItems.size() ; i ++ )
   destModel_.addElement( destItems.elementAt( i ) ) ;
  destination_ = new JList( destModel_ ); 
  // A prototype value makes the list size its cells from this one string instead of measuring
  // every element, so list width does not depend on the data.
  destination_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
  source_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
 }

 public void setCellRenderers( ListCellRenderer clr ) 
 {
   source_.setCellRenderer( clr );
   destination_.setCellRenderer( clr );
 } 


 public void setSourceTitle( String title ) { label1_.setText( title ); } 
 public void setDestinationTitle( String title ) { label2_.setText( title ); } 


 
 private void init() {
  source_.setModel(srcModel_);
  destination_.setModel(destModel_);
  destination_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
  source_.setPrototypeCellValue("mmmmMmmmmMmmmmM");
  
  panel_.setLayout(new GridBagLayout());

  // Grid: column 0 holds the source list, column 1 the arrow buttons, column 2 the destination
  // list; row 0 holds labels, rows 1 to 4 the lists, row 5 OK and Cancel.
  c_.gridx = 0;
  c_.gridy = 0;
  c_.gridwidth = 1;
  c_.gridheight = 1;
  
  //Add the source list label and list 
  
  label1_.setText("Source list");
  JScrollPane scroll1 = new JScrollPane(source_, 
   JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
   JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
  label1_.setHorizontalAlignment(SwingConstants.LEFT);
  panel_.add(label1_,c_);
  
  // A height of 4 lets each list span rows 1 to 4, level with the four arrow buttons.
  c_.gridheight = 4;
  c_.gridy = 1;

  panel_.add(scroll1,c_);

  //Add the source list add one, add all, remove one and remove
  //all buttons
  
  c_.gridx = 1;
  // Height drops back to 1 so each button takes one row; gridy goes up by one before each later
  // button.
  c_.gridy = 1;
  c_.gridheight = 1;

  addOne_.setText(">");
  panel_.add(addOne_,c_);

  addAll_.setText(">>");
  c_.gridy++;
  panel_.add(addAll_,c_);

  removeOne_.setText("<");
  c_.gridy++;
  panel_.add(removeOne_,c_);

  removeAll_.setText("<<");
  c_.gridy++;
  panel_.add(removeAll_,c_);
  
  //Add the dest list label and list
  
  c_.gridx = 2;
  c_.gridy = 0;
  c_.fill = GridBagConstraints.BOTH;

  label2_.setText("Destination list");
  label2_.setHorizontalAlignment(SwingConstants.LEFT);
  panel_.add(label2_,c_);
  
  c_.gridheight = 4;
  c_.gridy = 1;
  JScrollPane scroll2 = new JScrollPane(destination_, 
   JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
   JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
  panel_.add(scroll2,c_);

 }
 public void addListeners() {
  addOne_.addActionListener(new AddOneAction(this));
  addAll_.addActionListener(new AddAllAction(this));
  removeOne_.addActionListener(new RemoveOneAction(this));
  removeAll_.addActionListener(new RemoveAllAction(this));
  ok_.addActionListener(new OkAction(this));
  cancel_.addActionListener(new CancelAction(this));
 }
 private void initOKCancel()
 {
  
  // Height returns to 1 after the 4-row list span; OK sits under the arrow buttons and Cancel
  // under the destination list.
  c_.gridheight = 1;
  c_.gridy = 5;
  c_.gridx = 1;
  addOKButton();
  c_.gridx = 2;
  addCancelButton();
 }

 public void addOKButton()
 {
  ok_.setText("OK");

  panel_.add(ok_,c_);
  // Leaves gridx at 2, so a following addCancelButton puts Cancel in column 2.
  c_.gridx = 2;
 }

 public void addCancelButton()
 {
  cancel_.setText("Cancel");
  panel_.add(cancel_,c_);
 }

 void addOneAction( ActionEvent e)
 {
  // With no selection nothing moves; with several items selected, getSelectedIndex gives the
  // lowest one, so only that item moves, appended to the end of the destination.
  if (source_.getSelectedValue() != null) {
     int index = source_.getSelectedIndex();
     destModel_.addElement(srcModel_.elementAt(index));
     srcModel_.removeElementAt(source_.getSelectedIndex());
    }
} /* end addOneAction */
void addAllAction(ActionEvent e)
{
     // Copies every source item in order, then removeRange with both ends inclusive clears the
     // source; e.g. 3 items gives removeRange(0, 2). The size check is needed because an empty
     // model would give removeRange(0, -1), which throws.
     for (int i = 0; i < srcModel_.size(); i++) {
        destModel_.addElement(srcModel_.elementAt(i));
       }
     if ( srcModel_.size() > 0 )
       srcModel_.removeRange( 0, srcModel_.size() - 1 );
}

void removeOneAction(ActionEvent e)
{
     if (destination_.getSelectedValue() != null) {
        int index = destination_.getSelectedIndex();
        // The item goes to the end of the source list, not back to its former position.
        srcModel_.addElement(destModel_.elementAt(index));
        destModel_.removeElementAt(destination_.getSelectedIndex());
       }
}

void removeAllAction(ActionEvent e)
{
     for (int i = 0; i < destModel_.size(); i++) 
       srcModel_.addElement(destModel_.elementAt(i));
     if ( destModel_.size() > 0 )
       destModel_.removeRange( 0, destModel_.size() - 1 );
}

void okAction( ActionEvent e)
{
  // Hiding the modal dialog releases the caller blocked in show or setVisible(true), which can
  // then read this value.
  returnValue_ = JOptionPane.OK_OPTION;
  setVisible( false );
}
void cancelAction(ActionEvent e)
{
  returnValue_ = JOptionPane.CANCEL_OPTION;
  setVisible( false );
}
/**
 * Each listener keeps an explicit reference to the dialog and hands the event to the matching
 * handler.
 */
private static class AddOneAction implements ActionListener
{
 private DualListBox adaptee_;

 public AddOneAction( DualListBox adaptee )
 {
  this.adaptee_ = adaptee;           
 }

 public void actionPerformed(ActionEvent e)
  { adaptee_.addOneAction( e ) ;}
}

private static class AddAllAction implements ActionListener
{
 DualListBox adaptee_;

 public AddAllAction( DualListBox adaptee )
 {
  this.adaptee_ = adaptee;           
 }

 public void actionPerformed(ActionEvent e)
  { adaptee_.addAllAction( e ) ; }
}
private static class RemoveOneAction implements ActionListener
{
 DualListBox adaptee_;

 public RemoveOneAction( DualListBox adaptee )
 {
  this.adaptee_ = adaptee;           
 }

 public void actionPerformed(ActionEvent e)
  { adaptee_.removeOneAction( e ) ; }
}
private static class RemoveAllAction implements ActionListener
{
 DualListBox adaptee_;

 public RemoveAllAction( DualListBox adaptee )
 {
  this.adaptee_ = adaptee;           
 }

 public void actionPerformed(ActionEvent e)
  { adaptee_.removeAllAction( e ) ; }
}
private static class OkAction implements ActionListener
{
 DualListBox adaptee_;

 public OkAction( DualListBox adaptee )
 {
  this.adaptee_ = adaptee;           
 }

 public void actionPerformed(ActionEvent e)
  { adaptee_.okAction( e ) ; }
}
private static class CancelAction implements ActionListener
{
 DualListBox adaptee_;

 public CancelAction( DualListBox adaptee )
 {
  this.adaptee_ = adaptee;           
 }

 public void actionPerformed(ActionEvent e)
  { adaptee_.cancelAction( e ) ; }
}
}
