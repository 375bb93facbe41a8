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

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;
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

/**
 * Actions which attempts to print finding charts based on those selected. The Print action will
 * first locate and create a list of unique Observation ids, it will then go through each of these
 * identifying all and any finding charts, creating only uniqu printouts So that if, by chance an
 * observation block shares a finding chart with another observation block, only one finding
 * chart will be printed on the printer. 
 */
public class PrintFindingCharts extends  ActionSuperclass{
	private Media device_;
	private ObjectContainer folderView_;
	private ObjectSelector objectSelector_;
	private boolean version2_;
	private int returnValue_;
	private boolean allOBs_=false;
	private JFrame frm_;
	private PrinterJob  prnJob;
	private JLabel title_;
	
  /**
   * Constructs an action for printing Finding Charts from a folder view.
   * @param folderView The folder view from which to extract the currently selected objects.
   * @param name The name of the action.
   */
	public PrintFindingCharts(Media device, 
							  ObjectContainer folderView, 
							  String name,
							  boolean allOBs) {
		super((JFrame)folderView.getTopLevelAncestor(), name);
		device_=device;
		folderView_ = folderView;
		allOBs_=allOBs;
	}
	
	public PrintFindingCharts(Media device, 
							  ObjectSelector objSelector, 
							  String name){
		super((JFrame)objSelector, name);
		device_ = device;
		objectSelector_ = objSelector;
		frm_ = (JFrame)objSelector;
	
	}
	
  /**
   * Constructs an action for printing Finding Charts from a folder view.
   * @param folderView The folder view from which to extract the currently selected objects.
   * @param name The name of the action.
   */
	public PrintFindingCharts(Media device, 
							  ObjectContainer folderView, 
							  JComponent comp, 
							  String name,
							  boolean allOBs) {
		super(comp, name);
		device_ = device;
		folderView_ = folderView;	
		allOBs_=allOBs;
	}


  /**
   * Creates and calls the IncrementalActionAutomaton class to perform the print action on all the 
   * obs selected. 
   * @param ev The action event passed to this method as a result of an action.
   */
public void actionPerformedImpl(ActionEvent ev) {
	Long[] idLongs;
	if(objectSelector_ != null){
		idLongs=new Long[1];	
		idLongs[0]=new Long(objectSelector_.getDisplayedObject().getId());
	}else{
		if (allOBs_) {
			idLongs=folderView_.getAll();
		}else{
			idLongs = folderView_.getAllSelected();                                                        
		}
	}
	// Duplicate ids are dropped first so an OB picked twice is processed once; an empty array
	// after this ends the action with a dialog.
	idLongs=(Long[])ObjUtils.uniqueOccurrences(idLongs);
	if (idLongs.length == 0) {
		   // In the ObjectSelector path folderView_ is null, so reaching this dialog there would
		   // throw a NullPointerException instead of showing the message.
		   JOptionPane.showMessageDialog(folderView_.getTopLevelAncestor(),
				   new Object[] {"There are no OB's Selected",
						   "Please select an OB " },
						   "Nothing selected",
						   JOptionPane.ERROR_MESSAGE);
		   return;
	}
    
	
	// frm_ is set here for the folder-view constructors; the ObjectSelector constructor has
	// already set it, so dialogs and the automaton always get an owner frame.
	if(folderView_ != null){
		frm_ = (JFrame)folderView_.getTopLevelAncestor();
	}
	new IncrementalActionAutomaton(new IncrementalPrint(device_, idLongs), frm_,"Printing...");
         	 
}


/**
 * The incremental class to allow the actions to continue in steps, allowing the UI timer
 * to continue and not freeze on lengthy actions such as Report could be. It first sets up a printable
 * object and then begins the printing loop from the IncrementalAutomation Class. 
 */
public class IncrementalPrint implements IncrementalAction {
	/**
	 * The manager is fetched when IncrementalPrint is built; every chart lookup in doPrint reads
	 * Media.DBASE no matter which device was passed.
	 */
	private OHSPersistence objMgr =   (OHSPersistence) OHSPersistence.getObjectManager();
	private Long[]idLongs_;
	private Media device_;
	/**
	 * Keys are finding-chart checksums, so charts shared by several OBs are printed once per
	 * action; the size also tells endOfAction whether anything printed.
	 */
	private Hashtable<Long, Long> alreadyPrinted = new Hashtable<Long, Long>();
	private PrinterJob  prnJob;  
	private boolean cancelled_ = false;
	
	public IncrementalPrint(Media device, Long[]idLongs){
		device_=device;
		idLongs_=idLongs;
		// A4 is offered only as the default in the print dialog; the user may pick something else.
		PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
		attributes.add(MediaSizeName.ISO_A4);
		prnJob = PrinterJob.getPrinterJob();
		// Cancelling the dialog does not stop the automaton, so cancelled_ makes every later step
		// and endOfAction do nothing.
		if(! prnJob.printDialog(attributes) ){ 
			cancelled_ = true;
			return;
		}  

	}

	/**
	 * returns the number of data steps to be processed through the IncrementalAutomaton. 
	 */
	public int getNumStepsRemaining(int counter) {
		return ObjUtils.howManyNotNull(idLongs_, counter);
	}
	
	/**
	 * Resets the return value flag at the beginning of the printing cycle. 
	 */
	public void startOfAction(){
		// returnValue_ belongs to the outer action and is not read while printing.
		returnValue_=-1;
	}
	
	/**
	 * At the end of the Print cycle checks if there are any records printed 
	 * and informs the user if no finding charts to be printed. 
	 */
	public void endOfAction(){		
		if(cancelled_)
			return;
		// An empty table means no chart was sent to the printer, whether the OBs had none or each
		// print failed before reaching the table.
		if(alreadyPrinted.size()<=0){
			
			JOptionPane.showMessageDialog(frm_,
					new Object[] {"No Finding Charts Found",
							   "Please select OB's with finding charts" },
							   "No Finding Charts",
							   JOptionPane.ERROR_MESSAGE);
			 return;
		}
	}
	
	/**
	 * Performs the number of counted steps and calls doPrint to extract and
	 * use the server methods to retreive the finding chart data for each ob. 
	 */
	public void performStep(int counter){
		// A null id is skipped; getNumStepsRemaining counts only non-null entries from counter
		// onward.
		if(!cancelled_ && idLongs_[counter] != null)
			doPrint(idLongs_[counter]);
	}
	
	/**
	 * Creates a new JPEGPanel and determines the type of the object. If observation block type
	 * then extract all finding charts from the server. Then compare list of previously printed charts to 
	 * check for duplicates. If I have not already printed this chart add it to local list, set printable 
	 * object to panel and then print to printer. Errors are announced to the user.  
	 * @param id unique id of the ob to check and extract finding charts from. 
	 */
	public void doPrint(long id){
	    try{
	    	// A new panel is made per OB, but all charts of that OB reuse it; each print()
	    	// finishes before the next image is set.
	    	JPEGPanel panel= new JPEGPanel();
	    	Class c = Config.getCfg().getClassFromId(id);   
	    	
	    	// Ids that are not ObservationBlocks are ignored quietly and print nothing.
	    	if(c.equals(ObservationBlock.class)){
	    		ObservationBlock ob = (ObservationBlock)objMgr.getBusObj(Media.DBASE,id,ObservationBlock.class);
	    		// title_ is an outer field that JPEGPanel.print reads, so it has to be set before
	    		// prnJob.print() and stays the run name of the last OB loaded.
	    		title_= new JLabel(ob.getObsRun().getName()) ; 
	    		FindingChart fcCharts[] = objMgr.populateFindingCharts(Media.DBASE, id);

	    		for(int i =0; i<fcCharts.length;i++){
	    			// A chart is sent when its checksum is new; two different images with the same
	    			// checksum would print only once.
	    			if(!alreadyPrinted.containsKey(new Long(fcCharts[i].getCheckSum()))){
	    				ImageIcon imIcon = new ImageIcon(fcCharts[i].getFcData());
	    				// The decoded icon size sets the buffer size.
	    				BufferedImage img =ImageUtils.convertToBufferedImage(imIcon.getImage(), imIcon.getIconWidth(), imIcon.getIconHeight(), 1);
	    				panel.setBufferedImage(img);
	    				prnJob.setPrintable(panel);
	    				// The checksum is stored before print(), so a PrinterException still marks
	    				// this chart as printed and it is not retried for later OBs.
	    				alreadyPrinted.put(new Long(fcCharts[i].getCheckSum()), new Long(fcCharts[i].getCheckSum()));
	    				prnJob.print();
	    			}
	    		}
	    	}
	    }catch(ObjectIOException e){
			ErrorMessages.announceIOError(frm_, e);
			return;
			}catch(RuntimeException e){
			e.printStackTrace();
			throw(e);
		}
		catch (PrinterException e) {
				String[] text=new String[1];
				text[0]="Printer Error";
				ErrorMessages.announceError(frm_,text, e);
		}catch(ObjectNotFoundException nfe){
			ErrorMessages.announceNoObject(frm_, nfe);
			return;
		}
	    	
	}// end of doPrint

}// end of inner IncrementalPrint class

	/**
	 * Returns the width and height of a display dimension that fits onto the page printers 
	 * paper size, calculating how much to reduce the height and width by so that all fits on
	 *  one sheet. Dimensions are returned to be passed to the draw image method of the printable
	 *  object. 
	 * @param pageWidth int of pages width.
	 * @param pageHeight int of pages height.
	 * @param imageWidth int of the Buffered Image's width
	 * @param imageHeight int of the Buffered Image's height
	 * @return the scaled display dimensions. 
	 */
    public Dimension getDim(int pageWidth, int pageHeight, int imageWidth, int imageHeight)
    {
         // A ratio above 1 means the image is larger than the page on that axis.
         double magX = (double)imageWidth / pageWidth;
        double magY = (double)imageHeight / pageHeight;

        int dwidth = 0, dheight = 0;

        /* Use the biggest magnification so we make sure everything fits on the page */
        double mag = Math.max(magX, magY);
        // Truncation rounds down, so the result never exceeds the page. A zero page size makes mag
        // infinite and the result 0x0.
        Double db = new Double(imageWidth / mag);
        dwidth = db.intValue();
        db = new Double(imageHeight / mag);
        dheight = db.intValue();

        return new Dimension(dwidth, dheight);
    }
    
    /**
	 * A Panel Class which contains an image and has a Printable object to enable printing. 
	 * When called by the printer will check if the image falls within the area of the paper 
	 * size and if not will create a display dimension size which is within the printable page 
	 * area and draw the image together with the title to the PrinterJob. 
	 */
	public class JPEGPanel extends JPanel implements Printable {
		private BufferedImage bufferedImage;


	public int print(Graphics pg, PageFormat pageFormat, int pageIndex) {
		
		// Each chart is a single-page job, and only pageIndex 0 is drawn.
		if (pageIndex >= 1)
			return NO_SUCH_PAGE;

		// Moves the origin into the imageable area so drawing at 0,0 misses the hardware margins.
		pg.translate((int) pageFormat.getImageableX(), (int) pageFormat.getImageableY());

		int wPage = (int) pageFormat.getImageableWidth();
		int hPage = (int) pageFormat.getImageableHeight() - (pg.getFontMetrics().getAscent() + 5);
		
		if (bufferedImage == null) {
			return NO_SUCH_PAGE;
		}
		int w = bufferedImage.getWidth();
		int h = bufferedImage.getHeight();
		
		Dimension d=null;
		// An image is left at natural size only if it is strictly smaller on both axes; an equal
		// side goes through getDim, which gives the same size back.
		if (h < hPage && w < wPage) {
			 d=new Dimension(w,h);
		} else {
			d = getDim (wPage, hPage, w, h) ;
		}   
        
		FontMetrics fm = pg.getFontMetrics();
		// The title baseline sits at the font ascent, and the image starts 5 units below it. The
		// height the image may use was reduced by that offset above, so it stays on the page.
		int y = fm.getAscent();
		System.out.println("Printing text "+title_.getText());
	    pg.drawString(title_.getText(), 0, y);
	    pg.drawImage (bufferedImage, 0,	y + 5, (int)d.getWidth(), (int)d.getHeight(), this);
		System.gc();
		return PAGE_EXISTS;
	}
	
		public BufferedImage getBufferedImage() {
			return bufferedImage;
		}
	
	
		public void setBufferedImage(BufferedImage bufferedImage) {
			this.bufferedImage = bufferedImage;
		}
	
  
            
	}
}
