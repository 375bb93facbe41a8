/*
 * Cell renderer for the integer spinner: it draws nothing for the value marked empty and passes
 * every other value, once formatted, to the default renderer.
 */
package org.renvivel.ohs.dbb.gui;

import java.awt.Component;
import java.text.Format;

import org.renvivel.ohs.gui.widgets.jspinner.DefaultSpinRenderer;
import org.renvivel.ohs.gui.widgets.jspinner.JSpinnerField;

///////////////////////////////////////////////////////////////
//
// SpinIntRendere
//
//    Renderer for Integer values (in this case a special
//    renderer had to be implemented because if the
//    values are set to an 'empty' value the renderer
//    just draws nothing. 
//
///////////////////////////////////////////////////////////////
class SpinIntRenderer 
    extends DefaultSpinRenderer 
{

    // Setting the value to be considered empty
    protected int emptyValue_;

    public SpinIntRenderer(int maxValue) {
	// JSpinnerInt passes max-1 here, the same value it keeps as its own emptyValue_.
	this.emptyValue_ = maxValue;
    }

    // Redefining the getSpinCellRendererComponent method
    public Component getSpinCellRendererComponent(JSpinnerField spinner,
                                        Object value,
                                        boolean isselected, 
                                        Format format,
					int index) {
	Double x = new Double(value.toString());

	// Compared after parsing and truncating the text, so 59 and 59.0 both count as empty when
	// emptyValue_ is 59.
	if(x.intValue() == emptyValue_) {
	    setText("");
	    return this;
	}          
	else{
	    setText(format.format(value));
	    return super.getSpinCellRendererComponent(spinner,value,isselected,
						      format,index);
	}
    }
}
