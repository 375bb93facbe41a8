/*
 * Declares the single callback through which code works on one AssociationBlock.
 */
package org.renvivel.oca.backend;

/**
 * Works on an association block, e.g. writes it out; see
 * {@link AssociationBlock#accept(ABVisitor)}.
 */
public interface ABVisitor {
  public void visit(AssociationBlock ab) throws ABVisitorException;
}
