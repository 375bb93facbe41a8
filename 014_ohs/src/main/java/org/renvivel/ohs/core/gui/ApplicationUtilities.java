package org.renvivel.ohs.core.gui;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.PlasticTheme;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.apache.log4j.Logger;

public class ApplicationUtilities {

	private static final Logger LOG = Logger.getLogger(ApplicationUtilities.class);
	
    /**
     * Passing this as the font size difference reapplies the stored delta rather than changing it.
     */
    public static final int RESTORE_LAST_VALUE = 0;
	public static final String FONT_SIZE_DELTA = "fontSizeDelta";
	
	/**
	 * @see rememberPositionAndSize(Class<?> referenceClass, Container container, Dimension preferredSize)
	 */
	public static void rememberPositionAndSize(Container container, Dimension preferredSize) {
		rememberPositionAndSize(container.getClass(), container, preferredSize);
	}
	
	/**
	 * centers the container on the display if no position information
	 * is available from the Preferences
	 * Applies specified preferredSize only if no size information is 
	 * available from the Preferences
	 */
	public static void rememberPositionAndSize(Class<?> referenceClass, Container container, Dimension preferredSize) {
    	// position keys
    	String xPositionKey = "position.x";
    	String yPositionKey = "position.y";
		String widthKey = "width";
		String heightKey = "height";
		
		// retrieve position from Preferences
    	Preferences preferences = Preferences.userNodeForPackage(referenceClass);
    	int x = preferences.getInt(xPositionKey, -1);
    	int y = preferences.getInt(yPositionKey, -1);
    	// center on display if no position information available
    	if(x != -1 && y != -1) {
    		container.setLocation(x, y);
    	}
    	else if (container instanceof JFrame) {
    		Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
    		if (preferredSize == null) {
    			preferredSize = container.getSize();
    		}
    		// Example: a 1920x1080 screen with an 800x600 window gives a location of (560, 240).
    		int dw = (screenDimension.width - preferredSize.width) / 2;
    		int dh = (screenDimension.height - preferredSize.height) / 2;
    		container.setLocation(dw, dh);
    	}
    	
		// retrieve size from Preferences
    	int width = preferences.getInt(widthKey, -1);
    	int height = preferences.getInt(heightKey, -1);
    	if (width != -1 && height != -1) {
    		Dimension preferredSize2 = new Dimension(width, height);
			container.setPreferredSize(preferredSize2);
    		container.setSize(preferredSize2);
    	}
    	else if (preferredSize != null) {
    		container.setPreferredSize(preferredSize);
    		container.setSize(preferredSize);
    	}
    	
		// keep track of moves
    	container.addComponentListener(new ComponentAdapter() {
	    	public void componentMoved(ComponentEvent e) {
	    		// Moves while hidden are ignored so a hidden container's position does not
	    		// overwrite the saved one.
	    		if (!container.isVisible()) {
	    			return;
	    		}
	    		Point newPosition = e.getComponent().getLocation();
	    		preferences.put(xPositionKey, String.valueOf(newPosition.x));
	    		preferences.put(yPositionKey, String.valueOf(newPosition.y));
	    	}
	    	public void componentResized(ComponentEvent e) {
	    		Dimension size = e.getComponent().getSize();
	    		// Keeping the preferred size in step stops a later pack() from shrinking the
	    		// window back.
	    		container.setPreferredSize(size);
	    		preferences.put(widthKey, String.valueOf(size.width));
	    		preferences.put(heightKey, String.valueOf(size.height));
	    	}
    	});
    }
    
	/**
	 * new font size is the old one + newDifference
	 */
	private static void setUiFontSize(int newDifference) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> setFontSize(" + newDifference + ")");
		}
    	Font f = null;
    	Map<String, Font> fonts = new HashMap<String, Font>(); 
        UIDefaults defaults= UIManager.getDefaults();
        Enumeration<Object> keys = defaults.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            // Only UI default keys ending in ".font" are changed.
            if (String.valueOf(key).endsWith(".font")) {
        		f= defaults.getFont(key);
        		Font existing = fonts.get(key);
        		// fonts is keyed by String while get uses the raw key, so this check only matches
        		// String keys.
        		if (existing != null && f.getSize() >= existing.getSize()) {
        			continue;
        		}
        		fonts.put(String.valueOf(key), f);
            }
        }
        for (String nextKey : fonts.keySet()) {
    		f = fonts.get(nextKey);
            // The size comes from the current defaults, so each call adds to the previous one; +2
            // on a 12pt font gives 14pt.
            f = f.deriveFont((float)(f.getSize() + newDifference));
        	defaults.put(nextKey, new FontUIResource(f));
        }
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- setFontSize");
		}
	}
	
	public static void changeFontSize(int difference, JFrame mainFrame, FontSizeAdjuster adjuster) {
		changeFont(difference, mainFrame, adjuster);
	}
	
	/**
	 * changes the font size of components in the specified ComponentTree
	 * difference is the amount of increase/decrease of the font size.
	 */
	public static void changeFont(int difference, Window window, FontSizeAdjuster adjuster) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> changeFontSize(" + difference + ")");
		}
		Preferences preferences = Preferences.userNodeForPackage(window.getClass());
		int currentDifferenceFromDefault = preferences.getInt(FONT_SIZE_DELTA, 0);
		if (LOG.isDebugEnabled()) {
			LOG.debug("font size difference from Preferences: " + currentDifferenceFromDefault);
		}
		// The stored total is worked out before the 0 case is resolved, so "restore" leaves the
		// stored delta unchanged.
		int newTotalDifferenceFromDefault = currentDifferenceFromDefault + difference;
		// if 0 (restore last value) was specified, use current difference from default 
		if (difference == 0) {
			// A restore reapplies the stored total delta. This assumes the UI is still at default
			// sizes, as at startup; otherwise fonts grow twice.
			difference = currentDifferenceFromDefault;
		}
		setUiFontSize(difference);
		if (adjuster != null) {
			adjuster.adjust(difference);
		}
		updateComponentTreeUI0(window, difference);
		// pack() runs after the fonts change so the window is resized to fit them.
		window.pack();
		window.repaint();
		preferences.put(FONT_SIZE_DELTA, String.valueOf(newTotalDifferenceFromDefault));
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- changeFontSize");
		}
	}
	/**
	 * changes the font size of components in the specified ComponentTree
	 * difference is the amount of increase/decrease of the font size.
	 * updateUiDefaults:
	 * 	Defined next values
	 * 	1: apply Delta
	 */
	public static void changeFont(int difference, Window window, FontSizeAdjuster adjuster, 
				int updateUiDefaults) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> changeFontSize(" + difference + ")");
		}
		Preferences preferences = Preferences.userNodeForPackage(window.getClass());
		int currentDifferenceFromDefault = preferences.getInt(FONT_SIZE_DELTA, 0);
		if (LOG.isDebugEnabled()) {
			LOG.debug("font size difference from Preferences: " + currentDifferenceFromDefault);
		}
		int newTotalDifferenceFromDefault = currentDifferenceFromDefault + difference;
		// if 0 (restore last value) was specified, use current difference from default 
		if (difference == 0) {
			difference = currentDifferenceFromDefault;
		}
		// Any value other than 1 leaves UIManager defaults alone and changes only the component
		// tree and the adjuster.
		if (updateUiDefaults == 1) {
			setUiFontSize(difference);
		}
		if (adjuster != null) {
			adjuster.adjust(difference);
		}
		updateComponentTreeUI0(window, difference);
		window.pack();
		window.repaint();
		preferences.put(FONT_SIZE_DELTA, String.valueOf(newTotalDifferenceFromDefault));
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- changeFontSize");
		}
	}
	/**
	 * applies the specified fonts to the UI defaults and to the components
	 * in the specified ComponentTree, and resets the stored font size delta.
	 */
	public static void setFont(Map<String, Font> fonts, Window window, int rowHeight) {
		Font f = null;
        UIDefaults defaults= UIManager.getDefaults();
        for (String nextKey : fonts.keySet()) {
    		f = fonts.get(nextKey);
        	defaults.put(nextKey, new FontUIResource(f));
        }
		// f is the last font in map iteration order, so its size is applied to every component; an
		// empty map throws a NullPointerException here.
		setComponentTreeUI0(window, f.getSize(), rowHeight);
		window.pack();
		window.repaint();
		Preferences preferences = Preferences.userNodeForPackage(window.getClass());
		// The delta goes back to 0 because the explicit fonts become the new base.
		preferences.put(FONT_SIZE_DELTA, String.valueOf(0));
	}
    
	/**
	 * centers the frame on the display if no position information
	 * is available from the Preferences
	 */
	public static void setFramePositionAndSize(Component frame, Class<?> nodeClass) {
    	// position keys
    	String xPositionKey = "position.x";
    	String yPositionKey = "position.y";
		String widthKey = "width";
		String heightKey = "height";
		// default width/height in case Preferences has no size information at all
		int defaultWidth = 1024;
		int defaultHeight = 768;
	
		// retrieve position from Preferences
    	Preferences preferences = Preferences.userNodeForPackage(nodeClass);
    	int x = preferences.getInt(xPositionKey, -1);
    	int y = preferences.getInt(yPositionKey, -1);
    	if(x != -1 && y != -1) {
    		frame.setLocation(x, y);
    	}
    	else {
    		Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
    		// Example: a 1920x1080 screen gives a location of (448, 156) for the 1024x768 default.
    		int dw = (screenDimension.width - defaultWidth) / 2;
    		int dh = (screenDimension.height - defaultHeight) / 2;
    		frame.setLocation(dw, dh);
    	}
    	
		// retrieve size from Preferences
    	int width = preferences.getInt(widthKey, -1);
    	int height = preferences.getInt(heightKey, -1);
    	if (width != -1 && height != -1) {
    		frame.setPreferredSize(new Dimension(width, height));
    		frame.setSize(width, height);
    	}
    	else {
    		// Only the preferred size is set here, so the frame gets 1024x768 only once it is
    		// packed.
    		frame.setPreferredSize(new Dimension(defaultWidth, defaultHeight));
    	}
    	
		// keep track of moves
    	frame.addComponentListener(new ComponentAdapter() {
	    	public void componentMoved(ComponentEvent e) {
	    		// getLocationOnScreen throws if the frame is not showing; rememberPositionAndSize
	    		// guards moves with isVisible but this listener does not.
	    		Point newPosition = e.getComponent().getLocationOnScreen();
	    		preferences.put(xPositionKey, String.valueOf(newPosition.x));
	    		preferences.put(yPositionKey, String.valueOf(newPosition.y));
	    	}
	    	public void componentResized(ComponentEvent e) {
	    		Dimension size = e.getComponent().getSize();
	    		frame.setPreferredSize(size);
	    		preferences.put(widthKey, String.valueOf(size.width));
	    		preferences.put(heightKey, String.valueOf(size.height));
	    	}
    	});
    }

    private static void updateComponentTreeUI0(final Component c, final int newDifference) {
		if (c instanceof JComponent) {
			Font f = ((JComponent)c).getFont();
			if (f != null) {
				// The new size is relative to the component's current font, so calling this again
				// keeps adding the difference.
				Font newFont = f.deriveFont((float)(f.getSize() + newDifference));
				((JComponent)c).setFont(newFont);
			}
			// hack to adjust JTable row height
			if (c instanceof JTable) {
				JTable table = (JTable)c;
				// Row height moves by the same number of pixels as the font points so that rows
				// keep fitting the text.
				table.setRowHeight(table.getRowHeight() + newDifference);
			}
		}
		Component[] children = null;
		// JMenu items are held in the popup rather than as children, so getMenuComponents is
		// needed to reach them.
		if (c instanceof JMenu) {
			children = ((JMenu)c).getMenuComponents();
		}
		else if (c instanceof Container) {
			children = ((Container)c).getComponents();
		}
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				updateComponentTreeUI0(children[i], newDifference);
			}
		}
	}
	private static void setComponentTreeUI0(final Component c, 
			final float size, int rowTableHeigh) {
		if (c instanceof JComponent) {
			Font f = ((JComponent)c).getFont();
			if (f != null) {
				Font newFont = f.deriveFont(size);
				((JComponent)c).setFont(newFont);
			}
			// hack to adjust JTable row height
			if (c instanceof JTable) {
				JTable table = (JTable)c;
				// The row height is absolute, unlike the relative change in
				// updateComponentTreeUI0.
				table.setRowHeight(rowTableHeigh);
			}
		}
		Component[] children = null;
		if (c instanceof JMenu) {
			children = ((JMenu)c).getMenuComponents();
		}
		else if (c instanceof Container) {
			children = ((Container)c).getComponents();
		}
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				setComponentTreeUI0(children[i], size, rowTableHeigh);
			}
		}
	}
	
	public static interface FontSizeAdjuster {
		/**
		 * The value passed is the relative change, or on a restore the stored total.
		 */
		void adjust(float delta);
	}
	
	public static Color desaturate(Color selectionBackground, float diff) {
	    int r = selectionBackground.getRed();
	    int g = selectionBackground.getGreen();
	    int b = selectionBackground.getBlue();
	    float[] hsbvals = new float[3];
	    Color.RGBtoHSB(r, g, b, hsbvals);
	    // Saturation is clamped at 0 and brightness at 1 so the HSB values stay in range; for
	    // example S 0.10 and B 0.98 with diff 0.05 give 0.05 and 1.0.
	    float newSaturation = Math.max(0, hsbvals[1] - diff);
	    float newBrightness = Math.min(1, hsbvals[2] + diff);
	    return new Color(Color.HSBtoRGB(hsbvals[0], newSaturation, newBrightness));
	}
	
    public static void changeLookAndFeel(String plasticThemeName) {
    	float desaturationDelta = 0.05f;
		try {
			// The name must be a fully qualified PlasticTheme subclass with a public no-argument
			// constructor; any failure is only logged and the current look and feel stays.
			Class<? extends PlasticTheme> clazz = (Class<? extends PlasticTheme>)Class.forName(plasticThemeName);
		    PlasticLookAndFeel.setPlasticTheme(clazz.newInstance());
		    PlasticLookAndFeel.set3DEnabled(true);
		    PlasticLookAndFeel.setHighContrastFocusColorsEnabled(true);
		    // Theme and options are set before the look and feel is installed, so they take effect
		    // when it is.
		    UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
			// adjust table background from white to less intrusive color  
			Color tableBackground = UIManager.getColor("Panel.background");		    
			tableBackground = desaturate(tableBackground, desaturationDelta);
		    UIManager.put("Table.background", tableBackground);

		    // set background of other components to background as well
		    UIManager.put("Viewport.background", tableBackground);
			UIManager.put("TextPane.background", tableBackground);
		}
		catch (Throwable ex) {
			LOG.error(ex, ex);
		}		
    }
    
    /**
     * makes the Enter key trigger (click) whichever button
     * currently holds the focus according to the FocusManager
     */
    public static void setEnterTriggersFocussedComponent() {
    	// The listener is added on every call, so calling this twice registers two listeners.
    	KeyboardFocusManager focusManager = DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager();
    	focusManager.addPropertyChangeListener(new PropertyChangeListener() {
    		public void propertyChange(PropertyChangeEvent evt) {
    			if(evt.getPropertyName().equals("focusOwner") && 
    				(evt.getNewValue() instanceof JButton)) {
    				final JButton newOwner = (JButton)evt.getNewValue();
    		        // This goes in the WHEN_FOCUSED input map, so Enter clicks the button only
    		        // while it holds focus.
    		        newOwner.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "ENTER_ACTION");
    		        newOwner.getActionMap().put("ENTER_ACTION", new AbstractAction() {
						private static final long serialVersionUID = 1L;
			            public void actionPerformed(ActionEvent e) {
			        		newOwner.doClick();
			            }    		        	
    		        });
    			}
    		}
    	});
    }
    
	/**
	 * sets the initial splitPane divider location based on previously
	 * saved information in Preferences.
	 * Keeps track of divider location changes and updates Preferences
	 * accordingly. Split panes of the same class are told apart by their
	 * name (Component.setName).
	 */
	public static void rememberSizeJSplit(JSplitPane splitPane, int heightSplit) {
		// position keys
		String heightKey = "divider." + splitPane.getName();
		// store preferences at the package of the split pane's class
		Preferences preferences = Preferences.userNodeForPackage(splitPane.getClass());
		// The key is apart from the window sizes' "height", which may live in the same package.
		int height = preferences.getInt(heightKey, -1);
		if (height != -1) {
			splitPane.setDividerLocation(height);
		}
		else {
			splitPane.setDividerLocation(heightSplit);
		}
		splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, 
				new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				JSplitPane pane = (JSplitPane)evt.getSource();
				// Each later divider change is written straight back to Preferences.
				preferences.putInt(heightKey, pane.getDividerLocation());
			}
		});
	}

	
}
