package org.renvivel.ohs.domain.phase1;

import java.util.Collection;

/**
 * <p>
 * Java class for OpcTelescopes.
 * 
 */
public class OpcTelescopes {

	
	/**
	 * The id is left out of equals and hashCode, which compare all the other fields instead.
	 */
	private int id;
	private String code;
    private Collection<Offered> offered;
    private String shortn;
    private String itemName;
    private Short sortcode;
    private Byte servicePercentage;
    private Character observatory;
    private String url;
    private Collection<OpcInstruments> opcInstruments;

    
    /**
     * Gets the value of the code property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setCode(String value) {
        this.code = value;
    }

    /**
     * Gets the value of the offered property.
     * 
     */
    public Collection<Offered> getOffered() {
        return this.offered;
    }

    /**
     * Sets the value of the offered property.
     * 
     */
    public void setOffered(Collection<Offered> value) {
        this.offered = value;
    }


	/**
     * Gets the value of the shortn property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getShortn() {
        return shortn;
    }

    /**
     * Sets the value of the shortn property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setShortn(String value) {
        this.shortn = value;
    }

    /**
     * Gets the value of the itemName property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getItemName() {
        return itemName;
    }

    /**
     * Sets the value of the itemName property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setItemName(String value) {
        this.itemName = value;
    }

    /**
     * Gets the value of the sortcode property.
     * 
     * possible object is {@link Short }
     * 
     */
    public Short getSortcode() {
        return sortcode;
    }

    /**
     * Sets the value of the sortcode property.
     * 
     * allowed object is {@link Short }
     * 
     */
    public void setSortcode(Short value) {
        this.sortcode = value;
    }

    /**
     * Gets the value of the servicePercentage property.
     * 
     * possible object is {@link Byte }
     * 
     */
    public Byte getServicePercentage() {
        return servicePercentage;
    }

    /**
     * Sets the value of the servicePercentage property.
     * 
     * allowed object is {@link Byte }
     * 
     */
    public void setServicePercentage(Byte value) {
        this.servicePercentage = value;
    }

    /**
     * Gets the value of the observatory property.
     * 
     * possible object is {@link Character }
     * 
     */
    public Character getObservatory() {
        return observatory;
    }

    /**
     * Sets the value of the observatory property.
     * 
     * allowed object is {@link Character }
     * 
     */
    public void setObservatory(Character value) {
        this.observatory = value;
    }

    /**
     * Gets the value of the url property.
     * 
     * possible object is {@link String }
     * 
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the value of the url property.
     * 
     * allowed object is {@link String }
     * 
     */
    public void setUrl(String value) {
        this.url = value;
    }

    /**
     * Gets the value of the opcInstruments property.
     * 
     */
    public Collection<OpcInstruments> getOpcInstruments() {
        return this.opcInstruments;
    }

    /**
     * Sets the value of the opcInstruments property.
     * 
     */
    public void setOpcInstruments(Collection<OpcInstruments> value) {
        this.opcInstruments = value;
    }

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Returns null when code is unset.
		return code;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((this.code == null) ? 0 : this.code.hashCode());
		result = PRIME * result + ((this.itemName == null) ? 0 : this.itemName.hashCode());
		result = PRIME * result + ((this.observatory == null) ? 0 : this.observatory.hashCode());
		// With a large collection, this hashes every element each time.
		result = PRIME * result + ((this.offered == null) ? 0 : this.offered.hashCode());
		result = PRIME * result + ((this.opcInstruments == null) ? 0 : this.opcInstruments.hashCode());
		result = PRIME * result + ((this.servicePercentage == null) ? 0 : this.servicePercentage.hashCode());
		result = PRIME * result + ((this.shortn == null) ? 0 : this.shortn.hashCode());
		result = PRIME * result + ((this.sortcode == null) ? 0 : this.sortcode.hashCode());
		result = PRIME * result + ((this.url == null) ? 0 : this.url.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares runtime classes, so a subclass instance never equals an instance of this class.
		if (getClass() != obj.getClass())
			return false;
		final OpcTelescopes other = (OpcTelescopes) obj;
		if (this.code == null) {
			if (other.code != null)
				return false;
		} else if (!this.code.equals(other.code))
			return false;
		if (this.itemName == null) {
			if (other.itemName != null)
				return false;
		} else if (!this.itemName.equals(other.itemName))
			return false;
		if (this.observatory == null) {
			if (other.observatory != null)
				return false;
		} else if (!this.observatory.equals(other.observatory))
			return false;
		// The result depends on how each collection implements equals. For example, a List and a
		// Set holding the same elements are not equal.
		if (this.offered == null) {
			if (other.offered != null)
				return false;
		} else if (!this.offered.equals(other.offered))
			return false;
		if (this.opcInstruments == null) {
			if (other.opcInstruments != null)
				return false;
		} else if (!this.opcInstruments.equals(other.opcInstruments))
			return false;
		if (this.servicePercentage == null) {
			if (other.servicePercentage != null)
				return false;
		} else if (!this.servicePercentage.equals(other.servicePercentage))
			return false;
		if (this.shortn == null) {
			if (other.shortn != null)
				return false;
		} else if (!this.shortn.equals(other.shortn))
			return false;
		if (this.sortcode == null) {
			if (other.sortcode != null)
				return false;
		} else if (!this.sortcode.equals(other.sortcode))
			return false;
		if (this.url == null) {
			if (other.url != null)
				return false;
		} else if (!this.url.equals(other.url))
			return false;
		return true;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
