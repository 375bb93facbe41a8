package alma.obops.mvc;

/**
 * Model should represent only the data and business logic in an application.
 *
 * No distinction is made between GUI input tasks for the model and purely
 * business logic. All are merged into a single entity within the Model object.
 *
 * <p>
 * All Models will patrol modelChanged( ), and dispatch other update( ) commands
 * -- actually 'publish' changes to the real non-editor-held model data repository.
 *
 * <p>
 * It is possible to have internal Models ('fake Models') if those Models never
 * perform any input to other Models.
 *
 * <p>
 * For everything else, harness the model backwards: Patch modelChanged( ) and
 * have internal Model vars for input view set operations executed through
 * Model.update( ) calls. Once publish details are done, publish to the underlying
 * document.
 *
 * <p>
 * This is intended to function at all levels, as Editors function as models.
 * So unless you're describing the underlying model, don't implement update( ).
 */

public abstract class Model {

    /** All Models have a unique Controller instance. */
    private Controller controller;

    /**
     * The so-called 'data model', also known as the underlying core data.
     * Loosely, this is an arbitrary Object, that may be cast to the desired
     * document type.
     */
    protected Object document;

    /** Tracks changes made to the Model. */
    protected boolean dirty = false;


    // -----------------------------------------------------------
    // end of members. start of methods.
    // -----------------------------------------------------------
    /**
     * Create a Model for the given document, with its own Controller.
     */
    public Model(Object document) {
        this.document = document;

        // Each Model builds its own Controller and has no setter for it, so the controller stays
        // fixed for the Model's lifetime.
        controller = new Controller(this);
    }
 

    // Do not add a setter for controller.


    public Controller getController() {
        return this.controller;
    }

    
    public Object getDocument() {
        return document;
    }


    public boolean isDirty() {
        return dirty;
    }


    /** Notify all Subscribers of changes involving >= 1 field. */
    public abstract void publish();


    /**
     * Relay the change from Model to Controller to all subscribers.
     */
    public void publish(FieldID key, Object value) {
        // Relays one field's change. The abstract publish() covers the whole model.
        this.controller.modelChanged(key, value);
    }


    /**
     * Relay to the Controller that the selected field is invalid.
     */
    public void fieldInvalid(FieldID key, String message) {
        this.controller.fieldInvalid(key, message);
    }


    /**
     * Relay to the Controller that the selected field is valid.
     */
    public void fieldValid(FieldID key) {
        this.controller.fieldValid(key);
    }


    public void setClean() {
        // These only set the flag; nothing in Model sets it on update or publish.
        this.dirty = false;
    }


    public void setDirty() {
        this.dirty = true;
    }


    /**
     * Alter Model to use a new document.
     */
    public void setDocument(Object document) {

        this.document = document;
        // Replacing the document republishes so subscribers see the new data; the dirty flag is
        // left unchanged.
        publish();
    }


    /**
     * Add a subscriber to be notified of model data changes.
     */
    public void subscribe(ModelChangeSubscriber subscriber) {
        Controller ctrl = getController();
        ctrl.subscribe(subscriber);
    }


    /**
     * Add a subscriber to be notified of model data changes, and fieldValid(..)
     * and fieldInvalid(..) events.
     */
    public void subscribe(ModelStatusSubscriber subscriber) {
        Controller ctrl = getController();
        // Java picks between the two subscribe overloads by the argument's declared type. A
        // ModelStatusSubscriber held as a ModelChangeSubscriber comes through the other overload.
        ctrl.subscribe(subscriber);
    }


    /**
     * Called when an editor wants to change a field, but not commit it
     * to the SessionDocument.
     */
    public abstract Object update(Editor editor, 
                                  FieldID fieldID, 
                                  Object newvalue);


    /** 
     * Retrieve a field from the Model. This default implementation always
     * throws; subclasses must override it.
     */
    public Object get(FieldID fieldID) {

        // The message names the concrete subclass that lacks the override.
        String msg = ("Method get(FieldID) must be overridden in class " + 
                      getClass().getName());

        throw new RuntimeException(msg);
    }
}
