package org.renvivel.ohs.dfs;

import java.util.Hashtable;

import org.renvivel.ohs.gui.docview.DocViewFactory;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * An object which holds the properties of a persisted object.
 */
public class Summary
    extends SimpleStorableObject
{

	// required object serialisation UID
	static final long serialVersionUID = -3509021718789997956L;



	/**
	 * Snapshot of a persisted object's id, name, chosen properties and child ids, kept without
	 * holding the object itself.
	 */
	private boolean isValid_ = true;
	private Class objectClass_;
	private boolean isCheckedIn_;
	private Hashtable properties = new Hashtable();

	/**
	 * IDs of the object's children
	 */
	private long[] childIds_ = new long[0];


	/**
	 * Adds the properties in the array
	 * <code>propertyNames</code> from the object
	 * <code>object</code> to the properties of this
	 * Summary.
	 * @param object the object from which the properties
	 * should be extracted
	 * @param propertyNames the names of the properties to
	 * be extracted
	 */
	public void extractProperties(
		BusinessObject object,
		String[] propertyNames
	) {
		// Only here to throw NullPointerException early when object is null.
		object.getClass();

		// clear properties
		properties.clear();
		// set summary's ID
		setId(object.getId());
		// set summary's name
		setName(object.getName());

		// set property values via the adaptor-like
		// extraction mechanism
		for (int i = 0; i < propertyNames.length; i++) {
			Object value = null;

			// extract raw property value from object
			value =
				DocViewFactory.getAdaptor(
					object,
					propertyNames[i],
					false     // use raw value
				).getRawValue();

			// if raw value is a BusinessObject, then record
			// the name of the BusinessObject
			if (value instanceof BusinessObject) {
				// Business objects and template signatures are stored by name, so the summary
				// holds no references to live objects.
				value = ((BusinessObject) value).getName();

			// if raw value is a TemplateSignature, then
			// record the name of the TemplateSignature
			} else if (value instanceof TemplateSignature) {
				value = ((TemplateSignature) value).getTemplateName();
			}

			// set property
			setPropertyValue(
				propertyNames[i],
				value
			);
		}

		updateChildIds(object);
	}


	/**
	 * Returns an array of the IDs of the children of the
	 * BusinessObject whose property-related information is contained
	 * in this Summary.
	 */
	public long[] getChildIds() {
		return childIds_;
	}


	/**
	 * Returns this Summary's display name.
	 * @return the Summary's display name.
	 */
	public static String getDisplayName() {
		return "Summary";
	}


	/**
	 * Returns the class of the object to which this
	 * Summary relates.
	 * @return the class of the object to which this
	 * summary relates
	 */
	public Class getObjectClass() {
		return objectClass_;
	}



	/**
	 * Returns the value of the specified property.
	 * @param id the ID of the property
	 * @return the value of the specified property, or null
	 * if no such property exists
	 */
	public Object getPropertyValue(Object id) {
		return properties.get(id);
	}

	/**
	 * Returns the suffix common to all summary files.
	 * @return 'ERROR', because there should never be any
	 * summary objects saved to the local filesystem.
	 */
	public static String getSuffix() {
		// Never used as a real suffix; summaries are not meant to be saved locally.
		return "ERROR";
	}

	/**
	 * Returns whether or not the object summarised by this Summary
	 * is checked in.
	 * @return a boolean value which indicates whether or not the object
	 * summarised by this Summary is checked in.
	 */
	public boolean isCheckedIn() {
		return isCheckedIn_;
	}

	/**
	 * Returns a string representation of this object's parameters.
	 * @return a string representation of this object
	 */
	public String paramString() {
		Class objectClass = this.getObjectClass();
		String className = "";
		if (objectClass != null) {
			className = objectClass.getName();
			// Keeps only the simple class name, for example "org.renvivel.ohs.dfs.ObservationBlock"
			// becomes "ObservationBlock".
			className = className.substring(className.lastIndexOf('.') + 1);
		}
		return
			super.paramString() +
			",class=" + className;
	}

	/**
	 * Returns true if the object summarised by this Summary
	 * is still valid.
	 * @return a boolean value which indicates whether or not the object
	 * summarised by this Summary
	 * is still valid
	 */
	public boolean isValid() {
		return isValid_;
	}




	/**
	 * Sets whether or not the object summarised by this Summary
	 * is checked in.
	 * @param isCheckedIn a boolean value which indicates whether or not the object
	 * summarised by this Summary is checked in.
	 */
	public void setCheckedIn(boolean isCheckedIn) {
		isCheckedIn_ = isCheckedIn;
	}


	/**
	 * Sets the class of the object to which this Summary
	 * relates.
	 * @param objectClass the class of the object to which
	 * this Summary relates
	 */
	public void setObjectClass(Class objectClass) {
		objectClass_ = objectClass;
	}



	/**
	 * Sets the value of the specified property; a null value
	 * removes the property.
	 * @param id the ID of the property
	 * @param value the value of the specified property
	 */
	public void setPropertyValue(Object id, Object value) {
		// Hashtable rejects null values, so a null means remove; reading it back then also gives
		// null.
		if (value == null) {
			properties.remove(id);
		} else {
			properties.put(id, value);
		}
	}



	/**
	 * Sets whether the object to which this Summary relates
	 * is valid or not.
	 * @param isValid true if the object to which this Summary
	 * relates is valid, and false otherwise.
	 */
	public void setValid(boolean isValid) {
		isValid_ = isValid;
	}



	/**
	 * Updates the IDs of the object's children stored in this
	 * Summary.
	 * @param object the object
	 */
	public void updateChildIds(BusinessObject object) {
		// get children
		BusinessObject[] children = object.getBusObjChildren();
		// Child ids follow the order returned by getBusObjChildren; for an observation block that
		// is target, description, then constraint set.
		long[] ids = new long[children.length];
		for (int i = 0; i < children.length; i++) {
			// get IDs of children
			ids[i] = children[i].getId();
		}
		// set children IDs
		childIds_ = ids;
	}
}
