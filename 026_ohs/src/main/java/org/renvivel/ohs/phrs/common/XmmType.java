/*
 * Adds nothing to the inherited flag type, so the test reads XMM at the first character of the
 * flags string.
 */
package org.renvivel.ohs.phrs.common;

/**
 * The XMM flag of a programme's flags (obs_programmes.flags), under the name the Phase-1 tools
 * import: the persistence layer's flag type.
 */
public class XmmType extends org.renvivel.ohs.persistence.XmmType {

    private static final long serialVersionUID = 1L;
}
