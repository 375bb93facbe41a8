/*
 * A labelled JTextField whose text is the value of a DbbSqlChunk, with a case-sensitivity flag
 * that is set on both the field and the chunk. get returns the text, lowercased when the field is
 * case-insensitive. Every set, reset and key release fires the widget action so listeners see the
 * new value. addMenuPopUpToButton can attach a popup that copies a cell of the selected row of a
 * DbbView into the field.
 */
package org.renvivel.ohs.core.dbb.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;

/**
 * Text field.
 */
public class DbbTextField extends DbbWidget implements KeyListener {

	/**
	 * Width in columns used by the constructor that takes no width.
	 */
	public static final int COLUMNSIZE = 15;

	protected boolean isCaseSensitive = false;

	/**
	 * Defaults to case-sensitive.
	 */
	public DbbTextField(String labeltext, DbbSqlChunk chunk, int width) {
		this(labeltext, chunk, width, true);
	}

	public DbbTextField(String labeltext, DbbSqlChunk chunk, int width,
			boolean isCaseSensitive) {
		super(labeltext, chunk);
		this.setDefault("");
		widget = new JTextField(width);
		label.setLabelFor(widget);
		((JTextField) widget).addKeyListener(this);
		// The chunk must be non-null, since it gets the same flag.
		setCaseSensitive(chunk, isCaseSensitive);
		widget.setName("txt" + labeltext);
	}
/**
 * Add a popup menu to this TextField, with one entry that copies the value
 * of the given column in the selected row of the given {@link DbbView}
 * 
 * @param columnTitle
 * 
 * @param dbbView
 * @return {@link JPopupMenu} 
 * 	returns the {@link JPopupMenu} to enable changing its entries dynamically
 */
public JPopupMenu addMenuPopUpToButton(String columnTitle,
			final DbbView dbbView) {
		final JPopupMenu popup = new JPopupMenu();

		JMenuItem menuItem = new JMenuItem("Set from selected");

		menuItem.setName("Set selected");

		// Does nothing when no row is selected (index below 0) or the cell is null. cellValue is
		// typed Object, so the call resolves to set(Object), which stores
		// String.valueOf(cellValue).
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selectedRow = dbbView.getSelectedRow();
				if (selectedRow >= 0) {
					Object cellValue = dbbView.getValueAt(selectedRow,
							columnTitle);

					if (cellValue != null) {
						set(cellValue);
					}

				}
			}
		});

		popup.add(menuItem);

		// The popup trigger is checked on both press and release because Swing platforms differ on
		// which of the two events carries it.
		class PopupListener extends MouseAdapter {
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}

			public void mouseClicked(MouseEvent e) {
			}

			private void maybeShowPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}

		widget.addMouseListener(new PopupListener());

		return popup;
	}

	public DbbTextField(String labeltext, DbbSqlChunk chunk,
			boolean isCaseSensitive) {
		this(labeltext, chunk, COLUMNSIZE, isCaseSensitive);
	}

	public void setDefaultText(String string) {
		((JTextField) widget).setText(string);
		super.fireDbbWidgetAction();
	}
	
	/**
	 * When the field is case-insensitive, "AbC" is returned as "abc".
	 */
	public String get() {
		String result = ((JTextField) widget).getText();
		if (!isCaseSensitive) {
			result = result.toLowerCase();
		}
		return result;
	}

	public void set(Object val) {
		((JTextField) widget).setText(String.valueOf(val));
		super.fireDbbWidgetAction();
	}
	
	/**
	 * An enabled field is cleared through set, which fires. A disabled field keeps its text but
	 * still fires.
	 */
	public void reset() {
		if (this.widget.isEnabled())
			set("");
		else
			fireDbbWidgetAction();
	}

	public void set(String s) {
		((JTextField) widget).setText(s);
		super.fireDbbWidgetAction();
	}

	/**
	 * Goes through get, so a subclass's wrapping of the text counts.
	 */
	public boolean isEmpty() {
		String sel = get();
		return sel.equals("");
	}

	protected void setCaseSensitive(DbbSqlChunk chunk, boolean isCaseSensitive) {
		this.isCaseSensitive = isCaseSensitive;
		chunk.setCaseSensitive(isCaseSensitive);
	}

	public void keyPressed(KeyEvent ev) {
	}

	public void keyTyped(KeyEvent ev) {
	}

	/**
	 * Fired on release, after the keystroke has already changed the text.
	 */
	public void keyReleased(KeyEvent ev) {
		super.fireDbbWidgetAction();
	}

}
