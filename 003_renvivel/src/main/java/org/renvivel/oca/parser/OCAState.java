/*
 * Mutable state shared by all nodes while they are interpreted. Expression nodes push and pop
 * values on stack through top. Rule nodes read the symbol tables and fill the flags, limits and
 * collections that classification, organisation and association leave behind. Every field is
 * public and written in place, so a node sees what earlier nodes left in the same state object.
 */
package org.renvivel.oca.parser;

import java.util.Hashtable;
import java.util.Vector;

import org.renvivel.oca.backend.SelectionBlock;

/**
 * The state the nodes are interpreted in: the operand stack of the expressions,
 * the symbol table of the file at hand, and what classification, organisation
 * and association collect.
 */
public class OCAState {
  /** Operand stack of the expression nodes; top indexes the topmost filled slot. */
  public Object[] stack = new Object[256];

  /**
   * -1 means the stack is empty. Slot top holds the topmost value, so 256 values at most fit.
   */
  public int top = -1;

  /** Number of operations evaluated, for the statistics. */
  public int opCounter = 0;

  /** Keyword values of the file the rules are evaluated for. */
  public Hashtable symtab;

  /** Set by an organisation rule: whether it selects the file at hand. */
  public boolean isSelected = false;

  /** Least number of files an organisation group or a selection must hold. */
  public Integer minRet = new Integer(1);

  /** Largest number of files a selection keeps; -1 keeps all. */
  public Integer maxRet = new Integer(1);

  /** Symbol tables of all calibration files, for association. */
  public Vector globCalibFiles;

  /** Symbol tables of all input files, for association. */
  public Vector globInputFiles;

  /** Symbol table of the exemplar of the association block at hand. */
  public Hashtable inputFileSymtab;

  /** Symbol tables of the files an action associated. */
  public Vector associatedFiles;

  /** One selection block per select statement an action ran. */
  public Vector<SelectionBlock> selectionBlocks;

  /** Symbol tables of the products an action declared. */
  public Vector globVirtualProducts;

  /** The product whose keywords are being defined. */
  public Hashtable currentProduct;

  /** False once a selection of the action found too few files. */
  public boolean isABValid = true;

  public String globRecipe;

  public Vector globRecipeParams = new Vector();

  /**
   * Returns the field itself, which stays null until something assigns it.
   */
  public Vector<SelectionBlock> getSelectionBlocks() {
    return selectionBlocks;
  }
}
