/*
 * Serializable bean whose only state is a nullable Integer id, read and written directly through
 * its accessors.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * A couple of wavelengths (minimum and maximum, in micrometres) offered in a cycle's
 * configuration.
 */
public class LambdaCouple implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

}
