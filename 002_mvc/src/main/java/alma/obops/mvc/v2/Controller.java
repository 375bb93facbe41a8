/*
 * Connects one model to its views: widget updates pass through the editor and then the model
 * before being broadcast to change subscribers, while validity events go only to status
 * subscribers, which are also registered for changes.
 */
package alma.obops.mvc.v2;

import java.util.Iterator;
import java.util.Vector;

public class Controller
{
    private Model model;
    private Vector<ModelChangeSubscriber> changeSubscribers;
    private Vector<ModelChangeSubscriber> statusSubscribers;

    public Controller(Model m)
    {
	model = m;
	changeSubscribers = new Vector<ModelChangeSubscriber>();
	statusSubscribers = new Vector<ModelChangeSubscriber>();
    }

    public Model getModel()
    {
	return model;
    }

    public void subscribe(ModelChangeSubscriber subscriber)
    {
	if (subscriber == null)
	    throw new IllegalArgumentException("subscriber == null");

	// Duplicate subscriptions are skipped, so each subscriber gets one notification per event.
	if (!changeSubscribers.contains(subscriber)) {
	    changeSubscribers.add(subscriber);
	}
    }

    public void subscribe(ModelStatusSubscriber subscriber)
    {
	if (subscriber == null)
	    throw new IllegalArgumentException("subscriber == null");

	if (!statusSubscribers.contains(subscriber)) {
	    statusSubscribers.add(subscriber);
	}
	// Also listing it as a change subscriber lets status subscribers receive modelChanged
	// broadcasts too.
	subscribe((ModelChangeSubscriber) subscriber);
    }

    public void modelChanged(String fid, Object value)
    {
	Iterator i = changeSubscribers.iterator();
	while (i.hasNext()) {
	    ModelChangeSubscriber s = (ModelChangeSubscriber) i.next();
	    s.modelChanged(model, fid, value);
	}
    }

    public void widgetUpdated(Editor e, String fid, Object value) { 
	Object newval = null;
	// Order matters: the editor's adjusted value feeds model.update, and only what update returns
	// is broadcast, e.g. AutoModel turns text "5" into Integer 5 for an int setter.
	newval = e.widgetUpdated(fid, value);
	newval = model.update(e, fid, newval);

	modelChanged(fid, newval);
    }

    /**
     * Keystroke-level changes and invalid input are ignored here; only widgetUpdated reaches the
     * model.
     */
    public void widgetChanged(Editor e, String fid, Object value) { }

    public void widgetInvalid(Editor e, String fid, Object value) { }

    public void fieldInvalid(String fid, String message)
    {
	Iterator i = statusSubscribers.iterator();
	while (i.hasNext()) {
	    ModelStatusSubscriber s = (ModelStatusSubscriber) i.next();
	    s.fieldInvalid(model, fid, message);
	}
    }

    public void fieldValid(String fid)
    {
	Iterator i = statusSubscribers.iterator();
	while (i.hasNext()) {
	    ModelStatusSubscriber s = (ModelStatusSubscriber) i.next();
	    s.fieldValid(model, fid);
	}
    }
}
