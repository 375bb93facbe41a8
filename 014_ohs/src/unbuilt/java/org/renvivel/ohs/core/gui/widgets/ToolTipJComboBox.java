/*
 * Gives each combo box entry its own tooltip, taken from a parallel array at the same index. The
 * renderer sets the popup list's tooltip as each row is painted, and an action listener sets the
 * box's own tooltip to the selected entry's tip.
 */
package org.renvivel.ohs.core.gui.widgets;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * ToolTipJComboBox extends from the standard J2SE JComboBox<p>
 * Tool tips can be modified dynamically for each component in the list
 */
public class ToolTipJComboBox
    extends JComboBox {
  
	private static final long serialVersionUID = 1L;
	/**
	 * Must hold one tip per item, in item order; it is null after the no-argument constructor
	 * until setToolTips is called, and an index beyond its length throws.
	 */
	private String[] tooltips_;

    public ToolTipJComboBox() {
        super();
        initialise();
    }

    public ToolTipJComboBox(Object[] items,String[] tooltips) {
        super(items);
        tooltips_ = tooltips;
        initialise();
    }

    private void initialise() {
        this.setRenderer(new Renderer());
        this.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                toolTipJComboBoxActionPerformed(evt);
            }
        });
    }

    private void toolTipJComboBoxActionPerformed(ActionEvent evt) {
        int index = this.getSelectedIndex();
        // An index of -1 means no selection, so the tooltip is left as it was.
        if (index > -1) {
          this.setToolTipText(this.getToolTips()[index]);
        }
    }

    public String[] getToolTips() {
        return tooltips_;
    }

    public void setToolTips(String[] tips) {
        tooltips_ = tips;
    }

    private class Renderer extends BasicComboBoxRenderer {

	private static final long serialVersionUID = 1L;

		public Component getListCellRendererComponent(JList list, Object value,int index, boolean isSelected,boolean cellHasFocus) {
        if (isSelected) {
          setBackground(list.getSelectionBackground());
          setForeground(list.getSelectionForeground());
        } else {
          setBackground(list.getBackground());
          setForeground(list.getForeground());
        }

        // The index is -1 when rendering the closed box's current value, which has no list row.
        if (index >= 0) {
          list.setToolTipText(tooltips_[index]);
        }

        setFont(list.getFont());
        setText( (value == null) ? "" : value.toString());
        return this;
      }
    }
}
