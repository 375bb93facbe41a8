/*
 * Works out which format field sits under a pixel offset in formatted text, and sorts format field
 * ids by where each field starts in that text. Both public helpers ask getFieldPosition for each
 * field's character span, and sortFieldOrder passes those start indices to a quicksort that
 * reorders the field ids along with them.
 */
package org.renvivel.ohs.gui.widgets.jspinner;

import java.awt.FontMetrics;
import java.text.FieldPosition;
import java.text.Format;

public class LocaleUtil {
    /**
     * Returns the first listed field whose pixel span, measured as prefix widths up to its begin
     * and end indices, contains pos inclusively; otherwise it returns fields[0], so fields must
     * not be empty.
     */
    public static int findMouseInField(FontMetrics fm, int pos, Format format, Object value, int[] fields) {
        String str = format.format(value);
        int startPos, endPos, len = fields.length;
        for (int i = 0; i < len; i++) {
            FieldPosition fp = getFieldPosition(format, value, fields[i]);
            startPos = fm.stringWidth(str.substring(0, fp.getBeginIndex()));
            endPos = fm.stringWidth(str.substring(0, fp.getEndIndex()));
            if (pos >= startPos && pos <= endPos) return fields[i];
        }
        return fields[0];
    }
     
    public static FieldPosition getFieldPosition(Format format, Object value, int attribute) {
        FieldPosition fp = new FieldPosition(attribute);
        // Only the indices set in fp are used; the formatted text in the buffer is thrown away.
        format.format(value, new StringBuffer(), fp);
        return fp;
    }

    public static void main(String args[]) {
        // Sorting by linePos 2,4,6,8,10,12 prints the fields as 1; 2; 3; 4; 5; 6;.
        int fields[] = {1, 4, 6, 3, 5, 2};
        int linePos[] = {2, 8, 12, 6, 10, 4};
        sort(fields, linePos);
        for (int i = 0; i < fields.length; i++)
            System.out.print(fields[i] + "; ");
    }
 
    private static void sort(int[] fields, int[] linePos) {
        sort(fields, linePos, 0, fields.length - 1);
    } 
 
    // quicksort on linePos, moving the entries of fields along with it
    private static void sort(int[] fields, int[] linePos, int left, int right) {
        if (left >= right) return;
        int l = left;
        int r = right;
        int pivot = linePos[(left + right) / 2];
       while (true) {
            while (pivot > linePos[l]) l++;
            while (pivot < linePos[r]) r--;
            // Swapping both arrays at the same indices keeps each field paired with its position.
            if (l <= r) {
                int temp = linePos[l];
                int temp1 = fields[l];
                linePos[l] = linePos[r];
                fields[l] = fields[r];
                l++;
                linePos[r] = temp;
                fields[r] = temp1;
                r--;
            }
            if (l > r)  break;
        } 
        sort(fields, linePos, left, r);
        sort(fields, linePos, l, right);
    }
     
    /**
     * Reorders fields in place so they follow their order in the formatted text.
     */
    public static void sortFieldOrder(Format format, Object value, int[] fields) {
        int len = fields.length;
        int[] linePos = new int[len];
        for (int i = 0; i < len; i++) {
            FieldPosition fp = getFieldPosition(format, value, fields[i]);
            linePos[i] = fp.getBeginIndex();
        }
        sort(fields, linePos);
    }
}
