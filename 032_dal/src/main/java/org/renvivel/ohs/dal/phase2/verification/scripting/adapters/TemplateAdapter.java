/*
 * Lets scripts read a phase 2 Template and change its parameter values. Parameters are found by
 * name, taking the first whose item name matches, or by position, stepping through the parameter
 * collection's iterator. setParameterValue writes into the template's own TemplateParameter
 * objects. getTemplateType maps the template's type to a short lowercase word.
 */
package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

import java.util.Iterator;

import org.apache.log4j.Logger;
import org.renvivel.ohs.domain.phase2.Template;
import org.renvivel.ohs.domain.phase2.TemplateParameter;

/**
 * Provides user access to a Template class.
 * 
 */
public class TemplateAdapter implements TemplateAPI {

    private static final Logger LOG = Logger.getLogger(TemplateAdapter.class);


    public TemplateAdapter(Template template) {
        this.template = template;
    }

    public int getAcquisitionTime() {
        return template.getAcquisitionTime();
    }

    public String getId() {
        return String.valueOf(template.getTsId());
    }

    public String getName() {
        return template.getItemName();
    }

    public int getNumberOfParameters() {
        return template.getParameters().size();
    }

    public String getParameterNameAt(int index) {
        String name = null;
        Iterator<TemplateParameter> iter = template.getParameters().iterator();

        // Stops at index or at the end of the parameters, whichever comes first. With three
        // parameters, index 5 returns the third name, and a negative index returns null.
        // getParameterValueAt walks the same way.
        for (int i = 0; i <= index && iter.hasNext(); i++) {
            name = iter.next().getItemName();
        }
        return name;
    }

    public String getParameterValue(String paramName) {
        String value = null;

        for (TemplateParameter nextParameter : template.getParameters()) {
            // paramName must not be null. The first parameter with that name wins, and an unknown
            // name gives null.
            if (paramName.equals(nextParameter.getItemName())) {
                value = nextParameter.getValue();
                break;
            }
        }
        return value;
    }

    public String getParameterValueAt(int index) {
        String value = null;
        Iterator<TemplateParameter> iter = template.getParameters().iterator();

        for (int i = 0; (i <= index) && iter.hasNext(); i++) {
            value = iter.next().getValue();
        }
        return value;
    }

    public String getTemplateType() {
        String typeString = null;

        switch (template.getType()) {
            case TEST:
                typeString = "test";
                break;
            case CALIBRATION:
                typeString = "calib";
                break;
            case SCIENCE:
                typeString = "science";
                break;
            case ACQUISITION:
                typeString = "acquisition";
                break;
            // Any other type is logged and the method returns null.
            default:
                LOG.error("unknown template type: " + template.getType());
        }
        return typeString;
    }

    public void setParameterValue(String paramName, String paramValue) {
        for (TemplateParameter nextParameter : template.getParameters()) {
            // Only the first matching parameter is changed; a name with no match leaves the
            // template as it was.
            if (paramName.equals(nextParameter.getItemName())) {
                nextParameter.setValue(paramValue);
                break;
            }
        }
    }

    private Template template;

}
