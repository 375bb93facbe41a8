/*
 * Declares one visit overload per node type, each taking and returning a plain Object that carries
 * whatever the visitor threads through the tree. Java picks an overload by the static type of the
 * argument, so a call made with a SimpleNode reference reaches visit(SimpleNode, ...) even when
 * the node is an ASTEquals. Any exception of a visit method has to be an OcaVisitorException or
 * unchecked, because that is all the interface declares. The node shapes visited below are the
 * ones OcaParser builds.
 */
package org.renvivel.oca.parser;

/**
 * A visitor of the syntax tree built by {@link OcaParser}: one method per node type.
 */
public interface OcaParserVisitor {
  /**
   * Receives any node whose reference is typed only as SimpleNode at the call site.
   */
  public Object visit(SimpleNode node, Object data) throws OcaVisitorException;

  public Object visit(ASTStart node, Object data) throws OcaVisitorException;

  /**
   * Child 0 is the condition and children 1 and up are the statements, classification or action
   * ones depending on where the if stands.
   */
  public Object visit(ASTIfStatement node, Object data) throws OcaVisitorException;

  public Object visit(ASTMetaKeywordDefinition node, Object data) throws OcaVisitorException;

  public Object visit(ASTMetaKeyword node, Object data) throws OcaVisitorException;

  /**
   * The action name and the optional group by keywords are fields; child 0 is the condition and
   * child 1 an optional ASTMinRet.
   */
  public Object visit(ASTSelectExecuteStatement node, Object data) throws OcaVisitorException;

  public Object visit(ASTActionRule node, Object data) throws OcaVisitorException;

  public Object visit(ASTMinRet node, Object data) throws OcaVisitorException;

  public Object visit(ASTMaxRet node, Object data) throws OcaVisitorException;

  public Object visit(ASTRecipe node, Object data) throws OcaVisitorException;

  public Object visit(ASTProduct node, Object data) throws OcaVisitorException;

  public Object visit(ASTProductKeywordDefinition node, Object data) throws OcaVisitorException;

  public Object visit(ASTProductKeyword node, Object data) throws OcaVisitorException;

  /**
   * The alias and the data source, "calibFiles" or "rawFiles", are fields; the only child is the
   * condition.
   */
  public Object visit(ASTSelectAssociateStatement node, Object data) throws OcaVisitorException;

  public Object visit(ASTExecute node, Object data) throws OcaVisitorException;

  public Object visit(ASTLogicalOr node, Object data) throws OcaVisitorException;

  public Object visit(ASTLogicalAnd node, Object data) throws OcaVisitorException;

  public Object visit(ASTEquals node, Object data) throws OcaVisitorException;

  public Object visit(ASTNotEquals node, Object data) throws OcaVisitorException;

  public Object visit(ASTPossiblyEquals node, Object data) throws OcaVisitorException;

  public Object visit(ASTLessThan node, Object data) throws OcaVisitorException;

  public Object visit(ASTGreaterThan node, Object data) throws OcaVisitorException;

  public Object visit(ASTLessThanOrEqual node, Object data) throws OcaVisitorException;

  public Object visit(ASTGreaterThanOrEqual node, Object data) throws OcaVisitorException;

  public Object visit(ASTLike node, Object data) throws OcaVisitorException;

  public Object visit(ASTRegexp node, Object data) throws OcaVisitorException;

  /**
   * Three children: the value, the lower bound and the upper bound.
   */
  public Object visit(ASTBetween node, Object data) throws OcaVisitorException;

  /**
   * The right child is always an ASTTypeConst.
   */
  public Object visit(ASTIs node, Object data) throws OcaVisitorException;

  public Object visit(ASTAddition node, Object data) throws OcaVisitorException;

  public Object visit(ASTSubtraction node, Object data) throws OcaVisitorException;

  public Object visit(ASTMultiplication node, Object data) throws OcaVisitorException;

  public Object visit(ASTDivision node, Object data) throws OcaVisitorException;

  public Object visit(ASTRemainder node, Object data) throws OcaVisitorException;

  public Object visit(ASTKeyword node, Object data) throws OcaVisitorException;

  /**
   * The name carries no "inputFile." prefix; the parser strips it.
   */
  public Object visit(ASTInputFileKeyword node, Object data) throws OcaVisitorException;

  public Object visit(ASTIntConst node, Object data) throws OcaVisitorException;

  public Object visit(ASTFloatConst node, Object data) throws OcaVisitorException;

  public Object visit(ASTStringConst node, Object data) throws OcaVisitorException;

  public Object visit(ASTBooleanConst node, Object data) throws OcaVisitorException;

  /**
   * Holds the type name plus a sample value of that type.
   */
  public Object visit(ASTTypeConst node, Object data) throws OcaVisitorException;
}
