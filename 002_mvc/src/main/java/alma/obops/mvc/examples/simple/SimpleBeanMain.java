/*
 * Wires a new SimpleBean to a SimpleBeanModel and a SimpleBeanEditor and adds the editor to the
 * given frame. main packs and shows the frame only after that, so the frame is sized to fit the
 * editor.
 */
package alma.obops.mvc.examples.simple;

import javax.swing.JFrame;

public class SimpleBeanMain {

	public SimpleBeanMain(JFrame f) {
		SimpleBean e = new SimpleBean();
		SimpleBeanModel m = new SimpleBeanModel(e);
		SimpleBeanEditor ed = new SimpleBeanEditor(m);

		f.add(ed);

	}
	
	public static void main(String[] args) {
		JFrame f = new JFrame("SimpleBean MVC demo");
		new SimpleBeanMain(f);
		
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.pack();
		f.setVisible(true);
	}

}
