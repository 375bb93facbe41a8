/*
 * Bean for one user record with name forms, contact, panel and committee fields, a password string
 * and an integer modification stamp. Two constructors fill either all thirteen fields or the first
 * nine, and setters change any field afterwards. equals, hashCode and toString all fall back to
 * Object, so instances compare by identity and print as class name plus hash, whatever their field
 * values.
 */
package org.renvivel.ohs.dfs.phase1;

public class EsoUsers {

    /** identifier field */
    private Integer id;

    /**
     * itemName and itemPassword are plain strings stored as given; the class never transforms or
     * checks them.
     */
    private String itemName;

    private String surname;

    private String surnameDl;

    private Short ignored;

    private String refereeAcronym;

    private String email;

    /**
     * Character and Byte fields are passed through unchanged; the class gives their values no
     * meaning.
     */
    private Character panel;

    private Byte chair;

    private String itemPassword;

    private Integer lastMod;

    private Byte opcSubpanel;

    private Byte opcMember;

	/** full constructor */
    public EsoUsers(Integer id, String itemName, String surname, String surnameDl, Short ignored, String refereeAcronym, String email, Character panel, Byte chair, String itemPassword, Integer lastMod, Byte opcSubpanel, Byte opcMember) {
        // Copies each argument as given, with no null or range checks, so a null id is accepted
        // here.
        this.id = id;
        this.itemName = itemName;
        this.surname = surname;
        this.surnameDl = surnameDl;
        this.ignored = ignored;
        this.refereeAcronym = refereeAcronym;
        this.email = email;
        this.panel = panel;
        this.chair = chair;
        this.itemPassword = itemPassword;
        this.lastMod = lastMod;
        this.opcSubpanel = opcSubpanel;
        this.opcMember = opcMember;
    }

    /** default constructor */
    public EsoUsers() {
    }

	/** minimal constructor */
    public EsoUsers(Integer id, String itemName, String surname, String surnameDl, Short ignored, String refereeAcronym, String email, Character panel, Byte chair) {
        // Fills the first nine fields only; itemPassword, lastMod, opcSubpanel and opcMember stay
        // null until their setters run.
        this.id = id;
        this.itemName = itemName;
        this.surname = surname;
        this.surnameDl = surnameDl;
        this.ignored = ignored;
        this.refereeAcronym = refereeAcronym;
        this.email = email;
        this.panel = panel;
        this.chair = chair;
    }

	/**
	 * Records with the same values are never equal here, since Object.equals compares references;
	 * a Set of EsoUsers therefore keeps separately created copies of one record.
	 */
	public boolean equals(Object value) {
        return super.equals(value);
	}
	public int hashCode() {
        return super.hashCode();
	}
	
	/**
	 * Prints Object's default form, so no field values appear in logs.
	 */
	public String toString() {
        return super.toString();
	}
  
    public Integer getId() {
        return this.id;
    }
    
    public void setId(Integer value) {
        this.id = value;
    }

    public String getItemName() {
        return this.itemName;
    }
    
    public void setItemName(String value) {
        this.itemName = value;
    }

    public String getSurname() {
        return this.surname;
    }
    
    public void setSurname(String value) {
        this.surname = value;
    }

    public String getSurnameDl() {
        return this.surnameDl;
    }
    
    public void setSurnameDl(String value) {
        this.surnameDl = value;
    }

    public Short getIgnored() {
        return this.ignored;
    }
    
    public void setIgnored(Short value) {
        this.ignored = value;
    }

    public String getRefereeAcronym() {
        return this.refereeAcronym;
    }
    
    public void setRefereeAcronym(String value) {
        this.refereeAcronym = value;
    }

    public String getEmail() {
        return this.email;
    }
    
    public void setEmail(String value) {
        this.email = value;
    }

    public Character getPanel() {
        return this.panel;
    }
    
    public void setPanel(Character value) {
        this.panel = value;
    }

    public Byte getChair() {
        return this.chair;
    }
    
    public void setChair(Byte value) {
        this.chair = value;
    }

    public String getItemPassword() {
        return this.itemPassword;
    }
    
    public void setItemPassword(String value) {
        this.itemPassword = value;
    }

    public Integer getLastMod() {
        return this.lastMod;
    }
    
    public void setLastMod(Integer value) {
        this.lastMod = value;
    }

    public Byte getOpcSubpanel() {
        return this.opcSubpanel;
    }
    
    public void setOpcSubpanel(Byte value) {
        this.opcSubpanel = value;
    }

    public Byte getOpcMember() {
        return this.opcMember;
    }
    
    public void setOpcMember(Byte value) {
        this.opcMember = value;
    }

}
