/*
 * Turns two member chunks into one SQL condition fragment. Each active member whose value is
 * non-empty and parses as a number yields "(column operator value)", using the member's own column
 * spec and operator. When both yield a limit, the two parsed numbers decide whether the limits are
 * joined by AND or by OR. With one limit that limit is returned alone, and with none the result is
 * an empty string.
 */
package org.renvivel.ohs.dbb.sql;

import org.apache.log4j.Category;

public class CyclingMaxMinChunk extends DbbSqlChunkGroup
{
    private static Category stdlog_ = Category.getInstance ( CyclingMaxMinChunk.class ) ;

    public CyclingMaxMinChunk ( DbbSqlChunkGroupMember first,
                                DbbSqlChunkGroupMember second ) 
    {
        addMember ( first ) ;
        addMember ( second ) ;
    }

    public String getExpressionClause ()
    {

        double v1 = 0.0;
        double v2 = 0.0;
        String value1_ = null ;
        String value2_ = null ;
        String limit1 = null ; 
        String limit2 = null ;

        String expr = null ;

        // Relies on the constructor having added exactly two members; the order of the addMember
        // calls fixes which one is chunk1 and which is chunk2.
        DbbSqlChunk chunk1 = (DbbSqlChunk) members_.elementAt ( 0 ) ;
        DbbSqlChunk chunk2 = (DbbSqlChunk) members_.elementAt ( 1 ) ;

        if ( chunk1.isActive() )
        {
            value1_ = chunk1.getValue();
            if ( (value1_!=null) && (value1_.length()>0) )
            {
                try
                {
                    // The parse only checks that the value is numeric and supplies v1 for the
                    // comparison below; the original string, not v1, goes into the SQL. A value
                    // that fails to parse is dropped as if it were empty.
                    v1 = Double.valueOf(value1_);
                }
                catch(NumberFormatException nfe){
                    value1_=null;
                }
            }
            else
            {
                value1_=null;
            }
        }
		
        if ( chunk2.isActive() )
        {
            value2_ = chunk2.getValue ( );
            if ( (value2_!=null) && (value2_.length()>0) )
            {
                try
                {
                    v2 = Double.valueOf ( value2_ ) ;
                }
                catch(NumberFormatException nfe)
                {
                    value2_=null;
                }
            }
            else
            {
                value2_=null;
            }
        }

        if ( value1_ != null )
        {
            DbbSqlOperator op = chunk1.getOperator ( );
            limit1 = "(" + chunk1.getColumnSpec ( ) + " " + op.get() + " " + value1_ + ")" ;
        }
        
        if ( value2_ != null )
        {
            DbbSqlOperator op = chunk2.getOperator ( );
            limit2 = "(" + chunk2.getColumnSpec ( ) + " " + op.get() + " " + value2_ + ")" ;
        }

        if ( ( limit1 != null ) && ( limit2 != null ) )
        {
            // ordered limits form a range; reversed limits wrap around the cycle
            if ( v1 <= v2 )
            {
                expr = "(" + limit1 + " AND " + limit2 + ")" ;
            }
            else
            {
                expr = "(" + limit1 + " OR " + limit2 + ")" ;
            }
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
            // With no usable limit the caller gets an empty string rather than null.
            expr = "" ;
        }

        return ( expr ) ;
    }

}
