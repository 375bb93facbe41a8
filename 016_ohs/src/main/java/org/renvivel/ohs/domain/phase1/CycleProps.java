/*
 * A serializable bean of an Integer id and two strings, name and value. None of them is checked,
 * so each may be null, and id stays null until setId is called.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * One property of the cycles (name and value).
 */
public class CycleProps implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;
    private String value;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
