/*
 * Subclasses the OT's chart colour item under this package's name. It overrides clone so that
 * copies have this package's type rather than the parent's.
 */
package org.renvivel.ohs.phase2.visiplot;

/**
 * The colours of one chart of the visibility plot, as the plot classes of this package name them:
 * the OT's {@link org.renvivel.ohs.phase2.apps.ot.gui.ChartColorItem}.
 */
public class ChartColorItem extends org.renvivel.ohs.phase2.apps.ot.gui.ChartColorItem {

    /**
     * @param name the name of the item
     * @param hasLine whether the item shows a line
     * @param hasLabels whether the item shows labels
     */
    public ChartColorItem(String name, boolean hasLine, boolean hasLabels) {
        super(name, hasLine, hasLabels);
    }

    /**
     * A copy of this item with the same colours, as an item of this package.
     */
    @Override
    public Object clone() {
        // The parent's clone supplies the name and the three colours to copy.
        org.renvivel.ohs.phase2.apps.ot.gui.ChartColorItem copy =
                (org.renvivel.ohs.phase2.apps.ot.gui.ChartColorItem) super.clone();
        // The result is rebuilt through the constructor, with both flags passed as true whatever
        // this item's flags were. Area, perimeter and labels colours are then copied over.
        ChartColorItem result = new ChartColorItem(copy.getName(), true, true);
        result.setAreaColor(copy.getAreaColor());
        result.setPerimeterColor(copy.getPerimeterColor());
        result.setLabelsColor(copy.getLabelsColor());
        return result;
    }
}
