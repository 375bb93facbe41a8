package org.renvivel.dfs.gui;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.JComboBox;

import org.renvivel.dfs.util.SharedList;
import org.renvivel.dfs.util.SharedListListener;

/**
 * A <code>SharedListComboBoxModel</code> is a list model which is
 * connected to a shared list. I.e. it is registered as a listener to the
 * shared list and adds new elements to it whenever a "return" is pressed
 * or the selection is modified.
 *
 */
public class SharedListComboBoxModel extends RecallingComboBoxModel implements SharedListListener
{
    private SharedList globalList;

    public SharedListComboBoxModel(final SharedList list)
    {
        super();

        globalList = list;
        globalList.addListListener(this);
    }

    public void detach()
    {
        globalList.removeListListener(this);
    }

    public void actionPerformed(final ActionEvent e)
    {
        if (e.getSource() instanceof JComboBox) 
	    {
	        JComboBox cb = (JComboBox)e.getSource();
	        Object o = cb.getSelectedItem();

        	// An item that is already in this model is not added again, since the shared list
        	// already holds it.
        	boolean add = (o != null && o.toString().length() > 0); // prevent the addition of empty strings

	        // check if we must add this item, i.e. if it hasn't already been
	        // added by some other JComboBox to the global list
	        for (int i = 0; add && (i < getSize()); i++)
	            if (o.equals(getElementAt(i)))
                	add = false;

	        if (add) // update the global list, which will notify this box, too.
        		globalList.add(o);
	    }
    }

    public void listChanged(final SharedList list)
    {
        Object currentSel = getSelectedItem();
        boolean found = false;

        // super.removeAllElements also clears the history, and because of trimToCapacity the
        // capacity of this model still caps the rebuild.
        super.removeAllElements();

        Iterator i = globalList.iterator();

        while (i.hasNext()) 
	    {
	        Object o = i.next();
	        // The comparison is by reference, so an equal object that is not the same instance
	        // does not keep the selection.
	        if (o == currentSel) 
		    {
	      	    currentSel = o;
	            found = true;
	    	}
            // addElement goes through updateModel, so the sorting and capacity of this model also
            // apply.
            addElement(o);
   	    }

        if (found)
            setSelectedItem(currentSel);
        else
            setSelectedItem(null);
    }
}
