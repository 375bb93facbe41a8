package org.renvivel.oca.parser;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.UndefinedFITSValue;

public class ASTKeyword extends SimpleNode {
  public String name;
  
  public ASTKeyword(int id) {
    super(id);
  }

  public ASTKeyword(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }


  static Logger logger = Logger.getLogger(ASTKeyword.class);

  public void interpret(OCAState s) 
    throws InterpretationException {
    logger.trace("interpret() called.");
    Object result = s.symtab.get(name);
    // A missing keyword becomes an UndefinedFITSValue and is logged as a warning, so the
    // comparison nodes answer false for it instead of reaching their throwing catch-all.
    if (result == null) {
      logger.warn(getNodeLocationString() 
                  + "Keyword '" 
                  + name
                  + "' not defined.");
      result = new UndefinedFITSValue();
    }
    s.stack[++s.top] = result;
  }
}
