/*
 * Text field whose document is a PwvModel; get() returns empty input unchanged, and otherwise
 * returns the text passed through FloatAdaptor.toMetaLevelObject and rendered with toString rather
 * than the raw typed text.
 */
package org.renvivel.ohs.core.dbb.client;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.docview.datatrans.FloatAdaptor;
import org.renvivel.ohs.core.gui.models.PwvModel;

public class DbbPwvTextField extends DbbTextField
{
	public DbbPwvTextField(String labeltext, DbbSqlChunk chunk)
	{
		super(labeltext, chunk, true);

		JTextField tf = (JTextField)widget_;

		tf.setDocument(new PwvModel());
	}

	@Override
	public String get()
	{
		String text = ((JTextField)widget_).getText();
		if (text.equals("")) return text;
		FloatAdaptor oa = new FloatAdaptor();
		Object obj = oa.toMetaLevelObject(text);
		return obj.toString();
	}
}
