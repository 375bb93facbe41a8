package org.renvivel.ohs.dbb.client;

/**
 * for converting a string into a fixed length string determined 
 * by the width of the field.
 */

class PrintFormat {
    /**
     * used for padding fields.
     */
    private static final String[] SPACES = { "",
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

    /**
     * total width of the field.
     */
    int width_ = 0;
    /**
     * When false, padding goes before the value, so the column is right justified.
     */
    boolean left_ = true;

    /**
     * print one column according to the parameters specified in the
     * constructor .
     *@param value string to be printed
     *@return formatted string.
     */
    public String sprintf(String value) {
	// Each call returns a new string of length max(width_, value length).
	String space_string = "";
	String read_string = "";
	if(value == null) {
	    value = "";
	}
	// A null value is padded as an empty string, giving a field of width_ spaces.
	int nspaces = width_ - (value.length());
	// values wider than the field are left unpadded
	if(nspaces < 0) {
	    nspaces = 0;
	}
	// The table holds 0 to 20 spaces; wider padding starts from the 20-space entry and adds one
	// space per extra column, e.g. 23 spaces means 20 plus 3.
	if(nspaces >= SPACES.length) {
	    StringBuffer buffer = new StringBuffer();
	    buffer.append(SPACES[SPACES.length-1]);
	    for(int i = SPACES.length-1; i < nspaces; i++) {
		buffer.append(" ");
	    }
	    space_string = buffer.toString();
	} else {
	    // Indexing is safe here because nspaces is between 0 and 20.
	    space_string = SPACES[nspaces];
	}
	if(left_) {
	    read_string = value + space_string;
	} else {
	    read_string = space_string + value;
	}
	return read_string;
    }

    /**
     * constructor. Columns will be formatted to be
     * left justified.
     *@param width width of field
     */
    public PrintFormat(int width) {
	width_ = width;
    }

    /**
     * constructor.
     *@param width width of field to be printed.
     *@param left if true, the columns will be left justified.
     */
    public PrintFormat(int width, boolean left) {
	width_ = width;
	left_  = left;
    }
}
