/*
 * A modal dialog titled "Export" that shows a main list and a sub list side by side, with two
 * buttons below them. The main list allows one selection at a time; each settled selection passes
 * the chosen string to the SubListModel's updateList. Layout goes through the shared
 * GridBagConstraints c_, so the constructor must call init before initOKCancel: the buttons are
 * placed using the row and fill that init leaves behind. Callers add button behaviour with
 * setOkAction and setCancelAction and read the choices back with getSelMain, getSelSub and
 * getSelSubValues.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.models.SubListModel;

public class NestedListBox extends JDialog implements ListSelectionListener {

    /** Internal version identifier */
    final private static String rcsid = "$Id: NestedListBox.java,v 1.3 2004/04/08 12:09:51 jdoe Exp $";

    /** Access to the logging utility */
    private static Logger stdlog_ = Logger.getLogger( NestedListBox.class );

    private int returnValue_ = -1;


    private JLabel         label1_ = new JLabel();
    private JList          main_   = new JList();
    private JLabel         label2_ = new JLabel();
    private JList          sub_    = new JList();
    private DefaultListModel  mainModel_ ;  
    private SubListModel      subModel_  ;


    private JButton      ok_     = new JButton();
    private JButton      cancel_ = new JButton();     

    /**
     * Each add uses whatever gridx, gridy, gridheight and fill are set at that moment, so settings
     * carry over from one placement to the next.
     */
    private GridBagConstraints c_ = new GridBagConstraints();

    /** The panel which holds all of the widgets of this page */
    private JPanel panel_ = new JPanel();


    public NestedListBox(JFrame f, 
            DefaultListModel mainModel,
            SubListModel subModel) {
        // The owner is f and the dialog is modal, so setVisible(true) blocks the caller until the
        // dialog is hidden.
        super( f, "Export", true );
        mainModel_ = mainModel;
        subModel_  = subModel;
        main_.setModel( mainModel_ );
        main_.addListSelectionListener( this );
        main_.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        main_.setValueIsAdjusting( false );
        sub_.setModel( subModel_  );
        init();
        setContentPane(panel_);
        initOKCancel();
        // Sizes the dialog to its contents, including the list widths set by the prototype value
        // in init.
        pack();
    }

    public SubListModel getSubModel() {
        return subModel_;
    }

    public DefaultListModel getMainModel() {
        return mainModel_;
    }

    public int getValue() {
        return returnValue_;
    }

    /**
     * Appends to what the model already holds without clearing it, so passing the same data twice
     * lists each item twice.
     */
    public void setMainModel( Vector mainData ) {
        for( int i = 0; i < mainData.size(); i ++ ) {
            mainModel_.addElement( mainData.elementAt( i ) );
        }
    }

    public void setMainModel( Object[] mainData ) {
        for( int i = 0; i < mainData.length; i ++ ) {
            mainModel_.addElement( mainData[i] );
        }
    }

    /**
     * Like setMainModel, this appends to the sub model's current contents.
     */
    public void setSubModel( Vector subData ) {
       for( int i = 0; i < subData.size(); i ++ ) {
           subModel_.addElement( subData.elementAt( i ) );
        }
    }
    
    public void setSubModel( Object[] subData ) {
       for( int i = 0; i < subData.length; i ++ ) {
           subModel_.addElement( subData[i] );
        }
    }
    
    public Object[] getSubList() {
        return subModel_.toArray();
    }
    
    /**
     * The value is cast to String, so a non-String entry throws ClassCastException; returns null
     * when nothing is selected.
     */
    public String getSelMain() {
        return (String)main_.getSelectedValue();
    }

    public String getSelSub() {
        return (String)sub_.getSelectedValue();
    }
    
    public String[] getSelSubValues() {
        // Gives the selected items in ascending index order, or an empty array when none are
        // selected.
        Object[] values = sub_.getSelectedValues();
        String[] stringValues = new String[values.length];
        for( int i = 0; i < values.length; i ++ ){
            stringValues[i] = (String)values[i];
        }
        return stringValues;
    }
    
    /**
     * Both lists share the one renderer instance.
     */
    public void setCellRenderers( ListCellRenderer  renderer ) {
       main_.setCellRenderer( renderer );
       sub_.setCellRenderer( renderer );       
    }
    
    
    public void setMainTitle( String title ) {
        label1_.setText( title );
    }
    
    public void setSubTitle( String title ) {
        label2_.setText( title );        
    }

    private void init() {
        main_.setModel( mainModel_ );
        sub_.setModel( subModel_ );
        // The prototype sets every cell's width and height to that string's size instead of
        // measuring each entry; with the horizontal scroll bar off, longer entries are cut off.
        sub_.setPrototypeCellValue( "mmmmMmmmmMmmmmM" );
        main_.setPrototypeCellValue( "mmmmMmmmmMmmmmM" );        
        panel_.setLayout(new GridBagLayout());
        c_.gridx = 0;
        c_.gridy = 0;
        c_.gridwidth = 1;
        c_.gridheight = 1;
        label1_.setText( "Main list" );
        JScrollPane mainScrollPane =
                new JScrollPane( main_, 
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
        // 2 is SwingConstants.LEFT.
        label1_.setHorizontalAlignment( 2 );
        panel_.add( label1_, c_ );
        c_.gridheight = 4;
        c_.gridy = 1;
        // The main list sits in column 0 and spans rows 1 to 4 under its label.
        panel_.add( mainScrollPane, c_ );
        c_.gridx = 1;
        c_.gridy = 1;
        c_.gridheight = 1;

        c_.gridx = 2;
        c_.gridy = 0;
        // From here on, fill BOTH also applies to the sub list and to both buttons.
        c_.fill = GridBagConstraints.BOTH;
        label2_.setText( "Sub list" );
        label2_.setHorizontalAlignment( 2 );
        panel_.add( label2_ , c_ );
        c_.gridheight = 4;
        c_.gridy = 1;
        JScrollPane subScrollPane =
                new JScrollPane( sub_,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
        // The sub list sits in column 2, in the same rows 1 to 4 as the main list.
        panel_.add( subScrollPane, c_ );
    }


    /**
     * Adds to any earlier listeners and does not replace them.
     */
    public void setOkAction(ActionListener okAction) {
        ok_.addActionListener(okAction);

    }

    public void setCancelAction(ActionListener cancelAction) {
        cancel_.addActionListener(cancelAction);

    }

    public void setOkLabel( String okLabel ) {
        ok_.setText( okLabel );
    }

    public void setCancelLabel( String cancelLabel ) {
        cancel_.setText( cancelLabel );
    }


    private void initOKCancel() {

        // Resets the height of 4 that init left in c_.
        c_.gridheight = 1;

        // Row 5 is the first free row below the lists.
        c_.gridy = 5;
        //The OK button

        c_.gridx = 1;
        addOKButton();
        //The cancel button
        c_.gridx = 2;
        addCancelButton();
    }

    /**
     * Places OK at the current c_ cell and then moves gridx to 2 for the next add. Calling it
     * again resets the label to "Save" and moves the same button to whatever c_ holds then.
     */
    public void addOKButton() {
        ok_.setText( "Save" );
        panel_.add( ok_, c_ );
        c_.gridx = 2;
    }

    public void addCancelButton() {
        cancel_.setText( "Cancel" );
        panel_.add( cancel_, c_ );
    }

    public void valueChanged(ListSelectionEvent e) {
        // Events that arrive while the selection is still changing are ignored, so updateList runs
        // once per settled selection.
        if( ! e.getValueIsAdjusting()) {

            stdlog_.debug( e );
            String proposalCode = (String)main_.getSelectedValue();
            // The selection is null when it has been cleared, and the sub list is then left as it
            // is.
            if( proposalCode != null ) { 
                subModel_.updateList( proposalCode );
            }
        }
    }
}
