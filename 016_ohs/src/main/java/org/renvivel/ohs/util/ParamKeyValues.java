/*
 * Holds one parameter value of an observation block's template: the block id, the template, the
 * parameter name and the value. It is serializable and has no setters, so it is filled only
 * through the four-argument constructor.
 */
package org.renvivel.ohs.util;

import java.io.Serializable;

/**
 * One value of a template parameter of an observation block: the block, the template, the
 * parameter and the value.
 */
public class ParamKeyValues implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer obId;
    private String template;
    private String parameter;
    private String value;

    /**
     * Leaves every field null; since there are no setters, only the other constructor yields a
     * usable value.
     */
    public ParamKeyValues() {
    }

    public ParamKeyValues(Integer obId, String template, String parameter, String value) {
        this.obId = obId;
        this.template = template;
        this.parameter = parameter;
        this.value = value;
    }

    public Integer getObId() {
        return obId;
    }

    public String getTemplate() {
        return template;
    }

    public String getParameter() {
        return parameter;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // For example, obId 5, template "T", parameter "P" and value "1" give "obId=5 T:P=1"; a
        // null part prints as "null".
        return "obId=" + obId + " " + template + ":" + parameter + "=" + value;
    }
}
