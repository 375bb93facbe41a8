package alma.obops.mvc;

/**
 * Model status changes, like a field becoming valid/invalid, must be published
 * to interested subscribers only.
 *
 * <p>
 * A unique ModelStatusSubscriber is bound to one Model, but one Model may have
 * multiple ModelStatusSubscribers.
 *
 * <p>
 * Model must notify its interested subscribers of any and all changes made to
 * the Editor. In particular, Model must notify when its contents have gone
 * invalid or were previously invalid and are now valid.
 *
 * <ul>
 * <li> All data validity changes through an Editor object. <br>
 * </ul>
 */

public interface ModelStatusSubscriber extends ModelChangeSubscriber {
    /**
     * Model has become invalid due to a bad editor change.
     */
    public void fieldInvalid(Model model, FieldID field, String reason);


    /**
     * Model has become valid after a bad change was made, or this is the
     * first time data has been sent to the model and the model is not
     * yet pre-verified.
     */
    public void fieldValid(Model model, FieldID field);
}
