/*
 * Holds one user account: name fields, password, email, an ignored flag, a table id, a role list
 * and a sorted set of per-cycle affiliations. Most setters cut the value to a fixed length through
 * getSubString and then fire the inherited property change event. Affiliations are kept in a
 * TreeSet, so their order, the last entry and duplicate detection all follow the Affiliation
 * ordering. Lookups by cycle scan the whole set.
 */
package org.renvivel.ohs.dfs;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.commons.collections.CollectionUtils;

/**
 * User information fields are DBB user's features - The information
 * is supplied in single "catch" structure.
 * The user table ID should unambiguously identify user.
 * The uniqueness of the user account does not depend on the item name,
 * since it is human readable name that does not matter much.
 *
 */
public class EsoUser extends
        org.renvivel.ohs.dfs.BusinessObject {

    private static final long serialVersionUID = 1L;

    /**
     * Limits applied by getSubString: setPassword cuts to 8 characters, setSurname and
     * setSurnameDL to 128, and setItemName to 20.
     */
    private static final int MAX_PASSWD = 8;
    public static final int MAX_SURNAME = 128;
    public static final int MAX_ITEM_NAME = 20;

    /**
     * Stays -1 until setTableId is called.
     */
    private long tableId_ = -1;
    private String itemName_ = "";
    private String surname_ = "";
    private String email_ = "";
    private String surnameDL_ = "";
    private String password_ = "";
    private boolean ignored_ = false;

    /**
     * Package-visible, unlike the other fields. setAffiliationArray replaces the whole set.
     */
    TreeSet affiliationSet_ = new TreeSet();
    private Vector  roles_ = new Vector();

    public EsoUser() {
    }

    public String getItemName() {
        return itemName_;
    }

    public void setItemName( String newValue ) {
        int maxLength = MAX_ITEM_NAME;
        itemName_ = getSubString( newValue, maxLength );
        firePropertyChangeEvent();
    }

    public String getSurname() {
        return surname_;
    }

    public void setSurname( String newValue ) {
        int maxLength = MAX_SURNAME;
        surname_ = getSubString( newValue, maxLength );
        firePropertyChangeEvent();
    }

    public String getSurnameDL() {
        return surnameDL_;
    }

    public void setSurnameDL( String newValue ) {
        int maxLength = MAX_SURNAME;
        surnameDL_ = getSubString( newValue, maxLength );
        firePropertyChangeEvent();
    }

    public String getPassword() {
        return password_;
    }

    public void setPassword( String newValue ) {
        int maxLength = MAX_PASSWD;
        password_ = getSubString( newValue, maxLength );
        firePropertyChangeEvent();
    }

    public boolean getIgnored() {
        return ( ignored_ );
    }

    public void setIgnored( boolean newValue ) {
        ignored_ = newValue;
        firePropertyChangeEvent();
    }

    public long getTableId() {
        return tableId_;
    }

    public void setTableId( long newValue ) {
        tableId_ = newValue;
        firePropertyChangeEvent();
    }

    /**
     * get roles array values.
     * If none defined - the array is empty.
     * @return gets roles array values.
     */
    public String[] getRoles() {
        String[] roles = new String[roles_.size()];
        // The array passed in has exactly the right size, so toArray fills and returns it. With no
        // roles, the result is a zero-length array.
        roles = (String[]) roles_.toArray( roles );
        return roles;
    }

    /**
     * Scans in set order and returns the first affiliation whose cycle id matches, or null if none
     * matches.
     */
    public Affiliation getAffiliation( int cycle_id ) {
        Affiliation affil = null;
        Iterator cursor = affiliationSet_.iterator();
        while ( cursor.hasNext() ) {
            Affiliation currAffil = (Affiliation) cursor.next();
            if ( currAffil.getCycleId() == cycle_id ) {
                affil = currAffil;
                break;
            }
        }
        return ( affil );
    }

    /**
     * A TreeSet ignores an add when an element comparing equal is already present, so the old
     * object stays. Use replaceAffiliation to overwrite it.
     */
    public void setAffiliation( Affiliation affiliation ) {
        affiliationSet_.add( affiliation );
    }
    /**
     * removes this affiliation from the list if it exists,
     * then adds it explicitly.
     */
    public void replaceAffiliation( Affiliation affiliation ) {
        // Removing first is needed because TreeSet.add leaves an equal element in place. The
        // removal matches by the Affiliation ordering, not by identity.
        affiliationSet_.remove( affiliation );
        affiliationSet_.add( affiliation );
    }

    /**
     * Returns the greatest element under the Affiliation ordering, or null when the set is empty.
     */
    public Affiliation getLastAffiliation() {
        Affiliation affil = null;
        if ( affiliationSet_.size() > 0 ) {
            affil = (Affiliation) affiliationSet_.last();
        }
        return ( affil );
    }

    public Affiliation[] getAffiliationArray() {
        Affiliation[] affil = new Affiliation[ affiliationSet_.size() ];
        affil = (Affiliation[]) affiliationSet_.toArray( affil );
        return affil;
    }

    /**
     * Like getLastAffiliation, this gives null when the set is empty.
     */
    public String getCountryCode() {
        String country = null;
        country = affiliationSet_.isEmpty() ? null : ((Affiliation)affiliationSet_.last()).getCountryCode();
        return country;
    }

    /**
     * A null array leaves the current set unchanged, but the change event still fires. A non-null
     * array replaces the set, and entries that compare equal collapse into one.
     */
    public void setAffiliationArray( Affiliation[] newValue ) {
        if ( newValue!=null ) {
            affiliationSet_ = new TreeSet();
            CollectionUtils.addAll( affiliationSet_, newValue );
        }
        firePropertyChangeEvent();
    }

    /**
     * Follows the same rule as setAffiliationArray: null keeps the old roles, an empty array
     * clears them, and the event fires in every case.
     */
    public void setRoles( String[] newValue ) {
        if( newValue != null ) {
            roles_ = new Vector();
            for( int i = 0; i < newValue.length; i++ ) {
                roles_.addElement( newValue[i] );
            }
        }
        firePropertyChangeEvent();
    }

    /**
     * unimplemented
     * @return null
     */
    public Object accept( BusinessVisitor v, Object arg ) {
        return null;
    }

    /**
     * Returns at most maxLength leading characters and turns null into an empty string. For
     * example, "secret1234" with maxLength 8 gives "secret12", while "abc" comes back whole.
     */
    private String getSubString( String value, int maxLength ) {
        if ( value == null ) {
            value="";
        }
        // Lowering maxLength to the actual length keeps substring in range for short values.
        if ( value.length() <= maxLength ) {
            maxLength = value.length();
        }
        return ( value.substring( 0, maxLength ) );
    }

    /**
     * Compares only the getId values. A null or non-EsoUser argument throws inside the try; the
     * exception is caught, printed and turned into false.
     */
    public boolean equals(Object obj) {
        boolean ret=false;
        try {
        	EsoUser user = (EsoUser)obj;
        	ret= user.getId()==this.getId();
        }
        catch(Exception e) {
        	ret=false;
        	e.printStackTrace();
        }
        return(ret);
    }

    public void postProecess() {
    }

	/**
	 * @param email_ The email_ to set.
	 */
	public void setEmail(String email_) {
		// Unlike the other setters, the email is stored without cutting and fires no change event.
		this.email_ = email_;
	}

	/**
	 * @return Returns the email_.
	 */
	public String getEmail() {
		return email_;
	}
}
