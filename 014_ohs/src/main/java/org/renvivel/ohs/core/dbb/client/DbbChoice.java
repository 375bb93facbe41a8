/*
 * Wraps an AWT Choice as a DbbWidget. Items are added as strings, get() and set() work with the
 * visible item text, and each item change calls fireDbbWidgetAction.
 */
package org.renvivel.ohs.core.dbb.client;

import java.awt.Choice;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

public class DbbChoice extends DbbWidget implements ItemListener {
    protected Choice widget_;

    public DbbChoice(String labeltext, DbbSqlChunk chunk) {
        super(labeltext,chunk);
        setDefault("");
        widget_ = new Choice();
        // label_ is created by the superclass constructor, so it already exists here.
        label_.setLabelFor(widget_);
        widget_.addItemListener(this);
        widget_.setName(labeltext);

        //blank is the first option to avoid null or white space being input.
        addItem("");
    }

    public void addItem(int item) {
        widget_.addItem(String.valueOf(item));
    }

    public void addItem(String item) {
        widget_.addItem(item);
    }

    public void addItemList(int[] item_list) {
        for (int i=0; i<item_list.length; i++)
            widget_.addItem(String.valueOf(item_list[i]));
    }

    public void addItemList(String[] item_list) {
        for (int i=0; i<item_list.length; i++)
            widget_.addItem(item_list[i]);
    }

    public String get() {
        return widget_.getSelectedItem();
    }

    public void set(String value) {
        // Selects by item text; String.valueOf turns a null value into the text "null".
        widget_.select(String.valueOf(value));
    }

    public Component getWidget() {
        return widget_;
    }

    /**
     * Returns true if the selected item is the empty string
     */
    public boolean isEmpty() {
        // The blank item added first in the constructor is what an untouched widget reports, so a
        // new widget counts as empty.
        String sel = get();
        return sel.equals("");
    }

    public void itemStateChanged(ItemEvent ev)  {
        fireDbbWidgetAction();
    }
}
