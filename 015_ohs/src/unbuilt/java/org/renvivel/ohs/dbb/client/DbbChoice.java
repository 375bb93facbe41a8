package org.renvivel.ohs.dbb.client;

import java.awt.Choice;
import java.awt.Component;

import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

public class DbbChoice
    extends DbbWidget
        implements java.awt.event.ItemListener
{
    protected Choice widget_ ;


    public DbbChoice( String chunk, DbbSqlChunk field )
    {
        super( chunk, field ) ;

        // The default is blank, matching the blank first item added below.
        setDefault( "" ) ;

  	// The widget must exist before the label can point at it.
  	widget_ = new Choice() ;
        label_.setLabelFor( widget_ ) ;

        widget_.addItemListener( this ) ;

        // A blank first item makes the choice start out empty, so isEmpty is true until the user
        // picks.
        addItem( "" );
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
        return widget_.getSelectedItem() ;
    }


    public Component getWidget()
    {
        return widget_ ;
    }


    public boolean isEmpty()
    {
        return get().equals( "" ) ;
    }


    public void itemStateChanged( java.awt.event.ItemEvent e )
    {
        fireDbbWidgetAction() ;
    }


    public void set( String value )
    {
        // String.valueOf turns null into the text "null".
        widget_.select( String.valueOf( value )) ;
    }
}
