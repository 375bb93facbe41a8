package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

public class ASTExecute extends SimpleNode {
  public String name;

  public ASTExecute(int id) {
    super(id);
  }

  public ASTExecute(OcaParser p, int id) {
    super(p, id);
  }


  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger(ASTExecute.class);

  /**
   * Runs the named action rule in the same state, so the action's pushes and symbol changes apply
   * to the caller.
   */
  public void interpret(OCAState s) 
    throws InterpretationException {
    logger.trace("interpret() called.");
    ASTActionRule action 
      = (ASTActionRule)getAssociationRules().get(name);
    // An unknown action name stops interpretation instead of being skipped.
    if (action == null) {
      String message = getNodeLocationString() 
        + "Action '" + name + "' not defined.";
      logger.error(message);
      throw new InterpretationException(message);
    }
    action.interpret(s);
  }
}
