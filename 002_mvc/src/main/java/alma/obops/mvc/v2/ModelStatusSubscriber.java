/*
 * Adds validity callbacks; the controller also sends these subscribers every change event.
 */
package alma.obops.mvc.v2;

public interface ModelStatusSubscriber extends ModelChangeSubscriber
{
    public void fieldInvalid(Model model, String fid, String msg);
    public void fieldValid(Model model, String fid);
}
