/*
 * Evaluates 'and' on the OCAState stack and always leaves exactly one Boolean, whichever branch
 * runs.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

/**
 * Parser node of the logical 'and'. Undefined operands count as false; the right
 * operand is not evaluated when the left one decides.
 */
public class ASTLogicalAnd extends SimpleNode {
  public ASTLogicalAnd(int id) {
    super(id);
  }

  public ASTLogicalAnd(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  public int precedence() {
    return 20;
  }

  static Logger logger = Logger.getLogger(ASTLogicalAnd.class);

  public void interpret(OCAState s)
    throws InterpretationException {
    logger.trace("interpret() called.");
    s.opCounter++;
    jjtGetChild(0).interpret(s);
    Boolean left = (Boolean) getBoolean(s.stack[s.top]);
    // A false left value is rewritten as a Boolean in its own slot, and the node ends without
    // running the right child.
    if (left.booleanValue() == false) {
      s.stack[s.top] = left;
      return;
    }
    // Popping the left value lets the right child push into the same slot, so the net effect is
    // still one value pushed.
    s.top--;
    jjtGetChild(1).interpret(s);
    s.stack[s.top] = getBoolean(s.stack[s.top]);
  }
}
