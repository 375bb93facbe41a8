/*
 * Builds and caches Swing cell renderers keyed by the class of a column's values, along with one
 * sort-button renderer shared by every table header. Renderers for the container, numeric and
 * string classes are registered when the manager is constructed. For any other class that is a
 * DbbDataType subtype, a renderer is created on first request and then cached.
 */
package org.renvivel.ohs.executionsequence;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.renvivel.ohs.core.dbb.client.ContainerDataType;
import org.renvivel.ohs.core.dbb.client.DbbDataType;
import org.renvivel.ohs.core.dbb.client.DbbDataTypeRenderer;
import org.renvivel.ohs.core.dbb.gui.SortButtonRenderer;
import org.springframework.richclient.image.ImageSource;

public class ExecutionSequenceTableRendererManager {

	//table header renderer
	SortButtonRenderer headerRenderer;
	
	/**
	 * Special renderer required for prettier spacing.
	 * 
	 */
	class StringRenderer extends DefaultTableCellRenderer {
		
		private static final long serialVersionUID = 3955531028584887420L;

		@Override
		protected void setValue(Object value) {
			// A null value is shown as empty text, and other values are shown as their string form
			// with surrounding whitespace trimmed.
			if (value == null) {
				value = "";
			}
			super.setValue(value.toString().trim());
		}
	}	
	
	/**
	 * Left-aligned renderer for numbers.
	 * 
	 */
	class NumberRenderer extends DefaultTableCellRenderer {
		
		private static final long serialVersionUID = 3955531028584887420L;

        NumberRenderer() {
        	super();
        	// Left alignment replaces the renderer's default alignment, so numeric cells line up
        	// with text at the left edge.
        	setHorizontalAlignment(SwingConstants.LEFT);
        }
	}		
	
	
	Map<Class<?>, DefaultTableCellRenderer> renderers = new HashMap<Class<?>, DefaultTableCellRenderer>();
	
	/**
	 * Prepare the renderers for the table
	 * @param imageSrc
	 */
	public ExecutionSequenceTableRendererManager(ImageSource imageSrc){
		headerRenderer = new SortButtonRenderer();
		createRenderers(imageSrc);

	}
	
	/**
	 * Assign one renderer per column type
	 * @param imageSrc
	 */
	private void createRenderers(ImageSource imageSrc){
			
		// If loading any icon throws, the exception is swallowed and no container renderer is
		// registered, while the renderers below are still added.
		try {
			ImageIcon groupIcon = new ImageIcon(imageSrc.getImage("dbb.group.icon"));
			ImageIcon timelinkIcon = new ImageIcon(imageSrc.getImage("dbb.timelink.icon"));
			ImageIcon concatenationIcon = new ImageIcon(imageSrc.getImage("dbb.concatenation.icon"));
			ContainerDataType containerDataType = new ContainerDataType(timelinkIcon, groupIcon, concatenationIcon);
			DbbDataTypeRenderer containerDataTypeRenderer = new DbbDataTypeRenderer(ContainerDataType.class, containerDataType);
			renderers.put(ContainerDataType.class, containerDataTypeRenderer);
		}
		catch (Exception e) {}
		
		// A single instance is shared by all four numeric classes.
		NumberRenderer numberRenderer = new NumberRenderer();
		renderers.put(Integer.class, numberRenderer);
		renderers.put(Float.class, numberRenderer);
		renderers.put(Double.class, numberRenderer);
		renderers.put(BigDecimal.class, numberRenderer);
		renderers.put(String.class, new StringRenderer());
	}
	
	
	/**
	 * Prepare the renderer for the class cls (generalizes DbbDataType classes)
	 * 
	 * @param cls
	 * @return
	 */
	public DefaultTableCellRenderer getRenderer(Class<?> cls) {
		// A class that is neither registered nor a DbbDataType subtype yields null, and the table
		// then leaves that column's default renderer in place.
		if (!renderers.containsKey(cls)) {
			if (DbbDataType.class.isAssignableFrom(cls)) {
				@SuppressWarnings({ "rawtypes", "unchecked" })
				DbbDataTypeRenderer dbbrenderer = new DbbDataTypeRenderer((Class) cls);
				renderers.put(cls, dbbrenderer);
			}
		}
		return renderers.get(cls);
	}
	
	public SortButtonRenderer getHeaderRenderer(){
		return headerRenderer;
	}
	
}
