/*
 * Holds one column description (table name, column name, type, length, format and keyword) and
 * records, for each field, whether it was ever set and whether it changed since the last reset.
 * Every setter ignores a value equal to the current one, so a modified flag only flips on a real
 * change. isModified() ORs the six modified flags, resetIsModified() clears them, and copy()
 * replays another bean's values through the same setters. toString labels the fields as
 * obs_columns.
 */
package org.renvivel.oca.data;

public class MetaColumn { 

  private String tname;
  private boolean tname_is_modified = false;
  /**
   * Becomes true on the first accepted setTname call, even when that value is null, and nothing
   * resets it; toString uses it to tell "not initialized" apart from a stored null.
   */
  private boolean tname_is_initialized = false;

  private String name;
  private boolean name_is_modified = false;
  private boolean name_is_initialized = false;

  private String type;
  private boolean type_is_modified = false;
  private boolean type_is_initialized = false;

  private Integer length;
  private boolean length_is_modified = false;
  private boolean length_is_initialized = false;

  private String format;
  private boolean format_is_modified = false;
  private boolean format_is_initialized = false;

  private String keyword;
  private boolean keyword_is_modified = false;
  private boolean keyword_is_initialized = false;

  /**
   * Starts true for every instance; only the isNew(boolean) setter changes it, and resetIsModified
   * leaves it alone.
   */
  private boolean _isNew = true;

  /**
   * Package-private, so only code in org.renvivel.oca.data can create instances.
   */
  MetaColumn() {
  }

  /**
   * To get [tname] column
   */
  public String getTname() {
    return this.tname;
  }

  /**
   * To set [tname] column
   */
  public void setTname(String newVal) {
    // The early return fires when both values are non-null and compareTo finds them equal, or when
    // both are null and the field is already initialized. Example: on a fresh bean, setTname(null)
    // passes, stores null and sets both flags; a second setTname(null) then returns with no
    // change.
    if ((newVal != null && this.tname != null && (newVal.compareTo(this.tname) == 0)) || 
      (newVal == null && this.tname == null && tname_is_initialized)) {
              return; 
       }
    this.tname = newVal; 
    tname_is_modified = true; 
    tname_is_initialized = true; 
  }

  public boolean isTnameModified() {
    return tname_is_modified;
  }

  public boolean isTnameInitialized() {
    return tname_is_initialized;
  }

  /**
   * To get [name] column
   */
  public String getName() {
    return this.name;
  }

  /**
   * To set [name] column
   */
  public void setName(String newVal) {
    // Same no-op rule as setTname: an equal non-null value, or a repeated null after
    // initialization, leaves both flags unchanged.
    if ((newVal != null && this.name != null && (newVal.compareTo(this.name) == 0)) || 
      (newVal == null && this.name == null && name_is_initialized)) {
              return; 
       }
    this.name = newVal; 
    name_is_modified = true; 
    name_is_initialized = true; 
  }

  public boolean isNameModified() {
    return name_is_modified;
  }

  public boolean isNameInitialized() {
    return name_is_initialized;
  }

  /**
   * To get [type] column
   */
  public String getType() {
    return this.type;
  }

  /**
   * To set [type] column
   */
  public void setType(String newVal) {
    if ((newVal != null && this.type != null && (newVal.compareTo(this.type) == 0)) || 
      (newVal == null && this.type == null && type_is_initialized)) {
              return; 
       }
    this.type = newVal; 
    type_is_modified = true; 
    type_is_initialized = true; 
  }

  public boolean isTypeModified() {
    return type_is_modified;
  }

  public boolean isTypeInitialized() {
    return type_is_initialized;
  }

  /**
   * To get [length] column
   */
  public Integer getLength() {
    return this.length;
  }

  /**
   * To set [length] column
   */
  public void setLength(Integer newVal) {
    // Integer.compareTo compares numeric values, so setLength(5) after setLength(5) is a no-op
    // even though a different Integer object is passed.
    if ((newVal != null && this.length != null && (newVal.compareTo(this.length) == 0)) || 
      (newVal == null && this.length == null && length_is_initialized)) {
              return; 
       }
    this.length = newVal; 
    length_is_modified = true; 
    length_is_initialized = true; 
  }

  /**
   * Boxes the primitive and delegates, so the int and Integer forms share one change check.
   */
  public void setLength(int newVal) {
    setLength(new Integer(newVal));
  }

  public boolean isLengthModified() {
    return length_is_modified;
  }

  public boolean isLengthInitialized() {
    return length_is_initialized;
  }

  /**
   * To get [format] column
   */
  public String getFormat() {
    return this.format;
  }

  /**
   * To set [format] column
   */
  public void setFormat(String newVal) {
    if ((newVal != null && this.format != null && (newVal.compareTo(this.format) == 0)) || 
      (newVal == null && this.format == null && format_is_initialized)) {
              return; 
       }
    this.format = newVal; 
    format_is_modified = true; 
    format_is_initialized = true; 
  }

  public boolean isFormatModified() {
    return format_is_modified;
  }

  public boolean isFormatInitialized() {
    return format_is_initialized;
  }

  /**
   * To get [keyword] column
   */
  public String getKeyword() {
    return this.keyword;
  }

  /**
   * To set [keyword] column
   */
  public void setKeyword(String newVal) {
    if ((newVal != null && this.keyword != null && (newVal.compareTo(this.keyword) == 0)) || 
      (newVal == null && this.keyword == null && keyword_is_initialized)) {
              return; 
       }
    this.keyword = newVal; 
    keyword_is_modified = true; 
    keyword_is_initialized = true; 
  }

  public boolean isKeywordModified() {
    return keyword_is_modified;
  }

  public boolean isKeywordInitialized() {
    return keyword_is_initialized;
  }

  /**
   * To check if this is a newly instantiated object
   */
  public boolean isNew() {
    return this._isNew;
  }
  public void isNew(boolean isNew) {
    this._isNew = isNew;
  }

  /**
   * To check if some field has been updated for this object
   */
  public boolean isModified() {
    // True when any field changed since construction or the last resetIsModified; the initialized
    // flags and _isNew take no part.
    return (
      this.tname_is_modified 
      ||       this.name_is_modified 
      ||       this.type_is_modified 
      ||       this.length_is_modified 
      ||       this.format_is_modified 
      ||       this.keyword_is_modified );
  }
  /**
   * To reset all flags indicating that some field has been updated for this object
   */
  public void resetIsModified() {
        // Values and initialized flags stay as they are, so setting the same value again
        // afterwards is still a no-op.
        this.tname_is_modified = false;
        this.name_is_modified = false;
        this.type_is_modified = false;
        this.length_is_modified = false;
        this.format_is_modified = false;
        this.keyword_is_modified = false;
  }

  /**
   * To set fields from another Object with the same type
   */
  public void copy(MetaColumn bean) {

    // Each value goes through the setter, so only fields that differ become modified, and the
    // source's flags are not copied. A null source field marks the target field initialized if it
    // was not initialized yet.
    this.setTname(bean.getTname());
    this.setName(bean.getName());
    this.setType(bean.getType());
    this.setLength(bean.getLength());
    this.setFormat(bean.getFormat());
    this.setKeyword(bean.getKeyword());
  }

  /**
   * To display fields of this object
   */
  public String toString() {
    // Each field prints as [value] once initialized, as [null] when it was initialized with null,
    // or as "not initialized".
    String retVal =
      "\n[obs_columns] \n" +
      " - obs_columns.tname = " + (this.tname_is_initialized ? "[" + (this.tname==null ? null: this.tname.toString()) + "]": "not initialized") + "" + 
      "\n - obs_columns.name = " + (this.name_is_initialized ? "[" + (this.name==null ? null: this.name.toString()) + "]": "not initialized") + "" + 
      "\n - obs_columns.type = " + (this.type_is_initialized ? "[" + (this.type==null ? null: this.type.toString()) + "]": "not initialized") + "" + 
      "\n - obs_columns.length = " + (this.length_is_initialized ? "[" + (this.length==null ? null: this.length.toString()) + "]": "not initialized") + "" + 
      "\n - obs_columns.format = " + (this.format_is_initialized ? "[" + (this.format==null ? null: this.format.toString()) + "]": "not initialized") + "" + 
      "\n - obs_columns.keyword = " + (this.keyword_is_initialized ? "[" + (this.keyword==null ? null: this.keyword.toString()) + "]": "not initialized") + "" ;

    return retVal;
  }

}
