/*
 * Compares the edited readme attributes with a list of stored elements and produces one
 * AttribComparison per change. A first pass looks up each attribute by element name: a different
 * value gives status E, and no match gives A with an empty old value. A second pass marks each
 * element whose name matches no attribute as D. Equal values produce nothing. Edits and additions
 * come in attribute order, followed by deletions in list order.
 */
package org.renvivel.ohs.instruments;

import java.util.List;
import java.util.Vector;

import org.jdom.Element;

public class ReadmeAttribComparison {
	public static AttribComparison[] compareAttributes(ReadmeAttribute[] readmeAttribute, List list) {
		  Vector vec = new Vector();
		  for(int i = 0; i < readmeAttribute.length;i++) {
		    String name = readmeAttribute[i].getName();
		    String newValue = readmeAttribute[i].getValue();
		    String superType = readmeAttribute[i].getReadmeConfig().getSuperType();
            String label = readmeAttribute[i].getReadmeConfig().getLabel();
		    boolean found = false;
		    for(int j = 0; j < list.size(); j ++) {
		      Element elm =  (Element) list.get(j);
		      boolean attribChanged = false;
		      // Every element with this name is compared, so duplicate names in the list can yield
		      // more than one E entry.
		      if(elm.getName().equals(name)) {
		        found = true; // exists in the database get the value
		        List dataList =  elm.getChildren();
		        // Each matching element must have at least two children; the old value is the
		        // second child's text, trimmed before comparing.
		        Element elmData = (Element) dataList.get(1);  // second child holds the value
		        String oldValue = elmData.getText().trim();
		        if(!oldValue.equals(newValue)) { // value has been edited
		          AttribComparison attComp = new AttribComparison();
		          attComp.setName(name);
		          attComp.setOldValue(oldValue);
		          attComp.setNewValue(newValue);
                  attComp.setLabel(label);
		          attComp.setDBType(ReadmeAttributesFactory.getDbType(superType));
		          attComp.setStatus("E");
		          vec.addElement(attComp);
		        }
		      }
		    }
		    if(!found) { // not found add as new
		      AttribComparison attComp = new AttribComparison();
		      attComp.setName(name);
		      attComp.setOldValue("");
		      attComp.setNewValue(newValue);
		      attComp.setStatus("A");
		      attComp.setDBType(ReadmeAttributesFactory.getDbType(superType));
		      vec.addElement(attComp);
		    }
		  }
		  for(int i = 0; i < list.size(); i++) {
		    Element elm =  (Element) list.get(i);
		    boolean found = false;
		    boolean attribChanged = false;
		    for(int j = 0; j <  readmeAttribute.length; j++) {
		      String name = readmeAttribute[j].getName();
		      if(elm.getName().equals(name))
		        found = true;
		    }
		    if(!found) { // database attribute which has now been deleted
		      AttribComparison attComp = new AttribComparison();
		      attComp.setName(elm.getName());
		      // Deleted entries take the element's own text rather than its second child, and they
		      // carry no new value, label or DB type.
		      attComp.setOldValue(elm.getText());
		      attComp.setStatus("D");
		      vec.addElement(attComp);
		    }
		  }
		  AttribComparison[] comp = new AttribComparison[vec.size()];
		  vec.copyInto(comp);
		  return comp;
	}
}
