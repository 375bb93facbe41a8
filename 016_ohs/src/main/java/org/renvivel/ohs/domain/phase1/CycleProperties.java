/*
 * Stores one string value under a composite key made of a cycle id and a key name. The nested Id
 * does all identity work: equality, hash and printing of the outer object all go through it, so
 * the stored value never affects them.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class CycleProperties
{
    //composite key
    private Id id;
    /**
     * Not used by equals, hashCode or toString, so two entries with different values but the same
     * id are equal.
     */
    private String cycleValues;
    
    /**
     * The composite key. It is Serializable, and both of its fields take part in equals and
     * hashCode.
     */
    public static class Id implements Serializable
    {
        private static final long serialVersionUID = 2251450074298683711L;

        //setup the id fields
        private Integer cycleId;
        private String cycleKey;
        
        /**
         * Id has only this constructor, so it cannot be created without both values, though either
         * one may be null.
         */
        public Id(Integer cycleId, String cycleKey)
        {
            this.cycleId = cycleId;
            this.cycleKey = cycleKey;
        }
        
        @Override
        public boolean equals( Object value )
        {
            if ( this == value ) return true;
            // instanceof is false for null, so null returns false here without a separate check.
            if ( !(value instanceof Id) ) return false;
            
            Id rhs = ( Id ) value;
            // EqualsBuilder compares each field with null-safe equals, so two Ids with a null
            // cycleKey and the same cycleId are equal.
            return new EqualsBuilder()
                .append( cycleId, rhs.cycleId )
                .append( cycleKey, rhs.cycleKey )
                .isEquals();
        }

        @Override
        public int hashCode()
        {
            // HashCodeBuilder starts at 17 and for each field multiplies by 37 and adds the
            // field's hash, with null adding 0. For example, nulls in both fields give 17*37*37 =
            // 23273.
            return new HashCodeBuilder( 17, 37 )
                .append( cycleId )
                .append( cycleKey )
                .toHashCode();
        }

        @Override
        public String toString()
        {
            return new ToStringBuilder( this )
                .append( "cycleId", cycleId )
                .append( "cycleKey", cycleKey )
                .toString(); 
        }
        
        public Integer getCycleId()
        {
            return cycleId;
        }

        public void setCycleId( Integer value )
        {
            cycleId = value;
        }

        public String getCycleKey()
        {
            return cycleKey;
        }

        public void setCycleKey( String value )
        {
            cycleKey = value;
        }
    }
    
    /**
     * Default constructor
     */
    public CycleProperties()
    {
    }
    
    /**
     * Full constructor for setting up required fields
     */
    public CycleProperties( Id id, String cycleValues )
    {
        this.id = id;
        this.cycleValues = cycleValues;
    }

    @Override
    public boolean equals( Object value )
    {
        if ( this == value ) return true;
        if ( !(value instanceof CycleProperties) ) return false;
            
        // Equality rests on id alone, and two instances whose ids are both null count as equal.
        CycleProperties rhs = (CycleProperties) value;
        //just comparing the collective property bean
        return new EqualsBuilder()
            .append( id, rhs.id )
            .isEquals();
    }

    @Override
    public int hashCode()
    {
        //just include the collective property bean
        return new HashCodeBuilder( 17, 37 )
             .append( id )
             .toHashCode();
    }

    @Override
    public String toString()
    {
        // Only the id is printed, not cycleValues.
        return new ToStringBuilder( this )
            .append( "id", id )
            .toString();
    }

    public Id getId()
    {
        return id;
    }

    public void setId( Id value )
    {
        id = value;
    }

    public String getCycleValues()
    {
        return cycleValues;
    }

    public void setCycleValues( String value )
    {
		this.cycleValues = value;
	}
}
