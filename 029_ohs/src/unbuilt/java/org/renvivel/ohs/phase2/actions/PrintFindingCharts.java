/*
 * Prints the finding-chart images of OBs picked in a folder view, one print call per distinct
 * chart. The action collects ids from the container (all of them or only the selected ones), stops
 * on an empty set, and hands an IncrementalPrint to an IncrementalActionAutomaton.
 * IncrementalPrint shows the printer dialog when it is built, then prints each OB's charts step by
 * step. It records chart checksums so that a chart shared by several OBs prints only once.
 * JPEGPanel renders a single image per page, scaled to fit through the outer getDim.
 */
package org.renvivel.ohs.phase2.actions;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.apps.ObjectContainer;
import org.renvivel.ohs.apps.actions.ActionSuperclass;
import org.renvivel.ohs.apps.actions.IncrementalAction;
import org.renvivel.ohs.apps.actions.IncrementalActionAutomaton;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.gui.widgets.SwingFileChooser;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.utilities.ErrorMessages;
import org.renvivel.ohs.utilities.ImageUtils;
import org.renvivel.ohs.utilities.ObjUtils;
import org.renvivel.ohs.utilities.ObjectIOException;

public class PrintFindingCharts extends  ActionSuperclass {
	private Media device_;
	private ObjectContainer folderView_ ;
	private boolean version2_;
	private int returnValue_;
	private boolean allOBs_= false;
	private PrinterJob prnJob;
	
	/** Instance of file chooser used by this action. */
	private static SwingFileChooser fileChooser_ = new SwingFileChooser();

	static {
			// Runs once at class load, so the application config must already be available then;
			// the chooser opens in the export directory's parent with that directory preselected.
			File exportDir = new File(AppConfig.getAppConfig().getExpDir());
			fileChooser_.setCurrentDirectory(new File(exportDir.getParent()));
			fileChooser_.setSelectedFile(exportDir);
		}

	
	/** Constructor 
	 * @allOBs_ if true print from all OBs in the folder parents folder
	 * else just print from selected items*/
		
	public PrintFindingCharts(Media media,ObjectContainer folderView,
																		String title,boolean allOBs) {
		// The container is cast to JComponent, so only containers that are Swing components can be
		// passed.
		super((JComponent) folderView, title);
		device_ = media;
		folderView_ = folderView;
		allOBs_ = allOBs;
	}
	
	/* Perform the action.*/
	public void actionPerformedImpl(ActionEvent e)  {
		 Long[] ids ;
		
		// allOBs_ chooses between every object in the view and only the selected ones.
		if (allOBs_){
			ids = folderView_.getAll();
		}else{
			ids = folderView_.getAllSelected();
		}
		 ids =(Long[])ObjUtils.uniqueOccurrences(ids);
		 
		//No osb were selected 
		if (ids.length==0){
			JOptionPane.showMessageDialog(
				folderView_.getTopLevelAncestor(),				
				new Object[] { "There are no OB's Selected",
						"Please select an OB "},
				"Nothing selected", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		 // Building IncrementalPrint opens the printer dialog at once, so the dialog appears
		 // before any chart is read; the media comes from the folder view.
		 IncrementalActionAutomaton iaa =  new IncrementalActionAutomaton(new IncrementalPrint(folderView_.getMedia(),ids),(JFrame) folderView_.getTopLevelAncestor(),"Printing...");

	}
	
/**
* Get the dimensions for scaled image.
*/
	public Dimension getDim(int pageWidth,int pageHeight,int imageWdidth,int imageHeight){
			// Divides both image sides by the larger of the two image-to-page ratios, which keeps
			// the aspect ratio and fits the page. Example: a 500x700 page and a 1000x1000 image
			// give ratios 2.0 and about 1.43, so the scale is 2.0 and the result is 500x500; a
			// 250x200 image gives scale 0.5 and is enlarged to 500x400.
			double scalex = 0,scaley = 0,newscale=0;
			scalex = ((double)imageWdidth/(double)pageWidth);
			scaley = ((double)imageHeight/(double)pageHeight);			
			newscale = scalex > scaley ? scalex : scaley;
			int newWidth	= new Double((int)imageWdidth/newscale).intValue();
			int newHeight =  new Double((int)imageHeight/newscale).intValue();
			return  new Dimension(newWidth,newHeight);
		
	}
	
/**
 * Class used to print on jpegs
 */
	private static class JPEGPanel extends JPanel implements Printable {
			/**
			 * Image drawn by the next print call; while it is null, print reports no page.
			 */
			private BufferedImage bufferedImage;
			/**
			 * Outer action, used only for its getDim scaling.
			 */
			private final PrintFindingCharts owner;
			private JPEGPanel(PrintFindingCharts owner) { this.owner = owner; }

			public int print(Graphics g, PageFormat f, int pageIndex){
				 // Each chart is a single page, so any index past 0 ends the job.
				 if (pageIndex >= 1) return Printable.NO_SUCH_PAGE;
					// Shifts the origin to the printable area so that drawing at 0,0 stays inside
					// the page margins.
					g.translate((int)f.getImageableX(), (int)f.getImageableY());
					int pageWidth = (int)f.getImageableWidth();
					int pageHeight = (int)f.getImageableHeight();
					if (bufferedImage == null)  return Printable.NO_SUCH_PAGE;
					int width = bufferedImage.getWidth();
					int height = bufferedImage.getHeight();
					Dimension dim = owner.getDim(pageWidth,pageHeight,width,height);
					g.drawImage(bufferedImage,0,0 ,(int)dim.getWidth(),(int)dim.getHeight(), this);
					System.gc();
					return Printable.PAGE_EXISTS;
					
			}

		/**
		* @return Returns the image to print.
		*/
			public BufferedImage getBufferedImage() {
				return bufferedImage;
			}

		  /**
		   * @param bufferedImage The bufferedImage to set.
		   */
			public void setBufferedImage(BufferedImage bufferedImage) {
				this.bufferedImage = bufferedImage;
			}
	}

	/**
	 *Encapsulates an incremental action to print 
	 * the finding charts of the OBs.
	 */
	public class IncrementalPrint implements  IncrementalAction {
		//Conveneient reference to the persistence manager
		private  OHSPersistence objMgr;
		/**
		 * OB ids, one per step; performStep skips null entries.
		 */
		private Long[] idLongs_;
		
		private Media device_;

		/**
		 * Checksums of the charts already printed in this run; a chart met again under another OB
		 * is skipped.
		 */
		private Hashtable alreadyPrinted = new Hashtable();
		/**
		 * Null when the printer dialog was cancelled, which turns every step into a no-op and
		 * suppresses the end message.
		 */
		private PrinterJob prnJob;
	/**
	 * Constructor.
	 */
		public IncrementalPrint(Media reader,Long[] ids) {
			objMgr =  (OHSPersistence)OHSPersistence.getObjectManager();
			device_ = reader;
			idLongs_	= ids;
			 prnJob = PrinterJob.getPrinterJob();
			 // A cancelled dialog clears the job, so no step prints.
			 if (!prnJob.printDialog()) {
				 prnJob = null;
				 return;
			 }
		}
	
	/**
	 * Number of OBs still to be printed.
	 */
		public int getNumStepsRemaining(int currentStep) {
			return ObjUtils.howManyNotNull(idLongs_,currentStep);
		}

	/*
	 * Starts the action.
	 */
		public void startOfAction() {
		// Resets the outer action's returnValue_ field before the steps run.
		returnValue_ = -1;
		}

	/*
	 * Ends action
	 */
		public void endOfAction() {
			// Reports only when printing was accepted yet no chart was printed, for example when
			// no chosen id was an ObservationBlock or none of them had charts.
			if (prnJob != null && alreadyPrinted.size() <=0){
				JOptionPane.showMessageDialog(
							folderView_.getTopLevelAncestor(),				
							new Object[] { "No Finding Charts Found",
							"Please select OB's with finding charts"},
							"No Finding Charts", JOptionPane.ERROR_MESSAGE);
						return;
			}
		}

	/*
	 * Prints the finding charts of the OB at this step.
	 */
		public void performStep(int step) {
			if (prnJob != null && idLongs_[step]!=null) doPrint(idLongs_[step].longValue());
		}
		
		
		/*
		 * Prints the finding charts of the given OB that were not printed yet.
		 */
		public void doPrint(long id) {
			JPEGPanel jpegPanel	=	null;			
			try {
				 jpegPanel = new JPEGPanel(PrintFindingCharts.this);
				Config config = Config.getCfg();
				// Ids of other classes are passed over silently; charts are always read from the
				// database, whatever media this step was built with.
				if (config.getClassFromId(id).equals(org.renvivel.ohs.dfs.ObservationBlock.class)){					
					FindingChart[]  chartData = objMgr.populateFindingCharts(Media.DBASE,id);
					for (int i=0;i<chartData.length;i++){
						// The checksum serves as a chart's identity: two charts with the same
						// checksum print once.
						if (!alreadyPrinted.containsKey(new Long(chartData[i].getCheckSum()))){							
							ImageIcon imageIcon = new ImageIcon(chartData[i].getFcData());
							jpegPanel.setBufferedImage(ImageUtils.convertToBufferedImage(imageIcon.getImage(),imageIcon.getIconWidth(),imageIcon.getIconHeight(),BufferedImage.TYPE_INT_RGB ));
							prnJob.setPrintable(jpegPanel);
							alreadyPrinted.put(new Long(chartData[i].getCheckSum()),new Long(chartData[i].getCheckSum()));
							// Each chart gets its own print call, with the panel as the one-page
							// Printable.
							prnJob.print(); 
						}
						}

				}
			} catch (ObjectIOException c) {
				ErrorMessages.announceIOError(	folderView_.getTopLevelAncestor(),c);
			} catch (RuntimeException r) {
				// Runtime failures are logged and rethrown; other checked ones, such as a printer
				// error, are only logged.
				r.printStackTrace();
				throw r;
			} catch(Exception e) {
				e.printStackTrace();
			}
		
		}
	
	
}



}
