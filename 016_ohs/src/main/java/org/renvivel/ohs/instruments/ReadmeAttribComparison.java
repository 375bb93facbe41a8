/*
 * Compares new attribute values with existing XML elements by name and returns one change record
 * per difference. The first pass marks each attribute "E" when a same-named element holds a
 * different value, or "A" when no element has that name. The second pass marks each element "D"
 * when no attribute has its name.
 */
package org.renvivel.ohs.instruments;

import java.util.List;
import java.util.Vector;

import org.jdom.Element;

/**
 * This class is responsible for comparing lists of
 * <code>ReadmeAttribute</code> and <code>Element</code>
 * objects, and return an array of AttribComparison.
 *
 * @see AttribComparison
 *
 */

public class ReadmeAttribComparison {

/**
 * Compares an array of <code>ReadmeAttribute</code>
 * with <code>Element</code> list, and returns an array
 * of <code>AttribComparison</code>
 *
 * @param readmeAttribute ReadmeAttribute array
 * @param elements List of Element's
 * @returns array of AttribComparison
 */
	public static AttribComparison[] compareAttributes(
			ReadmeAttribute[] readmeAttribute, List<?> elements) {
		Vector<AttribComparison> attComp= new Vector<AttribComparison>();

		for (int i = 0; i < readmeAttribute.length; i++) {
			String name = readmeAttribute[i].getName();
			String newValue = readmeAttribute[i].getValue();
			String superType = readmeAttribute[i].getReadmeConfig().getSuperType();
			String label = readmeAttribute[i].getReadmeConfig().getLabel();

			boolean match = false;
			// Every element with that name is checked, so duplicate elements can give several "E"
			// records for one attribute. An equal value gives no record but still counts as a
			// match.
			for (int j = 0; j < elements.size(); j++) {
				Element elm = (Element) elements.get(j);
				if ((elm.getName()).equals(name)) {
					match =true;
					List<?> dataList = elm.getChildren();
					// The old value is the trimmed text of the element's second child. An element
					// with fewer than two children makes get(1) throw.
					Element elmData = (Element) dataList.get(1);
					String oldValue = (elmData.getText()).trim();
					if (!oldValue.equals(newValue)) {
						AttribComparison attCompValues= new AttribComparison();
						attCompValues.setName(name);
						attCompValues.setOldValue(oldValue);
						attCompValues.setNewValue(newValue);
                                                attCompValues.setLabel(label);

						String dbType=ReadmeAttributesFactory.getDbType(superType);
						attCompValues.setDBType(dbType);
						attCompValues.setStatus("E");
						attComp.addElement(attCompValues);
					}
				}
			}
			// With no element of that name, the attribute is reported as added with an empty old
			// value. Unlike "E", no label is set here.
			if (!match) {
				AttribComparison attCompValues= new AttribComparison();
				attCompValues.setName(name);
				attCompValues.setOldValue("");
				attCompValues.setNewValue(newValue);
				attCompValues.setStatus("A");

				String dbType=ReadmeAttributesFactory.getDbType(superType);
				attCompValues.setDBType(dbType);
				attComp.addElement(attCompValues);
			}
		}


		// Deleted elements keep their own untrimmed text and get no new value, label or DB type.
		for (int j = 0; j < elements.size(); j++) {
			boolean match=false;
			Element elm = (Element) elements.get(j);
			for (int i = 0; i < readmeAttribute.length; i++) {
				String name = readmeAttribute[i].getName();
				if ((elm.getName()).equals(name)) 
					match = true;
			}
			if (!match) {
				AttribComparison attCompValues= new AttribComparison();
				attCompValues.setName(elm.getName());
				attCompValues.setOldValue(elm.getText());
				attCompValues.setStatus("D");
				attComp.addElement(attCompValues);
			}
			

		}
		// The result lists attribute records in attribute order, then deletions in element order.
		AttribComparison[] attArray= new AttribComparison[attComp.size()];
		attComp.copyInto(attArray);
		return attArray;
	}
}
