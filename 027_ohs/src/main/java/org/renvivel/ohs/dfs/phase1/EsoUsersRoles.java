/*
 * Links a login name to a role string through a composite Id, with no other data. Equality of the
 * outer object depends only on the Id, and the Id compares and hashes both strings, so two entries
 * match exactly when both login and role match, with null equal to null.
 */
package org.renvivel.ohs.dfs.phase1;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class EsoUsersRoles {

    /** identifier field */
    private EsoUsersRoles.Id id;

	public boolean equals(Object value) {
		if (this == value) return true;
		if ( !(value instanceof EsoUsersRoles) ) return false;
		EsoUsersRoles rhs = (EsoUsersRoles)value;
		return new EqualsBuilder().append( id, rhs.id ).isEquals();
	}
	public int hashCode() {
		return new HashCodeBuilder(17, 37)
			                  .append(id)
			                  .toHashCode();
	}
	
  
    public EsoUsersRoles.Id getId() {
        return this.id;
    }
    
    public void setId(EsoUsersRoles.Id value) {
        this.id = value;
    }


    /**
     * Only a no-argument constructor exists, so both parts start null and must be set through
     * setLettersRole and setLogin before the key identifies anything.
     */
    public static class Id implements Serializable {

        private static final long serialVersionUID = 4508230689085502737L;

        /** identifier field */
        private String lettersRole;

        /** identifier field */
        private String login;

        /** default constructor */
        public Id() {
        }

		public boolean equals(Object value) {
			if (this == value) return true;
			if ( !(value instanceof Id) ) return false;
			Id rhs = (Id)value;
			return new EqualsBuilder()
			                  .append(lettersRole, rhs.lettersRole)
			                  .append(login, rhs.login)
			                  .isEquals();
		}
		/**
		 * Role is folded in before login, so swapping the two values generally changes the hash.
		 */
		public int hashCode() {
			return new HashCodeBuilder(17, 37)
			                  .append(lettersRole)
			                  .append(login)
			                  .toHashCode();
		}
		
        public String getLettersRole() {
            return this.lettersRole;
        }
        
        public void setLettersRole(String value) {
            this.lettersRole = value;
        }

        public String getLogin() {
            return this.login;
        }
        
        public void setLogin(String value) {
            this.login = value;
        }

    }
}
