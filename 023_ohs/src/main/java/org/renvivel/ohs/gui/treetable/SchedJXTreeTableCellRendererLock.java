/*
 * Renders a Boolean cell as a lock icon when it is true and as an empty cell when it is false or
 * null. Each call returns a new JLabel, so the DefaultTableCellRenderer's text and selection
 * colours do not apply. The image is fetched from the application context's "imageSource" bean
 * every time a locked cell is drawn.
 */
package org.renvivel.ohs.gui.treetable;

import java.awt.Component;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.image.DefaultImageSource;

public class SchedJXTreeTableCellRendererLock extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel label = new JLabel();
		label.setIcon(getIcon(value));
		return label;
	}

	private Icon getIcon(Object value) {
		if (value != null) {
			// Any value that is not a Boolean throws ClassCastException here.
			Boolean locked = (Boolean) value;
			if (locked.booleanValue()) {
				ApplicationContext ctx = Application.instance()
						.getApplicationContext();
				DefaultImageSource imageSrc = (DefaultImageSource) ctx
						.getBean("imageSource");
				Image lock = imageSrc.getImage("lock");
				Icon icon = new ImageIcon(lock);
				return icon;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
}
