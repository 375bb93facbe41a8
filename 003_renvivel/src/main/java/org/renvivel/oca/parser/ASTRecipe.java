/*
 * Writes the recipe name and its parameters into s.globRecipe and s.globRecipeParams. Each
 * evaluation replaces whatever an earlier recipe node set there.
 */
package org.renvivel.oca.parser;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Parser node naming the recipe (and its parameters) that reduces the files of an
 * association block.
 */
public class ASTRecipe extends SimpleNode {
  public String name;

  /** The parameters, as written. */
  public Vector params = new Vector();

  public ASTRecipe(int id) {
    super(id);
  }

  public ASTRecipe(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger(ASTRecipe.class);

  public void interpret(OCAState s)
    throws InterpretationException {
    logger.trace("interpret() called.");
    s.globRecipe = name;
    // Copied into a new Vector so that later changes to the node's list and the state's list don't
    // affect each other. The parameter objects themselves are shared between the two lists.
    s.globRecipeParams = new Vector(params);
  }
}
