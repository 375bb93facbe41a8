/*
 * Prints the finding-chart images attached to observation blocks. The action collects ids, either
 * from a selector's displayed object or from a folder view's selected or full contents, and hands
 * them to IncrementalPrint, which IncrementalActionAutomaton runs one id per step.
 * IncrementalPrint shows the print dialog once, in its constructor, and then sends each chart not
 * yet printed through JPEGPanel as its own one-page print. JPEGPanel reads the outer action's
 * title_ field and its getDim method, so doPrint must set title_ before it calls prnJob.print().
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.ObjectSelector;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.utilities.ImageUtils;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

public class PrintFindingCharts extends ActionSuperclass {

  private Media device_;

  private ObjectContainer folderView_;

  private ObjectSelector objectSelector_;

  private boolean allOBs_ = false;

  private boolean version2_;

  private int returnValue_;

  private JFrame frm_;

  private PrinterJob prnJob;

  private JLabel title_;

  /**
   * Folder-view form: allOBs chooses between every entry in the view and only the selected ones;
   * frm_ is resolved later, in actionPerformedImpl.
   */
  public PrintFindingCharts(Media mediaType, ObjectContainer folderView, String toolTip, boolean allOBs) {
    super((JComponent) folderView, toolTip);
    device_ = mediaType;
    folderView_ = folderView;
    allOBs_ = allOBs;
  }

  /**
   * Selector form: the selector is also the owner frame, and only its displayed object is printed.
   */
  public PrintFindingCharts(Media mediaType, ObjectSelector objectSelector, String toolTip) {
    super((JFrame) objectSelector, toolTip);
    device_ = mediaType;
    objectSelector_ = objectSelector;
    frm_ = (JFrame) objectSelector;
  }

  public void actionPerformedImpl(ActionEvent event) {
    Long[] idLongs;
    if (objectSelector_ != null) {
      idLongs = new Long[1];
      idLongs[0] = new Long(objectSelector_.getDisplayedObject().getId());
    } else if (allOBs_) {
      idLongs = folderView_.getAll();
    } else {
      idLongs = folderView_.getAllSelected();
    }

    // The empty check below tests the array after ObjUtils.uniqueOccurrences, not the raw
    // selection.
    idLongs = (Long[]) ObjUtils.uniqueOccurrences(idLongs);

    if (idLongs.length == 0) {

      JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(), new Object[] { "There are no OB's Selected",
          "Please select an OB " }, "Nothing selected", JOptionPane.ERROR_MESSAGE);

      return;
    }

    // The folder-view form looks up its frame at action time, while the selector form keeps the
    // frame set in its constructor.
    if (folderView_ != null) {
      frm_ = (JFrame) folderView_.getTopLevelAncestor();
    }

    // Constructing IncrementalPrint opens the print dialog before the automaton runs any step.
    new IncrementalActionAutomaton(new IncrementalPrint(device_,idLongs), frm_,
        "Printing...");
  }

  /**
   * Scales the image to fit inside the component, keeping its aspect ratio, by dividing both sides
   * by the larger ratio. Example: a 500x700 component and a 1000x700 image give ratios 2.0 and
   * 1.0, so div is 2.0 and the result is 500x350. An image smaller on both sides gets a div below
   * 1 and is scaled up.
   */
  public Dimension getDim(int componentWidth, int componentHeight, int imageWidth, int imageHeight) {

    // Note - we need to make sure we are using doubles for all the
    // aspect ratio calculations - otherwise integer division errors
    // will change the ratios

    // Calculate the ratios of the image width/height to the component
    // width/height
    double widthRatio = ((double) imageWidth) / ((double) componentWidth);
    double heightRatio = ((double) imageHeight) / ((double) componentHeight);

    int w = 0;
    int h = 0;

    double div = Math.max(widthRatio, heightRatio);

    // intValue truncates, so a side can come out one pixel short of the exact quotient.
    int newWidth = new Double(((double) imageWidth) / div).intValue();
    int newHeight = new Double(((double) imageHeight) / div).intValue();

    return new Dimension(newWidth, newHeight);
  }

  /**
   * A Printable that renders one stored image under a title line, using its owner for the title
   * text and for scaling.
   */
  public static class JPEGPanel extends JPanel implements Printable {
    private BufferedImage bufferedImage;

    private final PrintFindingCharts owner;

    public JPEGPanel(final PrintFindingCharts owner) {
      super();
      this.owner = owner;
    }

    public int print(Graphics g, PageFormat pf, int pageIndex) {
      int idx = pageIndex;

      // We only want to print a single page, so return NO_SUCH_PAGE to indicate
      // we are done
      if (idx >= 1)
        return Printable.NO_SUCH_PAGE;

      // Moves the origin to the printable area, so the coordinates below are relative to the
      // margins.
      g.translate((int) pf.getImageableX(), (int) pf.getImageableY());
      int pageWidth = (int) pf.getImageableWidth();
      // Space is reserved for the title line, which is the font ascent plus 5 pixels. Example: an
      // imageable height of 700 with an ascent of 10 leaves 685 for the image.
      int pageHeight = (int) pf.getImageableHeight() - (g.getFontMetrics().getAscent() + 5);

      // With no image set, nothing is printed.
      if (bufferedImage == null)
        return Printable.NO_SUCH_PAGE;

      int imageWidth = bufferedImage.getWidth();
      int imageHeight = bufferedImage.getHeight();

      Dimension dim = null;

      // If the image is smaller and contained by the page then
      // leave the scale at 1.0, otherwise work out the scaling
      // factor to fit it in the page
      if ((imageHeight < pageHeight) && (imageWidth < pageWidth)) {
        dim = new Dimension(imageWidth, imageHeight);
      } else {
        // pageHeight already leaves out the title line plus 5 pixels, so a scaled image stays on
        // the page.
        dim = owner.getDim(pageWidth, pageHeight, imageWidth, imageHeight);
      }
      // The title goes on the first line, the image just below it
      int ypos = g.getFontMetrics().getAscent();

      System.out.println("Printing text " + owner.title_.getText());

      // ypos is the baseline of the title, so the title text ends at the ascent and the image
      // starts 5 pixels below it.
      g.drawString(owner.title_.getText(), 0, ypos);

      g.drawImage(bufferedImage, 0, ypos + 5, (int) dim.getWidth(), (int) dim.getHeight(), this);

      System.gc();
      // Return PAGE_EXISTS to indicate we rendered a page
      return Printable.PAGE_EXISTS;

    }

    /**
     * @return Returns the bufferedImage.
     */
    public BufferedImage getBufferedImage() {
      return bufferedImage;
    }

    /**
     * @param bufferedImage
     *          The bufferedImage to set.
     */
    public void setBufferedImage(BufferedImage bufferedImage) {
      this.bufferedImage = bufferedImage;
    }
  }

  /**
   * Runs one step per id. The fields hold state for a single run: the print job chosen in the
   * dialog and the checksums already printed.
   */
  public class IncrementalPrint implements IncrementalAction {

    private OHSPersistence objMgr = (OHSPersistence) OHSPersistence.getObjectManager();

    private Long[] idLongs_;

    private Media device_;

    /**
     * Keyed by chart checksum across every step of a run, so a chart attached to several OBs, or
     * repeated within one OB, prints once.
     */
    private Hashtable alreadyPrinted = new Hashtable();

    /**
     * Null when the print dialog was cancelled; performStep and endOfAction then do nothing.
     */
    private PrinterJob prnJob;

    public IncrementalPrint(Media device, Long[] idLongs) {
      device_ = device;
      idLongs_ = idLongs;

      prnJob = PrinterJob.getPrinterJob();

      // A cancel here clears the job, so no step prints.
      if (!prnJob.printDialog()) {
        prnJob = null;
        return;
      }

    }

    public int getNumStepsRemaining(int step) {
      return ObjUtils.howManyNotNull(idLongs_, step);
    }

    public void startOfAction() {

      returnValue_ = -1;

    }

    /**
     * The "none found" message appears only when the dialog was accepted and no chart was printed
     * in the whole run.
     */
    public void endOfAction() {

      if (prnJob != null && alreadyPrinted.size() <= 0) {

        JOptionPane.showMessageDialog(frm_, new Object[] { "No Finding Charts Found",
            "Please select OB's with finding charts" }, "No Finding Charts", JOptionPane.ERROR_MESSAGE);

        return;
      }
    }

    public void performStep(int step) {
      // Null ids, and every step after a cancelled dialog, are skipped.
      if (prnJob != null && idLongs_[step] != null) {
        doPrint(idLongs_[step]);
      }
    }

    /**
     * Only ObservationBlock ids are handled, and any other class is ignored without a message. One
     * panel is reused for all charts of the OB, with its image replaced before each print.
     */
    public void doPrint(final long id) {
      try {

        final JPEGPanel panel = new JPEGPanel(PrintFindingCharts.this);

        Class cls = Config.getCfg().getClassFromId(id);

        if (cls.equals(ObservationBlock.class)) {
          ObservationBlock ob = (ObservationBlock) objMgr.getBusObj(Media.DBASE, id, ObservationBlock.class);

          // The title is the OB's observation-run name. It is stored on the outer action because
          // JPEGPanel.print reads it from there.
          title_ = new JLabel(ob.getObsRun().getName());

          // Charts are always loaded from DBASE, whatever device was passed to the constructor.
          FindingChart[] findingCharts_ = objMgr.populateFindingCharts(Media.DBASE, id);

          for (int i = 0; i < findingCharts_.length; i++) {

            if (alreadyPrinted.containsKey(new Long(findingCharts_[i].getCheckSum()))) {
              continue;
            }

            ImageIcon imageIcon = new ImageIcon(findingCharts_[i].getFcData());

            panel.setBufferedImage(ImageUtils.convertToBufferedImage(imageIcon.getImage(), imageIcon.getIconWidth(),
                imageIcon.getIconHeight(), BufferedImage.TYPE_INT_RGB));

            prnJob.setPrintable(panel);

            // The checksum is recorded before print(), so a chart whose print throws still counts
            // as printed for the rest of the run.
            alreadyPrinted.put(new Long(findingCharts_[i].getCheckSum()), new Long(findingCharts_[i].getCheckSum()));

            // Each chart is sent as a separate print of the same job, with a single page per
            // chart.
            prnJob.print();

          }
        }
      } catch (ObjectIOException fIOErr) {
        ErrorMessages.announceIOError(frm_, fIOErr);
      } catch (RuntimeException rterr) {
        rterr.printStackTrace();
        // Runtime errors are logged and rethrown to the caller. The checked errors below are
        // reported in a dialog, and any charts of this OB after the failing one are not printed.
        throw rterr;
      } catch (PrinterException pe) {
        ErrorMessages.announceError(frm_, new String[] { "Printer Error" }, pe);
      } catch (ObjectNotFoundException objNotFoundErr) {
        ErrorMessages.announceNoObject(frm_, objNotFoundErr);
      }
    }
  }
}
