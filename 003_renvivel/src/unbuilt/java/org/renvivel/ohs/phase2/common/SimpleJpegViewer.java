/*
 * Shows the finding-chart JPEG images of one observation block in a single shared window, one
 * image at a time, with Previous and Next buttons and an "n of m" status. init binds the window to
 * a block, then displayCurrentFindingChart loads the image for currentIndex from the observing
 * run's root folder and scales it to fit half the screen width and three quarters of its height.
 * The viewer follows object selections to switch to a newly selected local block, and follows
 * property changes on the shown block to reload when its charts change. The listeners share
 * currentIndex, ob_ and the button states, and setPrevNextButton runs after each index change to
 * keep them consistent.
 */
package org.renvivel.ohs.phase2.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.ObjectSelectionEvent;
import org.renvivel.ohs.persistence.ObjectSelectionListener;

/**
 * Generic Simple JPEG Viewer. 
 */
public class SimpleJpegViewer extends JFrame 
  implements ObjectSelectionListener, PropertyChangeListener{
	
	private JLabel statusStr = new JLabel();
	
	/**
	 * Created lazily by getInstance and then reused, so all callers share one window and its
	 * state.
	 */
	private static SimpleJpegViewer jpegViewer;
	
    private int currentRow;
    private JButton cancelBtn = new JButton("Cancel");
    private JButton nextBtn = new JButton("Next");
    private JButton prevBtn = new JButton("Previous");
    private JLabel statusLabel = new JLabel();
	private Media device_ = null;
	
    /**
     * Every method that reads charts goes through this block, so it must be set by init or
     * setDisplayedObject before any display or navigation.
     */
    private ObservationBlock ob_;
      
   
    /**
     * Shows the scaled chart as its icon and serves as the parent component for error dialogs.
     */
    private JButton comp = new JButton();
   
    /**
     * Display limits computed once from the screen size in the constructor. getScaleX fits images
     * into them.
     */
    private int maxWidth;
    private int maxHeight;  
    
    /**
     * Index into ob_.getFindingCharts() of the chart shown. init resets it to 0 and the Previous
     * and Next listeners move it.
     */
    private int currentIndex;
    /**
     * Get the sole copy of this object
     * @return the sole copy of this object. No copy will be
     * made if one was previously created.
     */
    public static SimpleJpegViewer getInstance() {
        // The frame is built on the first call only. Later calls return the same frame even when
        // it is hidden.
        if (jpegViewer == null)
            jpegViewer = new SimpleJpegViewer();
        return jpegViewer;
    }
    
    /**
     * Generic viewer 
     * @throws HeadlessException
     */
    private SimpleJpegViewer() throws HeadlessException {
        super();
        getContentPane().setLayout(new java.awt.BorderLayout());

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // For a 1920x1080 screen this gives 960 by 810: 1080/4 is 270 in integer arithmetic, and
        // 270 times 3 is 810.
        maxWidth = screenSize.width /2;
        maxHeight = (screenSize.height /4)*3; 
        
        new JToolBar();
        JPanel south = new JPanel(true);
        // Added without a constraint, so BorderLayout places it in the center.
        getContentPane().add(comp);
 
        // Work of the button panel.
        // ---------------------------------------------------------
        south.setLayout(new BoxLayout(south, BoxLayout.X_AXIS));
        south.add(cancelBtn);
        // The listeners are inner classes, so they read and change currentIndex and ob_ of this
        // frame directly.
        cancelBtn.addActionListener(this.new CancelActionListener());
        nextBtn.addActionListener(this.new NextActionListener());
        prevBtn.addActionListener(this.new PrevActionListener());
        
        south.add(nextBtn);
        south.add(prevBtn);
        south.add(Box.createGlue());
        south.add(statusLabel);
        // end off work on button panel
        // ---------------------------------------------------------
        getContentPane().add(south,"South");
        // Hide the window when it is closed
        addWindowListener(new WindowAdapter() {
        	// Closing only hides the frame, keeping the singleton and its state for the next init.
        	public void windowClosing(WindowEvent ev) {
        		setVisible(false);
        	}
        });
        
        JMenuBar mb = new JMenuBar();
        String menuName = "File";    
        final JMenu menu = new JMenu(menuName);

        JMenuItem close = new JMenuItem("Close");
        // Ctrl+W hides the window, just as Cancel and the close box do.
        close.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, java.awt.Event.CTRL_MASK, false));
        close.addActionListener(new ActionListener() {

        	public void actionPerformed(ActionEvent e) {
        		setVisible(false);
        	}
        });
        menu.add(close);	           
        mb.add(menu);

     
        setJMenuBar(mb);
 }
    
    /**
     * Method to evaluate what scale factor to show the image with
     * @param imageWidth width of the image
     * @param imageHeight height of the image
     * @return scaled size of the image
     */
    public Dimension getScaleX(int imageWidth, int imageHeight) {
    
        double magX = (double) imageWidth / maxWidth;
        double magY = (double) imageHeight / maxHeight;

        // The larger ratio wins so that both dimensions fit. With limits of 960x810, a 1200x600
        // image gives magX 1.25 and magY about 0.74, so mag is 1.25.
        double mag = Math.max(magX, magY);

        // Continuing the example, the result is 960x480. Smaller images are enlarged the same way:
        // a 480x300 image gives mag 0.5 and a size of 960x600.
        int width = (int) (imageWidth / mag);
        int height = (int) (imageHeight / mag);
        Dimension d = new Dimension(width,height);
        return d;
    }

    /**
     * init the jpeg viewer with the finding charts of an observation block
     * @param ob observation block whose finding charts are shown
     * @throws IOException
     * @throws ObjectNotFoundException
     * @throws ObjectIOException 
     */
    public void init(ObservationBlock ob)
            throws IOException,
            ObjectNotFoundException,
            ObjectIOException {
        // Binding the block first moves the property listener and gives
        // displayCurrentFindingChart, makeTitle and setStatusString the ob_ they read.
        setDisplayedObject(ob);
        currentIndex= 0;

        // See if there are any charts associated to this OB.
        FindingChart[] fcCharts = ob.getFindingCharts();
        // With no charts, the icon, buttons and status are cleared and only the block name is
        // shown as the title. The window's visibility is left unchanged.
        if (fcCharts.length == 0) {
            makeTitle();
            clear();
            return;
        }

        // Set the observing run on each chart
        for (int i = 0; i < fcCharts.length; i++) {
            // Every chart is given the block's observing run before any chart is displayed.
            fcCharts[i].setObsRun(ob.getObsRun());
        }

        OHSPersistence persistence = (OHSPersistence) OHSPersistence.getObjectManager();

        // Always starts at the first chart, matching the currentIndex reset above.
        displayCurrentFindingChart(fcCharts[0]);

        setPrevNextButton();
        makeTitle();
        // pack runs after the icon is set, so the frame is sized to the scaled image.
        setVisible(true);
        pack();

   }
    
    /**
     * clear the components
     */
    public void clear() {
        // With the icon removed and both buttons disabled, there is nothing to navigate until the
        // next init.
        comp.setIcon(null);
        prevBtn.setEnabled(false);
        nextBtn.setEnabled(false);
        statusLabel.setText("");
    }
  
    /**
     * 
     * Set the current finding chart and display it 
     * 
     * @param fcChart finding chart to display
     * @throws IllegalArgumentException
     * @throws ObjectNotFoundException
     */
    public void displayCurrentFindingChart(FindingChart fcChart)
            throws IllegalArgumentException,
            ObjectNotFoundException {
            
        // Get the instance of Persistence.
        OHSPersistence persistence = (OHSPersistence) OHSPersistence.getObjectManager();
        // The folder comes from the observing run of ob_, not of the chart, so ob_ must already be
        // set.
        String folderPath = persistence.getRootFolderPath(ob_.getObsRun());
 
        // Each chart image is read from the file named by its checksum plus ".jpg" in that folder.
        Image img = Toolkit.getDefaultToolkit().getImage(folderPath + File.separator + fcChart.getCheckSum() + "." + "jpg");
        MediaTracker mediaTracker = new MediaTracker(this);
        mediaTracker.addImage(img, 0);
        try {
            // Waits until the image has loaded so that getWidth and getHeight return real sizes,
            // since AWT reports -1 while an image is still loading. An interrupt is ignored and
            // scaling goes on with whatever size is known.
            mediaTracker.waitForID(0);
        } catch (InterruptedException ie) {
        }

        // Scale the image to reasonable size (both in X and Y)
        Dimension bufDim = getScaleX(img.getWidth(null), img.getHeight(null));
       // The loaded image is replaced by the scaled copy, so the icon takes the size chosen by
       // getScaleX.
       img = img.getScaledInstance(bufDim.width, bufDim.height, Image.SCALE_DEFAULT);

        ImageIcon imgIcon = new ImageIcon(img);
        comp.setIcon(imgIcon);

        // Title and status are refreshed here, so both init and navigation show the new index.
        makeTitle();
        setStatusString();
    
    }

    public void makeTitle() {
    	FindingChart[] fcs = ob_.getFindingCharts();
    	if(fcs.length==0) {
    		setTitle(ob_.getName());	    
    	}else {
 		   // The title is built from fcs[currentIndex], so currentIndex must lie inside the chart
 		   // array whenever this runs.
 		   setTitle( ob_.getName() + " Finding Chart "+ fcs[currentIndex].getFcName());	    		
    	}	    
	    
    }

    public void setStatusString() {
        int length = ob_.getFindingCharts().length;
        // Shown one-based: index 0 of 3 charts appears as "1 of 3".
        statusLabel.setText(( currentIndex + 1) + " of " + length);
    }

    private class CancelActionListener extends AbstractAction {
        public CancelActionListener() {
            super("Cancel");
        }
        public void actionPerformed(ActionEvent e) {
            setVisible(false);
        }
    }
    private class PrevActionListener extends AbstractAction {
        public PrevActionListener() {
            super("Previous");
        }

        public void actionPerformed(ActionEvent e) {
        	
            FindingChart[] fcs = ob_.getFindingCharts();
       
            // At the first chart nothing happens, and the buttons are left as they are.
            if (currentIndex > 0) {            	
                currentIndex--;
               
                try {
					// If the chart is missing, the error is announced, but the index stays
					// decremented and the buttons are still updated.
					displayCurrentFindingChart( fcs[currentIndex]);
				} catch (ObjectNotFoundException e1) {
		            ErrorMessages.announceNoObject(comp,e1);
	
				}
                
            }else {
            	
            	return;	
            	
            }
            setPrevNextButton();
        }
    }
    private class NextActionListener extends AbstractAction {
        public NextActionListener() {
            super("Next");
        }

        public void actionPerformed(ActionEvent e) {

            FindingChart[] fcs = ob_.getFindingCharts();
            // setPrevNextButton disables the Next button at the last index, so from the window
            // this runs only while a later chart exists.
            if ( currentIndex < fcs.length) {
                currentIndex++;
                try {                 
                    displayCurrentFindingChart(fcs[currentIndex]);
                } catch (ObjectNotFoundException e1) {
                    ErrorMessages.announceNoObject(comp,e1);
                }  
            }else {
            	return;
            }
            setPrevNextButton();
        }
    }

    private void setPrevNextButton() {
        FindingChart[] fcs = ob_.getFindingCharts();

        // A single chart disables both buttons. Otherwise the first and last positions each
        // disable one direction. With 3 charts, index 0 enables only Next, index 2 only Previous,
        // and index 1 both.
        if (fcs.length == 1) {
            nextBtn.setEnabled(false);
            prevBtn.setEnabled(false);
        } else if (currentIndex == 0) {
            prevBtn.setEnabled(false);
            nextBtn.setEnabled(true);
        } else if (currentIndex == fcs.length -1 ) {
            prevBtn.setEnabled(true);
            nextBtn.setEnabled(false);
        } else {
            prevBtn.setEnabled(true);
            nextBtn.setEnabled(true);
        }

    }
    
    /**
     * Used to set the displayed Observation Block
     */
    public void setDisplayedObject(ObservationBlock obj) {
        // The old block loses this listener first, so changes to a block no longer shown stop
        // reaching propertyChange. A null obj just detaches.
        if(ob_ != null) {
            ob_.removePropertyChangeListener(this);          
        }
        
        ob_ = obj;
     
        if (ob_ != null) {
            ob_.addPropertyChangeListener(this);            
        }
    }
    
    /**
     * Handle a selection of a new object
     */
    public void objectSelected(ObjectSelectionEvent ev) {
        // If window not active or the event comes from the dbase then return
        if (!isVisible()) {
            // A hidden viewer ignores selections, so it follows selection only while shown.
            return;
        }
      
        if (ev.getMedia().equals(Media.DBASE)) {
            // Only local objects can be opened
            return;
        }
             
        //Now check if it is the selected object
        ObjectManager objMgr = ObjectManager.getObjectManager();

         // An id of -1 is treated as no selection. Only the title changes, and the previous image
         // stays on screen.
         if (ev.getObjectId() == -1) {
             reinit();
             return;
        }

        StorableObject bo;

        try {           
            // Loads the selected object from its own media. A selected object that is not an
            // observation block only retitles the window, as for no selection.
            bo = objMgr.getBusObj(ev.getMedia(), ev.getObjectId(), ev.getObjectClass());

            // If it is an OB then make it the displayed object
            if (bo instanceof ObservationBlock) {
                setDisplayedObject((ObservationBlock)bo) ;
                // init restarts at the first chart of the newly bound block.
                init ((ObservationBlock) ob_);                     
            } else {   
                reinit();                
            }
            
        } catch (ObjectNotFoundException e) {   
            // A failure in getBusObj leaves the previous block bound. A failure inside init
            // happens after the new block is already bound.
            ErrorMessages.announceIOError(null, e);
        } catch (ObjectIOException e) {     
            ErrorMessages.announceIOError(null, e);
        } catch (IOException e) {    
            ErrorMessages.announceIOError(null, e); 
        }
    }
    
    public void reinit() {
    	setTitle("No OB Selected ");
    	repaint();
    	}     
    
    /**
     * Handle changes the properties that are of interest 
     */
    public void propertyChange(PropertyChangeEvent ev) {
       
        // Only the FindingCharts property triggers a reload. Events with a null name, which report
        // an unspecified set of changes, are ignored.
        if (ev.getPropertyName() != null) {
            if (ev.getPropertyName().equals("FindingCharts")) {
            // If the list of finding charts changed then we need to reinitialise
            // Reset the current FC list and reload the FC           
           try {               
               // Reloading restarts at the first chart and, when the block has charts, makes the
               // window visible.
               init(ob_);                          
           } catch (IOException e) {
               ErrorMessages.announceIOError(null, e);
           } catch (ObjectNotFoundException e) {
               ErrorMessages.announceNoObject(null, e);
           } catch (ObjectIOException e) {
               ErrorMessages.announceIOError(null, e);
           }
            }

        }
    }


    
};
