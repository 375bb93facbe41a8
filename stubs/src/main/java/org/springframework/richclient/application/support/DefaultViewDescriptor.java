/*
 * Stand-in for Spring Rich Client (org.springframework.richclient), which no package registry
 * serves: the members this program calls, reading the program's own Spring context.
 */
package org.springframework.richclient.application.support;

import java.util.Map;

import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.command.ActionCommand;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapperImpl;

/**
 * Names a view class and the properties its new views get.
 */
public class DefaultViewDescriptor {

	private Class viewClass;

	private Map viewProperties;

	private AbstractView pageComponent;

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

	/**
	 * Creates the view with the current view properties; it is what the show-view command shows.
	 */
	public AbstractView createPageComponent() {
		pageComponent = createView();
		return pageComponent;
	}

	/**
	 * A command that shows this descriptor's view (the one last created, else a new one) as the
	 * page of the given window.
	 */
	public ActionCommand createShowViewCommand(final ApplicationWindow window) {
		return new ActionCommand() {
			protected void doExecuteCommand() {
				if (pageComponent == null) {
					createPageComponent();
				}
				window.showPage(pageComponent.getControl());
			}
		};
	}
}
