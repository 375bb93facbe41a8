/*
 * Builds a Swing panel for editing the line, area and label colors of seven visibility chart
 * curves, seeded from a VisiPlotOptions instance. The constructor creates one ChartColorItem per
 * curve, copies its three colors from the options, and lays out a header row, a 7-by-4 grid filled
 * with each item's components, and a bottom row with a blend spinner and an "auto" button. The
 * grid, the list handed to AutoColorAction, the getters and getChartColorItems all start out
 * holding the same item objects, so a color change made through one is seen by the others until a
 * setter replaces a field. updateSettings later rewrites the colors of the items in the fields
 * without rebuilding the layout.
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

import org.renvivel.ohs.phase2.apps.ot.actions.AutoColorAction;

public class ColorOptionsPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private ChartColorItem airMass;

    private ChartColorItem moonDist;

    private ChartColorItem fli;

    private ChartColorItem sun;

    private ChartColorItem timeInterval;

    private ChartColorItem execTime;

    private ChartColorItem sidereal;
    
    /**
     * Display order of the items: the rows of the center grid follow it, and it is the list
     * AutoColorAction receives. Unlike getChartColorItems, it puts execTime before timeInterval.
     */
    private ArrayList<ChartColorItem> items;
    
    public ColorOptionsPanel(VisiPlotOptions options) {
        initComponents(options);
    }
    
    /**
     * Builds a new array from the current fields on each call, in the order airMass, moonDist,
     * fli, sun, timeInterval, execTime, sidereal, so it reflects any item swapped in by a setter.
     */
    public ChartColorItem[] getChartColorItems(){
        ChartColorItem[] result ={airMass,moonDist,fli,sun,timeInterval,execTime,sidereal};
        return result;
    }
    private void initComponents(VisiPlotOptions options) {

        // Each of the seven items takes its area, label and perimeter colors from the options
        // getters for the same curve. updateSettings repeats these calls with the same pairing, so
        // a curve added or changed here must be changed there as well.
        airMass = new ChartColorItem("air mass", true, true);
        airMass.setAreaColor(options.getAirMassAreaColor());
        airMass.setLabelsColor(options.getAirMassLabelColor());
        airMass.setPerimeterColor(options.getAirMassLineColor());

        moonDist = new ChartColorItem("moon distance", true, true);
        moonDist.setAreaColor(options.getMoonDistAreaColor());
        moonDist.setLabelsColor(options.getMoonDistLabelColor());
        moonDist.setPerimeterColor(options.getMoonDistLineColor());

        fli = new ChartColorItem("fractional lunar ill.", true, true);
        fli.setAreaColor(options.getFliAreaColor());
        fli.setLabelsColor(options.getFliLabelColor());
        fli.setPerimeterColor(options.getFliLineColor());

        sun = new ChartColorItem("sun angle", true, true);
        sun.setAreaColor(options.getSunAreaColor());
        sun.setLabelsColor(options.getSunLabelColor());
        sun.setPerimeterColor(options.getSunLineColor());

        timeInterval = new ChartColorItem("time intervals", true, true);
        timeInterval.setAreaColor(options.getObTimeIntervalAreaColor());
        timeInterval.setLabelsColor(options.getObTimeIntervalLabelColor());
        timeInterval.setPerimeterColor(options.getObTimeIntervalLineColor());

        execTime = new ChartColorItem("execution time", true, true);
        execTime.setAreaColor(options.getObexecAreaColor());
        execTime.setLabelsColor(options.getObexecLabelColor());
        execTime.setPerimeterColor(options.getObexecLineColor());

        sidereal = new ChartColorItem("st time intervals", true, true);
        sidereal.setAreaColor(options.getObSiderealTimeIntervalAreaColor());
        sidereal.setLabelsColor(options.getObSiderealTimeIntervalLabelColor());
        sidereal
                .setPerimeterColor(options.getObSiderealTimeIntervalLineColor());

        items = new ArrayList<ChartColorItem>();
        items.add(airMass);
        items.add(moonDist);
        items.add(fli);
        items.add(sun);
        items.add(execTime);
        items.add(timeInterval);
        items.add(sidereal);

        this.setLayout(new BorderLayout());

        JPanel northPanel = new JPanel();
        // Four header labels in one row, meant to sit above the four columns of the center grid.
        northPanel.setLayout(new GridLayout(1, 4));
        add(northPanel, BorderLayout.NORTH);

        northPanel.add(new JLabel("chart name"));
        northPanel.add(new JLabel(" plotting line"));
        northPanel.add(new JLabel(" plotting area"));
        northPanel.add(new JLabel(" chart labels"));

        JPanel centerPanel = new JPanel();
        // Seven rows, one per item. GridLayout fills cells left to right, then top to bottom, so
        // the header columns line up with each item only if getComponents returns exactly four
        // components per item.
        centerPanel.setLayout(new GridLayout(7, 4));
        add(centerPanel, BorderLayout.CENTER);

        for (int i = 0; i < items.size(); i++) {
            ChartColorItem item = items.get(i);
            JComponent[] components = item.getComponents();
            for (int j = 0; j < components.length; j++) {
                centerPanel.add(components[j]);
            }
        }

        JPanel southPanel = new JPanel();
        southPanel.setLayout(new GridLayout(1, 4));
        JSpinner spinner = createJSpinner();
        // GridLayout sizes its children to fill their cells, so this explicit size is replaced
        // when the south panel is laid out.
        spinner.setSize(20,20);
        spinner.setToolTipText("Blend factor");

        JButton autoColButton = new JButton("auto");
        // The action is given the items list and the spinner object itself rather than a value
        // read now, so it works on the same items that are shown in the grid.
        autoColButton.addActionListener(new AutoColorAction(items, spinner));
        
        autoColButton
                .setToolTipText("it makes all the first color a brighter version \nof the second color and makes all the labels \ndark blue");

        southPanel.add(spinner);
        southPanel.add(autoColButton);

        add(southPanel, BorderLayout.SOUTH);
    }

    /**
     * Limits the spinner to whole numbers from 0 to 255, starting at 100 and stepping by 1. The
     * "#" editor pattern formats the value as a plain integer with no grouping separators.
     */
    private JSpinner createJSpinner() {
        SpinnerModel spinnerModel = new SpinnerNumberModel(100, // initial value
                0, // min
                255, // max
                1); // step

        JSpinner spinner = new JSpinner(spinnerModel);

        spinner.setEditor(new JSpinner.NumberEditor(spinner, "#"));

        return spinner;
    }

    /**
     * @return Returns the airMass.
     */
    public ChartColorItem getAirMass() {
        return airMass;
    }
    /**
     * @return Returns the execTime.
     */
    public ChartColorItem getExecTime() {
        return execTime;
    }
    /**
     * @return Returns the fli.
     */
    public ChartColorItem getFli() {
        return fli;
    }
    /**
     * @return Returns the moonDist.
     */
    public ChartColorItem getMoonDist() {
        return moonDist;
    }
    /**
     * @return Returns the sidereal.
     */
    public ChartColorItem getSidereal() {
        return sidereal;
    }
    /**
     * @return Returns the sun.
     */
    public ChartColorItem getSun() {
        return sun;
    }
    /**
     * @return Returns the timeInterval.
     */
    public ChartColorItem getTimeInterval() {
        return timeInterval;
    }
    /**
     * @param airMass The airMass to set.
     */
    public void setAirMass(ChartColorItem airMass) {
        // Replaces only the field. The items list, the grid cells and AutoColorAction keep the
        // item created in initComponents, while getChartColorItems and updateSettings use the new
        // one. The other setters behave the same way.
        this.airMass = airMass;
    }
    /**
     * @param execTime The execTime to set.
     */
    public void setExecTime(ChartColorItem execTime) {
        this.execTime = execTime;
    }
    /**
     * @param fli The fli to set.
     */
    public void setFli(ChartColorItem fli) {
        this.fli = fli;
    }
    /**
     * @param moonDist The moonDist to set.
     */
    public void setMoonDist(ChartColorItem moonDist) {
        this.moonDist = moonDist;
    }
    /**
     * @param sidereal The sidereal to set.
     */
    public void setSidereal(ChartColorItem sidereal) {
        this.sidereal = sidereal;
    }
    /**
     * @param sun The sun to set.
     */
    public void setSun(ChartColorItem sun) {
        this.sun = sun;
    }
    /**
     * @param timeInterval The timeInterval to set.
     */
    public void setTimeInterval(ChartColorItem timeInterval) {
        this.timeInterval = timeInterval;
    }
    
    /**
     * used to update the chart color settings.
     * @param options the VisiPlotOptions instance containing the new chart color settings.
     */
    public void updateSettings(VisiPlotOptions options) {
        // Sets colors on the items currently held in the fields and adds or removes no component.
        // The curve-to-getter pairing must stay identical to the one in initComponents.
        airMass.setAreaColor(options.getAirMassAreaColor());
        airMass.setLabelsColor(options.getAirMassLabelColor());
        airMass.setPerimeterColor(options.getAirMassLineColor());

        moonDist.setAreaColor(options.getMoonDistAreaColor());
        moonDist.setLabelsColor(options.getMoonDistLabelColor());
        moonDist.setPerimeterColor(options.getMoonDistLineColor());

        fli.setAreaColor(options.getFliAreaColor());
        fli.setLabelsColor(options.getFliLabelColor());
        fli.setPerimeterColor(options.getFliLineColor());

        sun.setAreaColor(options.getSunAreaColor());
        sun.setLabelsColor(options.getSunLabelColor());
        sun.setPerimeterColor(options.getSunLineColor());

        timeInterval.setAreaColor(options.getObTimeIntervalAreaColor());
        timeInterval.setLabelsColor(options.getObTimeIntervalLabelColor());
        timeInterval.setPerimeterColor(options.getObTimeIntervalLineColor());

        execTime.setAreaColor(options.getObexecAreaColor());
        execTime.setLabelsColor(options.getObexecLabelColor());
        execTime.setPerimeterColor(options.getObexecLineColor());

        sidereal.setAreaColor(options.getObSiderealTimeIntervalAreaColor());
        sidereal.setLabelsColor(options.getObSiderealTimeIntervalLabelColor());
        sidereal
                .setPerimeterColor(options.getObSiderealTimeIntervalLineColor());

    }
}
