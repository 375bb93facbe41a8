/*
 * Builds TableView panels from ColumnDescriptor arrays, with no database, and reads the direct
 * child components back: one text field per column in order, plus a title label. The tests cover
 * how displayData fills, truncates, refuses and clears values, and how ColumnDescriptor prints
 * itself and judges nullability.
 */
package org.renvivel.ohs.phrs.tablebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

/** The row display of TableBrowser: one field per column, typed by the column, filled by displayData. */
public class TableViewTest {

  /**
   * Arguments in order are catalog, schema, table, column, type, type name, size, digits,
   * nullability, remarks, default, position and the is-nullable text; here the type name is t and
   * digits 0.
   */
  private static ColumnDescriptor column(String name, int type, int size, int position) {
    return new ColumnDescriptor("opc", "dbo", "referee", name, (short) type, "t", size, 0,
                                DatabaseMetaData.columnNullable, null, null, position, "YES");
  }

  /**
   * A text column, a fixed-length column, an integer column and a binary column at positions 1 to
   * 4, which the field indexes below follow.
   */
  private static final ColumnDescriptor[] COLUMNS = {
    column("name", Types.VARCHAR, 80, 1),
    column("code", Types.CHAR, 4, 2),
    column("id", Types.INTEGER, 10, 3),
    column("photo", Types.VARBINARY, 16, 4),
  };

  /**
   * Only the direct children of the view, in container order.
   */
  private static List<JTextField> fields(TableView view) {
    List<JTextField> out = new ArrayList<JTextField>();
    for (Component c : view.getComponents())
      if (c instanceof JTextField) out.add((JTextField) c);
    return out;
  }

  @Test
  public void fieldsFollowTheColumnsAndTheTitleIsTheFullTableName() {
    TableView view = new TableView(COLUMNS);
    List<JTextField> f = fields(view);
    assertEquals(4, f.size());
    assertTrue(f.get(0).isEnabled());
    assertTrue(f.get(2).isEnabled());
    assertFalse("binary columns take no input", f.get(3).isEnabled());
    // The title label must read catalog.schema.table.
    boolean title = false;
    for (Component c : view.getComponents())
      if (c instanceof JLabel && "opc.dbo.referee".equals(((JLabel) c).getText())) title = true;
    assertTrue(title);
  }

  @Test
  public void displayDataTruncatesLongValuesAndShowsNewLinesAsArrows() {
    TableView view = new TableView(COLUMNS);
    StringBuilder longName = new StringBuilder();
    // 60 characters become the first 46 plus ..., 49 in all.
    for (int i = 0; i < 60; i++) longName.append('x');
    view.displayData(new String[] {longName.toString(), "ab\nc", "42", "cafe"});
    List<JTextField> f = fields(view);
    assertEquals(longName.substring(0, 46) + "...", f.get(0).getText());
    assertEquals("ab\u2794c", f.get(1).getText());
    assertEquals("42", f.get(2).getText());
    assertEquals("a disabled field still shows its data", "cafe", f.get(3).getText());
    assertFalse(f.get(3).isEnabled());
  }

  @Test
  public void fieldModelsRejectWhatTheColumnCannotHold() {
    TableView view = new TableView(COLUMNS);
    // ABCDE has five characters for CHAR(4), and 4x2 is not an integer, so both fields stay empty
    // rather than cut or partly filled.
    view.displayData(new String[] {"Smith", "ABCDE", "4x2", "00"});
    List<JTextField> f = fields(view);
    assertEquals("Smith", f.get(0).getText());
    assertEquals("longer than CHAR(4)", "", f.get(1).getText());
    assertEquals("not an integer", "", f.get(2).getText());
  }

  @Test
  public void dateAndTimeColumnsShowTheirSeparators() {
    TableView view = new TableView(new ColumnDescriptor[] {
      column("day", Types.DATE, 10, 1), column("at", Types.TIMESTAMP, 23, 2)});
    // Both values come back unchanged, separators included.
    view.displayData(new String[] {"2003-09-23", "2003-09-23 09:28:07.0"});
    List<JTextField> f = fields(view);
    assertEquals("2003-09-23", f.get(0).getText());
    assertEquals("2003-09-23 09:28:07.0", f.get(1).getText());
  }

  @Test
  public void aNullItemClearsTheFieldAndAWrongCountIsRefused() {
    TableView view = new TableView(COLUMNS);
    view.displayData(new String[] {"Smith", "AB", "7", "00"});
    // A null item empties its field, and CD replaces AB.
    view.displayData(new String[] {null, "CD", null, null});
    List<JTextField> f = fields(view);
    assertEquals("", f.get(0).getText());
    assertEquals("CD", f.get(1).getText());
    assertEquals("", f.get(2).getText());
    try {
      // The message gives the expected count 4 and the count received, 1.
      view.displayData(new String[] {"only one"});
      fail("a row of the wrong length must be refused");
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Expected 4"));
      assertTrue(e.getMessage(), e.getMessage().endsWith("got 1"));
    }
    try {
      // A null row counts as 0 items.
      view.displayData(null);
      fail("no row must be refused");
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage(), e.getMessage().endsWith("got 0"));
    }
    // Neither refused call changed the fields.
    assertEquals("CD", f.get(1).getText());
  }

  @Test
  public void columnDescriptionsShowSizeDigitsAndNullability() {
    // Size 6 and digits 2 print as numeric(6.2). With columnNullableUnknown and an empty
    // is-nullable text, the column prints not null and allowsNulls is false.
    ColumnDescriptor hours = new ColumnDescriptor("opc", "dbo", "run", "hours", (short) Types.NUMERIC,
        "numeric", 6, 2, DatabaseMetaData.columnNullableUnknown, "time", "0", 3, "");
    assertEquals("3: " + Types.NUMERIC + ": opc.dbo.run.hours numeric(6.2), not null, DEF=0, REMARKS=time",
                 hours.toString());
    assertFalse(hours.allowsNulls());
    ColumnDescriptor name = COLUMNS[0];
    assertTrue(name.allowsNulls());
    // COLUMNS[0] has type name t, size 80, columnNullable and YES, so it prints null.
    assertTrue(name.toString(), name.toString().contains(" t(80), null, "));
  }

  @Test
  public void aMissingCatalogIsLeftOutOfTheFullTableName() {
    // With a null catalog, the full name is only schema.table.
    ColumnDescriptor id = new ColumnDescriptor(null, "dbo", "run", "id", (short) Types.INTEGER,
        "int", 10, 0, DatabaseMetaData.columnNoNulls, null, null, 1, "NO");
    assertEquals("dbo.run", id.getFullTableName());
  }
}
