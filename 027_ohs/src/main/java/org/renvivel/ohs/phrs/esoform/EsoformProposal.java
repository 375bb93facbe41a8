package org.renvivel.ohs.phrs.esoform;

/**
 * The proposal (an ESO proposal form) whose macros are verified; the macro verifiers are handed it
 * as their context.
 */
public class EsoformProposal {
}
