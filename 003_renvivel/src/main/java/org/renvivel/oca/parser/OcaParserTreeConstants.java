/*
 * Node type codes that the parser passes to each node constructor, together with a table of their
 * display names. Each code equals the position of its name in jjtNodeName, so Start is 0 and
 * TypeConst is 38. Adding, removing or reordering a node type therefore means changing both lists
 * in step, or codes will map to the wrong names.
 */
package org.renvivel.oca.parser;

/**
 * Node type identifiers of the syntax tree and their names.
 */
public interface OcaParserTreeConstants {
  /**
   * The parser passes this code to ASTStart; every other code below is handed to its own node type
   * in the same way.
   */
  public int JJTSTART = 0;
  public int JJTIFSTATEMENT = 1;
  public int JJTMETAKEYWORDDEFINITION = 2;
  public int JJTMETAKEYWORD = 3;
  public int JJTSELECTEXECUTESTATEMENT = 4;
  public int JJTACTIONRULE = 5;
  public int JJTMINRET = 6;
  public int JJTMAXRET = 7;
  public int JJTRECIPE = 8;
  public int JJTPRODUCT = 9;
  public int JJTPRODUCTKEYWORDDEFINITION = 10;
  public int JJTPRODUCTKEYWORD = 11;
  public int JJTSELECTASSOCIATESTATEMENT = 12;
  public int JJTEXECUTE = 13;
  public int JJTLOGICALOR = 14;
  public int JJTLOGICALAND = 15;
  public int JJTEQUALS = 16;
  public int JJTNOTEQUALS = 17;
  public int JJTPOSSIBLYEQUALS = 18;
  public int JJTLESSTHAN = 19;
  public int JJTGREATERTHAN = 20;
  public int JJTLESSTHANOREQUAL = 21;
  public int JJTGREATERTHANOREQUAL = 22;
  public int JJTLIKE = 23;
  public int JJTREGEXP = 24;
  public int JJTBETWEEN = 25;
  public int JJTIS = 26;
  public int JJTADDITION = 27;
  public int JJTSUBTRACTION = 28;
  public int JJTMULTIPLICATION = 29;
  public int JJTDIVISION = 30;
  public int JJTREMAINDER = 31;
  public int JJTKEYWORD = 32;
  public int JJTINPUTFILEKEYWORD = 33;
  public int JJTINTCONST = 34;
  public int JJTFLOATCONST = 35;
  public int JJTSTRINGCONST = 36;
  public int JJTBOOLEANCONST = 37;
  public int JJTTYPECONST = 38;

  /**
   * Indexed by the codes above. The trailing comma after the last entry is legal in a Java array
   * initializer and adds no element.
   */
  public String[] jjtNodeName = {
    "Start",
    "IfStatement",
    "MetaKeywordDefinition",
    "MetaKeyword",
    "SelectExecuteStatement",
    "ActionRule",
    "MinRet",
    "MaxRet",
    "Recipe",
    "Product",
    "ProductKeywordDefinition",
    "ProductKeyword",
    "SelectAssociateStatement",
    "Execute",
    "LogicalOr",
    "LogicalAnd",
    "Equals",
    "NotEquals",
    "PossiblyEquals",
    "LessThan",
    "GreaterThan",
    "LessThanOrEqual",
    "GreaterThanOrEqual",
    "Like",
    "Regexp",
    "Between",
    "Is",
    "Addition",
    "Subtraction",
    "Multiplication",
    "Division",
    "Remainder",
    "Keyword",
    "InputFileKeyword",
    "IntConst",
    "FloatConst",
    "StringConst",
    "BooleanConst",
    "TypeConst",
  };
}
