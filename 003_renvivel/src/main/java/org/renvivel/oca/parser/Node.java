/*
 * Tree contract that OcaParser builds on: the parser links each child to its parent with
 * jjtSetParent before jjtAddChild puts it at an explicit index, and closes each node once its
 * children are in. Interpretation works on a shared OCAState and can fail with
 * InterpretationException.
 */
package org.renvivel.oca.parser;

/**
 * A node of the abstract syntax tree built by {@link OcaParser} from a rule file.
 * Besides the tree operations it can be interpreted against an {@link OCAState}
 * and visited by an {@link OcaParserVisitor}.
 */
public interface Node {

  /** Called after the node has been made the current node. */
  public void jjtOpen();

  /** Called after all the child nodes have been added. */
  public void jjtClose();

  public void jjtSetParent(Node n);

  public Node jjtGetParent();

  /** Adds the node as the i-th child of this node. */
  public void jjtAddChild(Node n, int i);

  /**
   * Indexes are the ones given to jjtAddChild. The parser numbers them from 0 without gaps, for
   * example an if statement's condition at 0 and its statements from 1.
   */
  public Node jjtGetChild(int i);

  public int jjtGetNumChildren();

  /** Accepts the visitor. */
  public Object jjtAccept(OcaParserVisitor visitor, Object data) throws OcaVisitorException;

  /** Interprets this node (and its children) in the given state. */
  public void interpret(OCAState os) throws InterpretationException;
}
