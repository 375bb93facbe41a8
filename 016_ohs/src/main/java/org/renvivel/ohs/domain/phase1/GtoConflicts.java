/*
 * Carries no state beyond its serial version, so two instances differ only by identity.
 */
package org.renvivel.ohs.domain.phase1;

import java.io.Serializable;

/**
 * A conflict between a GTO target and a target of a proposal (OfferedDAO's lookups are keyed by
 * it).
 */
public class GtoConflicts implements Serializable {

    private static final long serialVersionUID = 1L;
}
