package alma.obops.mvc;

/**
 * Model must notify its interested subscribers of any and all changes made
 * to the Editor.
 *
 * <p>
 * A unique ModelChangeSubscriber is bound to one Model, but one Model may have
 * multiple ModelChangeSubscribers.
 *
 * <ul>
 * <li> All data changes through an Editor. <br>
 * <li> All configuration changes through an Editor.<br>
 * </ul>
 */

public interface ModelChangeSubscriber {
    /**
     * Notify ModelChangeSubscribers that field changed to newvalue.
     */
    public void modelChanged(Model model, FieldID fid, Object newvalue);
}
