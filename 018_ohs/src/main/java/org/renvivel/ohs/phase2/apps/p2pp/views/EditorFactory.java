/*
 * Edits one cell of a template table, choosing the editor from the type of the parameter that the
 * cell's row holds in the column's TemplateSignature. getTableCellEditorComponent finds that
 * parameter and builds a check box, a combo box or the inherited text field. For some types it
 * first opens a modal keyword-list dialog or a file chooser, whose result becomes the text field's
 * starting text. getCellEditorValue then reads back from whichever component was built last.
 * editor_, table_ and currParam_ are shared by these calls and by the dialog, so one edit must end
 * before the next begins.
 */
package org.renvivel.ohs.phase2.apps.p2pp.views;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.instruments.KeywordListParameter;
import org.renvivel.ohs.instruments.KeywordParameter;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * Cell editor of the template tables: edits the parameter of the row in a
 * TemplateSignature column according to the parameter's type. Booleans get a
 * check box, keywords a combo box of their keywords, keyword lists a
 * {@link KeywordListDialog}, file parameters a file chooser (with shift pressed
 * the value is saved to a file instead), all others a text field.
 */
public class EditorFactory extends DefaultCellEditor {

  /** The parameter being edited. */
  Parameter currParam_;

  /**
   * Read only by fileEditor, so it affects file-type parameters alone.
   */
  private boolean shiftPressed_ = false;
  private JTable table_;
  /**
   * The component of the current edit; getCellEditorValue picks its conversion by this component's
   * class.
   */
  private Component editor_;

  /** Ends the edit once a check box or combo box has been set. */
  private final ActionListener stopper_ = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      stopCellEditing();
    }
  };

  public EditorFactory(JTextField textField) {
    super(textField);
    // one click opens the editor, so a keyword list or file cell opens its dialog at once
    setClickCountToStart(1);
  }

  /**
   * Set by the table for each edit: true when the edit was started with shift
   * (or meta, alt) held.
   */
  public void setShiftPressed(boolean shiftPressed) {
    shiftPressed_ = shiftPressed;
  }

  public Component getTableCellEditorComponent(JTable table, Object value,
      boolean isSelected, int row, int column) {
    table_ = table;
    // Cleared first, so a cell without a parameter falls back to the plain text field instead of
    // reusing the previous edit's parameter.
    currParam_ = null;
    String text = value == null ? "" : value.toString();

    Object obj = null;
    // Only a TemplateModel tells which signature a column holds; any other model gets the text
    // field.
    if (table.getModel() instanceof TemplateModel) {
      obj = ((TemplateModel) table.getModel()).getDataItem(column);
    }
    if (obj instanceof TemplateSignature) {
      Parameter[] plist = ((TemplateSignature) obj).getDisplayParamList();
      // A missing display list, or a row past its end, also leaves currParam_ null.
      if (plist != null && row < plist.length) {
        currParam_ = plist[row];
      }
    }

    if (currParam_ == null) {
      editor_ = super.getTableCellEditorComponent(table, value, isSelected, row, column);
      return editor_;
    }

    String type = currParam_.getType();
    // The value counts as true when it is T or True in any case; getCellEditorValue writes it back
    // as T or F.
    if (type.equals("boolean")) {
      // shows the value; the click that opened the editor reaches the box and toggles it
      boolean on = "T".equalsIgnoreCase(currParam_.getValue())
          || "True".equalsIgnoreCase(currParam_.getValue());
      JCheckBox box = new JCheckBox();
      box.setSelected(on);
      box.addActionListener(stopper_);
      editor_ = box;
      return editor_;
    }
    if (type.equals("keyword")) {
      JComboBox combo = new JComboBox(((KeywordParameter) currParam_).getKeywordList());
      // The listener is added after the selection is set, so setting the starting item does not
      // end the edit at once. A text that is not among the keywords leaves the combo's selection
      // unchanged.
      combo.setSelectedItem(text);
      combo.addActionListener(stopper_);
      editor_ = combo;
      return editor_;
    }
    if (type.equals("keywordlist")) {
      KeywordListParameter klp = (KeywordListParameter) currParam_;
      KeywordListDialog dialog = new KeywordListDialog(this, frameOf(table),
          klp.getKeywordList(), klp.getKeywords());
      // The dialog is modal, so setVisible returns only after it closes. By then OK or Reset may
      // have set the parameter's value, which becomes the text field's text.
      dialog.setVisible(true);
      text = currParam_.getValue();
    }
    else if (type.equals("file") || type.equals("paramfile") || type.equals("filename")) {
      // fileEditor also blocks on its modal chooser and returns either the new value or the text
      // unchanged.
      text = fileEditor(type, text);
    }
    // the text field given to the constructor, which ends the edit on Enter
    editor_ = super.getTableCellEditorComponent(table, text, isSelected, row, column);
    ((JTextField) editor_).selectAll();
    return editor_;
  }

  public Object getCellEditorValue() {
    if (editor_ instanceof JCheckBox) {
      // Booleans are written back as T or F, whatever spelling the value had.
      return ((JCheckBox) editor_).isSelected() ? "T" : "F";
    }
    if (editor_ instanceof JComboBox) {
      Object item = ((JComboBox) editor_).getSelectedItem();
      return item == null ? "" : item.toString();
    }
    if (editor_ instanceof JTextField) {
      return ((JTextField) editor_).getText();
    }
    return super.getCellEditorValue();
  }

  /**
   * A file name parameter takes the chosen file's path; a file or parameter
   * file parameter takes the file's content. With shift pressed the content
   * is written to the chosen file instead and the value stays.
   */
  private String fileEditor(String type, String value) {
    JFileChooser chooser = new JFileChooser();
    Component parent = table_;
    // A filename parameter always opens the chooser to pick a path, with or without shift.
    if (shiftPressed_ && !type.equals("filename")) {
      if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
        try {
          Writer out = new FileWriter(chooser.getSelectedFile());
          try {
            out.write(value);
          }
          finally {
            out.close();
          }
        }
        catch (IOException e) {
          JOptionPane.showMessageDialog(parent, "Cannot save " + chooser.getSelectedFile()
              + ": " + e.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
        }
      }
      // Saving never changes the cell: the original value comes back whether the save worked,
      // failed or was cancelled.
      return value;
    }
    // Cancelling the open dialog keeps the old value.
    if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
      return value;
    }
    File f = chooser.getSelectedFile();
    if (type.equals("filename")) {
      return f.getAbsolutePath();
    }
    try {
      // File and parameter-file parameters take the whole content of the file as their value; a
      // read error shows a message and keeps the old value.
      return FileIOUtils.fileToString(f);
    }
    catch (IOException e) {
      JOptionPane.showMessageDialog(parent, "Cannot read " + f + ": " + e.getMessage(),
          "Open", JOptionPane.ERROR_MESSAGE);
      return value;
    }
  }

  /**
   * Walks the owners up from the table's window to the first Frame, because the dialog's
   * constructor takes a Frame. Returns null when the table is not in a window or no Frame owns
   * that window.
   */
  private static Frame frameOf(Component c) {
    Window w = c == null ? null : SwingUtilities.getWindowAncestor(c);
    while (w != null && !(w instanceof Frame)) {
      w = w.getOwner();
    }
    return (Frame) w;
  }

  /**
   * Modal dialog choosing a keyword list: the allowed keywords on the left,
   * the chosen ones on the right. OK sets the chosen keywords, separated by
   * blanks, as the parameter's value; Reset sets the keywords it had when the
   * dialog opened.
   */
  static class KeywordListDialog extends JDialog {

    final EditorFactory factory;
    final DefaultListModel srcModel_ = new DefaultListModel();
    final DefaultListModel destModel_ = new DefaultListModel();
    final JList srcList_ = new JList(srcModel_);
    final JList destList_ = new JList(destModel_);
    /**
     * Kept so Reset can restore the keywords the dialog opened with. A null chosen array becomes
     * empty so initDestinationList can loop over it.
     */
    final String[] originalValues_;

    KeywordListDialog(EditorFactory factory, Frame owner, String[] allowed, String[] chosen) {
      super(owner, "Select from list", true);
      this.factory = factory;
      originalValues_ = chosen == null ? new String[0] : chosen;
      if (allowed != null) {
        for (int i = 0; i < allowed.length; i++) {
          srcModel_.addElement(allowed[i]);
        }
      }
      initDestinationList(originalValues_);

      JButton add = new JButton("Add >>");
      add.addActionListener(new EditorFactoryClosure(this));
      JButton remove = new JButton("<< Remove");
      remove.addActionListener(new EditorFactoryClosure2(this));
      JButton ok = new JButton("OK");
      ok.addActionListener(new EditorFactoryClosure3(this));
      JButton reset = new JButton("Reset");
      reset.addActionListener(new EditorFactoryClosure4(this));

      JPanel lists = new JPanel(new GridLayout(1, 2, 10, 0));
      lists.add(new JScrollPane(srcList_));
      lists.add(new JScrollPane(destList_));
      JPanel buttons = new JPanel();
      buttons.add(add);
      buttons.add(remove);
      buttons.add(ok);
      buttons.add(reset);
      getContentPane().add(lists, BorderLayout.CENTER);
      getContentPane().add(buttons, BorderLayout.SOUTH);
      pack();
      setLocationRelativeTo(owner);
    }

    /** Fills the chosen list with the given keywords. */
    void initDestinationList(String[] values) {
      // Clears the list first, so a second call replaces its contents instead of appending to
      // them.
      destModel_.removeAllElements();
      for (int i = 0; i < values.length; i++) {
        destModel_.addElement(values[i]);
      }
    }

    /** The chosen keywords, separated by blanks. */
    String getValue() {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < destModel_.size(); i++) {
        if (i > 0) {
          buf.append(' ');
        }
        buf.append(destModel_.elementAt(i));
      }
      return buf.toString();
    }
  }
}
