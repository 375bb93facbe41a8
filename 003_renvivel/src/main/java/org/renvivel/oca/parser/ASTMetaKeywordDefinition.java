/*
 * Assigns a meta keyword: the second child is evaluated and its value popped, then stored under
 * the name of the first child, replacing any earlier value.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

/**
 * Parser node for the definition of a meta keyword: the first child names it, the
 * second gives its value, which is stored in the symbol table of the file.
 */
public class ASTMetaKeywordDefinition extends SimpleNode {
  public ASTMetaKeywordDefinition(int id) {
    super(id);
  }

  public ASTMetaKeywordDefinition(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger(ASTMetaKeywordDefinition.class);

  public void interpret(OCAState s)
    throws InterpretationException {
    logger.trace("interpret() called.");
    // The first child is only read for its name and never interpreted, so it puts nothing on the
    // stack; it must be an ASTMetaKeyword or the cast fails.
    String name = ((ASTMetaKeyword) jjtGetChild(0)).name;
    jjtGetChild(1).interpret(s);
    Object value = s.stack[s.top--];
    // A null value is still popped but not stored, so any earlier value of the keyword stays.
    if (value != null) {
      s.symtab.put(name, value);
    }
  }
}
