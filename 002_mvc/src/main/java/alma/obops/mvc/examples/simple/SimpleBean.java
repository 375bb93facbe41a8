/*
 * A bean with one name property, read and written through getName and setName.
 */
package alma.obops.mvc.examples.simple;

/**
 * The document of the simple examples: a bean with one property, a name.
 */
public class SimpleBean {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
