package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

/**
 * Parser node for a boolean constant.
 */
public class ASTBooleanConst extends SimpleNode {
  /**
   * The Boolean value as an object.
   */
  public Boolean value;

  /**
   * Constructor.
   * @param id node identifier.
   */
  public ASTBooleanConst(int id) {
    super(id);
  }

  /**
   * Constructor.
   * @param p the parser generating this node.
   * @param id node identifier.
   */
  public ASTBooleanConst(OcaParser p, int id) {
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
  static Logger logger = Logger.getLogger(ASTBooleanConst.class);

  /**
   * @see org.renvivel.oca.parser.SimpleNode#interpret
   */
  public void interpret(OCAState state)
  throws InterpretationException {
    logger.trace("interpret() called.");
    // top indexes the topmost filled slot, so the push increments before storing. Binary nodes
    // rely on this when they read stack[top] and stack[top + 1].
    state.stack[++state.top] = value;
  }
}
