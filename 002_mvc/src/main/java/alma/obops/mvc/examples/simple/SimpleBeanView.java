/*
 * Builds a read-only display of a bean's name: a label, a 5-pixel gap and a 24-column text field
 * registered under FID_NAME, all in one horizontal box.
 */
package alma.obops.mvc.examples.simple;

import alma.obops.mvc.v2.Model;
import alma.obops.mvc.v2.View;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SimpleBeanView extends View {
	/**
	 * Same value as SimpleBeanEditor.FID_NAME, the key SimpleBeanModel publishes the name under.
	 */
	public static final String FID_NAME = "NAME";
	
	/**
	 * @param m the model
	 */
	public SimpleBeanView(Model m) {
		super(m);
	}

	/* (non-Javadoc)
	 * @see alma.obops.mvc.v2.View#build()
	 */
	@Override
	protected void build() {
		Box box = Box.createHorizontalBox();
		JLabel lab = new JLabel("Name");
		JTextField tf = new JTextField();
		tf.setName(FID_NAME);
		tf.setColumns(24);
		register(tf);
		box.add(lab);
		box.add(Box.createHorizontalStrut(5));
		box.add(tf);
		
		add(box);
		
	}

}
