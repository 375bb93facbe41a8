package org.renvivel.ohs.gui.obsblock;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComboBox;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;

/**
 * A focus listener which set ObsBlockDocument.CSBaseline once the focus leaves the comboBox of baseline 
 * names
 * @see ObsBlockDocument#setCSBaseline(String)
 */
class ComboBoxSetOnFocusLostBaseline implements FocusListener {

	private final static Logger LOG =
		Logger.getLogger(ComboBoxSetOnFocusLostBaseline.class);

	private JComboBox comboBox;
	private ObsBlockDocument document;
	/**
	 * Constructor.
	 * @param comboBox the comboBox of baseline names
	 * @param document the OB document
	 */
	public ComboBoxSetOnFocusLostBaseline(JComboBox comboBox, ObsBlockDocument document) {
		this.comboBox = comboBox;
		this.document = document;
	}

	public void focusGained(FocusEvent e) {}

	public void focusLost(FocusEvent e) {
		try {
			// Any failure, including an item that is not a String, is logged and swallowed, so
			// losing focus never throws.
			String selectedItem = (String)comboBox.getSelectedItem();
			// By bean naming, this property name resolves to the document's setCSBaseline setter.
			PropertyUtils.setSimpleProperty(document, "CSBaseline", selectedItem);
		} catch(Throwable e1) {
			LOG.error(e1.getMessage());
		}
	}
	


}
