package org.renvivel.ohs.dfs.docviewdatatrans;

import org.renvivel.ohs.core.docview.datatrans.ObjAdaptor;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 *  This ObjAdaptor shows the template name of a TemplateSignature and does not set a value,
 * so setReadWrite (true) throws an exception.
 *
 */
public class TemplateSignatureAdaptor extends ObjAdaptor {

    /**
     * cls is the property type, passed straight to ObjAdaptor.
     */
    public TemplateSignatureAdaptor(Class cls) {
        super(cls);
    }

    // values are read-only; setting is ignored
    public void setValue(Object obj){
    }

    public void setReadWrite(boolean b) {
        // Passing false is accepted and changes nothing.
        if (b) throw new IllegalArgumentException("IndirectNameAdaptor: write access not allowed");
    }

    /**
     *  Convert from String to String
     *
     * @param  obj  The String object to be converted.
     *
     * @return    The same string.
     */
    public Object toMetaLevelObject(String obj) {
        // Text is passed through unchanged; it is never turned into a TemplateSignature.
        return obj;
    }

    /**
     *  Convert from a TemplateSignature to its template name
     *
     * @param  o  The TemplateSignature to be converted
     *
     * @return    The template name.
     */
    public String fromMetaLevelObject(Object o) {
        if (o == null)
            return "";
        else if (o instanceof String) {
            return (String) o;
        } else {
            // Any type other than String must be a TemplateSignature, or a ClassCastException is
            // thrown.
            return ((TemplateSignature) o).getTemplateName();
        }
    }
}
