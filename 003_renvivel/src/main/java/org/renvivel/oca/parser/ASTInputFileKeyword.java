package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

public class ASTInputFileKeyword extends SimpleNode {
  public String name;
  
  public ASTInputFileKeyword(int id) {
    super(id);
  }

  public ASTInputFileKeyword(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger(ASTInputFileKeyword.class);

  public void interpret(OCAState s) 
    throws InterpretationException {
    logger.trace("interpret() called.");
    // Unlike ASTKeyword, a missing name is not replaced by UndefinedFITSValue; the lookup result
    // is pushed as it is.
    s.stack[++s.top] = s.inputFileSymtab.get(name);
  }
}
