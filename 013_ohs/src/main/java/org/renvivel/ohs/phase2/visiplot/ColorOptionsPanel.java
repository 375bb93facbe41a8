package org.renvivel.ohs.phase2.visiplot;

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

import org.renvivel.ohs.phase2.actions.AutoColorAction;

/**
 * This should be a simple JPanel that shows the chart color items
 * in a nice looking grid
 *
 *
 */
public class ColorOptionsPanel extends JPanel{

    /**
     * constructor for the ColorOptionsPanel class
     * Creates a chart color item for each chart on the plot.
     */
    public ColorOptionsPanel() {
        initComponents();
    }
    
    /** 
     * get the chart color items for all the charts
     */
    public ChartColorItem[] getChartColorItems(){
        // Each call builds a new array from the current field values. Here timeInterval comes
        // before execTime, which is the reverse of the items list.
        ChartColorItem[] result={airMass,moonDist, fli, sun, timeInterval, 
                execTime,sidereal};
        return  result; 
    }
    
   
    
     /**
     * initialiaze the chartColorItem and the JPanels with the labels.
     */
    private void initComponents() {
        // remember to add the new ones into the array
        airMass = new ChartColorItem("air mass", true,true);
        moonDist = new ChartColorItem("moon distance", true,true);
        fli = new ChartColorItem("fractional lunar ill.", true,true);
        sun = new ChartColorItem("sun angle", true,true);
        timeInterval = new ChartColorItem("time intervals", true,true);
        execTime = new ChartColorItem("execution time", true,true);
        sidereal = new ChartColorItem("st time intervals", true,true);
        
        
        // The order of this list fixes the row order in the grid. It is also the list
        // AutoColorAction works on.
        items = new ArrayList();
        
        items.add(airMass);
        items.add(moonDist);
        items.add(fli);
        items.add(sun);
        items.add(execTime);
        items.add(timeInterval);
        items.add(sidereal);
        
        setLayout(new BorderLayout());
        
        JPanel northPanel = new JPanel();
        // There are four columns, one per header label: chart name, plotting line, plotting area
        // and chart labels.
        northPanel.setLayout(new GridLayout(1, 4));
        this.add(northPanel, BorderLayout.NORTH);
        northPanel.add(new JLabel("chart name"));
        northPanel.add(new JLabel(" plotting line"));
        northPanel.add(new JLabel(" plotting area"));
        northPanel.add(new JLabel(" chart labels"));
        
        JPanel centerPanel = new JPanel();
        // There are seven rows, one per item, with four cells each. With the row count fixed,
        // GridLayout derives the columns from the component count, so adding an item means raising
        // this row count as well.
        centerPanel.setLayout(new GridLayout(7, 4));
        this.add(centerPanel, BorderLayout.CENTER);
        ChartColorItem item = null;
        for (int i = 0; i < items.size(); i++) {
            item = (ChartColorItem)items.get(i);
            JComponent jc[] = item.getComponents();
            for (int j = 0; j < jc.length; j++)
                centerPanel.add(jc[j]);
        }
        JPanel southPanel = new JPanel();
        southPanel.setLayout(new GridLayout(1, 4));
        JSpinner blendFactor=createJSpinner();
        blendFactor.setSize(20,20);
        blendFactor.setToolTipText("Blend factor");
        JButton autoColButton=new JButton("auto");
        // The action receives the list and the spinner itself rather than the spinner's current
        // value.
        autoColButton.addActionListener(new AutoColorAction(items,blendFactor));
        autoColButton.setToolTipText("it makes all the first color a brighter version \n"+
                "of the second color and makes all the labels \n"+
                "dark blue");
        southPanel.add(blendFactor);
        southPanel.add(autoColButton);
        this.add(southPanel,BorderLayout.SOUTH);
    }
    
      /**
     * Create the blend factor spinner with integer formatting
     */
     private JSpinner createJSpinner() {

         // The blend factor runs from 0 to 255 in steps of 1 and starts at 100.
         SpinnerModel spinnerModel =
            new SpinnerNumberModel(100, //initial value
                                   0, //min
                                   255, //max
                                   1);                //step
        JSpinner spinner=new JSpinner(spinnerModel);
        // The "#" pattern shows whole numbers with no grouping separator.
        spinner.setEditor(new JSpinner.NumberEditor(spinner, "#"));
        return spinner;

    }
    /**
     * @return Returns the aritMassChartColorData.
     */
    public ChartColorItem getAirMass() {
        return airMass;
    }
    
    /**
     * @return Returns the execTimeChartColorData.
     */
    public ChartColorItem getExecTime() {
        return execTime;
    }
    
    /**
     * @return Returns the fliChartColorData.
     */
    public ChartColorItem getFli() {
        return fli;
    }
    
    /**
     * @return Returns the moonDistChartColorData.
     */
    public ChartColorItem getMoonDist() {
        return moonDist;
    }
    
    /**
     * @return Returns the siderealChartColorData.
     */
    public ChartColorItem getSidereal() {
        return sidereal;
    }
    
    /**
     * @return Returns the sunChartColorData.
     */
    public ChartColorItem getSun() {
        return sun;
    }
    
    /**
     * @return Returns the timeIntervalChartColorData.
     */
    public ChartColorItem getTimeInterval() {
        return timeInterval;
    }
    
    /**
     * @param aritMassChartColorData The aritMassChartColorData to set.
     */
    public void setAirMass(ChartColorItem aritMassChartColorData) {
        this.airMass = aritMassChartColorData;
    }
    
    /**
     * @param execTimeChartColorData The execTimeChartColorData to set.
     */
    public void setExecTime(ChartColorItem execTimeChartColorData) {
        this.execTime = execTimeChartColorData;
    }
    
    /**
     * @param fliChartColorData The fliChartColorData to set.
     */
    public void setFli(ChartColorItem fliChartColorData) {
        this.fli = fliChartColorData;
    }
    
    /**
     * @param moonDistChartColorData The moonDistChartColorData to set.
     */
    public void setMoonDist(ChartColorItem moonDistChartColorData) {
        this.moonDist = moonDistChartColorData;
    }
    
    /**
     * @param siderealChartColorData The siderealChartColorData to set.
     */
    public void setSidereal(ChartColorItem siderealChartColorData) {
        this.sidereal = siderealChartColorData;
    }
    
    /**
     * @param sunChartColorData The sunChartColorData to set.
     */
    public void setSun(ChartColorItem sunChartColorData) {
        this.sun = sunChartColorData;
    }
    
    /**
     * @param timeIntervalChartColorData The timeIntervalChartColorData to set.
     */
    public void setTimeInterval(ChartColorItem timeIntervalChartColorData) {
        this.timeInterval = timeIntervalChartColorData;
    }
    
    private ChartColorItem airMass=null;
    private ChartColorItem moonDist=null;
    private ChartColorItem fli=null;
    private ChartColorItem sun=null;
    private ChartColorItem timeInterval=null;
    private ChartColorItem execTime=null;
    private ChartColorItem sidereal=null;
    
    /**
     * This is a raw list. Every element is a ChartColorItem and is cast back when read.
     */
    private ArrayList items=null;
    
    
}
