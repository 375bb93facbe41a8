/*
 * Fits a string into a fixed-width text field. Shorter text is padded with blanks, on the right by
 * default or on the left when left alignment is off. Longer text is cut down to the width.
 */
package org.renvivel.ohs.core.dbb.client;

/**
*  Print value (string) in a field with defined character length  
*/

public class PrintFormat {

  int width_  = 0;
  boolean left_ = true; // left alignment / else right alignment 

  /**
   * Entry i holds exactly i blanks, so padding of up to 20 characters is a single lookup into this
   * 21-entry table.
   */
  private static final String  blankPadding[] = { "",
                                                  " ",
                                                  "  ",
                                                  "   ",
                                                  "    ",
                                                  "     ",
                                                  "      ",
                                                  "       ",
                                                  "        ",
                                                  "         ",
                                                  "          ",
                                                  "           ",
                                                  "            ",
                                                  "             ",
                                                  "              ",
                                                  "               ",
                                                  "                ",
                                                  "                 ",
                                                  "                  ",
                                                  "                   ",
                                                  "                    "  };
public PrintFormat (int width) {
    width_ = width;
  }
  
public PrintFormat (int width, boolean align_left) {
    width_ = width;
    left_ = align_left;
  }
    
/**
 * For a width of 0 or more, returns exactly width_ characters, except that overlong input with
 * width_ 1 gives an empty string. Null counts as empty. Example: width 5, left alignment, "ab"
 * gives len 3, so the result is "ab" followed by blankPadding[3], which is "ab   ".
 */
public String sprintf (String s) {

    StringBuffer blanksBuff;
    String ret = "";
    String blanks = "";

    // catch null values
    if (s == null) s = "";

    // how many blanks of padding are needed
    int len = width_ - s.length();

    //string length too long, cut into width_
    if (len < 0) {
      // Overlong input with a width of 1 yields an empty string rather than its first character.
      // Other widths keep the first width_ characters, so width 3 turns "abcdef" into "abc".
      if (width_ != 1) { 
        s = s.substring(0, width_);
        } else {
        s = "";
        }
      } else 
    if (len >= blankPadding.length) {

      // For padding longer than the table, start from the 20-blank entry and append one blank per
      // missing position. For len 25 the loop runs i = 20 to 24, adding 5 blanks to reach 25.
      blanksBuff = new StringBuffer();
      blanksBuff.append(blankPadding[blankPadding.length - 1]);
  
      for (int i=(blankPadding.length - 1); i<len; i++) {
        blanksBuff.append(" ");
      }
      blanks = blanksBuff.toString();
      } else
      blanks = blankPadding[len];

    //put the blanks into correct position
    if (left_)  {
      ret = new StringBuffer().append(s).append(blanks).toString();        
      } else {
      ret = new StringBuffer().append(blanks).append(s).toString();       
      }

     return ret;
  }
}// end of class PrintFormat
