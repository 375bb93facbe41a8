package org.renvivel.ohs.core.dbb.client;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.docview.datatrans.FloatAdaptor;
import org.renvivel.ohs.core.gui.models.StrehlRatioModel;

/**
 * A Dbb text field widget for showing and accepting Strehl ratio
 * values.
 */

public class DbbStrehlRatioTextField extends DbbTextField {

    /**
     * Constructor 
     *
     * @param labeltext Label for the text field
     * @param chunk     SQL Chunk to which this widget is linked.
     */

    public DbbStrehlRatioTextField(String labeltext, DbbSqlChunk chunk) {

	super(labeltext, chunk);
        JTextField tf = (JTextField) widget_;
	// Replaces the document created by DbbTextField, so input goes through StrehlRatioModel from
	// the start.
	tf.setDocument(new StrehlRatioModel());
}

    /**
     * Return the text converted through a FloatAdaptor,
     * or the empty string if the field is empty.
     */    
    public String get(){
        String text = ((JTextField)widget_).getText();
        // Empty text is returned as is, so FloatAdaptor only ever sees non-empty text.
        if (text.equals("")) return text;
        FloatAdaptor oa = new FloatAdaptor();
        Object obj = oa.toMetaLevelObject(text);
        return obj.toString();
    }
    
    
   
}
