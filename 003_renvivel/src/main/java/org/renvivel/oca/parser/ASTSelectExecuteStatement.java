/*
 * Evaluates an organisation rule's condition for one file and stores the outcome in s.isSelected.
 * The remaining children run only when the file is selected. The action, matchKeywords and group
 * fields describe the rule, but interpret does not read them. The condition's keywords resolve
 * through whatever table s.symtab holds when this node is called.
 */
package org.renvivel.oca.parser;

import org.apache.log4j.Logger;

/**
 * Parser node for an organisation rule:
 * <pre>select execute(ACTION) from inputFiles where CONDITION [group by KEYWORD, ...] [minRet = N];</pre>
 * It selects the files for which the condition holds; the selected files are grouped
 * by their values of the match keywords, and each group becomes an association block
 * handled by the action.
 */
public class ASTSelectExecuteStatement extends SimpleNode {
  /** The name of the action applied to each group. */
  public String action;

  /** The keywords whose values the files of a group share. */
  public String[] matchKeywords = new String[0];

  public String groupEvent;

  public String groupEventExt;

  public ASTSelectExecuteStatement(int id) {
    super(id);
  }

  public ASTSelectExecuteStatement(OcaParser p, int id) {
    super(p, id);
  }

  public Object jjtAccept(OcaParserVisitor visitor, Object data)
    throws OcaVisitorException {
    return visitor.visit(this, data);
  }

  static Logger logger = Logger.getLogger(ASTSelectExecuteStatement.class);

  /**
   * Evaluates the condition for the file at hand and tells the state whether
   * the file is selected; for a selected file a minRet child sets the least
   * group size.
   */
  public void interpret(OCAState s)
    throws InterpretationException {
    logger.trace("interpret() called.");
    jjtGetChild(0).interpret(s);
    // Pops the condition's value, restoring the stack depth. The cast requires getBoolean to
    // return a Boolean.
    Boolean selected = (Boolean) getBoolean(s.stack[s.top--]);
    s.isSelected = selected.booleanValue();
    // The least group size is set only for a selected file: organize() resets it after the
    // groups of a rule that selected files, and a rule that selects none must leave it alone.
    if (s.isSelected) {
      // Starts at 1 because child 0 is the condition, which has already been evaluated.
      for (int i = 1; i < jjtGetNumChildren(); i++) {
        jjtGetChild(i).interpret(s);
      }
    }
  }
}
