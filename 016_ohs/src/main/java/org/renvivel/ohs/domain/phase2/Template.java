/*
 * Represents one configured template: its item name, its list of TemplateParameter values, the
 * ObsDescription that owns it and the tsId and tsIndex identifiers, plus a type and an acquisition
 * time that are not serialized. Identity rests on itemName alone, so two templates with the same
 * name are equal whatever their parameters. clone copies the name, tsIndex, type and acquisition
 * time and clones each parameter. It leaves obsDescription and tsId unset, so the caller must
 * attach the copy.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Representation of an instantiated template ( a single configuration).
 * Templates contain observation parameters.
 * 
 */
public class Template implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;
	
	private Integer tsId;

	private Integer tsIndex;
	
	private ObsDescription obsDescription; // which obsDescription this
										    // belongs to
	private String itemName;

	// hold all of the parameter values of this template
	private List<TemplateParameter> parameters = new ArrayList<TemplateParameter>(0);

	public enum Type {
		TEST, CALIBRATION, SCIENCE, ACQUISITION
	};

	/**
	 * Both fields are transient, so a deserialized template comes back with a null type and an
	 * acquisitionTime of 0, and both must be set again.
	 */
	private transient Type type;

	private transient int acquisitionTime;

	public ObsDescription getObsDescription() {
		return obsDescription;
	}

	public Integer getTsId() {
        return this.tsId;
    }

    public void setTsId(Integer tsId) {
        this.tsId = tsId;
    }

	public void setObsDescription(ObsDescription obsDescription) {
		this.obsDescription = obsDescription;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	/**
	 * Returns the live list, so adding or removing items through it changes this template's
	 * parameters directly.
	 */
	public List<TemplateParameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<TemplateParameter> parameters) {
		this.parameters = parameters;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public int getAcquisitionTime() {
		return acquisitionTime;
	}

	public void setAcquisitionTime(int acquisitionTime) {
		this.acquisitionTime = acquisitionTime;
	}

	public Integer getTsIndex() {
        return this.tsIndex;
    }

    public void setTsIndex(Integer tsIndex) {
        this.tsIndex = tsIndex;
    }

	@Override
	public Object clone() {
        Template obj = null;

        obj = new Template();

        if (this.itemName != null) {
            obj.itemName = this.itemName;
        }

        if (this.tsIndex != null) {
            obj.tsIndex = this.tsIndex;
        }

        // The copy gets its own list holding a clone of each parameter, so adding or removing
        // items on one template leaves the other's list unchanged. If this list is null, the copy
        // keeps the empty list from its field initializer.
        if (this.parameters != null) {
            obj.parameters = new ArrayList<TemplateParameter>();

            for (TemplateParameter item : this.parameters) {
                obj.parameters.add((TemplateParameter)item.clone());
            }
        }

        if (this.type != null) {
            obj.type = this.type;
        }

        obj.acquisitionTime = this.acquisitionTime;

        return obj;
    }
	
	/**
	 * Hashes itemName only, the field equals compares, so equal templates have equal hashes.
	 */
	@Override
	public int hashCode() {
	    final int prime = 31;
	    int result = 1;
	    result = prime * result + ((itemName == null) ? 0 : itemName.hashCode());
	    return result;
	}

	@Override
	public boolean equals(Object obj) {
	    if (this == obj)
		    return true;
	    if (obj == null)
		    return false;
	    if (getClass() != obj.getClass())
		    return false;
	    Template other = (Template) obj;
	    if (itemName == null) {
		    if (other.itemName != null)
			    return false;
	    } else if (!itemName.equals(other.itemName))
		    return false;
	    return true;
	}

	public String toString() {
		final String TAB = "    ";
		String retValue = "";
		// super.toString is Object's version, which prints the class name and the overridden
		// hashCode in hex, so that prefix depends only on itemName.
		retValue = "Template ( " + super.toString() + TAB + "itemName = "
				+ this.itemName + TAB + "parameters = " + this.parameters + TAB
				+ " )";
		return retValue;
	}

	/**
	 * 
	 * Get the template type enum for the chosen string.
	 * 
	 * @param type
	 * @return the matching type, or null if the string is not known
	 */
	public static Template.Type convertTemplateType(String type) {
		Template.Type enumType = null;

		// Matching is exact and case-sensitive: "calib" maps to CALIBRATION, while "Science",
		// "calibration" or a null argument return null without throwing, because the literal is
		// the receiver of equals.
		if ("acquisition".equals(type)) {
			enumType = Template.Type.ACQUISITION;
		} else if ("calib".equals(type)) {
			enumType = Template.Type.CALIBRATION;
		} else if ("science".equals(type)) {
			enumType = Template.Type.SCIENCE;
		} else if ("test".equals(type)) {
			enumType = Template.Type.TEST;
		}

		return enumType;
	}
}
