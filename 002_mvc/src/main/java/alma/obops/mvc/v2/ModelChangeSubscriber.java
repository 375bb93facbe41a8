/*
 * Receives a model's field id and new value after each broadcast change.
 */
package alma.obops.mvc.v2;

public interface ModelChangeSubscriber
{
    public void modelChanged(Model model, String fid, Object value);
}
