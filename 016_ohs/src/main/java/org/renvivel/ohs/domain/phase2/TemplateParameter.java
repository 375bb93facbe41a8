/*
 * Stores one template parameter as strings, with a link back to its template, and a Type enum that
 * maps one-letter database codes to kinds. The subtype is never set directly: setSubtype derives
 * it from the parameter name, so itemName has to be set first. clone is shallow and keeps the same
 * template.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

/**
 * One parameter of a template of an observation description: its name, value, database
 * type code, and its position among the template's parameters.
 */
public class TemplateParameter implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The kinds of parameter, by the database type code their instrument parameter class stores.
	 */
	public enum Type {
		/**
		 * Codes are case-sensitive: "K" is KEYWORD but "k" is KEYWORDLIST, and "F" is FILENAME but
		 * "f" is FILE.
		 */
		NUMBER("N"), NUMLIST("L"), INTEGER("I"), INTLIST("J"), INTRECT("R"), KEYWORD("K"),
		KEYWORDLIST("k"), PIXEL("P"), FILE("f"), FILENAME("F"), PARAMFILE("p"), BOOLEAN("b"),
		COORD("C"), STRING("S");

		private final String code;

		private Type(String code) {
			this.code = code;
		}

		/**
		 * The type stored under the given code, null when no type has it.
		 */
		public static Type fromCode(String code) {
			for (Type type : values()) {
				if (type.code.equals(code)) {
					return type;
				}
			}
			return null;
		}
	}

	private Template template;

	private Integer paramIndex;

	private String itemName;

	private String value;

	/**
	 * Holds the code as a string, not as the enum; Type.fromCode turns it into a Type.
	 */
	private String type;

	/** 1 for a filter (FILT) parameter, 2 for a grism (GRIS) one, 0 for any other. */
	private Integer subtype = 0;

	public TemplateParameter() {
	}

	public Template getTemplate() {
		return template;
	}

	public void setTemplate(Template template) {
		this.template = template;
	}

	public Integer getParamIndex() {
		return paramIndex;
	}

	public void setParamIndex(Integer paramIndex) {
		this.paramIndex = paramIndex;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Integer getSubtype() {
		return subtype;
	}

	/**
	 * Sets the subtype from the parameter name: 1 when it names a filter (FILT), else 2 when
	 * it names a grism (GRIS), else 0.
	 */
	public void setSubtype() {
		// FILT is tested first, so a name containing both, such as "FILTGRIS", gets 1. A null name
		// gets 0.
		if (itemName != null && itemName.indexOf("FILT") >= 0) {
			subtype = 1;
		} else if (itemName != null && itemName.indexOf("GRIS") >= 0) {
			subtype = 2;
		} else {
			subtype = 0;
		}
	}

	/**
	 * A copy of the parameter, with the same template reference.
	 */
	@Override
	public Object clone() {
		try {
			// The copy shares the template reference, so it still points at the original template
			// until setTemplate is called.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	@Override
	public String toString() {
		return itemName + " = " + value;
	}
}
