/*
 * Plain serializable bean for one instrument mode of an offering: an Integer id, the Offered it
 * belongs to, the mode string, two further values and the observations tied to it. Every accessor
 * reads or writes its field directly, with no checks.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;
import java.util.Collection;

/**
 * An instrument mode offered in a cycle, with the GTO observations that use it.
 */
public class InstrumentConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private Offered offered;
    private String mode;
    /**
     * Raw Collection, so the element type is not checked at compile time and callers cast elements
     * themselves; the setter stores the given collection itself.
     */
    private Collection gtoObservations;
    private Integer instrumentField;
    private Byte ignoredFlag;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Offered getOffered() {
        return offered;
    }

    public void setOffered(Offered offered) {
        this.offered = offered;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Collection getGtoObservations() {
        return gtoObservations;
    }

    public void setGtoObservations(Collection gtoObservations) {
        this.gtoObservations = gtoObservations;
    }

    public Integer getInstrumentField() {
        return instrumentField;
    }

    public void setInstrumentField(Integer instrumentField) {
        this.instrumentField = instrumentField;
    }

    public Byte getIgnoredFlag() {
        return ignoredFlag;
    }

    public void setIgnoredFlag(Byte ignoredFlag) {
        this.ignoredFlag = ignoredFlag;
    }
}
