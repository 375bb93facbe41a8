package org.renvivel.ohs.core.dbb.client;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.docview.datatrans.FloatAdaptor;
import org.renvivel.ohs.core.gui.models.AirmassModel;

/**
 * Text field for airmass values. The input is restricted by an
 * <code>AirmassModel</code> document; on output the text is passed through a
 * <code>FloatAdaptor</code> before it is returned.
 * <pre>
 *  // Sets up a new widget that allows the user to add conditions to the query.
 *  DbbAirmassTextField airMassValue = new DbbAirmassTextField("value",chunk);
 * </pre>
 */
public class DbbAirmassTextField extends DbbTextField {

    /**
     * Constructor.
     * @param aLabel String with text for the label.
     * @param aBinding Instance of DbbSqlChunk associated to this widget.
     */
    public DbbAirmassTextField(String aLabel, DbbSqlChunk aBinding) {

        super(aLabel,aBinding,true);

        // Set a new document.
        JTextField thewidget = (JTextField)widget;
        // The document is replaced after the superclass has set up the widget, so AirmassModel
        // filtering governs all later input. Text held by the old document is not carried over.
        thewidget.setDocument(new AirmassModel());
    }

    /**
     * @return the empty string if the field is empty, otherwise the text
     * converted by a FloatAdaptor.
     */
    public String get() {

        String text = ((JTextField)widget).getText();

       // An empty field skips the adaptor, so "no value" stays distinct from any converted number.
       if (text.equals("")) return text;

       FloatAdaptor oa = new FloatAdaptor();
       Object obj = oa.toMetaLevelObject(text);

        // A null result from the adaptor would throw a NullPointerException here.
        return obj.toString();      
    }

}
