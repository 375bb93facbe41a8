package org.renvivel.ohs.dbb.client;

import java.awt.Choice;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.renvivel.ohs.dbb.sql.DbbSqlChunk;

/** Class charged with handling expert GUI objects.
 *  It extends the standard GUI to handle DbbSqlChunk(s)
 */
public class
DbbChoice
    extends DbbWidget
    implements ItemListener
{
  /** Complex widget used to encapsulate many node list elements.
   */
  protected Choice widget_;

  /** Add an integer item. */
  public void addItem(int item)
  {
    widget_.addItem(String.valueOf(item));
  }

  /** Add a String item. */
  public void addItem(String item)
  { widget_.addItem(item);
  }

  /** Add an int[] list */
  public void addItemList(int[] items)
  {
    for (int i = 0; i<items.length; i++)
    {
      widget_.addItem(String.valueOf(items[i]));
    }
  }

  /** Add a String[] list */
  public void addItemList(String[] items)
  {
    for (int i = 0; i<items.length; i++)
    {
      widget_.addItem(items[i]);
    }
  }

  public String get()
  {
    return widget_.getSelectedItem();
  }


  public void set(String str)
  {
    // String.valueOf turns null into "null". If no item matches, Choice keeps its current
    // selection.
    widget_.select(String.valueOf(str));
  }


 /** Each object has a widget field.
  *  Often (for convenience sake) this has to be referred to
  *  to put back any extra widget (e.g. labels)
  *  to the GUI.
  */
  public Component getWidget()
  {
    // Returns the Choice declared in this class, which hides the inherited widget_ field.
    return widget_;
  }

  public boolean
  isEmpty()
  {
    String str = this.get();
    // Empty means the blank first item added by the constructor is selected.
    return ( str.equals("") );
   }


  public void itemStateChanged(ItemEvent evt)
  {
    fireDbbWidgetAction();
  }


  public DbbChoice(String chunkDisplayName, DbbSqlChunk sqlChunk)
  {
    super(chunkDisplayName, sqlChunk);


    setDefault("");

    // The blank item added next comes first, so a new choice reads as empty.
    widget_ = new Choice();
    label_.setLabelFor(widget_);

    // Listen for item changes (this class)
    widget_.addItemListener(this);

    // Set empty item
    addItem("");
  }
}
