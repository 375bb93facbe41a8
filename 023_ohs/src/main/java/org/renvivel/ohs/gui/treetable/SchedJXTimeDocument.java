/*
 * Text document that silently drops a single inserted digit 6, 7, 8 or 9 at offset 3 or 6 and
 * accepts everything else. Only exact one-character strings are checked, so a pasted "75" at
 * offset 3 still passes; typing "5" there is kept, while typing "7" is ignored.
 */
package org.renvivel.ohs.gui.treetable;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class SchedJXTimeDocument extends PlainDocument {
	private static final long serialVersionUID = 1L;

	public void replace(int offset,
      int length,
      String text,
      AttributeSet attrs) throws BadLocationException {
    if (offset == 6 || offset == 3) {
      if (!"6".equals(text) && !"7".equals(text) && !"8".equals(text) && !"9".equals(text)) {
        super.replace(offset,
          length,
          text,
          attrs);
      }
    }
    else {
      super.replace(offset,
        length,
        text,
        attrs);
    }
  }
}
