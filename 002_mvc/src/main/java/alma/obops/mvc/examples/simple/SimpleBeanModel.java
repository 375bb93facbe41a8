package alma.obops.mvc.examples.simple;

import alma.obops.mvc.v2.Editor;
import alma.obops.mvc.v2.Model;

public class SimpleBeanModel extends Model {

	public SimpleBeanModel(SimpleBean p) {
		super(p);
	}

	private SimpleBean getSimpleBean() {
		return (SimpleBean) getDocument();
	}

	/* (non-Javadoc)
	 * @see alma.obops.mvc.v2.Model#publish()
	 */
	@Override
	public void publish() {
		publish(SimpleBeanEditor.FID_NAME, getSimpleBean().getName());
	}

	/* (non-Javadoc)
	 * @see alma.obops.mvc.v2.Model#update(alma.obops.mvc.v2.Editor, java.lang.String, java.lang.Object)
	 */
	@Override
	public Object update(Editor ed, String fid, Object val) {
		
		// A null value throws NullPointerException.
		String value = val.toString();

		// Unknown field IDs change nothing, but the value is still returned.
		if (fid.equals(SimpleBeanEditor.FID_NAME)) {
			getSimpleBean().setName(value);
		}
		// could test the return of the set but assume the set worked
		return value;

	}

}
