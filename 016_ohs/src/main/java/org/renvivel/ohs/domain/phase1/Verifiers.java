/*
 * Serializable lookup bean: an Integer id and the verifier's name, both null until set and
 * returned as stored.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * A verifier a cycle's proposals are checked with, known by its name.
 */
public class Verifiers implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String name;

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
}
