/*
 * Binds an OHSJToggleButton to the MVC editor as a two-state field whose value is the button text,
 * "TRUE" or "FALSE". Each click flips text and icon together and then reports the new text to the
 * controller, while set applies a value without reporting it. The two icons are static fields,
 * loaded once for the class and shared by all instances.
 */
package org.renvivel.ohs.core.gui.mvc;

import alma.obops.mvc.AbstractEditorPlugin;
import alma.obops.mvc.Controller;
import alma.obops.mvc.Editor;
import alma.obops.mvc.FieldID;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import org.renvivel.ohs.core.gui.utilities.ImageUtils;
import org.renvivel.ohs.core.gui.widgets.OHSJToggleButton;

public class JToggleButtonEditorPlugin extends AbstractEditorPlugin {

	String TRUE="TRUE";
	String FALSE="FALSE";
	
	ImageIcon trueFalse;
	
	public JToggleButtonEditorPlugin(Class<?> widgetClass) {
		super(widgetClass);
	}
	public Object get(JComponent component) {
		
		return ((OHSJToggleButton)component).getText();
	}
	public void register(Editor editor, FieldID fid, JComponent component){
		
		final OHSJToggleButton widget = (OHSJToggleButton)component;
		final Editor feditor = editor;
		final FieldID key = fid;
		ActionListener al = new ActionListener(){
			// Any action command other than "TRUE" counts as the false state, so such a click
			// turns the button to TRUE.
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
				c.widgetUpdated(feditor, key, get(widget));
			}
			
			
		};		
		widget.addActionListener(al);
	}
	public void set(JComponent widget, Object value) {
		
		 OHSJToggleButton toggleButton=(OHSJToggleButton)widget;
		 String valueString = (String)value;
		 // Only the exact string "FALSE" gets the false icon: set("maybe") shows the true icon
		 // with the text "maybe".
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
