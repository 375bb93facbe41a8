package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

/**
 * Parser node for an action rule.
 */
public class ASTActionRule extends SimpleNode {
  /**
   * The name of the action.
   */
  public String name;

  /**
   * Constructor.
   * @param id node identifier.
   */
  public ASTActionRule(int id) {
    super(id);
  }

  /**
   * Constructor.
   * @param p the parser generating this node.
   * @param id node identifier.
   */
  public ASTActionRule(OcaParser p, int id) {
    super(p, id);
  }

  /* (non-Javadoc)
   * @see org.renvivel.oca.parser.SimpleNode#jjtAccept(org.renvivel.oca.parser.OcaParserVisitor, java.lang.Object)
   */
  public Object jjtAccept(OcaParserVisitor visitor, Object data)
      throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  /**
   * Logger for this class.
   */
  static Logger logger = Logger.getLogger(ASTActionRule.class);

  /**
   * @see org.renvivel.oca.parser.SimpleNode#interpret
   */
  public void interpret(OCAState state)
  throws InterpretationException {
    logger.trace("interpret() called.");
    // Interpret all children in order.
    int k = jjtGetNumChildren();
    // Children run in source order, so changes an earlier child makes to state are visible to
    // later ones. The rule itself pushes nothing.
    for (int i = 0; i < k; i++) {
      jjtGetChild(i).interpret(state);
    }
  }
}
