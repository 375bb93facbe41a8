package alma.obops.mvc.v2;

/**
 * Base class of models. A model wraps a document and owns the
 * <code>Controller</code> that distributes its change events.
 * This version has no commitment methods.
 */
public abstract class Model 
{
    /**
     * Starts false and changes only through setDirty() and setClean().
     */
    protected boolean dirty;
    protected Object document;

    private Controller controller;

    public Model(Object document)
    {
	dirty = false;
	this.document = document;
	// Each model owns exactly one controller, which reports this model in every event.
	controller = new Controller(this);
    }

    /**
     * Returns the controller that represents this Model in the
     * design pattern scheme.
     */
    public Controller getController()
    {
	return controller;
    }

    /**
     * Returns the object wrapped by this model.
     */
    public Object getDocument()
    {
	return document;
    }

    public boolean isDirty()
    {
	return dirty;
    }

    /**
     * Abstract synchronization method.
     */
    public abstract void   publish();

    /**
     * Sends a model change signal for a given field id to the
     * subscribed views.
     */
    public void   publish(String fid, Object value)
    {
	controller.modelChanged(fid, value);
    }

    /**
     * Called externally if a given field finds itself invalid; notifies
     * the status subscribers of this model's controller.
     */
    public void   fieldInvalid(String fid, String message)
    {
	controller.fieldInvalid(fid, message);
    }

    /**
     * Called externally if a given field finds itself valid again;
     * notifies the status subscribers of this model's controller.
     */
    public void   fieldValid(String fid)
    {
	controller.fieldValid(fid);
    }

    public void setClean()
    {
	dirty = false;
    }

    public void setDirty()
    {
	dirty = true;
    }

    public void   setDocument(Object object)
    {
	document = object;
	// Replacing the document republishes every field, so subscribed views refresh at once.
	publish();
    }

    /**
     * Subscribes a view to change events emitted from 
     * this Model's Controller.
     */
    public void   subscribe(ModelChangeSubscriber subscriber)
    {
	Controller ctrl = getController();
	ctrl.subscribe(subscriber);
    }

    /**
     * Subscribes a view to change and validity status events emitted from 
     * this Model's Controller.
     */
    public void   subscribe(ModelStatusSubscriber subscriber)
    {
	Controller ctrl = getController();
	// Status subscribers are registered for change events as well.
	ctrl.subscribe(subscriber);
    }

    /**
     * Intercepts inbound view updates for each field, edits the value,
     * modifies the underlying document if so desired, and passes the
     * resulting value back to the controller for distribution to all 
     * subscribed views. Must be overridden by subclasses.
     */
    public Object update(Editor e, String fid, Object value)
    {
	// This always throws, so a model without its own update() fails on the first widget edit
	// routed through Controller.widgetUpdated().
	throw new RuntimeException("This method must be overridden");
    }

    public Object get(String fid)
    {
	String msg = 
	    "Method get(FieldID) must be overridden in class " + 
	    this.getClass().getName();

	throw new RuntimeException(msg);
    }
}
