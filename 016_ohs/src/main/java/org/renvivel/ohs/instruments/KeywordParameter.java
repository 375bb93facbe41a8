/*
 * Keeps a parameter's allowed keywords and checks values against them. The constructor fills
 * keywordList_ from the whitespace-separated range tokens, then adds any tokens of the current
 * value that are not already there. addKeyword can grow the list later. verifyValue tests
 * membership in that list, and getToolTipText looks in it for the keyword "Special".
 */
package org.renvivel.ohs.instruments;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/*******************************************************************************
 * Class to handle keywords parameter
* use range value to set valid keywords.
*/
public class KeywordParameter extends Parameter{
  static final long serialVersionUID = -8132009154805539178L;
  private static  Logger LOG = Logger.getLogger(KeywordParameter.class);

  private String[] keywordList_;


  public KeywordParameter(ParamMetaData pMeta){
    super(pMeta);
    setKeywordList();
  }

  public char getDBTypeCode(){
    return 'K';
  }

  /**
   * return tooltip text for this perticular paramataer, that is determine if
   * the parameter is a editable or not*/

  public String getToolTipText(){
    boolean edit = false;
    // Any entry equal to "Special" switches the hint to say the user may add their own item.
    if(keywordList_ !=null){
      for(int i = 0; i < keywordList_.length; i++){
        if(keywordList_[i].equals("Special"))
          edit = true;
      }

    }
    if(edit)
      return "Select item from combobox or add your own item and select";
    else
      return "Select item from combobox";

  }

  public void setKeywordList(){
    Vector keywordList = new Vector();
    // first initialize with range
    String range = getRange();
    // Without a range the list stays empty and the value is not merged in.
    if(range == null){
      keywordList_ = new String[0];
      return;
    }
    StringTokenizer token = new StringTokenizer(getRange());
    keywordList_ = new String[token.countTokens()];
    while(token.hasMoreElements() ){
      String item = token.nextToken();
      keywordList.addElement(item);
    }

    //now initialize with value from Paramfile (value)
    String value = getValue();
    // Range tokens are kept as given, duplicates included, and value tokens are added only if new:
    // range "A B" with value "B C" gives A, B, C.
    if(value != null && value.length() > 0 && ! value.equals("NODEFAULT")){
      StringTokenizer valToken = new StringTokenizer(value);
      while(valToken.hasMoreElements()){
        String valueItem = valToken.nextToken();
        if(! keywordList.contains(valueItem))
          keywordList.addElement(valueItem);
      }
    }

    keywordList_ = new String[keywordList.size()];
    keywordList.copyInto(keywordList_);
  }
  public String[] getKeywordList(){
    return keywordList_;
  }
  /**
   * Copies the list into an array one longer with the new keyword last, with no duplicate check;
   * keywordList_ is never null after construction.
   */
  public void addKeyword(String keyword){
    String keywordList[] = new String[keywordList_.length + 1];
    System.arraycopy(keywordList_,0,keywordList,0,keywordList_.length);
    keywordList[keywordList.length -1] = keyword;
    keywordList_ = keywordList;
  }
  /**
   * Verify a value
   * Special case : If value is "NODEFAULT"  verify returns false.
   *@param value Value string
 */
  public boolean verifyValue(String value){
    String range = getRange();
    // Checks run in this order: empty fails, a FILT or OPTI prefix passes even with no range, an
    // empty range fails, NODEFAULT fails, then the value must equal an entry exactly
    // (case-sensitive).
    if(value == null || value.length() <=0){
      return false;
    }else if(value.startsWith("FILT") || (value.startsWith("OPTI"))){
      return true;
    }else if(range == null || range.length() ==0){
      return false;
    }
    if(value.compareTo("NODEFAULT") == 0)
      return false;

    if(keywordList_ !=null){
      for(int i = 0; i < keywordList_.length; i++ ){

        if(value.equals(keywordList_[i]))
          return true;
      }
    }
    LOG.warn("Verify error."+"Value: "+value+" Range:"+range);
    return false;
  }
}
