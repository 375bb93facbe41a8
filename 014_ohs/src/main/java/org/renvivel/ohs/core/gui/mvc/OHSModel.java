package org.renvivel.ohs.core.gui.mvc;

import alma.obops.mvc.v2.Editor;
import alma.obops.mvc.v2.Model;

import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;

/**
 * OHS specific model.
 */
public abstract class OHSModel extends Model {

	/**
	 * constructor for the model.
	 * @param document the document held by the model.
	 */
	public OHSModel(Object document) {
		super(document);
	}

	@Override
	public Object update(Editor e, String id, Object value) {
		// The editor must be an OHSEditor, or this cast throws ClassCastException. The adaptor is
		// null when none was registered under the id, and the abstract update must accept that.
		OHSEditor editor = (OHSEditor) e;
		ObjAdaptor adaptor = editor.getAdaptor(id);
		return update(adaptor, id, value);
	}

	/**
	 * update the model.
	 * @param adaptor to adapt from meta level back to object level.
	 * @param id editor identifier.
	 * @param value the new value to assign.
	 * @return the updated value.
	 */
	public abstract Object update(ObjAdaptor adaptor, String id, Object value);
}
