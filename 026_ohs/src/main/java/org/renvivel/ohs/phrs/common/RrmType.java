/*
 * Adds nothing to the inherited flag type; the test reads RRM at the third character and gets "0"
 * when the string is shorter.
 */
package org.renvivel.ohs.phrs.common;

/**
 * The RRM flag of a programme's flags (obs_programmes.flags), under the name the Phase-1 tools
 * import: the persistence layer's flag type.
 */
public class RrmType extends org.renvivel.ohs.persistence.RrmType {

    private static final long serialVersionUID = 1L;
}
