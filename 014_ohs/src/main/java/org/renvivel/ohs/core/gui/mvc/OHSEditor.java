package org.renvivel.ohs.core.gui.mvc;

import alma.obops.mvc.v2.Editor;
import alma.obops.mvc.v2.EditorPlugin;
import alma.obops.mvc.v2.Model;
import alma.obops.mvc.v2.ViewPlugin;

import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;

/**
 * Editor that can pass a field's value through an ObjAdaptor, registered under the field name,
 * before the value reaches the widget.
 */
public abstract class OHSEditor extends Editor {

	/**
	 * version ID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * adaptors for objects
	 */
	private Hashtable<String, ObjAdaptor> adaptors;

	public OHSEditor(Model m) {
		super(m);
	}

	/**
	 * A field with a registered adaptor takes the adaptor path. Any other field uses the inherited
	 * set for its widget.
	 */
	public void update(String fieldName, Object value) {
		JComponent w = retrieve(fieldName);

		ObjAdaptor adaptor = getAdaptor(fieldName);
		if (adaptor != null) {
			set(w, adaptor, value);
		} else {
			set(w, value);
		}
	}

	/**
	 * Only text fields and combo boxes are converted. A String value is first parsed into the
	 * meta-level object and then formatted back, so the widget shows the adaptor's text form
	 * rather than the raw string. Other widgets get the value unconverted.
	 */
	private void set(JComponent w, ObjAdaptor adaptor, Object v) {
		String s = (v == null ? "" : v.toString());
		if (adaptor != null) {
			if (w instanceof JTextField) {
				JTextField ww = (JTextField) w;
				if (v instanceof String) {
					v = adaptor.toMetaLevelObject((String) v);
				}
				s = adaptor.fromMetaLevelObject(v);
				set(ww, s);
			} else if (w instanceof JComboBox) {
				JComboBox ww = (JComboBox) w;
				if (v instanceof String) {
					v = adaptor.toMetaLevelObject((String) v);
				}
				s = adaptor.fromMetaLevelObject(v);
				set(ww, s);
			} else {
				super.set(w, v); // the plugin sets the widget to the object
			}
		}
	}

	/**
	 * convienience method to register a given widget to a view plugin for the
	 * given document id.
	 * @param w the instrument specific widget.
	 * @param id identifier valid for the document.
	 */
	public void register(JTable w, String id) {
		// Plugins are looked up by the exact runtime class, so a JTable subclass needs its own
		// plugin entry or this throws.
		Class<? extends JTable> cclass = w.getClass();
		ViewPlugin vplugin = plugins.get(cclass);
		if(vplugin==null || !(vplugin instanceof EditorPlugin)){
			throw new RuntimeException("Unsupported class: " + cclass.getName());
		}
		EditorPlugin eplugin = (EditorPlugin) vplugin;
		eplugin.register(this, id, w);
	}

	/**
	 * ask the editor for the adaptor for given field name.
	 *
	 * @param fieldName the field name to look for associated adaptor.
	 * @return the ObjAdaptor at the specified name, or null if no such adaptor is found.
	 */
	protected ObjAdaptor getAdaptor(String fieldName) {
		ObjAdaptor adaptor = getAdaptors().get(fieldName);
		return adaptor;
	}

	/**
	 * register the adaptor with the current editor.
	 * @param adaptor the object adaptor.
	 * @param name name to give to the adaptor, to be retrieved by getAdaptor
	 * (String) later.
	 * @see #getAdaptor(java.lang.String)
	 */
	protected void registerAdaptor(ObjAdaptor adaptor, String name) {
		// Hashtable rejects null keys and values, so a null name or adaptor throws. A second
		// adaptor under the same name replaces the first.
		getAdaptors().put(name, adaptor);
	}

	/**
	 * retrive the adaptor objects for this editor as HashTable.
	 * @return the adaptors for this editor, programatically associated using a
	 * name or identifier.
	 */
	private Hashtable<String, ObjAdaptor> getAdaptors() {
		// Created lazily on the first lookup or registration.
		if (adaptors == null) {
			adaptors = new Hashtable<String, ObjAdaptor>();
		}
		return adaptors;
	}

	/**
	 * unregistered all the widgets that have been used.
	 */
	public void unRegisterWidgets() {
		// Only the widgets are dropped. Registered adaptors stay.
		widgets.clear();
	}

}
