package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;

/*******************************************************************************
 * KeywordList is used to display a set of keywords from one and select any number of them
 * */
public class KeywordListParameter extends KeywordParameter {
  static final long serialVersionUID = 8401427198565530989L;

  public KeywordListParameter(ParamMetaData pMeta) {
    super(pMeta);
  }

  public String getToolTipText() {
    return "Select keywords from list";
  }

  /**
   * The new value is the old value, one space, then the argument, or the argument alone when
   * there is no old value. An old value of "A" plus "B"
   * gives "A B", and getKeywords later splits on that whitespace.
   */
  public void appendValue(String value) {
    StringBuffer newValue;
    if (getValue() == null) {
      setValue(value);
      return;
    }
    newValue = new StringBuffer(getValue());
    newValue.append(" ");
    newValue.append(value);
    setValue(newValue.toString());
  }

  public char getDBTypeCode() {
    return 'k';
  }

  public String[] getKeywords() {
    String value = getValue();
    // A null value or "NODEFAULT" gives an empty array, not null, so callers can loop without a
    // check.
    if (value == null || value.equals("NODEFAULT")) {
      String[] keywords = new String[0];
      return keywords;
    } else {
      StringTokenizer token = new StringTokenizer(value);
      String[] keywords = new String[token.countTokens()];
      int i = 0;
      while (token.hasMoreElements()) {
        keywords[i] = token.nextToken();
        i++;
      }
      return keywords;
    }
  }
  /**
   * Every whitespace-separated item must pass the single-keyword check, and the first failure
   * returns false. A null or empty list is rejected.
   */
  public boolean verifyValue(String value){
    if(value != null && value.length() !=0){
      StringTokenizer token = new StringTokenizer(value);
      boolean status = false;
      while(token.hasMoreElements()){
        String item = token.nextToken();
        status = super.verifyValue(item);
        if(! status)
          return status;
      }
      return true;
    }else
      return false;
  }

}
