/*
 * Text field for FLI values: the constructor installs an FliModel document, and get() passes
 * non-empty text through a FloatAdaptor, so callers receive the adaptor's string form rather than
 * the raw typed text.
 */
package org.renvivel.ohs.core.dbb.client;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.docview.datatrans.FloatAdaptor;
import org.renvivel.ohs.core.gui.models.FliModel;

/**
 * A text-input class that handles FLI values. 
 */

public class DbbFliTextField extends DbbTextField {


    /**
     * Constructor
     */
    public DbbFliTextField(String labeltext, DbbSqlChunk chunk) {
	super(labeltext, chunk);
	JTextField tf = (JTextField) widget_;
	tf.setDocument(new FliModel());
    }  // c'tor

  /** 
    * Returns the numeric value.
    */
    public String get() {
	    String text = ((JTextField) widget_).getText();

	    // Empty text is returned unchanged, so a blank field skips the conversion entirely.
	    if (text.equals("")) {
		return text;
	    }
	
	    FloatAdaptor oa = new FloatAdaptor();
	    Object obj = oa.toMetaLevelObject(text);

	    return obj.toString();
    } // get()
}
