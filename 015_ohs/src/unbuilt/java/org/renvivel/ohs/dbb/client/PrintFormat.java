/*
 * Pads a string with spaces to a fixed width, placing the spaces after the value by default or
 * before it when left is false. Short gaps take a prebuilt padding string; longer ones are built
 * in a loop; values longer than the width come back unchanged, never cut.
 */
package org.renvivel.ohs.dbb.client;

/**
	Used to format output Strings to the same width.

*/
class PrintFormat {
    //
    // Instance Variables
    //
    int width_;
    boolean left_ = true;

    /**
     * Entry n holds exactly n spaces, for n from 0 to 20.
     */
    static private  final String spaces[]= {
    "",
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
    "                    " };
    
    public PrintFormat (int width){
	width_=width;
    }

    public PrintFormat (int width, boolean left){
	width_=width;
	left_ = left;
    }

    public String sprintf(String value) {

	String spaceString="";
	String returnString="";
	
	if (value == null)
	    value = "";
	
	// For example width 8 and value "abc" give 5, taken from the table; a negative difference
	// leaves the loop empty, so no padding is added.
	int diff =  width_ - value.length();

	// use the stored spaces if possible - faster
	if (diff >= spaces.length || diff < 0) {
	    for (int i=0; i < diff; i++)
		spaceString = spaceString + " ";
	} else
	    spaceString = spaces[diff];
	
	if (left_)
	    returnString = value+spaceString;
	else
	    returnString = spaceString+value;

	return returnString;
    }
}
