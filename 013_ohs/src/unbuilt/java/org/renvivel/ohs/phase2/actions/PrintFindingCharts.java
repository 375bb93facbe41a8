/*
 * Prints the finding-chart images attached to observation blocks. The action takes its ids from
 * the one object shown in a selector window, or from a folder view's selection or whole contents,
 * removes duplicates and passes them to an incremental automaton. IncrementalPrint asks for a
 * printer once, then loads each OB's charts and prints every chart whose checksum has not yet been
 * printed in this run. JPEGPanel draws one chart per page under a title line, shrinking it with
 * getDim when it does not fit. The shared title_ label is replaced for each OB just before that
 * OB's charts are printed.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.Dimension;
import java.awt.FontMetrics;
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

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.baseaction.IncrementalAction;
import org.renvivel.ohs.core.gui.baseaction.IncrementalActionAutomaton;
import org.renvivel.ohs.core.gui.utilities.ImageUtils;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjUtils;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectContainer;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelector;

public class PrintFindingCharts extends ActionSuperclass {

	private Media device_;

	private ObjectContainer folderView_;

	private ObjectSelector objectSelector_;

	private boolean version2_;

	private int returnValue_;

	/**
	 * Chooses getAll over getAllSelected, but is ignored when objectSelector_ is set.
	 */
	private boolean allOBs_ = false;

	/**
	 * Parent window for the progress display and the no-charts dialog; in folder mode it is
	 * refreshed from the folder view on each run.
	 */
	private JFrame frm_;

	private PrinterJob prnJob;

	/**
	 * Written by doPrint for each OB and read by JPEGPanel.print, so every page is headed with the
	 * run name of the OB it belongs to.
	 */
	private JLabel title_;

	/*****************************************************************************
	 * Constructor.
	 * 
	 * @param device
	 *            The media (file or database) for which this action is intended.
	 * @param folderView
	 *            the ObjectContainer window
	 * @param name
	 *            The titled text to display in the calling GUI element.
	 * @param allOBs
	 *            Whether to print the finding charts of all OBs in the folder
	 *            rather than only of the selected ones
	 ****************************************************************************/
	public PrintFindingCharts(Media device,
			ObjectContainer folderView, String name, boolean allOBs) {
		// objectSelector_ stays null here, so actionPerformedImpl takes the folder branch.
		super((JComponent) folderView, name);
		device_ = device;
		folderView_ = folderView;
		allOBs_ = allOBs;

	}

	//	With an ObjectSelector parent, for the selector browser
	public PrintFindingCharts(Media device,
			ObjectSelector objSelector, String name) {
		// The selector is cast to JFrame, so it must be a JFrame or this throws
		// ClassCastException.
		super((JFrame)objSelector, name);
		device_ = device;
		objectSelector_= objSelector;
		frm_ = (JFrame)objSelector;
	}


	/*****************************************************************************
	 * Prints the finding charts of the chosen OBs.
	 * 
	 * @param ev
	 *            the event associated with this action.
	 ****************************************************************************/
	public void actionPerformedImpl(ActionEvent ev) {


		Long[] idLongs;
		
		// A selector takes precedence and yields exactly one id, that of the displayed object.
		if (objectSelector_ != null) {
			idLongs = new Long[1];
			idLongs[0] = new Long(objectSelector_.getDisplayedObject().getId());
		} else if (allOBs_) {
			idLongs = folderView_.getAll();
		} else {
			idLongs = folderView_.getAllSelected();
		}

		// Duplicate ids are dropped so no OB is visited twice; for example {5, 5, 7} becomes {5,
		// 7}.
		idLongs = (Long[]) ObjUtils.uniqueOccurrences(idLongs);

		if (idLongs.length == 0) {
			// no items selected
			JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
					new Object[] { "There are no OB's Selected",
							"Please select an OB " }, "Nothing selected",
					JOptionPane.ERROR_MESSAGE);

			return;
		}


		if (folderView_ != null) {
			frm_ = (JFrame) folderView_.getTopLevelAncestor();
		}	

		// Building IncrementalPrint opens the printer dialog before the automaton runs any step.
		new IncrementalActionAutomaton(new IncrementalPrint(
				device_, idLongs), frm_, "Printing...");
	}



	/**
	 * Divides both sides by the larger of the two image-to-page ratios, so the result fits and
	 * keeps the aspect ratio; for a 500x700 page and a 1000x1000 image, magX is 2 and magY about
	 * 1.43, so mag is 2 and the result is 500x500, truncated to whole pixels.
	 */
	public Dimension getDim(int pageWidth, int pageHeight, int imageWidth, 
			int imageHeight)
		{

			double magX = ((double)imageWidth)/pageWidth;
			double magY = ((double)imageHeight)/pageHeight;

			int dwidth = 0, dheight = 0;
			double mag = 0d;

			mag = Math.max(magX, magY);
							
			Double db = new Double(imageWidth / mag);
			dwidth = db.intValue();
			db = new Double(imageHeight / mag);
			dheight = db.intValue();

			return new Dimension(dwidth, dheight);

		}


		public class JPEGPanel extends JPanel implements Printable {
			private BufferedImage bufferedImage;

			public int print(Graphics pg, PageFormat pageFormat, int pageIndex)
			{
				// Only print one page.
				if (pageIndex >= 1) {
					return Printable.NO_SUCH_PAGE;
				}			
				// Translate the Graphics object to the imageable x,y.
				pg.translate((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY());
				// Get the imageable width and height.
				int wPage = (int) pageFormat.getImageableWidth();
				// Leaves room above the image for the title line, its font ascent plus 5 pixels,
				// matching the y+5 offset used when the image is drawn.
				int hPage = (int) pageFormat.getImageableHeight() - (pg.getFontMetrics().getAscent() + 5);
				// Nothing to print.
				if (bufferedImage == null) {
					return Printable.NO_SUCH_PAGE;
				}					
				// Get the width and height of the image.
				int w = bufferedImage.getWidth(); int h = bufferedImage.getHeight();
				Dimension d = null;

				// Only an image smaller in both directions keeps its natural size; otherwise one
				// ratio in getDim is at least 1, so the image is shrunk or kept, never enlarged.
				if(h < hPage && w < wPage)			
					d = new Dimension(w, h);

				else		
					d = getDim(wPage,hPage,w,h);

				FontMetrics fm = pg.getFontMetrics();
				int y = fm.getAscent();				
				System.out.println("Printing text " + title_.getText()); 
				// The baseline sits at the font ascent so the title's top meets the top of the
				// imageable area.
				pg.drawString(title_.getText(), 0, y);				
				pg.drawImage(bufferedImage, 0, y+5, (int)d.getWidth(), (int)d.getHeight(), this);  // Fit the image in the entire page
				
				System.gc();
				return Printable.PAGE_EXISTS;
			}

			public BufferedImage getBufferedImage() {
				return bufferedImage;
			}

			public void setBufferedImage(BufferedImage bufferedImage) {
				this.bufferedImage = bufferedImage;
			}
		}


	
	public class IncrementalPrint implements IncrementalAction {
		private OHSPersistence objMgr = ((OHSPersistence) OHSPersistence.getObjectManager());
		private Long[] idLongs_;
		private Media device_;
		/**
		 * Keys are chart checksums, so a chart shared by several OBs prints once per run; its size
		 * also tells endOfAction whether anything was printed.
		 */
		private Hashtable alreadyPrinted = new Hashtable();
		private PrinterJob prnJob;

		public IncrementalPrint(Media device, Long[] idLongs) {
			device_ = device;
			idLongs_ = idLongs;
			// let the user choose the printer
			prnJob = PrinterJob.getPrinterJob();
			// Cancelling leaves prnJob null, which turns every performStep into a no-op and
			// suppresses the no-charts message.
			if (!prnJob.printDialog()) {
				prnJob = null;
				return;
			}


		}

		public int getNumStepsRemaining(int counter) {
			return ObjUtils.howManyNotNull(idLongs_, counter);
		}

		public void startOfAction() {
			returnValue_ = -1;
		}

		public void endOfAction() {
			// Warns only when a printer was chosen and no chart checksum was recorded.
			if (prnJob != null && alreadyPrinted.size() <=0) {
				// no finding charts were printed
				JOptionPane.showMessageDialog(frm_,
						new Object[] { "No Finding Charts Found",
						"Please select OB's with finding charts" }, 
						"No Finding Charts",
						JOptionPane.ERROR_MESSAGE);

				return;
			}
		}

		public void performStep(int counter) {
			if (prnJob != null && idLongs_[counter] != null) {
				doPrint(idLongs_[counter]);
			}
		}

		public void doPrint(long id) {

			try {

				JPEGPanel panel = new JPEGPanel(); 

				// Only OBs carry finding charts.
				Class c = Config.getCfg().getClassFromId(id);
				// Caches the ObservationBlock class in the static field on first use; ids of any
				// other class are skipped without a message.
				if (c.equals((observationBlockClass_ == null) ? (observationBlockClass_ = classForName("org.renvivel.ohs.dfs.ObservationBlock")) : observationBlockClass_)) {

					// The OB is read from Media.DBASE whatever device_ holds.
					ObservationBlock ob = (ObservationBlock) objMgr.getBusObj( Media.DBASE, id, (observationBlockClass_ == null) ?
																(observationBlockClass_ = classForName("org.renvivel.ohs.dfs.ObservationBlock")) : observationBlockClass_);
					// Set before any of this OB's charts print, so their pages carry its run name.
					title_ = new JLabel(ob.getObsRun().getName());
				

					FindingChart[] fcCharts = objMgr.populateFindingCharts(Media.DBASE, id);

					for (int i = 0; i < fcCharts.length; i++) {									
						// A chart whose checksum is already a key is skipped.
						if(!alreadyPrinted.containsKey(new Long(fcCharts[i].getCheckSum()))){
							ImageIcon imIcon = new ImageIcon(fcCharts[i].getFcData());
							BufferedImage img = ImageUtils.convertToBufferedImage(imIcon.getImage(), imIcon.getIconWidth(), imIcon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
							panel.setBufferedImage(img);
							prnJob.setPrintable(panel);
							// The checksum is recorded before printing, so a chart whose print
							// fails is not tried again for later OBs in the same run.
							alreadyPrinted.put(new Long(fcCharts[i].getCheckSum()), new Long(fcCharts[i].getCheckSum()));
							// Each chart is its own print job on the shared PrinterJob, with the
							// panel's image swapped in just before.
							prnJob.print();					
						} 

					}						
				}

			} catch (ObjectIOException e) {
				ErrorMessages.announceIOError(folderView_.getTopLevelAncestor(),
						e);

			} catch (RuntimeException e) {
				e.printStackTrace();
				// Runtime exceptions are logged and rethrown, so they leave the step instead of
				// being reported in a dialog.
				throw e;
			}catch (PrinterException e) {
				ErrorMessages.announceError(folderView_.getTopLevelAncestor(),
						new String[] { "Printer Error" }, e);

			}catch (ObjectNotFoundException e) {
				ErrorMessages.announceNoObject(folderView_.getTopLevelAncestor(), e);
			}
		}

	}


	
	static Class observationBlockClass_;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class surfaces as NoClassDefFoundError, an Error, which the
			// RuntimeException handler in doPrint does not catch.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	
}
