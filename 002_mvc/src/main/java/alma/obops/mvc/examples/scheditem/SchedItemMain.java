package alma.obops.mvc.examples.scheditem;

import alma.obops.mvc.v2.Model;
import alma.obops.mvc.v2.ModelChangeSubscriber;

import javax.swing.JFrame;

/**
 * A simple MVC example to demonstrate the Validation capabilities of the MVC.
 * 
 * The frame subscribes to the model and shows the current item in its title.
 */

public class SchedItemMain implements ModelChangeSubscriber {
	private JFrame f = new JFrame();

	public SchedItemMain() {
		SchedItem item = new SchedItem(1.0, "Visitor", "Nights");
		SchedItemModel model = new SchedItemModel(item);
		SchedItemEditor ed = new SchedItemEditor(model);

		// Every later model change retitles the frame through modelChanged.
		model.subscribe(this); /* notify of any property changes */
		f.getContentPane().add(ed);

		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.pack();
		// The starting state is put in the title here, because modelChanged only reacts to
		// changes.
		f.setTitle(item.toString());
		f.setVisible(true);
	}
	
	public static void main(String[] args) {
		new SchedItemMain();
	}

	/* 
	 * Use the slot to get the text for the Editor.
	 * @see alma.obops.mvc.v2.ModelChangeSubscriber#modelChanged(alma.obops.mvc.v2.Model, java.lang.String, java.lang.Object)
	 */
	public void modelChanged(Model m, String fid, Object value) {
		// The document is the SchedItem given to SchedItemModel; the cast fails if this subscriber
		// is attached to a model holding another type.
		SchedItem r = (SchedItem) m.getDocument();
		String s = r.toString();
		f.setTitle(s);
	}
}
