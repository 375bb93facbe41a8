/*
 * Declares an empty interface type with no methods or constants of its own.
 */
package org.renvivel.ohs.phrs.distribution;

public interface ProgDistributionManager {
}
