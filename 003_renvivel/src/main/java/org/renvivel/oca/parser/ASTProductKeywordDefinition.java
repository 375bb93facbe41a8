/*
 * Evaluates the value child and stores the result in s.currentProduct under the keyword named by
 * the first child.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

/**
 * Parser node for the definition of a keyword of a product: the first child names
 * it, the second gives its value.
 */
public class ASTProductKeywordDefinition extends SimpleNode {
  public ASTProductKeywordDefinition(int id) {
    super(id);
  }

  public ASTProductKeywordDefinition(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger(ASTProductKeywordDefinition.class);

  public void interpret(OCAState s)
    throws InterpretationException {
    logger.trace("interpret() called.");
    // The first child is never interpreted; only its name field is used.
    String name = ((ASTProductKeyword) jjtGetChild(0)).name;
    jjtGetChild(1).interpret(s);
    // Pops the value the second child pushed, leaving the stack as deep as before.
    Object value = s.stack[s.top--];
    // Hashtable.put throws on a null value, so a null result is dropped and any earlier value of
    // the keyword remains. A non-null value replaces an earlier one.
    if (value != null) {
      s.currentProduct.put(name, value);
    }
  }
}
