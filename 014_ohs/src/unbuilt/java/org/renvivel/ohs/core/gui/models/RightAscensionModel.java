/*
 * Input mask for a colon-separated time of up to hh:mm:ss.sss, with optional leading spaces. After
 * each insert it takes back a lone colon, a dot or colon typed right after a final colon, and any
 * value whose hours reach 24 or whose minutes or seconds reach 60.
 */
package org.renvivel.ohs.core.gui.models;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class RightAscensionModel extends InputMaskModel{
	
	private static final long serialVersionUID = 1L;
	private final float RA_MAX=24;
	private static final String legalValuesPattern_="\\s*(\\d{0,2}(:\\d{0,2}(:\\d{0,2}(\\.\\d{0,3})?)?)?)?";
	
	public RightAscensionModel(){
	    	super(legalValuesPattern_);
	}
	
	 public void insertString(int offset, String text, AttributeSet attributes)
		        throws BadLocationException {
	        super.insertString(offset, text, attributes);
	        try {
	            String buffer_val = buffer_.toString();
	            if (buffer_val.equals(":")) {
	                remove(offset, text.length());
	            } else {
	            	int len = buffer_val.length();
	            	// A one-character buffer skips both checks; range checking starts once a
	            	// second character is present.
	            	if(len >1){
	            		Character x = new Character(buffer_val.charAt(len-2));
	            
	            		Character xend = new Character(':');
	            		// Only a single character appended at the very end is judged here. For
	            		// example, "12:" plus ":" at offset 3 gives "12::" with len 4, so offset
	            		// == len - 1 and the colon is removed.
	            		if(x.equals(xend) && text.length() == 1 && offset == len - 1){
	            			if(text.equals(".")){
	            				remove(offset, text.length());
	            			}
	            			if(text.equals(":")){
	            				remove(offset, text.length());
	            			}	
	            		} else{ 
	            			// Each field is checked: "24" is removed and "23" stays, and minutes
	            			// and seconds stay below 60.
	            			String[] fields = buffer_val.split(":", -1);
	            			// The -1 limit in the split above keeps trailing empty fields, so
	            			// "12:" gives "12" and "", and the empty minute counts as zero.
	            			boolean outOfRange = fieldValue(fields[0]) >= RA_MAX;
	            			for(int i = 1; i < fields.length; i++){
	            				outOfRange |= fieldValue(fields[i]) >= 60;
	            			}
	            			if(outOfRange){
	            				remove(offset, text.length());
	            			}            			
	            		}
	            	}
	            }
	        } catch (NumberFormatException e) {
	        }
	    }

	    /**
	     * Value of one field, an empty field counting as zero.
	     */
	    private static float fieldValue(String field) {
	        // trim covers fields made only of spaces, which the leading \s* allows. For example, "
	        // " counts as zero instead of making parseFloat throw.
	        return field.trim().isEmpty() ? 0 : Float.parseFloat(field);
	    }
}
