/*
 * Text field widget whose document is swapped for a StrehlRatioModel after the superclass builds
 * it; get returns empty text unchanged and otherwise the text converted by FloatAdaptor.
 */
package org.renvivel.ohs.core.dbb.client;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.docview.datatrans.FloatAdaptor;
import org.renvivel.ohs.core.gui.models.StrehlRatioModel;

public class DbbStrehlRatioTextField extends DbbTextField {

	public DbbStrehlRatioTextField(String labeltext, DbbSqlChunk chunk) {
		super(labeltext, chunk, true);
		JTextField tf = (JTextField)widget;
		tf.setDocument(new StrehlRatioModel());
	}


	public String get() {
		String text =((JTextField) widget).getText();
		// Empty text skips conversion, so an unset field reads as "".
		if (text.equals(""))
			return text;
		FloatAdaptor oa = new FloatAdaptor();
		Object obj = oa.toMetaLevelObject(text); // Checks to see if number is o.k.
	
		return obj.toString();
	}
}
