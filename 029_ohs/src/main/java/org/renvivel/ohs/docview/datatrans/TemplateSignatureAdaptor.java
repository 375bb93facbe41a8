package org.renvivel.ohs.docview.datatrans;

import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * TemplateSignatureAdaptor shows TemplateSignature values by their template name;
 * it is read-only.
 */
public class TemplateSignatureAdaptor extends ObjAdaptor {

    /**
     * This is an Object overload; it neither stores anything nor replaces the inherited
     * setValue(String).
     */
    public void setValue(Object obj) {
        // setting a value is not supported
    }

    /**
     * Only read-only mode is accepted.
     */
    public void setReadWrite(boolean readWrite) {
        if (readWrite) {
            throw new IllegalArgumentException("IndirectNameAdaptor: write access not allowed");
        }
    }
    public Object toMetaLevelObject(String val) {
        return val;
    }

    public String fromMetaLevelObject(Object obj) {
        if (obj == null) {
            return "";
        }
        if (obj instanceof String) {
            return (String) obj;
        }
        // Indirect: show the template name of the signature
        return ((TemplateSignature) obj).getTemplateName();
    }

    public TemplateSignatureAdaptor(Class cls) {
        super(cls);
    }
}
