/*
 * Shows visibility plots for a set of observation blocks in a Swing window, split across tabs of
 * plotsPerPage_ plots each, with menu actions to edit the settings, print and save as GIF. Plot
 * data and text reports arrive through addVisiplot and addReport into two parallel vectors that
 * are read by the same index, so both must be filled in matching order before displayPlots is
 * called. displayPlots only creates empty tabs; the PanelBuilder listener builds a tab's charts
 * when it is selected and empties the tab it leaves. Printing and saving build a hidden frame of
 * plots per page through setupPrintPanel and release it with disposePrintPanel. Editing the
 * settings starts a recalculation that fills a new ChartFrame rather than this one.
 */
package org.renvivel.ohs.phase2.visiplot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.PrintJob;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.phase2.visibility.PCF;
import org.renvivel.ohs.phase2.visibility.PCFInterval;

/**
 * The <CODE>ChartFrame</CODE> displays a JFrame that contains
 * a list of CHartPanels in it. Each ChartPanel will display
 * the charts for one OB. 
 *
 * @see org.renvivel.ohs.phase2.visiplot.VisiPlotOptions
 */
@SuppressWarnings("unchecked")
public class ChartFrame extends JFrame {

    /**
     * Class that encapsulates logging behaviour.
     */
    private static Logger stdlog_= Logger.getLogger(ChartFrame.class);

    /**
     * A Vector of data to plot. Each element is an <CODE>OBVisiplotInfo</CODE>
     * instance.
     *
     * @see org.renvivel.ohs.phase2.visiplot.OBVisiplotInfo
     */
    private Vector vplots_ = null;

    /**
     * A Vector of text reports to display in each tab labelled.
     */
    private Vector reports_ = null;

    /**
     * Instance that encapsulates the settings for this chart.
     */
    private VisiPlotOptions currentSettings_;

    /**
     * Panel that contains the display elements for the frame.
     */
    private JPanel chartFramePanel_;

    /**
     * The pane that contains the tab items.
     */
    private JTabbedPane tabbedPane_;

    /**
     * A Vector of chart panels. Each element is a JPanel which has
     * a set of ChartPanels.
     *
     * @see org.renvivel.ohs.phase2.visiplot.ChartPanel
     */
    private Vector chartPanels_ = new Vector();
    
    /**
     * File chooser for this frame
     */
    private JFileChooser fileChooser_=null;
        
    /**
     * The border around the plots when printed.
     */
    private int pageBorder_ = 30;

    /**
     * How many visiplots per page when printing.
     */
    private int plotsPerPage_ = 10;

    /**
     * Frame that gets build to print the plots.
     */
    private JFrame printFrame_ = null;

    /**
     * Contains the components used in the printFrame_;
     */
    private JPanel printPanel_ = null;

    /**
     * The font used to display the charts.
     */
    private Font displayFont_ = new Font("Helvetica",Font.PLAIN,12);

    /**
     * The font used to print the charts.
     */
    private Font printerFont_ = displayFont_;

    /**
     * The width of the displayed charts.
     */
    private int chartDisplayWidth_ = 700;

    /**
     * The height of the displayed charts.
     */
    private int chartDisplayHeight_ = 90;

    /**
     * The height of the psted constraint charts.
     */
    private int constraintChartDisplayHeight_ = 15;

    /**
     * The width of the panel that displays the charts.
     */
    private int paneDisplayWidth_ = 700;

    /**
     * The height of the panel that displays the charts.
     */
    private int paneDisplayHeight_ = 400;
    

    /**
     * The container that created this ChartFrame; its top level
     * ancestor is used as the parent of dialogs.
     */
    private ObjectContainer folderView_;
    
    /**
     * Contains the color definitions used for the plot.
     */
    private ChartColorItem[] chartColorItems;
    
    /**
     * The ids of the OBs to plot. The edit menu item is only
     * offered when these are set.
     */
    protected Long[] idLongs_;

    /**
     * Leaves the settings, colour items and OB ids null, so setupMenu does not offer the edit
     * item.
     */
    public ChartFrame(ObjectContainer folderView)
    {
        buildFrame(folderView);
    }

    public ChartFrame(ObjectContainer folderView, VisiPlotOptions setting, ChartColorItem[] chartColorItems,Long[] ids)
    {
        currentSettings_ = setting;
        this.chartColorItems = chartColorItems;
        // These fields must be set before buildFrame, because setupMenu reads idLongs_ to decide
        // whether to add the edit item.
        idLongs_ = ids;
        buildFrame(folderView);
    }

    /**
     * The plots of the given OBs, with the default settings until showDialog changes them;
     * generate() calculates them.
     */
    public ChartFrame(ObservationBlock[] obs, ObjectContainer folderView)
    {
        // The id array is allocated here, before buildFrame runs, so idLongs_ is non-null and the
        // edit item is offered; its elements are filled in afterwards. The colour items stay null
        // until showDialog supplies them.
        this(folderView, new VisiPlotOptions(), null, new Long[obs.length]);
        for (int i = 0; i < obs.length; i++) idLongs_[i] = new Long(obs[i].getId());
    }

    /**
     * Calculates the plots of this frame's OBs, with the settings showDialog accepted.
     */
    public void generate()
    {
        // The calculation fills a newly created ChartFrame, not this instance.
        generateProgressBar(folderView_, currentSettings_, idLongs_);
    }

    private void buildFrame(ObjectContainer folderView)
    {
        folderView_ = folderView;
        setupMenu();

        chartFramePanel_ = new JPanel();
        tabbedPane_ = new JTabbedPane();
        // The listener fills a tab with charts when it is selected, which keeps components only
        // for the tab in view.
        tabbedPane_.addChangeListener(new PanelBuilder());
        chartFramePanel_.add(tabbedPane_);

        // Closing the window by its border hides and disposes it, just as the close menu item
        // does.
        addWindowListener(new java.awt.event.WindowAdapter() {
                public void windowClosing(java.awt.event.WindowEvent e) {
                    closeChartFrame();
                }
            });

        tabbedPane_.setPreferredSize(new Dimension(paneDisplayWidth_,paneDisplayHeight_));
        setTitle("Visibility Plots");
        getContentPane().add(tabbedPane_);

    }
    
    private void setupMenu() 
    {
        JMenu menu = new JMenu("File");
        JMenuItem item = null;

        item = new JMenuItem("edit...");
        item.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    // A recalculation starts only when the dialog reports that the settings were
                    // accepted.
                    if(showDialog(true)){
                        generateProgressBar(folderView_,currentSettings_,idLongs_);
                    }
                }
            });
        // Checked once, while the frame is built; setting idLongs_ later does not add the item.
        if (idLongs_!=null) menu.add(item);

        item = new JMenuItem("print...");
        item.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    printPlots();
                }
            });
        menu.add(item);

        item = new JMenuItem("save to GIF...");
        item.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    saveToFile("gif");
                }
            });
        menu.add(item);

        item = new JMenuItem("close");
        item.addActionListener(
            new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    closeChartFrame();
                }
            });
        menu.add(item);

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(menu);

        setJMenuBar(menuBar);
    }

    /**
     * Hides the frame, then disposes it to release its native window resources.
     */
    public void closeChartFrame()
    {
        setVisible(false);
        dispose();
    }

    private void showNotImplemented(String msg)
    {
        JOptionPane.showMessageDialog(this,new Object[] {"Sorry! Not implemented"}, msg, JOptionPane.ERROR_MESSAGE);
    }
    
    private JFileChooser getFileChooser(){
        // Created on first use, then the same chooser is reused for every save.
        if(fileChooser_==null) fileChooser_=new SwingFileChooser();
        return fileChooser_;
    }

    /**
     * add a tab panel with the specified title.
     * @return a reference to the panel added.
     */
    protected JPanel addTabPanel(String title)
    {
        JPanel chartPanel = new JPanel();
        // One column with as many rows as plots are added.
        chartPanel.setLayout(new GridLayout(0,1));
        // Registered before the tab is added so that tab index i and chartPanels_ index i name the
        // same panel; adding the first tab selects it and fires PanelBuilder, which looks the
        // panel up right away.
        chartPanels_.addElement(chartPanel);

        JScrollPane chartPanelScroller = new JScrollPane(chartPanel);
        chartPanelScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        chartPanelScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        tabbedPane_.add(title,chartPanelScroller);

        return chartPanel;
    }

    /**
     * Create the panels for this frame.
     */
    public void displayPlots()
    {
        // Nothing is shown until at least one plot has been added.
        if (vplots_ == null) return;

        // The frame is hidden while the tabs are rebuilt and shown again at the end.
        setVisible(false);
        // Tabs are removed before chartPanels_ is cleared, so a selection change fired by the
        // removal can still find its panel.
        tabbedPane_.removeAll();
        chartPanels_.removeAllElements();

        // Rounds up: 23 plots with 10 per page give 2 full tabs plus 1 for the remaining 3, so 3
        // tabs.
        int numTabs = vplots_.size() / plotsPerPage_;
        if ((vplots_.size() % plotsPerPage_) > 0)
            {
                numTabs++;
            }

        for (int i = 0;i < numTabs;i++)
            {
                // create tab
                int startIdx = (i*10)+1;
                // Titles are 1-based plot numbers: with 23 plots, the third tab starts at 21 and
                // ends at 30, clipped to 23, giving "21-23"; with 21 plots it would be just "21".
                int endIdx = (i * 10) + plotsPerPage_;
                if (endIdx  > vplots_.size())
                    {
                        endIdx = vplots_.size();
                    }

                String title;
                if (startIdx == endIdx)
                    {
                        title = (""+startIdx);
                    }
                else
                    {
                        title = ""+startIdx+"-"+endIdx;
                    }
                
                // The tab stays empty here; PanelBuilder adds its charts when the tab is selected.
                addTabPanel(title);
            }

        chartFramePanel_.doLayout();
        invalidate();
        setVisible(true);
    }

    /**
     * add the plots specified to a panel.
     */
    protected void populatePanel(JPanel currentTab, int start, int end)
    {
        // The range is inclusive at both ends, and reports_ must hold an entry at every index in
        // it, because plot and report share an index.
        if (vplots_ == null) return;

        for (int i = start;i <= end;i++)
            {
                OBVisiplotInfo visi = (OBVisiplotInfo)vplots_.elementAt(i);
                JPanel visiPlotPanel = createPlotPanel(displayFont_,visi,(String[])reports_.elementAt(i));
                currentTab.add(visiPlotPanel);
            }
        
        currentTab.doLayout();
    }

    /**
     * Create a print panel.
     */
    private JPanel[] setupPrintPanel(int width, int height)
    {
        // Covers every plot, from index 0 through the last.
        return setupPrintPanel(width,height,0,vplots_.size()-1);
    }

    /**
     * Create a print panel.
     */
    private JPanel[] setupPrintPanel(int width, int height, int startIdx, int endIdx)
    {
        // Any earlier print frame is released first, so at most one exists at a time.
        disposePrintPanel();

        if (startIdx < 0)
            {
                startIdx = 0;
            }

        // Clamps the end to the last plot, so a page range that runs past the data ends early.
        if (endIdx >= vplots_.size())
            {
                endIdx = vplots_.size() - 1;
            }

        // One slot per plot in the inclusive range; slot 0 holds the plot at startIdx.
        JPanel[] rc = new JPanel[endIdx - startIdx + 1];

        printPanel_ = new JPanel();
        // This frame is never shown; it only hosts the plots so they can be laid out and drawn
        // into images.
        printFrame_ = new JFrame();
        printPanel_.setBackground(Color.white);
        printPanel_.setLayout(new GridLayout(0,1));
        printFrame_.getContentPane().add(printPanel_);

        for (int i = startIdx;i <= endIdx;i++)
            {
                OBVisiplotInfo visi = (OBVisiplotInfo)vplots_.elementAt(i);
                JPanel visiPlotPanel = createPlotPanel(printerFont_,visi,(String[])reports_.elementAt(i));

                printPanel_.add(visiPlotPanel);
                rc[i - startIdx] = visiPlotPanel;
            }

        printPanel_.doLayout();
        printFrame_.doLayout();
        // pack makes the hidden frame displayable and sizes its components, which they need before
        // they can be rendered into an image.
        printFrame_.pack();
        printFrame_.invalidate();
        
        return rc;
    }

    /**
     * Release the print panel and dispose of the print frame.
     */
    private void disposePrintPanel()
    {
        // Works even when nothing was built; either way both fields end null.
        if (printPanel_ != null)
            {
                printPanel_.removeAll();
            }

        if (printFrame_ != null)
            {
                printFrame_.dispose();
            }

        printPanel_ = null;
        printFrame_ = null;
    } 
    
    protected JPanel createPlotPanel(Font font, OBVisiplotInfo visi, String[] report)
    {
        // The result has the text report at the top, the constraint bars under it, and the main
        // visibility chart in the centre.
        JPanel visiPlotPanel = new JPanel(new BorderLayout());

        JPanel constraintsPanel = new JPanel(new GridLayout(0,1));
        PCF constraint = null;

        constraint = visi.getAirMassPCF();
        // Air mass is shown only when enabled in the plot data; the other constraints below are
        // shown only when their PCF has more than one interval.
        if (visi.isAirMassEnabled() && constraint != null)
        {
            PCF binaryAirMass = new PCF();
            for (int x = 0;x < constraint.getIntervalCount();x++)
            {
                PCFInterval interval = constraint.getIntervalAt(x);
                double val = 0.0;
                // Turns air mass into a yes/no bar: a value of 1.8 becomes 1.0, while 0.0 and 3.0
                // become 0.0, so only values strictly between 0 and 2.5 count as met.
                if (interval.getValue() > 0.0 && interval.getValue() < 2.5)
                {
                    val = 1.0;
                }
                binaryAirMass.addInterval(interval.getStart(), interval.getEnd(), val);
            }
            
            assert (chartColorItems != null) : MsgManager.errInvariant("chartColorItems array is null");
            assert (chartColorItems.length > 0) : MsgManager.errInvariant("chartColorItems array is empty");
            // Colour slots are fixed by constraint: 0 air mass, 1 moon distance, 2 FLI, 3 sun, 4
            // time intervals, 5 visibility, 6 sidereal time intervals.
            ChartPanel constraintChart = getConstraintChart(chartDisplayWidth_,constraintChartDisplayHeight_,font,"air mass",binaryAirMass,visi.getPrecision(),chartColorItems[0]);
            constraintsPanel.add(constraintChart);
        
        }
        
        constraint = visi.getSunPCF();
        if (constraint != null && constraint.getIntervalCount() > 1)
        {
            ChartPanel constraintChart = getConstraintChart(chartDisplayWidth_,constraintChartDisplayHeight_,font,"sun",constraint,visi.getPrecision(),chartColorItems[3]);
            constraintsPanel.add(constraintChart);
        }

        constraint = visi.getFLIPCF();
        if (constraint != null && constraint.getIntervalCount() > 1)
        {
            // FLI and moon distance also pass the moon-up PCF, as the second PCF argument of the
            // constraint chart.
            ChartPanel constraintChart = getConstraintChart(chartDisplayWidth_,constraintChartDisplayHeight_,font,"fli",constraint,visi.getMoonUpPCF(),visi.getPrecision(),chartColorItems[2]);
            constraintsPanel.add(constraintChart);
        }

        constraint = visi.getMoonDistPCF();
        if (constraint != null && constraint.getIntervalCount() > 1)
        {
            ChartPanel constraintChart = getConstraintChart(chartDisplayWidth_,constraintChartDisplayHeight_,font,"moon dist",constraint,visi.getMoonUpPCF(), visi.getPrecision(),chartColorItems[1]);
            constraintsPanel.add(constraintChart);
        }

        constraint = visi.getTimeIntervalPCF();
        if (constraint != null && constraint.getIntervalCount() > 1)
        {
            ChartPanel constraintChart = getConstraintChart(chartDisplayWidth_,constraintChartDisplayHeight_,font,"time int's",constraint,visi.getPrecision(),chartColorItems[4]);
            constraintsPanel.add(constraintChart);
        }

        constraint = visi.getSiderealTimeIntervalPCF();
        if (constraint != null && constraint.getIntervalCount() > 1)
        {
            ChartPanel constraintChart = getConstraintChart(chartDisplayWidth_,constraintChartDisplayHeight_,font,"st time int's",constraint,visi.getPrecision(),chartColorItems[6]);
            constraintsPanel.add(constraintChart);
        }

        // The main chart is always added, even when no constraint bar is.
        ChartPanel chart = getVisibilityChart(chartDisplayWidth_,chartDisplayHeight_,font,visi,chartColorItems[5]);
	
        JPanel textReport = getTextReportPanel(font,report);
        
        // Report and constraint bars are stacked in their own panel so both sit above the main
        // chart.
        JPanel northPanel = new JPanel(new BorderLayout());
        northPanel.add(textReport,BorderLayout.NORTH);
        northPanel.add(constraintsPanel,BorderLayout.SOUTH);

        visiPlotPanel.add(northPanel,BorderLayout.NORTH);
        visiPlotPanel.add(chart, BorderLayout.CENTER);

        return visiPlotPanel;
    }
    
    /**
     * Print the panel in the frame.
     */
    private void printPlots()
    {
        // Nothing to print until plots have been added.
        if (vplots_ == null) return;

        Properties p = new Properties();
        
        // print job attributes, all given as strings
        p.put("awt.print.numCopies","1");
        p.put("awt.print.paperSize","a4");
        p.put("awt.print.destination","printer");
        p.put("awt.print.orientation","portrait");
        // The printer name comes from the current settings, so printing needs currentSettings_ to
        // be set.
        p.put("awt.print.printer",currentSettings_.getValue(VisiPlotOptions.printerName));
        
        // The AWT print job shows the print dialog and returns null when it is cancelled, in which
        // case nothing is printed.
        PrintJob pjob = getToolkit().getPrintJob(this,"visiplot", p);
        
        if (pjob != null)
            {
                Cursor currentCursor = getCursor();
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                Graphics pg = pjob.getGraphics();
                
                if (pg != null)
                    {
                        Dimension page = pjob.getPageDimension();
                        int plotWidth = (page.width - (pageBorder_*2));
                        // For a page of 595 by 842 with the border of 30, each plot gets 535 by
                        // (842 - 60) / 10 = 78.
                        int plotHeight = (page.height - (pageBorder_*2)) / plotsPerPage_;

                        boolean disposeMe = false;

                        JPanel[] plots = null;

                        int numPlots = vplots_.size();
                        for (int i = 0;i < numPlots;i++)
                            {
                                // At the start of each page, the plots for that page are built
                                // into a fresh hidden print panel.
                                if ((i % plotsPerPage_) == 0)
                                    {
                                        int startIdx = i;
                                        int endIdx = i + plotsPerPage_ - 1;
                                        if (endIdx >= numPlots)
                                            {
                                                endIdx = numPlots - 1;
                                            }

                                        plots = setupPrintPanel(plotWidth,plotHeight,startIdx,endIdx);
                                    }

                                // After a full page its Graphics was disposed and set to null, so
                                // a new one is requested, which starts the next page; with none
                                // available printing stops.
                                if (pg == null)
                                    {
                                        pg = pjob.getGraphics();
                                        if (pg == null)
                                            {
                                                break;
                                            }
                                    }
                                
                                stdlog_.info("Printing plot: " + (i+1) + " of " + numPlots);
                                Image chart = ChartUtils.getImageFromComponent(plots[i % plotsPerPage_]);
                                // Each plot fills the slot for its place on the page: plot index
                                // 13 is in slot 3, drawn at y = 30 + 3 * 78 = 264 on the example
                                // page.
                                pg.drawImage(chart, pageBorder_, pageBorder_+(((i % plotsPerPage_) * plotHeight)), plotWidth, plotHeight,plots[i % plotsPerPage_]);
                                
                                disposeMe = true;
                                // Disposing the page Graphics after the last slot of a page sends
                                // that page to the printer; the page's hidden panel is then
                                // released.
                                if (((i + 1) % plotsPerPage_) == 0)
                                    {
                                        pg.dispose();
                                        pg = null;
                                        disposeMe = false;
                                        disposePrintPanel();
                                    }
                            }
                        
                        // Sends a last page that is only partly filled, such as plots 21 to 23 of
                        // 23.
                        if (disposeMe)
                            {
                                pg.dispose();
                            }
                    }
                
                stdlog_.info("Ending print job");
                // Ends the job, then releases any panel left from a partial last page.
                pjob.end();
                disposePrintPanel();
                stdlog_.info("Print job ended");
                
                // revert back to initial cursor
                setCursor(currentCursor);
            }
    }

     /**
      * Save the plots to one or more files, with at most plotsPerPage_
      * plots per file.
      */
    private void saveToFile(String ext)
    {
        // Nothing to save until plots have been added.
        if (vplots_ == null) return;

        JFileChooser fc = getFileChooser();
        fc.setDialogTitle("Select file path to save to");
        File target = (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) ? fc.getSelectedFile() : null;
        if (target != null)
        {
            // change to hour glass cursor
            Cursor currentCursor = getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            // ensure that the extension is the selected one;
            String targetBase = target.getAbsolutePath();
            ext = "." + ext;

            // Rounds up the number of files: 23 plots give 22 / 10 + 1 = 3, 10 plots give 1, and
            // 11 give 2.
            int numFiles = ((vplots_.size() - 1) / plotsPerPage_) + 1;

            if (numFiles != 1)
                {
                    // The chosen extension is removed so each part gets a numbered name:
                    // "/tmp/plots.gif" with 3 files becomes plots_1.gif, plots_2.gif and
                    // plots_3.gif.
                    if (targetBase.endsWith(ext))
                        {
                            targetBase = targetBase.substring(0,targetBase.length() - ext.length());
                        }
                    
                    // Slot 0 is the heading shown in the dialog, so file i is named by slot i + 1.
                    String[] fileNames = new String[numFiles+1];
                    fileNames[0] = "Plots will be saved " + plotsPerPage_ + " per file to the following files:";
                    for (int i = 1;i <= numFiles;i++)
                        {
                            fileNames[i] = targetBase + "_" + i + ext;
                        }

                    JOptionPane.showMessageDialog(this,
                                                  fileNames,
                                                  "Saving plots as GIF files",
                                                  JOptionPane.INFORMATION_MESSAGE);

                    for (int i = 0;i < numFiles;i++)
                        {
                            File file = new File(fileNames[i+1]);
                            // File i holds plots i * 10 to i * 10 + 9, with the last file clipped
                            // to the final plot.
                            int startIdx = i * plotsPerPage_;
                            int endIdx = (startIdx + plotsPerPage_) - 1;
                            if (endIdx >= vplots_.size())
                                {
                                    endIdx = (vplots_.size() - 1);
                                }

                            // create PrintPanel                            
                            saveToFile(file,startIdx,endIdx);
                        }

                    setCursor(currentCursor);
                    return;
                }

            // With a single file, the extension is added only when the chosen name does not
            // already end with it, compared without regard to case.
            if (ext != null && ext.length() != 0)
                {
                    ext = ext.toLowerCase();

                    if (!target.getName().toLowerCase().endsWith(ext))
                        {
                            target = new File(target.getPath() + ext);
                        }
                }

            // All plots go into the one file.
            saveToFile(target,0,vplots_.size() - 1);

            setCursor(currentCursor);

            JOptionPane.showMessageDialog(this,
                                          new Object[] {"Created the following file:", target},
                                          "Visplot save to GIF file",
                                          JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    private void saveToFile(File target,int startIdx, int endIdx)
    {
        try
            {
                stdlog_.info("Generating file: " + target.getAbsolutePath());
                // The plots are rendered through the hidden print frame, and that panel is what
                // gets written to the GIF file.
                setupPrintPanel(chartDisplayWidth_,chartDisplayHeight_,startIdx,endIdx);
                ChartUtils.saveComponentToGIFFile(target,printPanel_);
            }
        catch(IOException ex)
            {
                // A write error is reported in a dialog and the save continues; the finally block
                // releases the print panel on success and on error.
                ex.printStackTrace();
                JOptionPane.showMessageDialog(this, new Object[] {"Error saving GIF file"}, ex.toString(), JOptionPane.ERROR_MESSAGE);
            }
        finally
            {
                // ensure this panel is tidied up and uneeded memory released
                disposePrintPanel();
            }
    }
    
    /**
     * Change the settings for this frame.
     */
    public void setVisiPlotOptions(VisiPlotOptions opts)
    {
        // The new settings are used by the next edit or generate call.
        currentSettings_ = opts;
    }
    
    private PCF getRandomPCF()
    {
        PCF pcf = new PCF();
        
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date startDay = null;
        try  {
            startDay = formatter.parse("2001-01-01");
        } catch (ParseException e) {
            pcf = null;
        }
        if (pcf != null)
        {
            // starting at 10pm, in hourly steps
            Random seed = new Random();
            long now = startDay.getTime() + 79200000; 
            long hour = 3600000;       
            
            // first entry is simply the time starting entry.
            pcf.addInterval(new Date(now),new Date(now + hour),seed.nextDouble());
            now += hour;
            
            double lastValue = seed.nextDouble();
            
            for (int x = 0;x < 12;x++)
            {
                now += hour;
                if (seed.nextDouble() < 0.3)
                {
                    lastValue = seed.nextDouble();
                }
                pcf.appendInterval(new Date(now),lastValue);
            }
            
            return pcf;
        }
        
        return pcf;
    }
    
    private JPanel getTextReportPanel(Font f, String[] report)
    {
        // One label per report line, stacked in a single column on a white background.
        JPanel rc = new JPanel(new GridLayout(0,1));
        rc.setBackground(Color.white);
        for (int l = 0;l < report.length;l++)
        {
            JLabel line = new JLabel(report[l]);
            line.setFont(f);
            rc.add(line);
        }
        
        return rc;
    }
    
    private ChartPanel getVisibilityChart(int width, int height, Font f,OBVisiplotInfo visi, ChartColorItem item)
    {
        VisibilityChart vChart = new VisibilityChart(visi, item);
        ChartPanel rc = new ChartPanel(vChart);
        // The visibility chart is given its own size and a different plot position from the
        // constraint bars.
        rc.setChartSize(width,height);
        rc.setAllFonts(f);
        
        rc.setPlotPosition(0.2,0.5,0.9,0.8);
        
        return rc;
    }
    
    private ChartPanel getConstraintChart(int width, int height, Font f, String name, PCF pcf, int precision, ChartColorItem item)
    {
        return getConstraintChart(width,height,f,name,pcf,null,precision,item);
    }
    
    private ChartPanel getConstraintChart(int width, int height, Font f, String name, PCF pcf, PCF altColorControl, int precision,ChartColorItem item)
    {
        // The alternate PCF is null when the shorter overload is used.
        ConstraintChart cChart = new ConstraintChart(pcf,altColorControl,precision,name,item);
        
        ChartPanel rc = new ChartPanel(cChart);
        
        cChart.setForeground(Color.red);
        rc.setChartSize(width,height);
        rc.setAllFonts(f);
        
        rc.setPlotPosition(0.2,0.1,0.9,0.2);
        
        return rc;
    }
    
    public boolean showDialog(Frame owner, boolean modal){
        // The dialog is given currentSettings_, which generateProgressBar then passes on after the
        // dialog is accepted.
        VPlotOptionsDialog dlg = new VPlotOptionsDialog(owner, modal, false);
        dlg.showDialog(currentSettings_);
        // The colour items are taken from the dialog whether or not the settings were accepted.
        chartColorItems = dlg.getChartColorItems();
        return dlg.getSettingsAccepted();
    }
    
    private boolean showDialog(boolean modal){
        // Dialogs are owned by the top-level window of the container that created this frame.
        return showDialog((JFrame)folderView_.getTopLevelAncestor(),modal);
    }
    
    /**
     * Recalculate the plots for the given OBs into a new ChartFrame,
     * showing the progress of the calculation.
     */
    private void generateProgressBar(ObjectContainer parent,VisiPlotOptions visiOptions,Long[] obIds){
      // The new frame gets the same container, settings, colour items and ids; the calculation
      // fills it while progress is shown over the container's top-level window.
      new IncrementalActionAutomaton(
            new IncrementalOBLoadingVisiCalc(visiOptions, obIds, new ChartFrame(folderView_, visiOptions, chartColorItems, obIds)),
            (JFrame)parent.getTopLevelAncestor(),
            "Calculating ...");
    }

    /**
     * add a text report.
     */
    public void addReport(String[] report)
    {
        // The vector is created on first use; report i belongs to the plot added i-th by
        // addVisiplot.
        if (reports_ == null)
        {
            reports_ = new Vector();
        }

        reports_.addElement(report);
    }

    /**
     * add a visiplot info instance to the frame.
     */
    public void addVisiplot(OBVisiplotInfo visi)
    {
        // The vector is created on first use; displayPlots, printing and saving do nothing while
        // it is null.
        if (vplots_ == null)
        {
            vplots_ = new Vector();
        }

        vplots_.addElement(visi);
    }
    
    /**
     * Only the selected tab holds chart components; the tab that was selected before is emptied on
     * each change.
     */
    class PanelBuilder implements ChangeListener
    {
        /**
         * -1 means no tab has been filled yet.
         */
        private int lastIdx = -1;

        public void stateChanged(ChangeEvent evt)
        {
            int i = tabbedPane_.getSelectedIndex();
            // Bounds check, because chartPanels_ may have been cleared since that tab was
            // selected.
            if (lastIdx >= 0 && lastIdx < chartPanels_.size())
            {
                JPanel chartPanel = (JPanel)chartPanels_.elementAt(lastIdx);
                chartPanel.removeAll();
            }

            lastIdx = i;
            if (i >= 0)
            {
                int startIdx = i * 10;
                // With 23 plots, tab 2 gets start 20 and end 30, clipped to 23, and populatePanel
                // fills the inclusive range 20 to 22.
                int endIdx = (i * 10) + plotsPerPage_;
                if (endIdx > vplots_.size())
                {
                    endIdx = vplots_.size();
                }
                JPanel chartPanel = (JPanel)chartPanels_.elementAt(i);
                populatePanel(chartPanel,startIdx,endIdx - 1);
            }
        }
    }

}
