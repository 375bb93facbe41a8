package org.renvivel.ohs.core.dbb.client;

import javax.swing.JTextField;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.docview.datatrans.FloatAdaptor;
import org.renvivel.ohs.core.gui.models.SeeingModel;

/**

* <code>DbbSeeingTextField</code>.
*
* <code>DbbSeeingTextField</code> is a DbbWidget that records the value for a column whose value is a seeing float.
*
*/

public class DbbSeeingTextField extends DbbTextField {
       /** 
        * Create a DBB widget with a label and a text field
        */
       public DbbSeeingTextField(String labeltext, DbbSqlChunk chunk )
       {    
               super(labeltext, chunk);
               
               JTextField tf = (JTextField)widget_;
               // Replacing the document drops any text the field held before, and input goes
               // through SeeingModel.
               tf.setDocument(new SeeingModel() );
       }
       
     /**
     * Returns the value of the component.
     */
    public String get() {
    
    	String text = ((JTextField)widget_).getText();
    	// Empty text is returned as is; otherwise the text is normalised through FloatAdaptor's
    	// float conversion.
    	if (text.equals("")) return text;
    	
	FloatAdaptor oa = new FloatAdaptor();
	Object obj = oa.toMetaLevelObject(text);
  	
  	return obj.toString();
  }
}
