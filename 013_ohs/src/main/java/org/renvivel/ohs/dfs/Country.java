/*
 * Plain holder for a country's id, name, code and a collection of institutions, with no logic
 * beyond getters and setters.
 */
package org.renvivel.ohs.dfs;

import java.util.Collection;

public class Country {
    
    private Integer countryId;
    
    private String country;
    
    private String countryCode;
    
    /**
     * The raw Collection reference is stored and returned as given, with no element type enforced.
     */
    private Collection institutions;
    
    public Country() {
    }
    
    /**
     * Equality stays Object identity, so two instances with the same countryId are unequal.
     */
    public boolean equals(Object value) {
        return super.equals(value);
    }
    
    public int hashCode() {
        return super.hashCode();
    }
    
    public Integer getCountryId() { return countryId; }
    
    public void setCountryId(Integer value) {countryId = value;}
    
    public String getCountry() { return country; }
    
    public void setCountry(String value) { country = value; }
    
    public String getCountryCode() { return countryCode; }
    
    public void setCountryCode(String value) { countryCode = value; }
    
    public Collection getInstitutions() { return institutions; }
    
    public void setInstitutions(Collection institutions) { this.institutions = institutions; }
    
    
}
