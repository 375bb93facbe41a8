/*
 * Pushes the current value of one meta keyword, looked up under name in the symbol table of the
 * state, onto the OCAState stack.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.UndefinedFITSValue;

/**
 * Parser node for a meta keyword, a keyword the classification rules define.
 */
public class ASTMetaKeyword extends SimpleNode {
  public String name;

  public ASTMetaKeyword(int id) {
    super(id);
  }

  public ASTMetaKeyword(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger(ASTMetaKeyword.class);

  /**
   * Pushes the value the rules gave the meta keyword, undefined if none yet.
   */
  public void interpret(OCAState s)
    throws InterpretationException {
    logger.trace("interpret() called.");
    Object result = s.symtab.get(name);
    // Pushing an UndefinedFITSValue rather than null sends comparisons such as '<=' and 'like'
    // down their undefined-operand path, which gives false. The pre-increment raises top before
    // the store.
    s.stack[++s.top] = (result == null) ? new UndefinedFITSValue() : result;
  }
}
