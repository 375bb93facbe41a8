/*
 * Holds the settings for one chart: colours for the line, the area and the labels, the X and Y
 * axis label texts, and the chart name. Every field starts as null. Each field is read and written
 * only through its plain getter and setter, which apply no checks, copies or defaults, so a caller
 * sees exactly what was last stored, including null.
 */
package org.renvivel.ohs.phase2.visiplot;

import java.awt.Color;

public class PlottingOptions 
{
    private Color lineColor;
    
    private Color areaColor;
    
    private Color labelsColor;
    
    private String yLabel;
    
    private String xLabel;
    
    private String chartName;
    
    public Color getAreaColor()
    {
        return areaColor;
    }
    public void setAreaColor(Color areaColor)
    {
        this.areaColor = areaColor;
    }
    public String getChartName()
    {
        return chartName;
    }
    public void setChartName(String chartName)
    {
        this.chartName = chartName;
    }
    public Color getLabelsColor()
    {
        return labelsColor;
    }
    public void setLabelsColor(Color labelsColor)
    {
        this.labelsColor = labelsColor;
    }
    public Color getLineColor()
    {
        return lineColor;
    }
    public void setLineColor(Color lineColor)
    {
        this.lineColor = lineColor;
    }
    public String getXLabel()
    {
        return xLabel;
    }
    public void setXLabel(String label)
    {
        xLabel = label;
    }
    public String getYLabel()
    {
        return yLabel;
    }
    public void setYLabel(String label)
    {
        yLabel = label;
    }

}
