/*
 * Checks which weather constraints ConstraintPanel asks about for an OB, given its instrument
 * constraint list. setSelectedValues writes the panel's current choices into an ObReportData.
 * Constraints not asked about come out as IRRELEVANT, and the "select all out" button turns every
 * asked constraint to NO.
 */
package org.renvivel.ohs.phase2.apps.ot.interactor;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;

import org.junit.Test;
import org.renvivel.ohs.domain.phase2.ObReport.WeatherCondition;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;

/**
 * The night report's "within current conditions" panel: which constraints it asks about for an
 * OB and its instrument, and what it reports into the OB's report data.
 */
public class ConstraintPanelTest {

    /**
     * Depth-first search by component name; returns the first match, or null.
     */
    private static Component find(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void reportsConditionsOfTheConstraintsShown() {
        // The instrument constraint list names only Twilight, so Twilight is the only
        // instrument-dependent constraint the panel asks about.
        InstrumentConstraintConfig twilight = new InstrumentConstraintConfig();
        twilight.setName("Twilight");
        ConstraintPanel panel = new ConstraintPanel(new ObsBlock(),
                new InstrumentConstraintConfig[] { twilight });

        // The same data object is filled twice; the second call overwrites the values of the
        // first.
        ObReportData data = new ObReportData();
        panel.setSelectedValues(data);
        // always asked, "in" by default
        assertEquals(WeatherCondition.YES.getType(), data.getSeeingConstr());
        assertEquals(WeatherCondition.YES.getType(), data.getAirmassConstr());
        // asked since the instrument names it
        assertEquals(WeatherCondition.YES.getType(), data.getTwilightConstr());
        // not asked: no such instrument constraint, no sidereal time interval
        assertEquals(WeatherCondition.IRRELEVANT.getType(), data.getWaterVapourConstr());
        assertEquals(WeatherCondition.IRRELEVANT.getType(), data.getStrehlConstr());

        ((JButton) find(panel, "selectAllOutButton")).doClick();
        panel.setSelectedValues(data);
        assertEquals(WeatherCondition.NO.getType(), data.getSeeingConstr());
        assertEquals(WeatherCondition.NO.getType(), data.getAirmassConstr());
        // Water vapour is not asked about, so it stays IRRELEVANT even after the click.
        assertEquals(WeatherCondition.IRRELEVANT.getType(), data.getWaterVapourConstr());
    }
}
