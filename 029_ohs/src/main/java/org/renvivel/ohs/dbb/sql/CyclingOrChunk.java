/*
 * Joins two member chunks into one SQL condition fragment, "(limit1 OR limit2)", where each limit
 * is "(column operator value)" built from an active member with a non-empty value. With one limit
 * that limit is returned alone, and with none the result is an empty string.
 */
package org.renvivel.ohs.dbb.sql;

import org.apache.log4j.Category;

public class CyclingOrChunk extends DbbSqlChunkGroup
{
    private static Category stdlog_ = Category.getInstance ( CyclingOrChunk.class ) ;

    public CyclingOrChunk ( DbbSqlChunkGroupMember first,
                            DbbSqlChunkGroupMember second ) 
    {
        addMember ( first ) ;
        addMember ( second ) ;
    }

    public String getExpressionClause ()
    {

        String value1 = null;
        String value2 = null ;
        String limit1 = null ; 
        String limit2 = null ;

        String expr = null ;

        // Assumes exactly two members, in the order the constructor added them.
        DbbSqlChunk chunk1 = (DbbSqlChunk) members_.elementAt ( 0 ) ;
        DbbSqlChunk chunk2 = (DbbSqlChunk) members_.elementAt ( 1 ) ;

        if ( chunk1.isActive() )
        {
            value1 = chunk1.getValue();
            // Only null and empty values are skipped. No numeric check is made, so any other text
            // goes into the SQL verbatim.
            if ( ( value1 != null ) && ( value1.length() == 0 ) ) value1=null;
        }
		
        if ( chunk2.isActive() )
        {
            value2 = chunk2.getValue ( );
            if ( ( value2 != null ) && ( value2.length() == 0 ) ) value2=null;
        }

        if ( value1 != null )
        {
            DbbSqlOperator op = chunk1.getOperator ( );
            limit1 = "(" + chunk1.getColumnSpec ( ) + " " + op.get() + " " + value1 + ")" ;
        }
        
        if ( value2 != null )
        {
            DbbSqlOperator op = chunk2.getOperator ( );
            limit2 = "(" + chunk2.getColumnSpec ( ) + " " + op.get() + " " + value2 + ")" ;
        }

        if ( ( limit1 != null ) && ( limit2 != null ) )
        {
            // The two values are never compared, so OR is used whatever their order.
            expr = "(" + limit1 + " OR " + limit2 + ")" ;
        }
        else if ( limit1 != null )
        {
            expr = limit1 ;
        }
        else if ( limit2 != null )
        {
            expr = limit2 ;
        }
        else
        {
            // An empty string, not null, signals that neither member contributed a limit.
            expr = "" ;
        }

        return ( expr ) ;
    }

}
