/*
 * Pushes the current value of a product keyword onto the stack by reading s.currentProduct. That
 * field holds a table only while an ASTProduct's children are being interpreted.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.UndefinedFITSValue;

/**
 * Parser node for a keyword of a product an action declares.
 */
public class ASTProductKeyword extends SimpleNode {
  public String name;

  public ASTProductKeyword(int id) {
    super(id);
  }

  public ASTProductKeyword(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger(ASTProductKeyword.class);

  public void interpret(OCAState s)
    throws InterpretationException {
    logger.trace("interpret() called.");
    Object result = s.currentProduct.get(name);
    // A keyword the product has not defined, and that was not copied in, is pushed as an
    // UndefinedFITSValue rather than null.
    s.stack[++s.top] = (result == null) ? new UndefinedFITSValue() : result;
  }
}
