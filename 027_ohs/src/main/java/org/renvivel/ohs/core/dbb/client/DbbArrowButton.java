/*
 * Wraps a three-state arrow button as a sort-order widget whose state is one of the int constants
 * below, exchanged with callers as a one-digit string through get and set. Each state change,
 * whether from a click or from set, pushes a matching operator into the SQL chunk; a click also
 * notifies widget listeners after the operator is updated. The disabled state counts as empty but
 * still maps to the ascending operator.
 */
package org.renvivel.ohs.core.dbb.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.gui.DbbArrowIcon;
import org.renvivel.ohs.core.dbb.gui.DbbThreeStateButton;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlOperator;


public class DbbArrowButton extends DbbWidget implements ActionListener
{
    /**
     * The int states and the char constants below must stay in step, because set matches the char
     * and then parses that same character back into the int.
     */
    public static final int DESCENDING = 2;
    public static final int ASCENDING = 1;
    public static final int DISABLED = 0;

    public static final char DESCENDING_CHAR = '2';
    public static final char ASCENDING_CHAR = '1';
    public static final char DISABLED_CHAR = '0';


    private static final String rcsid = "$Id: DbbArrowButton.java,v 1.5 2005-11-24 12:38:26 rroe Exp $";
    private static Logger stdlog_ =
            Logger.getLogger( DbbArrowButton.class );

    public DbbArrowButton( String labeltext, DbbSqlChunk chunk)
    {
        this( labeltext, chunk, DISABLED );
    }

    public DbbArrowButton( String labeltext, DbbSqlChunk chunk, int initState )
    {
        super( labeltext, chunk);

        widget_ = new DbbThreeStateButton
                ( 
                new DbbArrowIcon( DISABLED ),

                new DbbArrowIcon( ASCENDING ),
                new DbbArrowIcon( DESCENDING )
                );
        ((DbbThreeStateButton)widget_).set( initState );

        // Must run after the button is built and its initial state is set, so that the default
        // records that state's digit, for example "0" from the two-argument constructor.
        setDefault( get() );
        label_.setLabelFor(widget_);
        ((DbbThreeStateButton)widget_).addActionListener(this);
    }

    public DbbArrowButton( DbbSqlChunk chunk)
    {
        this( chunk.getLabel(), chunk);
    }


    public String get()
    {
     return String.valueOf( ((DbbThreeStateButton)widget_).get() );
    }

    /** Unknown values disable the button; null or empty is ignored.
     *
     * @param val
     */
    public void set( String val )
    {
        // A null or blank value leaves both the button state and the SQL operator untouched.
        if( val == null || val.trim().equals("") )
            return;

        String str = val.trim();
        char c = str.charAt(0);

        switch( c )
        {
        case DISABLED_CHAR: 
        case ASCENDING_CHAR:
        case DESCENDING_CHAR: 
            // Only the first character is parsed, so "21" selects descending (2); any other
            // leading character falls to the default case and disables the button.
            Integer i = Integer.valueOf( str.substring( 0, 1 ) ); 
            ((DbbThreeStateButton)widget_).set( i );
            break;
        default:
            ((DbbThreeStateButton)widget_).set( DISABLED );
            break;
        }

        setSqlOperator();
    }

    public boolean isEmpty()
    {
        int val = ((DbbThreeStateButton)widget_).get();
        if( val == DISABLED )
            return true;
        return false;
    }

    public void actionPerformed( ActionEvent ev )
    {
        setSqlOperator();
        fireDbbWidgetAction();
    }

    protected void setSqlOperator()
    {
       try
        {
            DbbSqlOperator op = null;
            int val = ((DbbThreeStateButton)widget_).get();
            
            switch( val )
            {
            case DESCENDING:
                op = new DbbSqlOperator ( "descending" );
                break;
            default:
                op = new DbbSqlOperator ( "ascending" );
                break;
            }
            sqlChunk_.setOperator( op );

        }
        catch (Exception e)
        {
            stdlog_.warn( "", e );
        }
    }
} // class DbbArrowButton
