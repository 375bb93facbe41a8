package org.renvivel.ohs.phase2.apps.ot.actions;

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
import java.util.List;
import java.util.Properties;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionNoSwingUtils;
import org.renvivel.ohs.core.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.core.utilities.MsgManager;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.phase2.apps.ot.gui.ChartColorItem;
import org.renvivel.ohs.phase2.apps.ot.gui.ConstraintChart;
import org.renvivel.ohs.phase2.apps.ot.gui.OBVisiplotInfo;
import org.renvivel.ohs.phase2.apps.ot.gui.VPlotOptionsDialog;
import org.renvivel.ohs.phase2.apps.ot.gui.VisiPlotOptions;
import org.renvivel.ohs.phase2.apps.ot.gui.VisibilityChart;
import org.renvivel.ohs.phase2.visiplot.ChartPanel;
import org.renvivel.ohs.phase2.visiplot.ChartUtils;
import org.renvivel.ohs.visibility.PCF;

/**
 * This class will control a JFrame for the display of visiplots. VisiplotInfo
 * objects are added to this and then presented to the user.
 */
public class ChartFrame extends JFrame {
  private static final long serialVersionUID = 1L;

  /**
   * the logger
   */
  private static Logger stdlog_ = Logger.getLogger(ChartFrame.class);

  /**
   * the vector containing the VisiplotInfo objects which are used to fill the
   * display
   */
  private Vector<OBVisiplotInfo> vplots_ = null;

  /**
   * the vector containing the text report that appears above every plot
   */
  /*
   * This is a vector of string arrays. In each string array, each element of the array is
   * a visiplot 'line'. In the traditional system only ONE line is ever non-blank, but
   * over here we handle all of the output text generically, so this information about
   * what particular fields might be on particular lines is removed from this code.
   */
  private Vector<String[]> reports_ = null;

  /**
   * the current visplot options
   */
  private VisiPlotOptions currentSettings_;

  /**
   * The panel that contains all tabbed panes.
   */
  private JPanel chartFramePanel_;

  /**
   * The tabbed pane
   */
  private JTabbedPane tabbedPane_;

  /**
   * The JPanels of the tabs of the tabbed pane.
   */
  private Vector<JPanel> chartPanels_ = new Vector<>();

  /**
   * The file chooser used for saving and loading.
   */
  private JFileChooser fileChooser_ = null;

  /**
   * This is the width of the border that will be drawn when printing the plots.
   */
  private int pageBorder_ = 30;

  /**
   * the number of plots that will be displayed per page in gui mode
   */
  private int plotsPerPage_ = 10;

  /**
   * This is the frame used for printing visibility plots. It is set up at
   * print time and then discarded. The frame never actually displays anything.
   */
  private JFrame printFrame_ = null;

  /**
   * The panel used for printing.
   */
  private JPanel printPanel_ = null;

  /**
   * The default display and printer font.
   */
  private Font displayFont_ = new Font("Helvetica", Font.PLAIN, 12);

  /**
   * The printer font is currently the same as the display font.
   */
  private Font printerFont_ = displayFont_;

  /**
   * The width of a chart to be drawn on the screen in pixels.
   */
  private int chartDisplayWidth_ = 700;

  /**
   * The height of a visibility chart to be drawn on the screen in pixels.
   */
  private int chartDisplayHeight_ = 90;

  /**
   * The height of constraint charts to be drawn on the screen in pixels. The
   * height includes room for axis.
   */
  private int constraintChartDisplayHeight_ = 40;

  /**
   * The width of a plot panel on the screen.
   */
  private int paneDisplayWidth_ = 700;

  /**
   * The height of a plot panel on the screen.
   */
  private int paneDisplayHeight_ = 400;

  /**
   * trhe panel that displays the OB table
   */
  private ObjectContainer folderView_;

  /**
   * the visiplot colors for the chart items
   */
  private ChartColorItem[] chartColorItems;
  protected Long[] idLongs_;


  /**
   * Create a ChartFrame object.
   * 
   * @param folderView
   *          The 'root' component containing this ChartFrame
   * 
   * @param setting
   *          The visiplot set/ups
   * 
   * @param chartColorItems
   *          the colors to use for the different charts
   * 
   * @param ids
   *          The OB IDs to make plots for (if not null). If this parameter is
   *          null then the 'edit' menu item is not offered in the frame.
   */
  public ChartFrame(ObjectContainer folderView, VisiPlotOptions setting,
      ChartColorItem[] chartColorItems, Long[] ids) {

    currentSettings_ = setting;
    this.chartColorItems = chartColorItems;
    idLongs_ = ids;

    /* construct the JFrame */
    buildFrame(folderView);

    /* position window relative to the screen size */
    Dimension dim = getToolkit().getScreenSize();
    setLocation(dim.width / 2 - dim.width / 4, dim.height / 2 - dim.width / 4);
  }


  /**
   * Creates the actual Frame, and needed panels into it, etc.
   */
  private void buildFrame(ObjectContainer folderView) {

    folderView_ = folderView;
    setupMenu();

    chartFramePanel_ = new JPanel();
    tabbedPane_ = new JTabbedPane();
    // Tabs are filled lazily: PanelBuilder builds a tab's plots only when that tab is selected and
    // empties the tab it leaves, so only one page of charts exists at a time.
    tabbedPane_.addChangeListener(new PanelBuilder());
    chartFramePanel_.add(tabbedPane_);

    /* register closing events */
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        closeChartFrame();
      }
    });

    /* setup tabbedPanel dimensions, title and add to the JFrame */
    tabbedPane_.setPreferredSize(new Dimension(paneDisplayWidth_, paneDisplayHeight_));
    setTitle("Visibility Plots");
    getContentPane().add(tabbedPane_);
  }


  private void setupMenu() {
    /* create the root menu */
    JMenu menu = new JMenu("File");

    JMenuItem item = null;

    /* create the 'edit' menu item */
    item = new JMenuItem("edit...");
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        /*
         * only do something if the user clicked OK in the dialog
         */
        if (showDialog(true)) {
          generateProgressBar(folderView_, currentSettings_, idLongs_);
        }
      }
    });
    // The listener is attached either way, but the item only reaches the menu when OB ids were
    // given, since re-editing has to recompute plots for those ids.
    if (idLongs_ != null) {
      menu.add(item);
    }

    /* create the 'print' menu item */
    item = new JMenuItem("print...");
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        printPlots();
      }
    });
    menu.add(item);

    /* create the 'save to GIF' menu item */
    item = new JMenuItem("save to GIF...");
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveToFile("gif");
      }
    });
    menu.add(item);

    /* create the 'close' menu item */
    item = new JMenuItem("close");
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        closeChartFrame();
      }
    });
    menu.add(item);

    /* create the root menu bar */
    JMenuBar menuBar = new JMenuBar();
    menuBar.add(menu);
    setJMenuBar(menuBar);
  }


  /**
   * Free up all of the resources associated with this chartFrame.
   */
  public void closeChartFrame() {
    /* Let the user know that the Frame is going away */
    setVisible(false);
    /* free up all resources associated with this Frame */
    dispose();
  }


  /**
   * Gets the file chooser assocaited with this frame. If none exists then one
   * is created
   */
  private JFileChooser getFileChooser() {
    if (fileChooser_ == null) {
      fileChooser_ = new SwingFileChooser();
    }
    return fileChooser_;
  }


  /**
   * Convenience function for adding a text tab panel. The panel also has a
   * scroll bar.
   * 
   * @return The panel that was added to the frame.
   * 
   */
  protected JPanel addTabPanel(String title) {
    /* create chartPanel for the tabbed panel */
    JPanel chartPanel = new JPanel();
    // Zero rows with one column stacks any number of plots vertically.
    chartPanel.setLayout(new GridLayout(0, 1));
    chartPanels_.addElement(chartPanel);

    /* create the chartPanel scroller */
    JScrollPane chartPanelScroller = new JScrollPane(chartPanel);
    chartPanelScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    chartPanelScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    tabbedPane_.add(title, chartPanelScroller);
    return chartPanel;
  }


  /**
   * Displays the plots on the screen.
   */
  public void displayPlots() {
    /*
     * if we have the visiplot information, we can display it in the table. If
     * not this method is a no-op.
     */
    if (vplots_ != null) {
      /* make sure we are invisible while part of the display is updated */
      setVisible(false);

      /* get rid of all tabs and tab panel holders */
      tabbedPane_.removeAll();
      // chartPanels_ must be cleared together with the tabs, because PanelBuilder looks up a panel
      // by the selected tab index, and stale entries would shift that mapping.
      chartPanels_.removeAllElements();

      /*
       * figure out how many tabs we will need based on how many plots should
       * appear per page
       */
      int numTabs = vplots_.size() / plotsPerPage_;
      // This rounds up. For example, 23 plots at 10 per page give 2 tabs plus 1 for the remaining
      // 3, so 3 tabs.
      if (vplots_.size() % plotsPerPage_ > 0) {
        numTabs++;
      }

      /* make the tabs and panels */
      for (int i = 0; i < numTabs; i++) {
        /* set the indecies of the plots for this tab */
        int startIdx = i * 10 + 1;
        int endIdx = i * 10 + plotsPerPage_;
        if (endIdx > vplots_.size()) {
          endIdx = vplots_.size();
        }
        /*
         * set the tab title based on the number of plots we are embedding in
         * this tab
         */
        String title;
        // Titles are 1-based for the user. A tab holding a single plot shows just its number
        // instead of a range such as "5-5".
        if (startIdx == endIdx) {
          title = "" + (startIdx);
        } else {
          title = "" + (startIdx) + "-" + (endIdx);
        }
        addTabPanel(title);
      }

      /* lay out the panel and show the frame again */
      chartFramePanel_.doLayout();
      invalidate();
      setVisible(true);
    }
  }


  /**
   * Populates a single tab panel.
   */
  protected void populatePanel(JPanel currentTab, int start, int end) {
    /*
     * Create the appropriate cells for all of the plots for this tab
     */
    if (vplots_ != null) {
      // The end index is inclusive. reports_ is read at the same index as vplots_, so every
      // addVisiplot call must be paired with an addReport call in the same order.
      for (int i = start; i <= end; i++) {
        OBVisiplotInfo visi = vplots_.elementAt(i);
        JPanel visiPlotPanel = createPlotPanel(displayFont_, visi, reports_
            .elementAt(i));
        currentTab.add(visiPlotPanel);
      }
    }
    currentTab.doLayout();
  }


  /**
   * Resets the printing panel to include only plots in the specified range.
   * 
   * @param width
   *          The width of the plot.
   * @param height
   *          The height of the plot.
   * @param startIdx
   *          The index of the first plot to use (inclusive)
   * @param endIdx
   *          The index of the last plot to use (inclusive)
   * @return The plot panels cooresponding to the reset panel. The array is dim
   *         endIdx-startIdx+1.
   */
  private JPanel[] setupPrintPanel(int width, int height, int startIdx, int endIdx) {
    /*
     * get rid of any print panel set up before
     */

    disposePrintPanel();

    // Out-of-range bounds are clamped to the plot list. The returned array then has one slot per
    // plot that is actually built.
    if (startIdx < 0) {
      startIdx = 0;
    }

    if (endIdx >= vplots_.size()) {
      endIdx = vplots_.size() - 1;
    }

    /* create the arrays to hold the with plot panels for the range */
    JPanel[] plotPanels = new JPanel[endIdx - startIdx + 1];

    /* create the panel and fram that will be used */
    printPanel_ = new JPanel();
    // This frame is never shown. It only hosts the panels so that pack() can give them real sizes
    // before they are rendered to an image.
    printFrame_ = new JFrame();
    printPanel_.setBackground(Color.white);
    printPanel_.setLayout(new GridLayout(0, 1));
    printFrame_.getContentPane().add(printPanel_);

    /*
     * Create the appropriate cells for all of the plots for this tab
     */
    for (int i = startIdx; i <= endIdx; i++) {
      OBVisiplotInfo visi = vplots_.elementAt(i);

      /* make the visiplot panel and add it to the main panel */
      JPanel visiPlotPanel = createPlotPanel(printerFont_, visi, reports_
          .elementAt(i));
      printPanel_.add(visiPlotPanel);
      plotPanels[i - startIdx] = visiPlotPanel;
    }

    /* legt it know that it can setup for laying out items */
    printPanel_.doLayout();
    printFrame_.doLayout();
    // pack() lays the plots out at their preferred sizes, which is what the image capture and GIF
    // export draw.
    printFrame_.pack();
    printFrame_.invalidate();

    return plotPanels;
  }


  /**
   * Disposes of the frames and panels used to print the charts
   */
  private void disposePrintPanel() {
    // Both fields are reset to null, so calling this again, or before anything has been set up,
    // does nothing.
    if (printPanel_ != null) {
      printPanel_.removeAll();
    }
    if (printFrame_ != null) {
      printFrame_.dispose();
    }

    /* Don't hold on to the panels */
    printPanel_ = null;
    printFrame_ = null;

  }


  /**
   * Creates the panel that contains all of the charts for a single plot.
   * 
   * @param font
   *          The font to use for the charts.
   * @param visi
   *          The info used to draw the plot.
   * @param report
   *          The text report onto the plot
   * @return The panel with the plotted chart.
   */
  protected JPanel createPlotPanel(Font font, OBVisiplotInfo visi, String[] report) {
    /* make the overall panel */
    JPanel visiPlotPanel = new JPanel(new BorderLayout());

    /* make the constraints panel */
    JPanel constraintsPanel = new JPanel(new GridLayout(0, 1));

    /* create the air mass panel and add it to the constrains panel */
    PCF constraint = null;
    constraint = visi.getAirMassPCF();
    if (visi.isAirMassEnabled() && constraint != null) {
      // The asserts only run with assertions enabled. The color array is indexed by chart kind: 0
      // air mass, 1 moon distance, 2 FLI, 3 sun, 4 time interval, 5 visibility, 6 sidereal time,
      // so it needs at least 7 entries.
      assert chartColorItems != null : MsgManager
          .errInvariant("chartColorItems array is null");
      assert chartColorItems.length > 0 : MsgManager
          .errInvariant("chartColorItems array is empty");
      ChartPanel constraintChart = getConstraintChart(chartDisplayWidth_,
          constraintChartDisplayHeight_, font, "air mass", constraint, visi.getPrecision(),
          chartColorItems[0]);
      constraintsPanel.add(constraintChart);
    }

    /* create the sun panel and add it to the constraints panel */
    constraint = visi.getSunPCF();
    // A constraint with no more than one interval is not charted, so only constraints that
    // actually change over the night get a row.
    if (constraint != null && constraint.getIntervalCount() > 1) {
      ChartPanel constraintChart = getConstraintChart(chartDisplayWidth_,
          constraintChartDisplayHeight_, font, "sun", constraint, visi.getPrecision(),
          chartColorItems[3]);
      constraintsPanel.add(constraintChart);
    }

    /* if it is enabled, create and add the moon visibility panel */
    if (visi.isMoonVisibilityEnabled()) {
      /* create the FLI panel and add it to the constraints panel */
      constraint = visi.getFLIPCF();
      // The FLI and moon distance charts pass the moon-up PCF, which switches the line color for
      // the times those values are undefined.
      if (visi.isFliEnabled() && constraint != null && constraint.getIntervalCount() > 1) {
        ChartPanel constraintChart = getConstraintChart(chartDisplayWidth_,
            constraintChartDisplayHeight_, font, "fli", constraint, visi.getMoonUpPCF(),
            visi.getPrecision(), chartColorItems[2]);
        constraintsPanel.add(constraintChart);
      }
      /* create the moon distance panel and add it to the constraints panel */
      constraint = visi.getMoonDistPCF();
      if (visi.isMoonEnabled() && constraint != null && constraint.getIntervalCount() > 1) {
        ChartPanel constraintChart = getConstraintChart(chartDisplayWidth_,
            constraintChartDisplayHeight_, font, "moon dist", constraint, visi.getMoonUpPCF(),
            visi.getPrecision(), chartColorItems[1]);
        constraintsPanel.add(constraintChart);
      }
    }

    /* create the time intervals panel and add it to the constraints panel */
    constraint = visi.getTimeIntervalPCF();
    if (visi.isTimeIntervalEnabled() && constraint != null
        && constraint.getIntervalCount() > 1) {
      ChartPanel constraintChart = getConstraintChart(chartDisplayWidth_,
          constraintChartDisplayHeight_, font, "time interval", constraint,
          visi.getPrecision(), chartColorItems[4]);
      constraintsPanel.add(constraintChart);
    }
    /*
     * create the sidereal time intervals panel and add it to the constraints
     * panel
     */
    constraint = visi.getSiderealTimeIntervalPCF();
    if (visi.isSiderealTimeIntervalEnabled() && constraint != null
        && constraint.getIntervalCount() > 1) {
      ChartPanel constraintChart = getConstraintChart(chartDisplayWidth_,
          constraintChartDisplayHeight_, font, "st time int's", constraint, visi
              .getPrecision(), chartColorItems[6]);
      constraintsPanel.add(constraintChart);
    }

    /* create the visibility chart panel */
    ChartPanel chart = getVisibilityChart(chartDisplayWidth_, chartDisplayHeight_, font, visi,
        chartColorItems[5]);

    /* make the text report panel */
    JPanel textReport = getTextReportPanel(font, report);

    /* make a panel with the text report and the constraints chart */
    JPanel northPanel = new JPanel(new BorderLayout());
    northPanel.add(textReport, BorderLayout.NORTH);
    northPanel.add(constraintsPanel, BorderLayout.SOUTH);

    /* add the test+constraints panel and the visibility chart */
    visiPlotPanel.add(northPanel, BorderLayout.NORTH);
    visiPlotPanel.add(chart, BorderLayout.CENTER);
    return visiPlotPanel;
  }


  /**
   * Prints the plots.
   */
  private void printPlots() {
    /* only do something if we have something to print */
    if (vplots_ != null) {
      // These are the standard AWT print job attributes. The printer name comes from the current
      // visiplot options.
      Properties properties = new Properties();
      properties.put("awt.print.numCopies", "1");
      properties.put("awt.print.paperSize", "a4");
      properties.put("awt.print.destination", "printer");
      properties.put("awt.print.orientation", "portrait");
      properties.put("awt.print.printer", currentSettings_.getReportPrinter());

      // This returns null when the user cancels the print dialog, and then nothing is printed.
      PrintJob pjob = getToolkit().getPrintJob(this, "visiplot", properties);
      if (pjob != null) {

        Cursor currentCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        Graphics pg = pjob.getGraphics();
        if (pg != null) {

          Dimension page = pjob.getPageDimension();
          int plotWidth = page.width - pageBorder_ * 2;
          // The page is split into equal rows inside the border. For example, an 842 high page
          // with a 30 border gives (842 - 60) / 10 = 78 per plot.
          int plotHeight = (page.height - pageBorder_ * 2) / plotsPerPage_;

          /*
           * the panel we use to print plots to pages
           */
          boolean disposeMe = false;
          JPanel plots[] = null;
          int i;
          int numPlots = vplots_.size();
          for (i = 0; i < numPlots; i++) {
            // A fresh print panel is built at the start of each page, so plots are indexed with i
            // modulo plotsPerPage_ within that page's array.
            if (i % plotsPerPage_ == 0) {
              int startIdx = i;
              int endIdx = i + plotsPerPage_ - 1;
              if (endIdx >= numPlots) {
                endIdx = numPlots - 1;
              }
              plots = setupPrintPanel(plotWidth, plotHeight, startIdx, endIdx);

            }

            // After a page is flushed the graphics is null. Asking the job again starts a new
            // page, and a null result stops printing.
            if (pg == null) {
              pg = pjob.getGraphics();
              if (pg == null) {
                break;
              }
            }
            stdlog_.debug("Printing plot: " + (i + 1) + " of " + numPlots);
            Image chart = ChartUtils.getImageFromComponent(plots[i % plotsPerPage_]);
            pg.drawImage(chart, pageBorder_, pageBorder_ + ((i % plotsPerPage_) * plotHeight),
                plotWidth, plotHeight, plots[i % plotsPerPage_]);
            disposeMe = true;
            // Disposing the page graphics sends the full page to the job. The page's panels are
            // then released before the next page is built.
            if (((i + 1) % plotsPerPage_) == 0) {
              pg.dispose();
              pg = null;
              disposeMe = false;

              /* dispose of the panel and frame */
              disposePrintPanel();
            }
          }
          // This flushes a final, partly filled page, which the loop itself never disposes.
          if (disposeMe) {
            pg.dispose();
          }
        }

        stdlog_.debug("Ending print job");
        // The job must be ended for the printer to receive the pages. The print panel is disposed
        // afterwards in case the loop stopped early.
        pjob.end();

        /* close the printing frame now that the job is done */
        disposePrintPanel();
        stdlog_.debug("Print job ended");
        setCursor(currentCursor);
      }
    }
  }


  /**
   * Saves the plots to a file of the specified format
   * 
   * @param ext
   *          The file extension (turned into all lowercase)
   */
  private void saveToFile(String ext) {
    /* only do something if we have something to print */
    if (vplots_ != null) {
      JFileChooser fc = getFileChooser();
      fc.setDialogTitle("Select file path to save to");

      /* ask for a file */
      File target = (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) ? fc.getSelectedFile() : null;

      /* if they selected a file then save it */
      String file;
      if (target != null) {
        Cursor currentCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        String targetBase = target.getAbsolutePath();

        /* make sure the extension has a period */
        ext = "." + ext;

        /* count how many files we will generate */
        int numFiles = ((vplots_.size() - 1) / plotsPerPage_) + 1;

        if (numFiles == 1) {
          /* add extension if user did not specify one */
          if (ext != null && ext.length() != 0) {
            ext = ext.toLowerCase();
            // The extension check ignores case, so "plot.GIF" is kept as it is rather than
            // becoming "plot.GIF.gif".
            if (!target.getName().toLowerCase().endsWith(ext)) {
              target = new File(target.getPath() + ext);
            }
          }

          /* save the charts in the file */
          saveToFile(target, 0, vplots_.size() - 1);

          setCursor(currentCursor);
          JOptionPane.showMessageDialog(this, new Object[] { "Created the following file:",
              target }, "Visplot save to GIF file", JOptionPane.INFORMATION_MESSAGE);

        } else {

          /* make sure targetBase does not end with extension */
          if (targetBase.endsWith(ext)) {
            targetBase = targetBase.substring(0, targetBase.length() - ext.length());
          }

          /* inform user of the plots they will generate */
          String[] fileNames = new String[numFiles + 1];
          fileNames[0] = "Plots will be saved " + plotsPerPage_ + " per file to the following files:";
          for (int i = 1; i <= numFiles; i++) {
            fileNames[i] = targetBase + "_" + i + ext;
          }
          JOptionPane.showMessageDialog(this, fileNames, "Saving plots as GIF files",
              JOptionPane.INFORMATION_MESSAGE);

          for (int i = 0; i < numFiles; i++) {
            file = fileNames[i + 1];
            int startIdx = i * plotsPerPage_;
            int endIdx = startIdx + plotsPerPage_ - 1;
            if (endIdx >= vplots_.size()) {
              endIdx = vplots_.size() - 1;
            }
            saveToFile(new File(file), startIdx, endIdx);
          }

          setCursor(currentCursor);
        }
      }
    }
  }


  /**
   * Each call builds its own hidden print panel from the given inclusive range and always disposes
   * it in the finally block, even when the write fails.
   */
  private void saveToFile(File target, int startIdx, int endIdx) {
    try {
      stdlog_.debug("Generating file: " + target.getAbsolutePath());

      /* get the panel of charts */
      setupPrintPanel(chartDisplayWidth_, chartDisplayHeight_, startIdx, endIdx);

      /* save the charts in the file */
      ChartUtils.saveComponentToGIFFile(target, printPanel_);
    } catch (IOException ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(this, new Object[] { "Error saving GIF file" }, ex
          .toString(), JOptionPane.ERROR_MESSAGE);
    } finally {
      /* dispose of the panel and frame */
      disposePrintPanel();
    }

  }


  /**
   * Sets the visi plot options for this frame. This should be called before the
   * frame is displayed if plots are to be generated.
   * 
   * @param opts
   *          The new visi plot options.
   */
  public void setVisiPlotOptions(VisiPlotOptions opts) {
    currentSettings_ = opts;
  }


  // ---------- panel construction methods --------------

  /**
   * creates a JPanel with all of the lines from the report drawn in it
   * 
   * @param f
   *          the font used for the lines in the panel
   */
  /*
   * This is a vector of string arrays. In each string array, each element of the
   * array is a visiplot 'line'. In the traditional system only ONE line is ever non-blank,
   * but over here we handle all of the output text generically, so this information about
   * what particular fields might be on particular lines is removed from this code.
   */
  private JPanel getTextReportPanel(Font f, String[] report) {

    /* make the new panel */
    JPanel panel = new JPanel(new GridLayout(0, 1));
    panel.setBackground(Color.white);

    for (int l = 0; l < report.length; l++) {
      String lineString = report[l];

      // Divide any long lines into sub-lines
      List<String> stringArray = TextUtils.stringToStringArray(lineString, " ", 80);

      for (String string : stringArray) {
        /* make the line and add it to the panel */
        JLabel line = new JLabel(string);
        line.setFont(f);
        panel.add(line);

      }

    }
    return panel;
  }


  /**
   * Creates a chart panel for the visibility plot.
   * 
   * @param width
   *          The width of the chart.
   * @param height
   *          The height of the chart.
   * @param f
   *          The font to use for the chart.
   * @param visi
   *          The visi plot information to use when drawing the chart.
   * @param item
   *          the ChartColorItem that describes the colors to be used in the
   *          graphs
   * @return The chart panel.
   */
  private ChartPanel getVisibilityChart(int width, int height, Font f,
      OBVisiplotInfo visi, ChartColorItem item) {
    VisibilityChart vChart;

    /* Create the visibility chart */
    vChart = new VisibilityChart(visi, item);

    /* Create the chart's panel */
    ChartPanel chart = new ChartPanel(vChart);
    chart.setChartSize(width, height);
    chart.setAllFonts(f);
    // The plot area is given as fractions of the chart panel, leaving a left margin for the axis
    // label.
    chart.setPlotPosition(0.2, 0.5, 0.9, 0.8);
    return chart;
  }


  /**
   * Creates a chart panel for a PCF.
   * 
   * @param width
   *          The width of the chart.
   * @param height
   *          The height of the chart.
   * @param f
   *          The font to use for the chart.
   * @param name
   *          The name to give the chart. This name labels the vertical axis.
   * @param pcf
   *          The PCF that will be displayed by the chart.
   * @param precision
   *          The precision to display the data at.
   * @param item
   *          the ChartColorItem that describes the colors to be used in the
   *          graphs
   * @return The chart panel.
   */
  private ChartPanel getConstraintChart(int width, int height, Font f, String name, PCF pcf,
      int precision, ChartColorItem item) {
    return getConstraintChart(width, height, f, name, pcf, null, precision, item);
  }


  /**
   * Creates a chart panel for a PCF.
   * 
   * @param width
   *          The width of the chart.
   * @param height
   *          The height of the chart.
   * @param f
   *          The font to use for the chart.
   * @param name
   *          The name to give the chart. This name labels the vertical axis.
   * @param pcf
   *          The PCF that will be displayed by the chart.
   * @param altColorControl
   *          The PCF used to switch the color of the line for times that the
   *          pcf is undefined
   * @param precision
   *          The precision to display the data at.
   * @param item
   *          the ChartColorItem that describes the colors to be used in the
   *          graphs
   * @return The chart panel.
   */
  private ChartPanel getConstraintChart(int width, int height, Font f, String name, PCF pcf,
      PCF altColorControl, int precision, ChartColorItem item) {
    ConstraintChart cChart;

    /* create the chart's data set */
    cChart = new ConstraintChart(pcf, altColorControl, precision, name, item);

    /* create the chart panel */
    ChartPanel chart = new ChartPanel(cChart);
    chart.setChartSize(width, height);
    chart.setAllFonts(f);
    cChart.setForeground(Color.red);
    // Constraint charts use a thin plot strip near the top of their short panel.
    chart.setPlotPosition(0.2, 0.1, 0.9, 0.2);
    return chart;
  }


  /**
   * open a dialog to allow the user to modify the options, etc
   * 
   * @param owner
   *          the java.awt.Frame that should be the parent of this dialog
   * @param modal
   *          flag indicating whether we are a modal dialog or not
   * @return true iff the 'OK' button was pressed
   */
  public boolean showDialog(Frame owner, boolean modal) {
    VPlotOptionsDialog dlg = new VPlotOptionsDialog(owner, modal, false);
    dlg.showDialog(currentSettings_);
    /* Note - don't forget to save the chart colors..*/
    chartColorItems = dlg.getChartColorItems();
    return dlg.getSettingsAccepted();
  }


  /**
   * open a dialog to allow the user to modifu the options, etc
   * 
   * @param modal
   *          indicates whether we are a modal dialog or not
   */
  private boolean showDialog(boolean modal) {
    boolean settingsAccepted = false;
    // The owner cast requires the folder view's top-level ancestor to be a JFrame.
    settingsAccepted = showDialog((JFrame) folderView_.getTopLevelAncestor(), modal);
    return settingsAccepted;

  }


  /**
   * Recalculates the visibility plots for the given OBs into a new chart
   * frame while showing a progress bar.
   * 
   * @param parent
   *          the container whose top level frame owns the progress bar
   * @param visiOptions
   *          the visiplot options to use
   * @param obIds
   *          the OB IDs to make plots for
   */
  private void generateProgressBar(ObjectContainer parent, VisiPlotOptions visiOptions,
      Long[] obIds) {
    // The recalculated plots go into a new ChartFrame built with the dialog's colors and settings.
    // This frame itself is left unchanged.
    new IncrementalActionNoSwingUtils(new IncrementalOBLoadingVisiCalc(visiOptions, obIds,
        new ChartFrame(folderView_, visiOptions, chartColorItems, obIds)),
        (JFrame) parent.getTopLevelAncestor(), "Calculating ...");
  }


  // -- Access control section --------------------------

  /**
   * add a report to the list of reports that correspond to the list of charts
   * that will be generated when displayPlots is called
   * 
   * @param report
   *          the report text that will be displayed above the chart
   */
  /*
   * The report is a string[], in which every line is represented by one element of the
   * array. Often many lines will be blank, or the only line with any info on it will be
   * one of many entries, but all of our low level reporting code just knows about arrays
   * of strings...
   */
  public void addReport(String[] report) {
    // The lists are created on first use, so a non-null vplots_ means at least one plot was added.
    if (reports_ == null) {
      reports_ = new Vector<>();
    }
    reports_.addElement(report);
  }


  /**
   * add a visiplot to the list of visiplots that will be rendered using
   * displayPlots
   * 
   * @param visi
   *          the visiplot to add
   */
  public void addVisiplot(OBVisiplotInfo visi) {
    if (vplots_ == null) {
      vplots_ = new Vector<>();
    }
    vplots_.addElement(visi);
  }

  // ###########################################################################
  // ------- private classes -------------------------------------------------
  // ###########################################################################

  /**
   * the listener that controls creation of new tab panels
   */
  class PanelBuilder implements ChangeListener {

    /**
     * the last tab index that was selected. -1 for none
     */
    private int lastIdx = -1;

    /**
     * this fires when the current tab changes
     * 
     * @param evt
     *          the change event
     */
    public void stateChanged(ChangeEvent evt) {

      /* find out which tab is now active */
      int i = tabbedPane_.getSelectedIndex();

      /* remove observations from previous tab */
      if (lastIdx >= 0 && lastIdx < chartPanels_.size()) {
        // Emptying the tab being left keeps only the visible page's charts in memory. That tab is
        // rebuilt if it is selected again.
        JPanel chartPanel = chartPanels_.elementAt(lastIdx);
        chartPanel.removeAll();
      }
      lastIdx = i;

      /*
       * if a tab is selected, populate its panel with the plots that belong
       * to it
       */
      if (i >= 0) {
        /* get the chartPanel for this index */
        int startIdx = i * 10;
        int endIdx = i * 10 + plotsPerPage_;
        if (endIdx > vplots_.size()) {
          endIdx = vplots_.size();
        }
        JPanel chartPanel = chartPanels_.elementAt(i);
        // endIdx is exclusive here, so it is reduced by one to match populatePanel's inclusive
        // end.
        populatePanel(chartPanel, startIdx, endIdx - 1);
      }
    }
  }

}
