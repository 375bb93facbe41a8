/*
 * Ties an OHSJToggleButton to the v2 MVC editor, keyed by a String field id, and uses the button
 * text "TRUE" or "FALSE" as the field value. A click swaps text and icon to the other state before
 * sending the new text to the controller, while set only changes the display. Both icons are
 * static and are loaded once when the class initialises.
 */
package org.renvivel.ohs.core.gui.mvc;

import alma.obops.mvc.v2.AbstractEditorPlugin;
import alma.obops.mvc.v2.Controller;
import alma.obops.mvc.v2.Editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.renvivel.ohs.core.gui.utilities.ImageUtils;
import org.renvivel.ohs.core.gui.widgets.OHSJToggleButton;

public class JToggleButtonEditorPlugin2 extends AbstractEditorPlugin {

	String TRUE="TRUE";
	String FALSE="FALSE";
	
	ImageIcon trueFalse;
	
	public JToggleButtonEditorPlugin2(Class<?> widgetClass) {
		super(widgetClass);
	}
	public Object get(JComponent component) {
		
		return ((OHSJToggleButton)component).getText();
	}
	public void register(Editor editor, String fid, JComponent component){
		
		final OHSJToggleButton widget = (OHSJToggleButton)component;
		final Editor feditor = editor;
		final String fieldId = fid;
		ActionListener al = new ActionListener(){
			// The action command decides the old state: any command other than "TRUE" is treated
			// as false and flips to TRUE.
			public void actionPerformed(ActionEvent e){
				// setting the icon
				if(e.getActionCommand().equals(TRUE)){
					OHSJToggleButton src = (OHSJToggleButton) e.getSource();
					src.setText(FALSE);
					src.setIcon(iconFalse);
				}else{ 
					OHSJToggleButton src = (OHSJToggleButton) e.getSource();
					src.setText(TRUE);
					src.setIcon(iconTrue); 
				}	
				Controller c = feditor.getController();
				c.widgetUpdated(feditor, fieldId, get(widget));
			}
			
			
		};		
		widget.addActionListener(al);
	}
	public void set(JComponent widget, Object value) {
		
		 OHSJToggleButton toggleButton=(OHSJToggleButton)widget;
		 String valueString = (String)value;
		 // Any string except exactly "FALSE" shows the true icon. For example, lower-case "true"
		 // gets the true icon while its text stays "true".
		 if(valueString.equals(FALSE)){
			 toggleButton.setIcon(iconFalse);
		 }else{
			 toggleButton.setIcon(iconTrue);
		 }	
		 toggleButton.setText(valueString);
	}	
	  public  static ImageIcon  iconFalse =createImageIcon("false.gif");
	  public static ImageIcon iconTrue =  createImageIcon("true.gif");
	  
	  protected  static ImageIcon createImageIcon(String path) {
	        ImageIcon icon =(ImageIcon) ImageUtils.getIcon(path);
			return icon;
	  }
}
