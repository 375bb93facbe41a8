/*
 * Builds an editing panel for a bean's name: a label, a text field registered under FID_NAME, and
 * a third, unregistered text field. SimpleBeanModel publishes and updates the name under the same
 * key.
 */
package alma.obops.mvc.examples.simple;

import alma.obops.mvc.v2.Editor;
import alma.obops.mvc.v2.Model;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class SimpleBeanEditor extends Editor {

	public static final String FID_NAME = "NAME";
	
	public SimpleBeanEditor(Model m) {
		super(m);
	}

	/* (non-Javadoc)
	 * @see alma.obops.mvc.v2.Editor#build()
	 */
	@Override
	protected void build() {
		JLabel label = new JLabel("Name");
		JTextField nameField = new JTextField();
		nameField.setColumns(12);
		nameField.setName(FID_NAME);
		register(nameField);
		JTextField eastField = new JTextField();
		
		add(label, BorderLayout.WEST);
		add(nameField, BorderLayout.CENTER);
		add(eastField, BorderLayout.EAST);
	}
	
	

}
