/*
 * Adds nothing to the phase 2 baseline; it only lets phase 1 code refer to it under its own type.
 */
package org.renvivel.ohs.domain.phase1;

/**
 * An interferometric baseline offered in a cycle's configuration: the phase 2 baseline (id and
 * name) as the phase 1 configuration holds it.
 */
public class Baseline extends org.renvivel.ohs.domain.phase2.Baseline {

    private static final long serialVersionUID = 1L;
}
