package org.renvivel.ohs.dbb.server;

import java.util.Stack;
import java.util.Vector;

import org.renvivel.ohs.dbb.sql.DbbSqlTable;

/**
 * Stack of keys which connect a sequence of tables.
 */
public class DbbSqlJoinKeyStack extends Stack {

	public static final boolean debug = false;

	/**
	 * True if the table is either end of any key on the stack; compared with DbbSqlTable.equals,
	 * so by qualified name.
	 */
	public boolean containsTable(DbbSqlTable table) {

		int size = this.size();
		boolean found = false;
		int i;
		for (i = 0; i < size; i++) {
			DbbSqlKey key = getKeyAt(i);

			if (table.equals(key.getPkTable()) || table.equals(key.getFkTable())) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	* Get all information relating to the joins which connect a set of tables.
	* Go through the fkey stack, picking up all the information necessary to reproduce
	* it.
	*/
	public DbbSqlJoinInfo getJoinInfo() {

		Vector tables = new Vector();
		Vector joins = new Vector();

		// Tables are collected once each in first-seen order; joins are not deduplicated and each
		// key adds two entries, direct then reverse.
		for (int i = 0; i < size(); i++) {
			DbbSqlKey key = getKeyAt(i);

			DbbSqlTable pkTable = key.getPkTable();
			DbbSqlTable fkTable = key.getFkTable();

			if (!tables.contains(pkTable)) {
				tables.addElement(pkTable);
			}
			if (!tables.contains(fkTable)) {
				tables.addElement(fkTable);
			}

			joins.addElement(key.getDirectJoin());
			joins.addElement(key.getReverseJoin());
		}

		return new DbbSqlJoinInfo(tables, joins);
	}

	public DbbSqlKey getKeyAt(int index) {
		return (DbbSqlKey) this.elementAt(index);
	}

	/**
	* Choose a stack of keys from a Vector which contains DbbSqlJoinKeyStack
	* elements. Each of these contains a sequence of tables and keys which 
	* join one table to the next.
	* Parameters:
	* 	- startTable is the table from which a sequence of keys have been traversed.
	* 	- stopTable is the table to which we're trying to get.
	* 	- stacks are the candidate stacks of keys.
	*/
	public static DbbSqlJoinKeyStack getPreferredStack(DbbSqlTable startTable, DbbSqlTable stopTable, Vector stacks) {
		DbbSqlKey key = null;
		DbbSqlJoinKeyStack thisStack = null;
		Vector preferredStacks = null;

		int size = stacks.size();
		int size1 = 0;
		int i;
		int j;

		preferredStacks = new Vector();

		// Look for stacks which contain preferred keys.....

		for (i = 0; i < size; i++) {
			thisStack = (DbbSqlJoinKeyStack) stacks.elementAt(i);
			size1 = thisStack.size();

			for (j = 0; j < size1; j++) {
				key = thisStack.getKeyAt(j);

				// A stack counts as preferred if any one of its keys is preferred for this start
				// and stop pair, in that direction only.
				if (key != null && key.isPreferredKey(startTable, stopTable)) {
					preferredStacks.addElement(thisStack);
					break;
				}
			}
		}

		// Take the shortest stack, chosen among the preferred
		// stacks if there are any, otherwise among all stacks.

		Vector shortenedStacks = null;
		// An empty stacks Vector falls through to getShortestStack, which then returns a new empty
		// stack rather than null.
		if (preferredStacks.size() != 0) {
			shortenedStacks = preferredStacks;
		} else {
			shortenedStacks = stacks;
		}

		DbbSqlJoinKeyStack s = getShortestStack(shortenedStacks);

		return s;
	}

	/**
	 * Returns the first stack of minimal size; ties keep the earlier one. Stacks of 10000 keys or
	 * more are never picked over the empty default.
	 */
	private static DbbSqlJoinKeyStack getShortestStack(Vector stacks) {

		int length = 10000;
		int size = stacks.size();
		DbbSqlJoinKeyStack thisStack = null;
		DbbSqlJoinKeyStack stack = new DbbSqlJoinKeyStack();

		for (int i = 0; i < size; i++) {
			thisStack = (DbbSqlJoinKeyStack) stacks.elementAt(i);
			int thisLength = thisStack.size();

			// The stack is never null here, so only the length test decides.
			if (thisLength < length || stack == null) {
				stack = thisStack;
				length = thisLength;
			}
		}

		return stack;
	}
}
