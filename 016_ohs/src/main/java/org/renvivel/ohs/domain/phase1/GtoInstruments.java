/*
 * A serializable bean whose only state is a nested key object, which in turn holds just the
 * instrument name as a string.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * An instrument a GTO manager may use in a cycle.
 */
public class GtoInstruments implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Key of a GTO instrument: the instrument's name.
     */
    public static class Id implements Serializable {

        private static final long serialVersionUID = 1L;

        private String instrument;

        public String getInstrument() {
            return instrument;
        }

        public void setInstrument(String instrument) {
            this.instrument = instrument;
        }
    }

    /**
     * Null until setId is called. The Id object is stored as given, so later changes made to it
     * are seen through getId.
     */
    private Id id;

    public Id getId() {
        return id;
    }

    public void setId(Id id) {
        this.id = id;
    }
}
