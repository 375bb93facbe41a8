package org.renvivel.ohs.dfs;

public class USDReadmeDatails extends SimpleStorableObject {

	/**
	 * Both fields are transient, so Java serialization leaves them out. They come back null after
	 * deserialization.
	 */
	private transient String specialComments;
	private transient String mtsAbstract;

	/**
	 * Constructor.
	 */
	public USDReadmeDatails() {
	}

	/**
	 * @return Returns the mtsAbstract.
	 */
	public String getMtsAbstract() {

		return mtsAbstract;
	}

	/**
	 * @param mtsAbstract The mtsAbstract to set.
	 */
	public void setMtsAbstract(String mtsAbstract) {

		this.mtsAbstract = mtsAbstract;
	}

	/**
	 * @return Returns the specialComments.
	 */
	public String getSpecialComments() {

		return specialComments;
	}

	/**
	 * @param specialComments The specialComments to set.
	 */
	public void setSpecialComments(String specialComments) {

		this.specialComments = specialComments;
	}

	/* Post processor hook */

	public void postProecess() {

	}

	/**
	 * Accepts a BusinessVisitor.
	 * 
	 * @return Object
	 */

	public Object accept(BusinessVisitor businessObjectVisitor, Object arg) {
		// Does not call the visitor; it always returns null.
		return null;
	}

}
