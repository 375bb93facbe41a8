/*
 * Shows a SimpleBeanView in a frame, then steps the bean through six names one second apart. The
 * last entry is a prompt, shown in place of a name.
 */
package alma.obops.mvc.examples.simple;

import javax.swing.JFrame;

public class SimpleBeanViewMain {
	
	private static final String[] names = { "Ann", "Bob", "Carol", "Dan", "Eve", "Close window to exit" };

	public static void main(String[] args) {
		
		SimpleBean b = new SimpleBean();
		SimpleBeanModel m = new SimpleBeanModel(b);
		SimpleBeanView ed = new SimpleBeanView(m);
		
		JFrame f = new JFrame("Basic View/Model demo");
		f.getContentPane().add(ed);
		
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.pack();
		f.setVisible(true);
		

		
		for (int i=0; i < names.length; i++) {
			// The bean is changed directly, so the model's publish() is what sends the new name
			// out under FID_NAME.
			b.setName(names[i]);
			m.publish();
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e1) {
				// An interrupted pause is only printed, and the loop goes on to the next name.
				e1.printStackTrace();
			}
		}
	}

}
