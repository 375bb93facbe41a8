/*
 * Holds one table description, its name and its instrume value, with the same per-field
 * bookkeeping as MetaColumn. Each setter skips a value equal to the current one; otherwise it
 * stores the value and marks the field modified and initialized. isModified() reports any change
 * since the last resetIsModified(), copy() replays another bean's values through the setters, and
 * toString labels the fields as obs_tables.
 */
package org.renvivel.oca.data;

public class MetaTable { 

  private String name;
  private boolean name_is_modified = false;
  private boolean name_is_initialized = false;

  private String instrume;
  private boolean instrume_is_modified = false;
  private boolean instrume_is_initialized = false;

  private boolean _isNew = true;

  /**
   * Package-private; a new instance starts with _isNew true and every field uninitialized.
   */
  MetaTable() {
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
    // Example: with name "T1", setName("T1") returns early, and setName("T2") stores the value and
    // sets both flags. A later setName(null) also stores null, because only one side is null.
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
   * To get [instrume] column
   */
  public String getInstrume() {
    return this.instrume;
  }

  /**
   * To set [instrume] column
   */
  public void setInstrume(String newVal) {
    if ((newVal != null && this.instrume != null && (newVal.compareTo(this.instrume) == 0)) || 
      (newVal == null && this.instrume == null && instrume_is_initialized)) {
              return; 
       }
    this.instrume = newVal; 
    instrume_is_modified = true; 
    instrume_is_initialized = true; 
  }

  public boolean isInstrumeModified() {
    return instrume_is_modified;
  }

  public boolean isInstrumeInitialized() {
    return instrume_is_initialized;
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
    return (
      this.name_is_modified 
      ||       this.instrume_is_modified );
  }
  /**
   * To reset all flags indicating that some field has been updated for this object
   */
  public void resetIsModified() {
        // The initialized flags and _isNew are left unchanged.
        this.name_is_modified = false;
        this.instrume_is_modified = false;
  }

  /**
   * To set fields from another Object with the same type
   */
  public void copy(MetaTable bean) {

    // Only values that differ mark this bean modified; the source bean's flags are not carried
    // over.
    this.setName(bean.getName());
    this.setInstrume(bean.getInstrume());
  }

  /**
   * To display fields of this object
   */
  public String toString() {
    String retVal =
      "\n[obs_tables] \n" +
      " - obs_tables.name = " + (this.name_is_initialized ? "[" + (this.name==null ? null: this.name.toString()) + "]": "not initialized") + "" + 
      "\n - obs_tables.instrume = " + (this.instrume_is_initialized ? "[" + (this.instrume==null ? null: this.instrume.toString()) + "]": "not initialized") + "" ;

    return retVal;
  }

}
