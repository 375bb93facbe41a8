/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.application.support;

import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Names a view class and the properties its new views get.
 */
public class DefaultViewDescriptor {

	private Class viewClass;

	private Map viewProperties;

	public void setViewClass(Class viewClass) {
		this.viewClass = viewClass;
	}

	public void setViewProperties(Map viewProperties) {
		this.viewProperties = viewProperties;
	}

	public AbstractView createView() {
		AbstractView view = (AbstractView) BeanUtils.instantiateClass(viewClass);
		if (viewProperties != null) {
			new BeanWrapperImpl(view).setPropertyValues(viewProperties);
		}
		return view;
	}
}
