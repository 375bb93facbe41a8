/*
 * Creates one ChartColorItem with two editors on it and sets a colour through each editor's tcc
 * chooser. After each change it reads all three of the item's colours to see that only the
 * matching one moved. Both editors are disposed in finally, so a failed assertion still releases
 * them.
 */
package org.renvivel.ohs.phase2.visiplot;

import static org.junit.Assert.assertEquals;

import java.awt.Color;

import org.junit.Test;

/**
 * The visibility plot's colour editors write every colour picked in their chooser straight into
 * the chart's colour item, each into its own colour only.
 */
public class ColorEditorsTest {

    @Test
    public void perimeterAndLabelsEditorsChangeOnlyTheirColour() {
        ChartColorItem item = new ChartColorItem("air mass", true, true);
        // The area and labels colours are kept as built, so the test can later check that neither
        // editor touched them.
        Color area = item.getAreaColor();
        Color labels = item.getLabelsColor();

        PerimeterColorEditor perimeterEditor = new PerimeterColorEditor(item, null, true, "Perimeter");
        LabelsColorEditor labelsEditor = new LabelsColorEditor(item, null, true, "Labels");
        try {
            // Only the chooser's colour is set here, with no confirming step, and the change is
            // expected to reach the item.
            perimeterEditor.tcc.setColor(Color.MAGENTA);
            assertEquals(Color.MAGENTA, item.getPerimeterColor());
            assertEquals(area, item.getAreaColor());
            assertEquals(labels, item.getLabelsColor());

            labelsEditor.tcc.setColor(Color.ORANGE);
            assertEquals(Color.ORANGE, item.getLabelsColor());
            // The perimeter colour set earlier must survive the labels editor's change.
            assertEquals(Color.MAGENTA, item.getPerimeterColor());
            assertEquals(area, item.getAreaColor());
        } finally {
            perimeterEditor.dispose();
            labelsEditor.dispose();
        }
    }
}
