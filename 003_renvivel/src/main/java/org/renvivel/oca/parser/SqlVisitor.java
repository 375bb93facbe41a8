/*
 * Turns the condition part of a parsed select statement into SQL text by walking the syntax tree
 * and appending to the where clause of the newest select held in OcaVisitorState.selects.
 * visit(ASTSelectAssociateStatement) must run first. It pushes a new SelectAssociateState, copies
 * the current minRet and maxRet into it, resolves its data source to the raw or calib table name,
 * and then visits its children. Header keywords become column names through the mapping that this
 * data source selects, input-file keywords become values read from the exemplar, and constants are
 * appended as literals. Binary operators write their children in order around the SQL operator and
 * add parentheses based on precedence() comparisons.
 */
package org.renvivel.oca.parser;

import java.util.Map;

import org.apache.log4j.Logger;
import org.renvivel.oca.fits.KeywordNotFoundException;
import org.renvivel.oca.fits.TypedHeaderCard;
import org.renvivel.oca.fits.UndefinedValueException;

public class SqlVisitor implements OcaParserVisitor {
	static Logger logger = Logger.getLogger(SqlVisitor.class);
	
	/**
	 * Maps a formatted header key to a column name for raw-file rows; it is used when the current
	 * select's data source equals rawTable, and visit(ASTInputFileKeyword) always uses it.
	 */
	private Map<String,String> rawFilesMapping;
	/**
	 * Maps a formatted header key to a column name for selects whose data source equals
	 * calibTable.
	 */
	private Map<String,String> calibFilesMapping;
	/**
	 * visit(ASTSelectAssociateStatement) stores this as the data source for rawFiles.
	 * visit(ASTKeyword) checks rawTable before calibTable, so if the two names are equal, the raw
	 * mapping wins.
	 */
	private String rawTable;
	private String calibTable;
	
	/**
	 * Keeps the given map references rather than copies, so entries the caller changes later are
	 * seen by later lookups.
	 */
	public SqlVisitor(
			Map<String,String> rawFilesMapping,
			Map<String,String> calibFilesMapping,
			String rawTable,
			String calibTable) {
		this.rawFilesMapping=rawFilesMapping;
		this.calibFilesMapping=calibFilesMapping;		
		this.rawTable=rawTable;
		this.calibTable=calibTable;
	}
	
	public Object visit(SimpleNode node, Object data) throws OcaVisitorException {
		throw new OcaVisitorException("SqlVisitor::visit(SimpleNode) not implemented");
	}
	
	public Object visit(ASTStart node, Object data) throws OcaVisitorException {
		throw new OcaVisitorException("SqlVisitor::visit(ASTStart) not implemented");
	}
	
	public Object visit(ASTIfStatement node, Object data) throws OcaVisitorException {
		throw new OcaVisitorException("SqlVisitor::visit(ASTIfStatement) not implemented");
	}
	
	public Object visit(ASTExecute node, Object data) throws OcaVisitorException {
		throw new OcaVisitorException("SqlVisitor::visit(ASTExecute) not implemented");
	}
	/**
	 * Sets the action name before the children are visited, so it is already in the shared state
	 * while they run.
	 */
	public Object visit(ASTActionRule node, Object data) throws OcaVisitorException {
		OcaVisitorState state = (OcaVisitorState)data;
		state.action=node.name;
		node.childrenAccept(this, data);
		return data;
	}
	
	/**
	 * The value is only stored in the shared state. A select copies minRet and maxRet when it is
	 * opened, so a value visited after that select does not reach it.
	 */
	public Object visit(ASTMinRet node, Object data) throws OcaVisitorException {
		OcaVisitorState state = (OcaVisitorState)data;
		state.minRet=node.value;
		return data;
	}
	public Object visit(ASTMaxRet node, Object data) throws OcaVisitorException {
		OcaVisitorState state = (OcaVisitorState)data;
		state.maxRet=node.value;
		return data;
	}
	
	/**
	 * Stores the recipe name in the shared state and does not visit any children.
	 */
	public Object visit(ASTRecipe node, Object data) throws OcaVisitorException {		
		OcaVisitorState state = (OcaVisitorState)data;
		state.recipe=node.name;
		return data;
	}
	public Object visit(ASTProduct node, Object data) throws OcaVisitorException {
		return data;
	}
	public Object visit(ASTMetaKeywordDefinition node, Object data) throws OcaVisitorException {
		throw new OcaVisitorException("SqlVisitor::visit(ASTMetaKeywordDefinition) not implemented");
	}
	
	public Object visit(ASTMetaKeyword node, Object data) throws OcaVisitorException {
		throw new OcaVisitorException("SqlVisitor::visit(ASTMetaKeyword) not implemented");
	}
	
	/**
	 * Joins both sides with or and adds no parentheses itself. Grouping depends on a parent such
	 * as visit(ASTLogicalAnd) wrapping this node when its precedence is higher.
	 */
	public Object visit(ASTLogicalOr node, Object data) throws OcaVisitorException {	
		OcaVisitorState state = (OcaVisitorState)data;
		// Every condition visitor writes into the newest select. If no select has been opened, the
		// list is empty and elementAt(-1) fails.
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		node.jjtGetChild(0).jjtAccept(this, data);
		selectState.whereClause.append(" or ");
		node.jjtGetChild(1).jjtAccept(this, data);
		return data;
	}
	
	/**
	 * A child is wrapped only when its precedence() is lower than this node's. If or ranks lower
	 * than and, And(Or(x,y),z) is written as (x or y) and z rather than x or y and z, which would
	 * regroup as x or (y and z).
	 */
	public Object visit(ASTLogicalAnd node, Object data) throws OcaVisitorException {		
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		
		SimpleNode child0 = (SimpleNode)node.jjtGetChild(0);
		SimpleNode child1 = (SimpleNode)node.jjtGetChild(1);
		
		if(node.precedence() > child0.precedence()) {
			selectState.whereClause.append("(");
			child0.jjtAccept(this, data);
			selectState.whereClause.append(")");
		}else{
			child0.jjtAccept(this, data);
		}
		
		selectState.whereClause.append(" and ");		

		if(node.precedence() > child1.precedence()) {
			selectState.whereClause.append("(");
			child1.jjtAccept(this, data);		
			selectState.whereClause.append(")");
		}else{
			child1.jjtAccept(this, data);
		}		
		return data;
	}
	
	public Object visit(ASTEquals node, Object data) throws OcaVisitorException { 		
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		node.jjtGetChild(0).jjtAccept(this, data);
		selectState.whereClause.append(" = ");
		node.jjtGetChild(1).jjtAccept(this, data);
		return data;
	}
	
	/**
	 * Expects three children in order: the tested value, the low bound and the high bound, giving
	 * x between lo and hi with no added parentheses.
	 */
	public Object visit(ASTBetween node, Object data) throws OcaVisitorException { 		
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		node.jjtGetChild(0).jjtAccept(this, data);
		selectState.whereClause.append(" between ");
		node.jjtGetChild(1).jjtAccept(this, data);
		selectState.whereClause.append(" and ");
		node.jjtGetChild(2).jjtAccept(this, data);
		return data;
	}
	
	public Object visit(ASTNotEquals node, Object data) throws OcaVisitorException { 		
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		node.jjtGetChild(0).jjtAccept(this, data);
		selectState.whereClause.append(" != ");
		node.jjtGetChild(1).jjtAccept(this, data);
		return data;
	}
	
	public Object visit(ASTLessThan node, Object data) throws OcaVisitorException {
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		node.jjtGetChild(0).jjtAccept(this, data);
		selectState.whereClause.append(" < ");
		node.jjtGetChild(1).jjtAccept(this, data);
		return data;
	}
	
	public Object visit(ASTGreaterThan node, Object data) throws OcaVisitorException { 
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		node.jjtGetChild(0).jjtAccept(this, data);
		selectState.whereClause.append(" > ");
		node.jjtGetChild(1).jjtAccept(this, data);
		return data;
	}
	
	public Object visit(ASTLessThanOrEqual node, Object data) throws OcaVisitorException { 
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		node.jjtGetChild(0).jjtAccept(this, data);
		selectState.whereClause.append(" <= ");
		node.jjtGetChild(1).jjtAccept(this, data);
		return data;
	}
	
	public Object visit(ASTGreaterThanOrEqual node, Object data) throws OcaVisitorException { 
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		node.jjtGetChild(0).jjtAccept(this, data);
		selectState.whereClause.append(" >= ");
		node.jjtGetChild(1).jjtAccept(this, data);
		return data;
	}
	
	public Object visit(ASTLike node, Object data) throws OcaVisitorException {
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		node.jjtGetChild(0).jjtAccept(this, data);
		selectState.whereClause.append(" like ");
		node.jjtGetChild(1).jjtAccept(this, data);
		return data;
	}
	public Object visit(ASTAddition node, Object data) throws OcaVisitorException {
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		node.jjtGetChild(0).jjtAccept(this, data);
		selectState.whereClause.append(" + ");
		node.jjtGetChild(1).jjtAccept(this, data);
		return data;
	}
	/**
	 * The left operand is never wrapped. The right operand is wrapped when its precedence is lower
	 * or equal, so Sub(a, Sub(b,c)) of equal rank gives a - (b - c) instead of a - b - c, which
	 * SQL reads as (a - b) - c.
	 */
	public Object visit(ASTSubtraction node, Object data) throws OcaVisitorException {
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		node.jjtGetChild(0).jjtAccept(this, data);
		selectState.whereClause.append(" - ");
		SimpleNode child1 = (SimpleNode)node.jjtGetChild(1);
		if(node.precedence() >= child1.precedence()) {
			selectState.whereClause.append("(");
			child1.jjtAccept(this, data);
			selectState.whereClause.append(")");
		}else{
			child1.jjtAccept(this, data);
		}
		return data;
	}
	/**
	 * The left child is wrapped only when its precedence is strictly lower, and the right child
	 * when it is lower or equal. This keeps left-nested chains bare: at equal rank,
	 * Div(Mul(a,b),c) gives a * b / c, while Mul(a, Div(b,c)) gives a * (b / c).
	 */
	public Object visit(ASTMultiplication node, Object data) throws OcaVisitorException {
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		
		SimpleNode child0 = (SimpleNode)node.jjtGetChild(0);
		SimpleNode child1 = (SimpleNode)node.jjtGetChild(1);
		
		if(node.precedence() > child0.precedence()) {
			selectState.whereClause.append("(");
			child0.jjtAccept(this, data);
			selectState.whereClause.append(")");
		}else{
			child0.jjtAccept(this, data);
		}
		
		selectState.whereClause.append(" * ");
		
		if(node.precedence() >= child1.precedence()) {
			selectState.whereClause.append("(");
			child1.jjtAccept(this, data);
			selectState.whereClause.append(")");
		}else{
			child1.jjtAccept(this, data);
		}				
		return data;
	}
	/**
	 * Uses the same wrapping rule as multiplication, so a right operand of equal rank keeps its
	 * grouping, as in a / (b * c).
	 */
	public Object visit(ASTDivision node, Object data) throws OcaVisitorException {
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		
		SimpleNode child0 = (SimpleNode)node.jjtGetChild(0);
		SimpleNode child1 = (SimpleNode)node.jjtGetChild(1);

		if(node.precedence() > child0.precedence()) {
			selectState.whereClause.append("(");
			child0.jjtAccept(this, data);
			selectState.whereClause.append(")");
		}else{
			child0.jjtAccept(this, data);
		}
		
		selectState.whereClause.append(" / ");
		if(node.precedence() >= child1.precedence()) {
			selectState.whereClause.append("(");
			child1.jjtAccept(this, data);
			selectState.whereClause.append(")");
		}else{
			child1.jjtAccept(this, data);
		}
		
		return data;
	}
	/**
	 * Uses the same wrapping rule as multiplication and division, with % as the operator.
	 */
	public Object visit(ASTRemainder node, Object data) throws OcaVisitorException {
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		
		SimpleNode child0 = (SimpleNode)node.jjtGetChild(0);
		SimpleNode child1 = (SimpleNode)node.jjtGetChild(1);

		if(node.precedence() > child0.precedence()) {
			selectState.whereClause.append("(");
			child0.jjtAccept(this, data);
			selectState.whereClause.append(")");
		}else{
			child0.jjtAccept(this, data);
		}
		
		selectState.whereClause.append(" % ");
		
		if(node.precedence() >= child1.precedence()) {
			selectState.whereClause.append("(");
			child1.jjtAccept(this, data);
			selectState.whereClause.append(")");
		}else{
			child1.jjtAccept(this, data);
		}
		return data;
	}
	/**
	 * Chooses the column mapping by comparing the select's data source with rawTable and then
	 * calibTable. It then looks up the key produced by TypedHeaderCard.formatKey(name, 3). Any
	 * other data source raises an exception before anything is appended.
	 */
	public Object visit(ASTKeyword node, Object data) throws OcaVisitorException {
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		
		Map<String,String> mappings;
		
		if(selectState.getDataSource().equals(rawTable)){
			mappings=rawFilesMapping;
		}else if(selectState.getDataSource().equals(calibTable)){
			mappings=calibFilesMapping;
		}else{
			throw new OcaVisitorException("Unsupported data source: " + selectState.getDataSource());
		}
		String keyword=mappings.get(TypedHeaderCard.formatKey(node.name,3));
		selectState.whereClause.append(keyword);
		return data;
	}
	/**
	 * The constant's toString() text is appended unchanged.
	 */
	public Object visit(ASTIntConst node, Object data) throws OcaVisitorException {
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		selectState.whereClause.append(node.value.toString());
		return data;
	}
	
	public Object visit(ASTFloatConst node, Object data) throws OcaVisitorException {
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		selectState.whereClause.append(node.value.toString());
		return data;
	}
	
	/**
	 * Doubles each single quote and wraps the value in single quotes, so it's becomes 'it''s'.
	 */
	public Object visit(ASTStringConst node, Object data) throws OcaVisitorException {
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		selectState.whereClause.append("'" + node.value.toString().replace("'", "''") + "'");
		return data;
	}
	
	public Object visit(ASTSelectExecuteStatement node, Object data) throws OcaVisitorException {
		throw new OcaVisitorException("SqlVisitor::visit(ASTSelectExecuteStatement) not implemented");
	}
	
	/**
	 * Opens a new select and makes it the target of every condition visitor below it.
	 */
	public Object visit(ASTSelectAssociateStatement node, Object data) throws OcaVisitorException {
		OcaVisitorState state = (OcaVisitorState)data;
		// The new state is added before the children are visited so that nested visitors find it
		// at the end of the list. This visitor never removes it.
		state.selects.add(new SelectAssociateState());
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		selectState.minRet=state.minRet;
		selectState.maxRet=state.maxRet;
		selectState.alias=node.alias;
		// An unrecognized source throws before the children are visited, but the new select has
		// already been added to the list by then.
		if(node.dataSource.equals("rawFiles")){
			selectState.dataSource=rawTable;
		}else if(node.dataSource.equals("calibFiles")){
			selectState.dataSource=calibTable;
		}else{
			throw new OcaVisitorException("Unrecognized data source: " + node.dataSource);
		}
		node.childrenAccept(this, data);
		return data;
	}
	
	public Object visit(ASTProductKeywordDefinition node, Object data) throws OcaVisitorException {
		throw new OcaVisitorException("SqlVisitor::visit(ASTProductKeywordDefinition) not implemented");
	}
	public Object visit(ASTProductKeyword node, Object data) throws OcaVisitorException {
		throw new OcaVisitorException("SqlVisitor::visit(ASTProductKeyword) not implemented");
	}
	
	/**
	 * Writes the exemplar's value for the keyword into the where clause, rather than a column
	 * name. A missing exemplar is rejected at the start.
	 */
	public Object visit(ASTInputFileKeyword node, Object data) throws OcaVisitorException {
		String thisMethod="SqlVisitor::visit(ASTInputFileKeyword)";
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		if(state.getExemplar()==null) {
			throw new OcaVisitorException("Null exemplar");
		}
		
		// The column name comes from the raw mapping whatever the select's data source. It is only
		// used to ask the state for a null value when the exemplar lacks the keyword.
		String columnName=rawFilesMapping.get(TypedHeaderCard.formatKey(node.name,3));
		String value;
		// A keyword that is absent, logged as a warning, and one whose value is undefined, logged
		// at debug level, both fall back to the null value that the state gives for this column
		// and data source.
		try{
			value=state.getExemplar().getKeywordValueForSQL(node.name);
		}catch(KeywordNotFoundException e){
			logger.warn(thisMethod + " - keyword "+node.name+" not found in exemplar");
			value=state.getNullValueForColumn(columnName,selectState.dataSource.toString());
		}catch(UndefinedValueException e){
			logger.debug(thisMethod + " - keyword "+node.name+" has undefined value in exemplar");
			value=state.getNullValueForColumn(columnName,selectState.dataSource.toString());
		}
		// The returned text is appended without any quoting here.
		selectState.whereClause.append(value.toString());

		return data;
	}
	/**
	 * Written exactly like ASTEquals, with a plain = between the two sides.
	 */
	public Object visit(ASTPossiblyEquals node, Object data) throws OcaVisitorException {		
		OcaVisitorState state = (OcaVisitorState)data;
		SelectAssociateState selectState = state.selects.elementAt(state.selects.size()-1);
		node.jjtGetChild(0).jjtAccept(this, data);
		selectState.whereClause.append(" = ");
		node.jjtGetChild(1).jjtAccept(this, data);
		return data;
	}
	public Object visit(ASTIs node, Object data) throws OcaVisitorException {
		throw new OcaVisitorException("SqlVisitor::visit(ASTIs) not implemented");
	}
	
	public Object visit(ASTTypeConst node, Object data) throws OcaVisitorException {
		throw new OcaVisitorException("SqlVisitor::visit(ASTTypeConst) not implemented");
	}
	
	public Object visit(ASTBooleanConst node, Object data) throws OcaVisitorException {
		throw new OcaVisitorException("SqlVisitor::visit(ASTBooleanConst) not implemented");
	}
	public Object visit(ASTRegexp node, Object data) throws OcaVisitorException {
		throw new OcaVisitorException("SqlVisitor::visit(ASTRegexp) not implemented");
	}
	
}
