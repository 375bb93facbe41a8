package org.renvivel.ohs.utilities;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Reads data from an in memory paf file
 */
public class PAFTable {

  static {
    stdlog_ = Category.getInstance(PAFTable.class);
  }

  private static Category stdlog_;
  /**
   *  Contains data loaded from a paf file
   */
  private Paramfile paramFile_;
  /**
   * indicates if data is loaded
   */
  private boolean dataValid_;



  /**
   * If the String contains paf file information it will be processed.<br>
   * If the loading of the File was successfull true is returned otherwise false
   *
   * @param dataFromString data formatted for usage in a Paramfile
   *
   * @return boolean  returns true if there was no errors otherwise false
   */
  public boolean loadFromString(String dataFromString) {

    try {
      // Any previously loaded data is replaced. If this throws, paramFile_ keeps its old value,
      // but dataValid_ becomes false and hides it.
      paramFile_ = new Paramfile(new StringReader(dataFromString),100000);
      dataValid_ = true;
    }
    catch (IOException exp){
      // Load failures are logged only at debug level. The caller learns of them solely through the
      // false return value.
      stdlog_.debug("Paramfile load from string error: " + exp.toString());
      dataValid_ = false;
    }
    catch (NotASCIIException exp) {
      stdlog_.debug("Paramfile load from string error: " + exp.toString());
      dataValid_ = false;
    }
    return dataValid_;
  }

  /**
   * Returns a vector(string) with parameternames.
   *
   * @return StringSet a StringSet containing the parameternames
   * @see org.renvivel.ohs.utilities.StringSet
   */
  public StringSet getParameters() {
    Vector retVal = new Vector();
    if (dataValid_){
      String[] keys = paramFile_.getIdentifierList();
      for (int i=0;i<keys.length; i++){
        retVal.addElement(keys[i]);
      }
    }
    return new StringSet(retVal);
  }

  /**
   * Returns a vector(string) with values.
   *
   * @return StringSet a StringSet containing the values
   * @see org.renvivel.ohs.utilities.StringSet
   */
  public StringSet getValues() {
    Vector retVal = new Vector();
    if (dataValid_){
      String[] keys = paramFile_.getIdentifierList();
      for (int i=0;i<keys.length; i++){
        // Values are read in the order of getIdentifierList, so index i matches index i of
        // getParameters.
        retVal.addElement(paramFile_.getValue(keys[i]));
      }
    }
    return new StringSet(retVal);
  }

  /**
   * Returns a vector(string) with values for the specified parameter.
   *
   * @return StringSet a StringSet containing the values for the specified parameter
   * @see org.renvivel.ohs.utilities.StringSet
   */
  public StringSet getValuesForParam(String param) {
    Vector retVal = new Vector();
    String values[];
    if (dataValid_) {
      values = paramFile_.readKeywordValues(param);
    } else {
      // With no valid data, an empty set is returned instead of null.
      values = new String[0];
    }
    for (int i = 0; i < values.length; i++) {
      retVal.addElement(values[i]);
    }
    return new StringSet(retVal);
  }

  /**
   * Returns the parametercount.
   *
   * @return int  the parametercount
   */
  public int getParameterCount() {
    int count = 0;
    if (dataValid_){
      count = paramFile_.getIdentifierList().length;
    }
    return count;
  }

  /** Disabled method for adding a parameter
   **/
  public void addParameter(String name, String value) {
    // Always throws; a PAFTable is read-only.
    throw new RuntimeException("PAFTable.addParameter() not supported");
  }

  private final void reset() {
    paramFile_ = null;
    dataValid_ = false;
  }

  public PAFTable() {
    reset();
  }

}
