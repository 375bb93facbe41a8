package org.renvivel.ohs.gui.obreport;

/**
 * Title, preferred width and horizontal alignment (a SwingConstants value) of one report table
 * column.
 */
public class ColumnData {

    public String title;

    public int width;

    public int alignment;

    public ColumnData(String title, int width, int alignment) {
        this.title = title;
        this.width = width;
        this.alignment = alignment;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public int getAlignment() {
        return alignment;
    }
}
