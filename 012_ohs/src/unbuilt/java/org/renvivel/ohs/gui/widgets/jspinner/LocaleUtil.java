/*
 * Relates the fields of a formatted value to positions in its text. getFieldPosition formats into
 * a scratch buffer so that the Format fills in a FieldPosition. sortFieldOrder uses it to order
 * field ids by where each field appears, and findMouseInField combines it with font widths to find
 * the field under a mouse x coordinate.
 */
package org.renvivel.ohs.gui.widgets.jspinner;

import java.awt.FontMetrics;
import java.text.FieldPosition;
import java.text.Format;

public class LocaleUtil
{

    public LocaleUtil()
    {
    }

    public static void sortFieldOrder(Format format, Object obj,
                                      int ids[])
    {
        int beginIndexes[] = new int[ids.length];
        for(int r = 0; r < ids.length; r++)
        {
            FieldPosition fp = getFieldPosition(format, obj, ids[r]);
            beginIndexes[r] = fp.getBeginIndex();
        }

        // ids is reordered in place, so the caller's array ends up in text order.
        sort(ids, beginIndexes);
    }

    public static int findMouseInField(FontMetrics metrics, int mouseX, Format format, Object obj, int ids[])
    {
        String spinnerStr = format.format(obj);
        for(int r = 0; r < ids.length; r++)
        {
            FieldPosition fp = getFieldPosition(format, obj, ids[r]);
            // For example, with text "10:25", characters 7 pixels wide and a field at 3 to 5, sx
            // is 21 and ex is 35, so a mouseX of 30 returns that field's id.
            int sx = metrics.stringWidth(spinnerStr.substring(0, fp.getBeginIndex()));
            int ex = metrics.stringWidth(spinnerStr.substring(0, fp.getEndIndex()));
            if(mouseX >= sx && mouseX <= ex)
                return ids[r];
        }

        // A point outside every field falls back to the first id; an empty ids array throws.
        return ids[0];
    }

    public static FieldPosition getFieldPosition(Format format, Object obj, int id)
    {
        FieldPosition fp = new FieldPosition(id);
        format.format(obj, new StringBuffer(), fp);
        return fp;
    }

    private static void sort(int ids[], int beginIndexes[])
    {
        sort(ids, beginIndexes, 0, ids.length - 1);
    }

    // Quicksort of the field ids, keyed on their begin indexes.
    private static void sort(int ids[], int beginIndexes[], int startIndex, int endIndex)
    {
        // Covers zero or one element, including the empty case where endIndex is -1.
        if(startIndex >= endIndex)
            return;
        int i = startIndex;
        int j = endIndex;
        // Hoare-style partition around the middle key; for example, keys {6,0,3} become {0,3,6},
        // with the ids moved alongside. Equal keys may change order.
        int pivot = beginIndexes[(startIndex + endIndex) / 2];
        do
        {
            while(pivot > beginIndexes[i])
                i++;
            while(pivot < beginIndexes[j])
                j--;
            if(i <= j)
            {
                int tmpIndex = beginIndexes[i];
                int tmpId = ids[i];
                beginIndexes[i] = beginIndexes[j];
                ids[i] = ids[j];
                i++;
                beginIndexes[j] = tmpIndex;
                ids[j] = tmpId;
                j--;
            }
        } while(i <= j);
        sort(ids, beginIndexes, startIndex, j);
        sort(ids, beginIndexes, i, endIndex);
    }

    public static void main(String argv[])
    {
        int _ids[] = new int[0];
        int _beginIndexes[] = new int[0];
        sort(_beginIndexes, _ids);
        for(int r = 0; r < _beginIndexes.length; r++)
            System.out.print((new StringBuffer(String.valueOf(_beginIndexes[r]))).append("; ").toString());

    }
}
