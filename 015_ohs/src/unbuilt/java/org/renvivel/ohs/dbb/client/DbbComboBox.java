/*
 * Wraps a Swing JComboBox as a DbbWidget and fires the widget action on every item state change.
 * An optional second array, dbArray_, is kept in step with the displayed items by index, so the
 * combo shows one text while get and set work with the stored value. When defaultEntry is true,
 * both arrays get an empty string appended, which keeps their indexes aligned and adds a blank
 * choice.
 */
package org.renvivel.ohs.dbb.client;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

public class DbbComboBox
    extends DbbWidget
        implements java.awt.event.ItemListener
{
    protected JComboBox widget_ = new JComboBox() ;
    /**
     * Stored values parallel to the displayed list; get and set index it by the combo's position,
     * so it must have the same order and length as the list.
     */
    private Object[] dbArray_ ;


    public DbbComboBox( String chunk, DbbSqlChunk field )
    {
        super( chunk, field ) ;

        label_.setLabelFor( widget_ ) ;
        widget_.addItemListener( this ) ;
        setDefault( "" ) ;
    }

    public DbbComboBox( String chunk, DbbSqlChunk field, Object[] nullStrings, boolean defaultEntry )
    {
        this( chunk, field ) ;

       if ( defaultEntry )
       {
           // The blank entry goes last, so the setSelectedItem("") below picks it.
           Object[] temp = addDefault( nullStrings ) ;
           widget_.setModel( new DefaultComboBoxModel( temp )) ;
       }
       else
        widget_.setModel( new DefaultComboBoxModel( nullStrings )) ;

       widget_.setSelectedItem( "" ) ;
    }

    public DbbComboBox( String chunk, DbbSqlChunk field, Object[] guiArray,
       Object[] dbArray, boolean defaultEntry )
    {
       this( chunk, field, guiArray, defaultEntry ) ;

       if ( defaultEntry )
           dbArray_ = addDefault( dbArray ) ;
       else
        dbArray_ = dbArray ;
    }


    /**
     * Returns a new array with "" appended, for example {"Yes","No"} becomes {"Yes","No",""}; the
     * array passed in is left as it was.
     */
    private Object[] addDefault( Object[] temp )
    {
        Vector tempV = new Vector() ;

        for ( int i=0; i<temp.length; i++ )
            tempV.addElement( temp[i] ) ;

        tempV.addElement( "" ) ;

        Object[] newArray = new Object[ tempV.size() ] ;
        tempV.copyInto( newArray ) ;
        return newArray ;
    }


    /**
    *
    *  Adds the given integer to the list of choices.
    *
    */

    public void addItem( int item )
    {
        widget_.addItem( String.valueOf( item )) ;
    }


    /**
     *
     *  Adds the given <CODE>String</CODE> to the list of choices.
     *
     */

    public void addItem(String item)
    {
        widget_.addItem(item);
    }


    /**
    *
    *  Adds the given (complete) list of <I>int</I> to the list of choices.
    *
    */

    public void addItemList(int[] item) {
        for (int i = 0; i < item.length; i++)
            widget_.addItem(String.valueOf(item[i]));
    }

    /**
    *
    *  Adds the given (complete) list of <CODE>String</CODE> to the list of choices.
    *
    */

    public void addItemList( String[] items )
    {
        for ( int i=0; i<items.length; i++)
            widget_.addItem( items[i]) ;
    }


    public String get()
    {
        String temp ;

        // Example: shown {"Yes","No",""} with stored {"Y","N",""}; selecting "No" (index 1)
        // returns "N", and no selection (index -1) returns "".
        if ( (dbArray_ != null) && (dbArray_.length > 0) )
        {
            if (widget_.getSelectedIndex() == -1) {
                temp = "";
            }
            else
                temp = dbArray_[widget_.getSelectedIndex()] == null ? null : dbArray_[widget_.getSelectedIndex()].toString();
         }
        else
          temp = (String)widget_.getSelectedItem() ;

        return temp ;
    }


    public Component getWidget()
    {
        return widget_ ;
    }


    public boolean isEmpty()
    {
        String temp = get() ;
        // A stored null entry counts as empty, as does the blank string.
        return ( temp == null || temp.equals("")) ;
    }


    public void itemStateChanged( ItemEvent e )
    {
        fireDbbWidgetAction() ;
    }


    public void set( String value )
    {
        // Looks for a matching stored value first, so callers can pass database values; with the
        // arrays above, set("Y") selects index 0. Without a match it falls back to selecting the
        // displayed item equal to value.
        if ( dbArray_ != null )
        {
            for ( int i = 0; i < dbArray_.length; i++ )
            {
                if ( dbArray_[i] != null && dbArray_[i].toString().equals( value ) )
                {
                    widget_.setSelectedIndex( i ) ;
                    return ;
                }
            }
        }
        widget_.setSelectedItem( String.valueOf( value )) ;
    }
}
