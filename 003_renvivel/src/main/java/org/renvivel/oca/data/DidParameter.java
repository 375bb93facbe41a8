package org.renvivel.oca.data;

/**
 * Row bean for did_parameters. Every column has a modified flag and an initialized flag; together
 * they let a writer persist only changed columns and tell an unset column from one explicitly set
 * to null.
 */
public class DidParameter {
    /**
     * The column code
     */
    private Long code;
    /**
     * Set by any effective setCode call. Cleared only by resetIsModified.
     */
    private boolean code_is_modified = false;
    /**
     * Becomes true on the first setCode call, even setCode(null), and is never cleared.
     */
    private boolean code_is_initialized = false;
    
    /**
     * The name of the parameter
     */
    private String parameter;
    private boolean parameter_is_modified = false;
    private boolean parameter_is_initialized = false;
    
    /**
     * the column zclass
     */
    private String zclass;
    private boolean zclass_is_modified = false;
    private boolean zclass_is_initialized = false;
    
    /**
     * the columns context
     */
    private String context;
    private boolean context_is_modified = false;
    private boolean context_is_initialized = false;
    
    /**
     * the column type.
     */
    private String type;
    private boolean type_is_modified = false;
    private boolean type_is_initialized = false;
    
    /**
     * the column format
     */
    private String format;
    private boolean format_is_modified = false;
    private boolean format_is_initialized = false;
    
    /**
     * the column unit
     */
    private String unit;
    private boolean unit_is_modified = false;
    private boolean unit_is_initialized = false;
    
    /**
     * the column comment
     */
    private String comment;
    private boolean comment_is_modified = false;
    private boolean comment_is_initialized = false;
    
    /**
     * the column description
     */
    private String description;
    private boolean description_is_modified = false;
    private boolean description_is_initialized = false;
    
    /**
     * the column range
     */
    private String range;
    private boolean range_is_modified = false;
    private boolean range_is_initialized = false;
    
    /**
     * The column default_value
     */
    private String defaultValue;
    private boolean defaultValue_is_modified = false;
    private boolean defaultValue_is_initialized = false;
    
    /**
     * The Column mandatory
     */
    private Integer mandatory;
    private boolean mandatory_is_modified = false;
    private boolean mandatory_is_initialized = false;
    
    /**
     * The column zprotected
     */
    private Integer zprotected;
    private boolean zprotected_is_modified = false;
    private boolean zprotected_is_initialized = false;
    
    /**
     * True until a caller marks the bean as loaded; this tells whether the row must be inserted or
     * updated.
     */
    private boolean _isNew = true;
    
    /**
     * Generic constructor - all fields default to their initial values.
     */
    DidParameter() {}
    
    /**
     * Getter method for code.
     *
     * @return value of code
     */
    public Long getCode() {
    	return code;
    }
    
    /**
     * Setter method for code.
     *
     * @param newVal new value for code
     */
    public void setCode(Long newVal) {
    	// A no-op assignment leaves the flags untouched. Equal values never mark the field
    	// modified, and the first null assignment still counts, because only a null on an already
    	// initialized field is skipped. The same rule applies in every setter below.
    	if ((newVal != null && code != null && newVal.compareTo(code) == 0) ||
		(newVal == null && code == null && code_is_initialized == true)) {
    	    return;
    	}
    	code = newVal;
    	code_is_modified = true;
    	code_is_initialized = true;
    }
    
    /**
     * Setter method for code.
     *
     * @param newVal new value for code
     */
    public void setCode(long newVal) {
	// Delegates to the boxed setter so that the equality and flag rules are applied in only one
	// place.
	this.setCode(new Long(newVal));
    }
    
    /**
     * Determine whether code is modified.
     *
     * @return true if code is modified, false otherwise
     */
    public boolean isCodeModified() {
    	return code_is_modified;
    }
    
    /**
     * Determine whether code is initialized.
     *
     * @return true if code is initialized, false otherwise
     */
    public boolean isCodeInitialized() {
    	return code_is_initialized;
    }
    
    /**
     * Getter method for parameter.
     *
     * @return value of parameter
     */
    public String getParameter() {
    	return parameter;
    }
    
    /**
     * Setter method for parameter.
     *
     * @param newVal new value for parameter
     */
    public void setParameter(String newVal) {
    	if ((newVal != null && parameter != null && newVal.compareTo(parameter) == 0) ||
		(newVal == null && parameter == null && parameter_is_initialized == true)) {
    	    return;
    	}
    	parameter = newVal;
    	parameter_is_modified = true;
    	parameter_is_initialized = true;
    }
    
    /**
     * Determine whether parameter is modified.
     *
     * @return true if parameter is modified, false otherwise
     */
    public boolean isParameterModified() {
    	return parameter_is_modified;
    }
    
    /**
     * Determine whether parameter is initialized.
     *
     * @return true if parameter is initialized, false otherwise
     */
    public boolean isParameterInitialized() {
    	return parameter_is_initialized;
    }
    
    /**
     * Getter method for zclass.
     *
     * @return value of zclass
     */
    public String getZclass() {
    	return zclass;
    }
    
    /**
     * Setter method for zclass.
     *
     * @param newVal new value for zclass
     */
    public void setZclass(String newVal) {
    	if ((newVal != null && zclass != null && newVal.compareTo(zclass) == 0) ||
		(newVal == null && zclass == null && zclass_is_initialized == true)) {
    	    return;
    	}
    	zclass = newVal;
    	zclass_is_modified = true;
    	zclass_is_initialized = true;
    }
    
    /**
     * Determine whether zclass is modified.
     *
     * @return true if zclass is modified, false otherwise
     */
    public boolean isZclassModified() {
    	return zclass_is_modified;
    }
    
    /**
     * Determine whether zclass is initialized.
     *
     * @return true if zclass is initialized, false otherwise
     */
    public boolean isZclassInitialized() {
    	return zclass_is_initialized;
    }
    
    /**
     * Getter method for context.
     *
     * @return value of context
     */
    public String getContext() {
    	return context;
    }
    
    /**
     * Setter method for context.
     *
     * @param newVal new value for context
     */
    public void setContext(String newVal) {
    	if ((newVal != null && context != null && newVal.compareTo(context) == 0) ||
		(newVal == null && context == null && context_is_initialized == true)) {
    	    return;
    	}
    	context = newVal;
    	context_is_modified = true;
    	context_is_initialized = true;
    }
    
    /**
     * Determine whether context is modified.
     *
     * @return true if context is modified, false otherwise
     */
    public boolean isContextModified() {
    	return context_is_modified;
    }
    
    /**
     * Determine whether context is initialized.
     *
     * @return true if context is initialized, false otherwise
     */
    public boolean isContextInitialized() {
    	return context_is_initialized;
    }
    
    /**
     * Getter method for type.
     *
     * @return value of type
     */
    public String getType() {
    	return type;
    }
    
    /**
     * Setter method for type.
     *
     * @param newVal new value for type
     */
    public void setType(String newVal) {
    	if ((newVal != null && type != null && newVal.compareTo(type) == 0) ||
		(newVal == null && type == null && type_is_initialized == true)) {
    	    return;
    	}
    	type = newVal;
    	type_is_modified = true;
    	type_is_initialized = true;
    }
    
    /**
     * Determine whether type is modified.
     *
     * @return true if type is modified, false otherwise
     */
    public boolean isTypeModified() {
    	return type_is_modified;
    }
    
    /**
     * Determine whether type is initialized.
     *
     * @return true if type is initialized, false otherwise
     */
    public boolean isTypeInitialized() {
    	return type_is_initialized;
    }
    
    /**
     * Getter method for format.
     *
     * @return value of format
     */
    public String getFormat() {
    	return format;
    }
    
    /**
     * Setter method for format.
     *
     * @param newVal new value for format
     */
    public void setFormat(String newVal) {
    	if ((newVal != null && format != null && newVal.compareTo(format) == 0) ||
		(newVal == null && format == null && format_is_initialized == true)) {
    	    return;
    	}
    	format = newVal;
    	format_is_modified = true;
    	format_is_initialized = true;
    }
    
    /**
     * Determine whether format is modified.
     *
     * @return true if format is modified, false otherwise
     */
    public boolean isFormatModified() {
    	return format_is_modified;
    }
    
    /**
     * Determine whether format is initialized.
     *
     * @return true if format is initialized, false otherwise
     */
    public boolean isFormatInitialized() {
    	return format_is_initialized;
    }
    
    /**
     * Getter method for unit.
     *
     * @return value of unit
     */
    public String getUnit() {
    	return unit;
    }
    
    /**
     * Setter method for unit.
     *
     * @param newVal new value for unit
     */
    public void setUnit(String newVal) {
    	if ((newVal != null && unit != null && newVal.compareTo(unit) == 0) ||
		(newVal == null && unit == null && unit_is_initialized == true)) {
    	    return;
    	}
    	unit = newVal;
    	unit_is_modified = true;
    	unit_is_initialized = true;
    }
    
    /**
     * Determine whether unit is modified.
     *
     * @return true if unit is modified, false otherwise
     */
    public boolean isUnitModified() {
    	return unit_is_modified;
    }
    
    /**
     * Determine whether unit is initialized.
     *
     * @return true if unit is initialized, false otherwise
     */
    public boolean isUnitInitialized() {
    	return unit_is_initialized;
    }
    
    /**
     * Getter method for comment.
     *
     * @return value of comment
     */
    public String getComment() {
    	return comment;
    }
    
    /**
     * Setter method for comment.
     *
     * @param newVal new value for comment
     */
    public void setComment(String newVal) {
    	if ((newVal != null && comment != null && newVal.compareTo(comment) == 0) ||
		(newVal == null && comment == null && comment_is_initialized == true)) {
    	    return;
    	}
    	comment = newVal;
    	comment_is_modified = true;
    	comment_is_initialized = true;
    }
    
    /**
     * Determine whether comment is modified.
     *
     * @return true if comment is modified, false otherwise
     */
    public boolean isCommentModified() {
    	return comment_is_modified;
    }
    
    /**
     * Determine whether comment is initialized.
     *
     * @return true if comment is initialized, false otherwise
     */
    public boolean isCommentInitialized() {
    	return comment_is_initialized;
    }
    
    /**
     * Getter method for description.
     *
     * @return value of description
     */
    public String getDescription() {
    	return description;
    }
    
    /**
     * Setter method for description.
     *
     * @param newVal new value for description
     */
    public void setDescription(String newVal) {
    	if ((newVal != null && description != null && newVal.compareTo(description) == 0) ||
		(newVal == null && description == null && description_is_initialized == true)) {
    	    return;
    	}
    	description = newVal;
    	description_is_modified = true;
    	description_is_initialized = true;
    }
    
    /**
     * Determine whether description is modified.
     *
     * @return true if description is modified, false otherwise
     */
    public boolean isDescriptionModified() {
    	return description_is_modified;
    }
    
    /**
     * Determine whether description is initialized.
     *
     * @return true if description is initialized, false otherwise
     */
    public boolean isDescriptionInitialized() {
    	return description_is_initialized;
    }
    
    /**
     * Getter method for range.
     *
     * @return value of range
     */
    public String getRange() {
    	return range;
    }
    
    /**
     * Setter method for range.
     *
     * @param newVal new value for range
     */
    public void setRange(String newVal) {
    	if ((newVal != null && range != null && newVal.compareTo(range) == 0) ||
		(newVal == null && range == null && range_is_initialized == true)) {
    	    return;
    	}
    	range = newVal;
    	range_is_modified = true;
    	range_is_initialized = true;
    }
    
    /**
     * Determine whether range is modified.
     *
     * @return true if range is modified, false otherwise
     */
    public boolean isRangeModified() {
    	return range_is_modified;
    }
    
    /**
     * Determine whether range is initialized.
     *
     * @return true if range is initialized, false otherwise
     */
    public boolean isRangeInitialized() {
    	return range_is_initialized;
    }
    
    /**
     * Getter method for defaultValue.
     *
     * @return value of defaultValue
     */
    public String getDefaultValue() {
    	return defaultValue;
    }
    
    /**
     * Setter method for defaultValue.
     *
     * @param newVal new value for defaultValue
     */
    public void setDefaultValue(String newVal) {
    	if ((newVal != null && defaultValue != null && newVal.compareTo(defaultValue) == 0) ||
		(newVal == null && defaultValue == null && defaultValue_is_initialized == true)) {
    	    return;
    	}
    	defaultValue = newVal;
    	defaultValue_is_modified = true;
    	defaultValue_is_initialized = true;
    }
    
    /**
     * Determine whether defaultValue is modified.
     *
     * @return true if defaultValue is modified, false otherwise
     */
    public boolean isDefaultValueModified() {
    	return defaultValue_is_modified;
    }
    
    /**
     * Determine whether defaultValue is initialized.
     *
     * @return true if defaultValue is initialized, false otherwise
     */
    public boolean isDefaultValueInitialized() {
    	return defaultValue_is_initialized;
    }
    
    /**
     * Getter method for mandatory.
     *
     * @return value of mandatory
     */
    public Integer getMandatory() {
    	return mandatory;
    }
    
    /**
     * Setter method for mandatory.
     *
     * @param newVal new value for mandatory
     */
    public void setMandatory(Integer newVal) {
    	if ((newVal != null && mandatory != null && newVal.compareTo(mandatory) == 0) ||
		(newVal == null && mandatory == null && mandatory_is_initialized == true)) {
    	    return;
    	}
    	mandatory = newVal;
    	mandatory_is_modified = true;
    	mandatory_is_initialized = true;
    }
    
    /**
     * Setter method for mandatory.
     *
     * @param newVal new value for mandatory
     */
    public void setMandatory(int newVal) {
	this.setMandatory(new Integer(newVal));
    }
    
    /**
     * Determine whether mandatory is modified.
     *
     * @return true if mandatory is modified, false otherwise
     */
    public boolean isMandatoryModified() {
    	return mandatory_is_modified;
    }
    
    /**
     * Determine whether mandatory is initialized.
     *
     * @return true if mandatory is initialized, false otherwise
     */
    public boolean isMandatoryInitialized() {
    	return mandatory_is_initialized;
    }
    
    /**
     * Getter method for zprotected.
     *
     * @return value of zprotected
     */
    public Integer getZprotected() {
    	return zprotected;
    }
    
    /**
     * Setter method for zprotected.
     *
     * @param newVal new value for zprotected
     */
    public void setZprotected(Integer newVal) {
    	if ((newVal != null && zprotected != null && newVal.compareTo(zprotected) == 0) ||
		(newVal == null && zprotected == null && zprotected_is_initialized == true)) {
    	    return;
    	}
    	zprotected = newVal;
    	zprotected_is_modified = true;
    	zprotected_is_initialized = true;
    }
    
    /**
     * Setter method for zprotected.
     *
     * @param newVal new value for zprotected
     */
    public void setZprotected(int newVal) {
	this.setZprotected(new Integer(newVal));
    }
    
    /**
     * Determine whether zprotected is modified.
     *
     * @return true if zprotected is modified, false otherwise
     */
    public boolean isZprotectedModified() {
    	return zprotected_is_modified;
    }
    
    /**
     * Determine whether zprotected is initialized.
     *
     * @return true if zprotected is initialized, false otherwise
     */
    public boolean isZprotectedInitialized() {
    	return zprotected_is_initialized;
    }
    
    /**
     * Determine whether this is a new record.
     *
     * @return true if this is a new record, false otherwise
     */
    public boolean isNew() {
    	return _isNew;
    }
    
    /**
     * Setter method for isNew.
     *
     * @param isNew new value for isNew
     */
    public void isNew(boolean isNew) {
    	// Despite the name, this overload is the setter for the new-record flag.
    	_isNew = isNew;
    }
    
    /**
     * Determine whether at least one managed field of this bean is modified.
     *
     * @return <code>true<code> if one of the managed fields of this bean is modified
     */
    public boolean isModified() {
    	// The new-record flag is not included; only the column flags count.
    	boolean atLestOneModified = code_is_modified
	|| parameter_is_modified
		|| zclass_is_modified
		|| context_is_modified
		|| type_is_modified
		|| format_is_modified
		|| unit_is_modified
		|| comment_is_modified
		|| description_is_modified
		|| range_is_modified
		|| defaultValue_is_modified
		|| mandatory_is_modified
		|| zprotected_is_modified
    		;
    	return atLestOneModified;
    }
    
    /**
     * Reset modified flags for this bean.
     *
     */
    public void resetIsModified() {
    	// The initialized flags and _isNew are kept, so a persisted bean still distinguishes
    	// set-to-null from never set.
    	code_is_modified = false;
		parameter_is_modified = false;
		zclass_is_modified = false;
		context_is_modified = false;
		type_is_modified = false;
		format_is_modified = false;
		unit_is_modified = false;
		comment_is_modified = false;
		description_is_modified = false;
		range_is_modified = false;
		defaultValue_is_modified = false;
		mandatory_is_modified = false;
		zprotected_is_modified = false;
    }
    
    /**
     * Copy the values from an object to another.
     *
     * @param bean the bean to copy.
     */
    public void copy(DidParameter bean) {
    	// Copying goes through the setters, so only values that differ from this bean's current
    	// values become modified. A null source value marks an uninitialized target field as
    	// initialized.
    	setCode(bean.getCode());
	setParameter(bean.getParameter());
	setZclass(bean.getZclass());
	setContext(bean.getContext());
	setType(bean.getType());
	setFormat(bean.getFormat());
	setUnit(bean.getUnit());
	setComment(bean.getComment());
	setDescription(bean.getDescription());
	setRange(bean.getRange());
	setDefaultValue(bean.getDefaultValue());
	setMandatory(bean.getMandatory());
	setZprotected(bean.getZprotected());
    }
    
    /**
     * Returns a description of the object.
     * Usefull for debug purposes.
     *
     * @return a description of the object.
     */
    @Override
    public String toString() {
    	StringBuilder str = new StringBuilder();
    	str.append("\n[").append("did_parameters").append("] ");
	// A null that was set explicitly prints as "[null]"; a field that was never set prints as "not
	// initialized".
	str.append("\n - ").append("did_parameters.code").append(" = ").append(code_is_initialized ? "[" + (code == null ? null : code.toString()) + "]" : "not initialized");
	str.append("");
	str.append("\n - ").append("did_parameters.parameter").append(" = ").append(parameter_is_initialized ? "[" + (parameter == null ? null : parameter.toString()) + "]" : "not initialized");
	str.append("");
	str.append("\n - ").append("did_parameters.zclass").append(" = ").append(zclass_is_initialized ? "[" + (zclass == null ? null : zclass.toString()) + "]" : "not initialized");
	str.append("");
	str.append("\n - ").append("did_parameters.context").append(" = ").append(context_is_initialized ? "[" + (context == null ? null : context.toString()) + "]" : "not initialized");
	str.append("");
	str.append("\n - ").append("did_parameters.type").append(" = ").append(type_is_initialized ? "[" + (type == null ? null : type.toString()) + "]" : "not initialized");
	str.append("");
	str.append("\n - ").append("did_parameters.format").append(" = ").append(format_is_initialized ? "[" + (format == null ? null : format.toString()) + "]" : "not initialized");
	str.append("");
	str.append("\n - ").append("did_parameters.unit").append(" = ").append(unit_is_initialized ? "[" + (unit == null ? null : unit.toString()) + "]" : "not initialized");
	str.append("");
	str.append("\n - ").append("did_parameters.comment").append(" = ").append(comment_is_initialized ? "[" + (comment == null ? null : comment.toString()) + "]" : "not initialized");
	str.append("");
	str.append("\n - ").append("did_parameters.description").append(" = ").append(description_is_initialized ? "[" + (description == null ? null : description.toString()) + "]" : "not initialized");
	str.append("");
	str.append("\n - ").append("did_parameters.range").append(" = ").append(range_is_initialized ? "[" + (range == null ? null : range.toString()) + "]" : "not initialized");
	str.append("");
	str.append("\n - ").append("did_parameters.default_value").append(" = ").append(defaultValue_is_initialized ? "[" + (defaultValue == null ? null : defaultValue.toString()) + "]" : "not initialized");
	str.append("");
	str.append("\n - ").append("did_parameters.mandatory").append(" = ").append(mandatory_is_initialized ? "[" + (mandatory == null ? null : mandatory.toString()) + "]" : "not initialized");
	str.append("");
	str.append("\n - ").append("did_parameters.zprotected").append(" = ").append(zprotected_is_initialized ? "[" + (zprotected == null ? null : zprotected.toString()) + "]" : "not initialized");
	str.append("");
    	return str.toString();
    }

}
